package com.calverix.ttt.sqlite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.TableContent.MessageTable;

/**
 * The message table over CONTENT_URI. Every change notifies CONTENT_URI's observers.
 */
public class MessageProvider extends ContentProvider {
	public static final String AUTHORITY = "com.calverix.ttt.message";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");

	private static final String WHERE_ID = MessageTable._ID + " = ?";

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
		Cursor c = db().query(MessageTable.TABLE_NAME, projection, selection, selectionArgs, null,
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
		long rowId = db().insert(MessageTable.TABLE_NAME, null, values);
		if (rowId < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(MessageTable.TABLE_NAME, values, selection, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(MessageTable.TABLE_NAME, selection, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	public static void insertMessage(ContentResolver resolver, Message message) {
		resolver.insert(CONTENT_URI, MessageTable.toValues(message));
	}

	/**
	 * Writes a message the server returned into the local row with its id (the local id). What
	 * the server leaves empty keeps the local value: strings such as file_path, file_type and
	 * the languages, and a zero messageid, userid or to_userid (the list shows to_userid 0).
	 * status_text is always the server's. Without a local row the message is inserted.
	 */
	public static void mergeMessage(ContentResolver resolver, Message message) {
		ContentValues values = MessageTable.toValues(message);
		values.remove(MessageTable._ID);
		for (String key : new String[] { MessageTable.FROM_LANG, MessageTable.TO_LANG,
				MessageTable.FROM_CONTENT, MessageTable.TO_CONTENT, MessageTable.CREATE_DATE,
				MessageTable.UPDATE_DATE, MessageTable.FILE_PATH, MessageTable.FILE_TYPE }) {
			if (TextUtils.isEmpty(values.getAsString(key)))
				values.remove(key);
		}
		for (String key : new String[] { MessageTable.MESSAGEID, MessageTable.USERID,
				MessageTable.TO_USERID }) {
			if (values.getAsLong(key) == 0)
				values.remove(key);
		}
		if (resolver.update(CONTENT_URI, values, WHERE_ID,
				new String[] { String.valueOf(message.getId()) }) == 0)
			insertMessage(resolver, message);
	}

	public static void changeMessageStatus(Context context, Message message) {
		ContentValues values = new ContentValues();
		values.put(MessageTable.MESSAGE_STATUS, message.getMessage_status());
		context.getContentResolver().update(CONTENT_URI, values, WHERE_ID,
				new String[] { String.valueOf(message.getId()) });
	}
}
