/*
 * Lists every row of the chat provider's table through AnnouncementCursorAdapter, newest created
 * date first, with an empty-state text when the query finds nothing. The cursor is queried once in
 * onCreate and handed to the adapter. The adapter owns it until onDestroy replaces it with null.
 */
package com.calverix.ttt.ui.setting;

import android.os.Bundle;
import android.widget.ListView;

import com.calverix.ttt.R;
import com.calverix.ttt.sqlite.ChatProvider;
import com.calverix.ttt.sqlite.TableContent;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.widget.AnnouncementCursorAdapter;

/**
 * The stored announcements, newest first. A row with a link opens it (the adapter does that).
 */
public class AnnouncementActivity extends MyActionBarActivity {

	private AnnouncementCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		setupActionBar(R.string.myself_announcement);

		ListView listView = (ListView) findViewById(R.id.activity_announcement_listview);
		// Shown in place of the list while the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.activity_announcement_emptyview_text));
		// There is no projection or selection, so this reads all columns of all rows, sorted by
		// CREATED_DATE descending.
		mAdapter = new AnnouncementCursorAdapter(this, getContentResolver().query(
				ChatProvider.CONTENT_URI, null, null, null, TableContent.ChatTable.CREATED_DATE + " desc"));
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
