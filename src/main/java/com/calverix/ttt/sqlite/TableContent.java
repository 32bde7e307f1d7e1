/*
 * Defines the message, chat and user tables and converts between their rows and the Message, Chat
 * and User models. Each nested class holds three things. The column names. A CREATE_SQL statement
 * for building the table. A parseCursor that reads the cursor's current row into a new model, and
 * a toValues that builds ContentValues for insert or update. The private getters find columns by
 * name, so parseCursor works with any projection or column order as long as every column it reads
 * is present. Only the columns named in toValues and parseCursor move between rows and models; the
 * other columns keep what SQL gave them, such as their defaults.
 */
package com.calverix.ttt.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.calverix.ttt.model.Chat;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.model.User;

/**
 * Table and column names of the local database, and the mapping between rows and models.
 */
public final class TableContent {

	/**
	 * Every getter looks the column up by name on each call. getColumnIndexOrThrow throws
	 * IllegalArgumentException when the cursor lacks that column, so a narrow projection fails at
	 * once instead of reading the wrong index.
	 */
	private static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static double getDouble(Cursor c, String column) {
		return c.getDouble(c.getColumnIndexOrThrow(column));
	}

	/**
	 * _id is the local id the app assigns (ms at creation); messageid is the server's.
	 */
	public static final class MessageTable {
		public static final String TABLE_NAME = "message";
		public static final String _ID = "_id";
		public static final String MESSAGEID = "messageid";
		public static final String USERID = "userid";
		public static final String VIA_TEL = "via_tel";
		public static final String TO_USERID = "to_userid";
		public static final String TRANSLATOR_ID = "translator_id";
		public static final String FROM_LANG = "from_lang";
		public static final String TO_LANG = "to_lang";
		public static final String FROM_VOICE_ID = "from_voice_id";
		public static final String FROM_CONTENT = "from_content";
		public static final String FROM_CONTENT_LENGTH = "from_content_length";
		public static final String TO_CONTENT = "to_content";
		public static final String STATUS_TEXT = "status_text";
		public static final String FEE = "fee";
		public static final String TRANSLATE_FEE = "translate_fee";
		public static final String AUTO_TRANSLATE = "auto_translate";
		public static final String TO_USER_FEE = "to_user_fee";
		public static final String ACQUIRE_DATE = "acquire_date";
		public static final String TRANSLATED_DATE = "translated_date";
		public static final String VERIFY_STATUS = "verify_status";
		public static final String MESSAGE_STATUS = "message_status";
		public static final String CREATE_ID = "create_id";
		public static final String CREATE_DATE = "create_date";
		public static final String UPDATE_ID = "update_id";
		public static final String UPDATE_DATE = "update_date";
		public static final String FILE_PATH = "file_path";
		public static final String FILE_TYPE = "file_type";
		public static final String DETECT_LANGUAGE = "detect_language";

		/**
		 * Declaring _id as integer primary key makes it SQLite's rowid alias, so when toValues
		 * leaves _id out, SQLite assigns the next rowid itself. Columns that toValues never
		 * writes, such as translate_fee, take their declared default on insert; a new row gets
		 * translate_fee 0.
		 */
		static final String CREATE_SQL = "create table " + TABLE_NAME + " ("
				+ _ID + " integer primary key, "
				+ MESSAGEID + " integer, "
				+ USERID + " integer, "
				+ VIA_TEL + " text, "
				+ TO_USERID + " integer default 0, "
				+ TRANSLATOR_ID + " integer, "
				+ FROM_LANG + " text, "
				+ TO_LANG + " text, "
				+ FROM_VOICE_ID + " text, "
				+ FROM_CONTENT + " text, "
				+ FROM_CONTENT_LENGTH + " integer default 0, "
				+ TO_CONTENT + " text, "
				+ STATUS_TEXT + " text, "
				+ FEE + " real default 0, "
				+ TRANSLATE_FEE + " real default 0, "
				+ AUTO_TRANSLATE + " integer default 0, "
				+ TO_USER_FEE + " real default 0, "
				+ ACQUIRE_DATE + " text, "
				+ TRANSLATED_DATE + " text, "
				+ VERIFY_STATUS + " integer default 0, "
				+ MESSAGE_STATUS + " integer default 0, "
				+ CREATE_ID + " integer, "
				+ CREATE_DATE + " text, "
				+ UPDATE_ID + " integer, "
				+ UPDATE_DATE + " text, "
				+ FILE_PATH + " text, "
				+ FILE_TYPE + " text, "
				+ DETECT_LANGUAGE + " text)";

