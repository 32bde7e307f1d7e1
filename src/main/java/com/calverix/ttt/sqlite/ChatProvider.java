package com.calverix.ttt.sqlite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Chat;
import com.calverix.ttt.sqlite.TableContent.ChatTable;

/**
 * The chat table (announcements and other pushed notices) over CONTENT_URI. Every change
 * notifies CONTENT_URI's observers.
 */
public class ChatProvider extends ContentProvider {
	public static final String AUTHORITY = "com.calverix.ttt.chat";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

	private static final String WHERE_ID = ChatTable._ID + " = ?";

	@Override
	public boolean onCreate() {
		return true;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = db().query(ChatTable.TABLE_NAME, projection, selection, selectionArgs, null,
				null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = db().insert(ChatTable.TABLE_NAME, null, values);
		if (rowId < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(ChatTable.TABLE_NAME, values, selection, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(ChatTable.TABLE_NAME, selection, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	/**
	 * The newest chat with this subject (null matches a null subject) and content, or null.
	 */
	public static Chat getChatFromSubjectBody(ContentResolver resolver, String subject,
			String content) {
		String selection;
		String[] args;
		if (subject == null) {
			selection = ChatTable.SUBJECT + " is null and " + ChatTable.CONTENT + " = ?";
			args = new String[] { content };
		} else {
			selection = ChatTable.SUBJECT + " = ? and " + ChatTable.CONTENT + " = ?";
			args = new String[] { subject, content };
		}
		Cursor c = resolver.query(CONTENT_URI, null, selection, args, ChatTable._ID + " desc");
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? ChatTable.parseCursor(c) : null;
		} finally {
			c.close();
		}
	}

	public static void updateChat(ContentResolver resolver, Chat chat) {
		resolver.update(CONTENT_URI, ChatTable.toValues(chat), WHERE_ID,
				new String[] { String.valueOf(chat.getId()) });
	}

	/**
	 * Returns CONTENT_URI/{row id}.
	 */
	public static Uri insertChat(App app, ContentResolver resolver, Chat chat) {
		return resolver.insert(CONTENT_URI, ChatTable.toValues(chat));
	}
}
