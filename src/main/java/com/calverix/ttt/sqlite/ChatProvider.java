/*
 * Static helpers that read and write chats through a ContentResolver on CONTENT_URI, converting
 * with ChatTable.parseCursor and toValues. The instance side comes from TableProvider, bound to
 * the chat table.
 */
package com.calverix.ttt.sqlite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Chat;
import com.calverix.ttt.sqlite.TableContent.ChatTable;

/**
 * The chat table (announcements and other pushed notices) over CONTENT_URI.
 */
public class ChatProvider extends TableProvider {
	public static final String AUTHORITY = "com.calverix.ttt.chat";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

	private static final String WHERE_ID = ChatTable._ID + " = ?";

	public ChatProvider() {
		super(ChatTable.TABLE_NAME, CONTENT_URI);
	}

	/**
	 * The newest chat with this subject (null matches a null subject) and content, or null.
	 */
	public static Chat getChatFromSubjectBody(ContentResolver resolver, String subject,
			String content) {
		String selection;
		String[] args;
		// In SQL "= NULL" is never true, so a null subject needs "is null".
		if (subject == null) {
			selection = ChatTable.SUBJECT + " is null and " + ChatTable.CONTENT + " = ?";
			args = new String[] { content };
		} else {
			selection = ChatTable.SUBJECT + " = ? and " + ChatTable.CONTENT + " = ?";
			args = new String[] { subject, content };
		}
		// Sorted by highest _id first, and moveToFirst takes that row.
		Cursor c = resolver.query(CONTENT_URI, null, selection, args, ChatTable._ID + " desc");
		if (c == null)
			return null;
		try {
			// An empty cursor gives null, and close runs in finally either way.
			return c.moveToFirst() ? ChatTable.parseCursor(c) : null;
		} finally {
			c.close();
		}
	}

	public static void updateChat(ContentResolver resolver, Chat chat) {
		// Matches by getId(); an id with no row updates nothing, and the count is ignored.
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