		/**
		 * Reads the current row; the cursor needs the columns Message holds (e.g.
		 * MainActivity.TTT_MESSAGE_QUERY, or all columns).
		 */
		public static Message parseCursor(Cursor c) {
			// Each getter reads the row the cursor is on, so the caller must position it first
			// (moveToFirst or moveToNext).
			Message m = new Message();
			m.setId(getLong(c, _ID));
			m.messageid = getLong(c, MESSAGEID);
			m.setUserid(getLong(c, USERID));
			m.setTo_userid(getLong(c, TO_USERID));
			m.from_lang = getString(c, FROM_LANG);
			m.to_lang = getString(c, TO_LANG);
			m.setFrom_content(getString(c, FROM_CONTENT));
			m.setFrom_content_length(getInt(c, FROM_CONTENT_LENGTH));
			m.setTo_content(getString(c, TO_CONTENT));
			m.setStatus_text(getString(c, STATUS_TEXT));
			m.setFee(getDouble(c, FEE));
			m.setAuto_translate(getInt(c, AUTO_TRANSLATE));
			m.setTo_user_fee(getDouble(c, TO_USER_FEE));
			m.setVerify_status(getInt(c, VERIFY_STATUS));
			m.setMessage_status(getInt(c, MESSAGE_STATUS));
			// The message dates are text columns and are copied as strings, with no parsing.
			m.create_date = getString(c, CREATE_DATE);
			m.update_date = getString(c, UPDATE_DATE);
			m.setFile_path(getString(c, FILE_PATH));
			m.setFile_type(getString(c, FILE_TYPE));
			return m;
		}

		/**
		 * Every column Message holds; _id only when the message has an id.
		 */
		static ContentValues toValues(Message m) {
			// An id of 0 or less means no local id yet, so _id is omitted and SQLite picks one. A
			// positive id, for example 42, is written as _id 42; a plain insert where 42 is
			// already stored returns -1 unless a conflict rule replaces the row.
			ContentValues v = new ContentValues();
			if (m.getId() > 0)
				v.put(_ID, m.getId());
			v.put(MESSAGEID, m.messageid);
			v.put(USERID, m.getUserid());
			v.put(TO_USERID, m.getTo_userid());
			v.put(FROM_LANG, m.from_lang);
			v.put(TO_LANG, m.to_lang);
			v.put(FROM_CONTENT, m.getFrom_content());
			v.put(FROM_CONTENT_LENGTH, m.getFrom_content_length());
			v.put(TO_CONTENT, m.getTo_content());
			v.put(STATUS_TEXT, m.getStatus_text());
			v.put(FEE, m.getFee());
			v.put(AUTO_TRANSLATE, m.getAuto_translate());
			v.put(TO_USER_FEE, m.getTo_user_fee());
			v.put(VERIFY_STATUS, m.getVerify_status());
			v.put(MESSAGE_STATUS, m.getMessage_status());
			v.put(CREATE_DATE, m.create_date);
			v.put(UPDATE_DATE, m.update_date);
			v.put(FILE_PATH, m.getFile_path());
			v.put(FILE_TYPE, m.getFile_type());
			return v;
		}
	}

	public static final class ChatTable {
		public static final String TABLE_NAME = "chat";
		public static final String _ID = "_id";
		public static final String CONTENT = "content";
		public static final String TYPE = "type";
		public static final String STATUS = "status";
		public static final String PID = "pid";
		public static final String FROM_USER_ID = "from_user_id";
		public static final String TO_USER_ID = "to_user_id";
		public static final String CREATED_DATE = "created_date";
		public static final String SUBJECT = "subject";
		public static final String LINK = "link";
		public static final String FILE_PATH = "file_path";

		/**
		 * With autoincrement, SQLite never reuses the _id of a deleted chat, so chat ids only
		 * grow.
		 */
		static final String CREATE_SQL = "create table " + TABLE_NAME + " ("
				+ _ID + " integer primary key autoincrement, "
				+ CONTENT + " text, "
				+ TYPE + " text, "
				+ STATUS + " integer default 0, "
				+ PID + " integer, "
				+ FROM_USER_ID + " integer, "
				+ TO_USER_ID + " integer, "
				+ CREATED_DATE + " integer, "
				+ SUBJECT + " text, "
				+ LINK + " text, "
				+ FILE_PATH + " text)";

