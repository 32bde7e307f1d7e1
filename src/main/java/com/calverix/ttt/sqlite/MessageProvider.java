/*
 * Static helpers that write messages through a ContentResolver on CONTENT_URI. They offer a plain
 * insert, a status-only update, and a merge that updates the row with the message's local id or
 * inserts when there is none.
 */
package com.calverix.ttt.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.TableContent.MessageTable;

/**
 * The message table over CONTENT_URI.
 */
public class MessageProvider extends TableProvider {
	public static final String AUTHORITY = "com.calverix.ttt.message";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");

	private static final String WHERE_ID = MessageTable._ID + " = ?";

	public MessageProvider() {
		super(MessageTable.TABLE_NAME, CONTENT_URI);
	}

	public static void insertMessage(ContentResolver resolver, Message message) {
		resolver.insert(CONTENT_URI, MessageTable.toValues(message));
	}

	/**
	 * Writes a server message into the local row with its id; empty or zero server values keep
	 * the local ones. Without a local row the message is inserted.
	 */
	public static void mergeMessage(ContentResolver resolver, Message message) {
		ContentValues values = MessageTable.toValues(message);
		// The row is chosen by the where clause, so its _id is never rewritten.
		values.remove(MessageTable._ID);
		for (String key : new String[] { MessageTable.FROM_LANG, MessageTable.TO_LANG,
				MessageTable.FROM_CONTENT, MessageTable.TO_CONTENT, MessageTable.CREATE_DATE,
				MessageTable.UPDATE_DATE, MessageTable.FILE_PATH, MessageTable.FILE_TYPE }) {
			// E.g. a reply with to_content "" keeps the local translation instead of clearing it.
			if (TextUtils.isEmpty(values.getAsString(key)))
				values.remove(key);
		}
		for (String key : new String[] { MessageTable.MESSAGEID, MessageTable.USERID,
				MessageTable.TO_USERID }) {
			// Only these three ids are checked; fee, the statuses and the other numbers are
			// written even when 0.
			if (values.getAsLong(key) == 0)
				values.remove(key);
		}
		// update returns the number of rows changed; 0 means no row has this id, so the full
		// message is inserted, including its id and empty fields.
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
