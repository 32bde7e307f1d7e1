/*
 * Exposes one table through the ContentProvider interface: a subclass passes a table name and a
 * content URI. Every query, insert, update and delete then runs on that table in the shared
 * DatabaseHelper database, whatever URI the caller passed. Returned cursors watch the content URI,
 * and writes that change rows notify it, so those cursors learn of each change.
 */
package com.calverix.ttt.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A ContentProvider over one table of the app's database. Every change notifies the content
 * URI's observers.
 */
abstract class TableProvider extends ContentProvider {
	private final String table;
	private final Uri contentUri;

	TableProvider(String table, Uri contentUri) {
		this.table = table;
		this.contentUri = contentUri;
	}

	@Override
	public boolean onCreate() {
		// Returns true without opening the database; db() opens it on the first request.
		return true;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(contentUri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = db().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), contentUri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + contentUri.getAuthority();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI and no
		// notification. On success, for example with row 7, the result is the content URI with 7
		// appended as its id.
		long rowId = db().insert(table, null, values);
		if (rowId < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(contentUri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(table, values, selection, selectionArgs);
		// Nothing is notified when no row matched, which spares observers a needless re-query.
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(table, selection, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}
}
