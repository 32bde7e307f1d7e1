/*
 * Creates the message, chat and user tables on the first open of ttt.db and recreates them on any
 * version change. getInstance hands out one shared helper, keyed on the application context.
 */
package com.calverix.ttt.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calverix.ttt.sqlite.TableContent.ChatTable;
import com.calverix.ttt.sqlite.TableContent.MessageTable;
import com.calverix.ttt.sqlite.TableContent.UserTable;

/**
 * One helper per application, shared by the providers and the DAOs so they use one connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ttt.db";
	/**
	 * Raising this runs onUpgrade, which drops all three tables, so every local message, chat and
	 * user is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * A new application context (a new process, or a new test) gets a new helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity, so only the same application context reuses the helper.
		if (instance == null || instance.context != app)
			instance = new DatabaseHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageTable.CREATE_SQL);
		db.execSQL(ChatTable.CREATE_SQL);
		db.execSQL(UserTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// "if exists" lets the upgrade run even when a table was never created.
		db.execSQL("drop table if exists " + MessageTable.TABLE_NAME);
		db.execSQL("drop table if exists " + ChatTable.TABLE_NAME);
		db.execSQL("drop table if exists " + UserTable.TABLE_NAME);
		onCreate(db);
	}
}
