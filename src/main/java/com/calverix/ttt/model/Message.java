/*
 * Carries a translation request and its result between the server's JSON, the local table and
 * HttpServer.requestTranslate. The JSON constructor maps server keys onto fields and reads
 * "local_id" into id. The default constructor and the setters serve the table side.
 * MessageProvider.mergeMessage later drops empty strings and zero ids taken from this object, so
 * they do not overwrite local values.
 */
package com.calverix.ttt.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One row of the local message table. id is the local _id (assigned by the app), messageid the
 * server's id. Dates are UTC strings, most significant part first.
 */
public class Message implements Serializable {
	/**
	 * Kept fixed so serialized copies stay readable while fields change in compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Public, as are the languages and dates, so code reads them directly; from_lang and to_lang
	 * have setters but no getters.
	 */
	public long messageid;
	private long userid;
	private long to_userid;
	public String from_lang;
	public String to_lang;
	private String from_content;
	/**
	 * Sent as its own field by requestTranslate rather than derived from from_content.
	 */
	private int from_content_length;
	private String to_content;
	private String status_text;
	private double fee;
	private int auto_translate;
	private double to_user_fee;
	private int verify_status;
	private int message_status;
	/**
	 * Compared as text by MessageDAO.gc and by max(update_date), which works because the most
	 * significant part comes first.
	 */
	public String create_date;
	public String update_date;
	private String file_path;
	private String file_type;

	public Message() {
	}

	/**
	 * Reads the server's message JSON, whose keys are the column names; "local_id" gives id.
	 * Absent or null keys give "" for strings and 0 for numbers.
	 */
	public Message(JSONObject json) {
		// local_id becomes id, which mergeMessage uses to find the local row to update.
		id = json.optLong("local_id");
		// optLong and optInt give 0 for a missing or non-numeric value; a zero messageid, userid
		// or to_userid is later skipped by mergeMessage.
		messageid = json.optLong("messageid");
		userid = json.optLong("userid");
		to_userid = json.optLong("to_userid");
		// User.optString is shared here so that JSON null, like a missing key, gives "".
		from_lang = User.optString(json, "from_lang");
		to_lang = User.optString(json, "to_lang");
		from_content = User.optString(json, "from_content");
		from_content_length = json.optInt("from_content_length");
		to_content = User.optString(json, "to_content");
		status_text = User.optString(json, "status_text");
		// The explicit fallback keeps a missing fee at 0 instead of optDouble's NaN.
		fee = json.optDouble("fee", 0);
		auto_translate = json.optInt("auto_translate");
		to_user_fee = json.optDouble("to_user_fee", 0);
		verify_status = json.optInt("verify_status");
		message_status = json.optInt("message_status");
		create_date = User.optString(json, "create_date");
		update_date = User.optString(json, "update_date");
		file_path = User.optString(json, "file_path");
		file_type = User.optString(json, "file_type");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMessageid() {
		return messageid;
	}

	public void setMessageid(long messageid) {
		this.messageid = messageid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getTo_userid() {
		return to_userid;
	}

	public void setTo_userid(long to_userid) {
		this.to_userid = to_userid;
	}

	public void setFrom_lang(String from_lang) {
		this.from_lang = from_lang;
	}

	public void setTo_lang(String to_lang) {
		this.to_lang = to_lang;
	}

	public String getFrom_content() {
		return from_content;
	}

	public void setFrom_content(String from_content) {
		this.from_content = from_content;
	}

	public int getFrom_content_length() {
		return from_content_length;
	}

	public void setFrom_content_length(int from_content_length) {
		this.from_content_length = from_content_length;
	}

	public String getTo_content() {
		return to_content;
	}

	public void setTo_content(String to_content) {
		this.to_content = to_content;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getAuto_translate() {
		return auto_translate;
	}

	public void setAuto_translate(int auto_translate) {
		this.auto_translate = auto_translate;
	}

	public double getTo_user_fee() {
		return to_user_fee;
	}

	public void setTo_user_fee(double to_user_fee) {
		this.to_user_fee = to_user_fee;
	}

	public int getVerify_status() {
		return verify_status;
	}

	public void setVerify_status(int verify_status) {
		this.verify_status = verify_status;
	}

	public int getMessage_status() {
		return message_status;
	}

	public void setMessage_status(int message_status) {
		this.message_status = message_status;
	}

	public String getCreate_date() {
		return create_date;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
}