		public static Chat parseCursor(Cursor c) {
			Chat chat = new Chat();
			chat.setId(getInt(c, _ID));
			chat.setContent(getString(c, CONTENT));
			chat.setType(getString(c, TYPE));
			chat.setStatus(getInt(c, STATUS));
			// pid goes through isNull because getInt returns a primitive and cannot report NULL; a
			// chat with no parent keeps pid null here instead of 0.
			int pid = c.getColumnIndexOrThrow(PID);
			chat.setPid(c.isNull(pid) ? null : c.getInt(pid));
			chat.setFromUserId(getInt(c, FROM_USER_ID));
			chat.setToUserId(getLong(c, TO_USER_ID));
			// created_date is an integer column here, unlike the text dates of the message table,
			// so it is read with getLong.
			chat.setCreated_date(getLong(c, CREATED_DATE));
			chat.setSubject(getString(c, SUBJECT));
			chat.setLink(getString(c, LINK));
			chat.setFilePath(getString(c, FILE_PATH));
			return chat;
		}

		/**
		 * Every column but _id.
		 */
		static ContentValues toValues(Chat chat) {
			// _id is left out, so an insert gets a fresh autoincrement id and an update never
			// rewrites the row's key.
			ContentValues v = new ContentValues();
			v.put(CONTENT, chat.getContent());
			v.put(TYPE, chat.getType());
			v.put(STATUS, chat.getStatus());
			v.put(PID, chat.getPid());
			v.put(FROM_USER_ID, chat.getFromUserId());
			v.put(TO_USER_ID, chat.getToUserId());
			v.put(CREATED_DATE, chat.getCreated_date());
			v.put(SUBJECT, chat.getSubject());
			v.put(LINK, chat.getLink());
			v.put(FILE_PATH, chat.getFilePath());
			return v;
		}
	}

	/**
	 * Users known to this device (the logged-in one and senders of notices). No credentials.
	 */
	public static final class UserTable {
		public static final String TABLE_NAME = "user";
		public static final String _ID = "_id";
		public static final String TEL = "tel";
		public static final String EMAIL = "email";
		public static final String FULLNAME = "fullname";
		public static final String PIC_URL = "pic_url";
		public static final String BALANCE = "balance";
		public static final String FROM_LANG = "from_lang";
		public static final String TO_LANG = "to_lang";

		/**
		 * _id has no autoincrement because it stores the user's id as given, not one that SQLite
		 * picks.
		 */
		static final String CREATE_SQL = "create table " + TABLE_NAME + " ("
				+ _ID + " integer primary key, "
				+ TEL + " text, "
				+ EMAIL + " text, "
				+ FULLNAME + " text, "
				+ PIC_URL + " text, "
				+ BALANCE + " real default 0, "
				+ FROM_LANG + " text, "
				+ TO_LANG + " text)";

		/**
		 * Reads the row the cursor is on; UserDAO.fetchUser queries all columns, so every lookup
		 * here finds its column.
		 */
		static User parseCursor(Cursor c) {
			User u = new User();
			u.setId(getLong(c, _ID));
			u.setTel(getString(c, TEL));
			u.setEmail(getString(c, EMAIL));
			u.setFullname(getString(c, FULLNAME));
			u.setPic_url(getString(c, PIC_URL));
			u.setBalance(getDouble(c, BALANCE));
			u.setFrom_lang(getString(c, FROM_LANG));
			u.setTo_lang(getString(c, TO_LANG));
			return u;
		}

		static ContentValues toValues(User u) {
			ContentValues v = new ContentValues();
			// _id is always written, even when it is 0, so the user's id is the key that
			// UserDAO.mergeUser replaces on.
			v.put(_ID, u.getId());
			v.put(TEL, u.getTel());
			v.put(EMAIL, u.getEmail());
			v.put(FULLNAME, u.getFullname());
			v.put(PIC_URL, u.getPic_url());
			v.put(BALANCE, u.getBalance());
			v.put(FROM_LANG, u.getFrom_lang());
			v.put(TO_LANG, u.getTo_lang());
			return v;
		}
	}
}
