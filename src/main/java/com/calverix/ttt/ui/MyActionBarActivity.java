/*
 * Base activity that gives screens typed access to the App instance and wires the shared action
 * bar's title and back control.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.widget.TextView;

import com.calverix.ttt.App;
import com.calverix.ttt.R;

/**
 * Base of the screens that carry the custom action bar (include_action_bar).
 */
public class MyActionBarActivity extends Activity {

	public App getApp() {
		// The cast works only when the application class declared for the app is App.
		return (App) getApplication();
	}

	/** Shows the title in the action bar, whose back layout goes back. */
	protected void setupActionBar(int titleRes) {
		((TextView) findViewById(R.id.actionBar_title_textview)).setText(titleRes);
		// Call this after setContentView with a layout that includes the action bar, because both
		// views are found by id in the current content.
		findViewById(R.id.actionBar_back_layout).setOnClickListener(v -> onBackPressed());
	}
}
