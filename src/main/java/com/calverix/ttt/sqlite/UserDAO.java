/*
 * Stores and reads users in the user table of the shared DatabaseHelper database, keyed by the
 * user's id. mergeUser writes a whole row at once, and fetchUser reads it back by that id.
 */
package com.calverix.ttt.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calverix.ttt.model.User;
import com.calverix.ttt.sqlite.TableContent.UserTable;

/**
 * The user table: users this device has seen, by their server id.
 */
public class UserDAO {
	private final Context context;

	public UserDAO(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * Inserts the user or replaces the stored row with the same id.
	 */
	public void mergeUser(User user) {
		// With CONFLICT_REPLACE, an existing row with the same _id is deleted and the new one
		// inserted, so every column takes the new values.
		db().insertWithOnConflict(UserTable.TABLE_NAME, null, UserTable.toValues(user),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored user with this id, or null.
	 */
	public User fetchUser(long id) {
		Cursor c = db().query(UserTable.TABLE_NAME, null, UserTable._ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		// The finally block closes the cursor even when parseCursor throws. At most one row can
		// match, since _id is the primary key.
		try {
			return c.moveToFirst() ? UserTable.parseCursor(c) : null;
		} finally {
			c.close();
		}
	}
}
