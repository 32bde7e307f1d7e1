/*
 * Queries and deletes message rows through MessageProvider's content URI. Each cursor is closed in
 * finally, and a null cursor gives the empty result (null or "").
 */
package com.calverix.ttt.sqlite;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.TableContent.MessageTable;
import com.calverix.ttt.utils.DateCommonUtils;

import java.util.Date;

/**
 * Reads and cleans the message table through MessageProvider, so observers see every change.
 */
public class MessageDAO {
	/** gc() deletes messages created longer ago than this. */
	private static final long GC_AGE_MS = 90L * 24 * 60 * 60 * 1000;

	private final ContentResolver resolver;

	public MessageDAO(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * The message with this local id, or null.
	 */
	public Message fetchMessage(long id) {
		Cursor c = resolver.query(MessageProvider.CONTENT_URI, null, MessageTable._ID + " = ?",
				new String[] { String.valueOf(id) }, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? MessageTable.parseCursor(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Comma-separated local ids of the messages still waiting for a result: new (0), requesting
	 * (1) or retrievable (2, 7, 9). Failed sends (-1) and ended ones (3, 6, 8) are left out.
	 * "" when there is none.
	 */
	public String fetchNoResultMessages() {
		// Ordered by _ID ascending. E.g. rows 3 (status 1), 4 (status 3) and 5 (status 7) give
		// "3,5", ready for HttpServer.getMessagesByLocalIds.
		Cursor c = resolver.query(MessageProvider.CONTENT_URI, new String[] { MessageTable._ID },
				MessageTable.MESSAGE_STATUS + " in (?, ?, ?, ?, ?)",
				new String[] { "0", "1", "2", "7", "9" }, MessageTable._ID);
		StringBuilder ids = new StringBuilder();
		if (c == null)
			return "";
		try {
			while (c.moveToNext()) {
				if (ids.length() > 0)
					ids.append(',');
				ids.append(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids.toString();
	}

	/**
	 * Deletes the messages created more than 90 days ago.
	 */
	public void gc() {
		// The cutoff is now minus 90 days: 90L × 86,400,000 = 7,776,000,000 ms, which is too big
		// for int, hence the long. The cutoff is formatted as a UTC string with the most
		// significant part first, like create_date, so the text comparison "<" orders by time.
		String before = DateCommonUtils.getUtcDate(new Date(System.currentTimeMillis() - GC_AGE_MS),
				DateCommonUtils.DF_yyyyMMddHHmmss);
		resolver.delete(MessageProvider.CONTENT_URI, MessageTable.CREATE_DATE + " < ?",
				new String[] { before });
	}

	/**
	 * The greatest update_date in the table, or null when it has none.
	 */
	public String getMaxLastUpdatedate() {
		Cursor c = resolver.query(MessageProvider.CONTENT_URI,
				new String[] { "max(" + MessageTable.UPDATE_DATE + ")" }, null, null, null);
		if (c == null)
			return null;
		try {
			// max over an empty table still yields one row holding NULL, so getString gives null
			// in that case.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
