/*
 * Holds the signed-in account. HttpServer's login, signup, profile and lookup calls build it from
 * the server's "user" object. Its token then goes with every request as X-Token. optString is also
 * the null-to-"" reader that Message uses.
 */
package com.calverix.ttt.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An account. Stored with ObjectOutputStream (PrefUtils) and passed as the "EXTRA_USER" extra.
 */
public class User implements Serializable {
	/**
	 * Changing this makes previously stored users fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String tel;
	private String email;
	private String fullname;
	private String pic_url;
	private double balance;
	private String qav_id;
	private String qav_sig;
	/**
	 * Has no setter: it changes only when a new User is built from a server reply.
	 */
	private String token;
	private String from_lang;
	private String to_lang;

	/**
	 * Leaves every field 0 or null, unlike the JSON constructor's "" defaults.
	 */
	public User() {
	}

	/**
	 * Absent or null keys give "" for strings and 0 for numbers.
	 */
	public User(JSONObject json) {
		id = json.optLong("id");
		tel = optString(json, "tel");
		email = optString(json, "email");
		fullname = optString(json, "fullname");
		pic_url = optString(json, "pic_url");
		// The fallback 0 avoids optDouble's NaN for a missing balance.
		balance = json.optDouble("balance", 0);
		qav_id = optString(json, "qav_id");
		qav_sig = optString(json, "qav_sig");
		token = optString(json, "token");
		from_lang = optString(json, "from_lang");
		to_lang = optString(json, "to_lang");
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so both give "". It is
	 * package-private so Message can share it.
	 */
	static String optString(JSONObject json, String key) {
		// optString alone turns a JSON null into the text "null"
		return json.isNull(key) ? "" : json.optString(key);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getQav_id() {
		return qav_id;
	}

	public void setQav_id(String qav_id) {
		this.qav_id = qav_id;
	}

	public String getQav_sig() {
		return qav_sig;
	}

	public void setQav_sig(String qav_sig) {
		this.qav_sig = qav_sig;
	}

	public String getToken() {
		return token;
	}

	public String getFrom_lang() {
		return from_lang;
	}

	public void setFrom_lang(String from_lang) {
		this.from_lang = from_lang;
	}

	public String getTo_lang() {
		return to_lang;
	}

	public void setTo_lang(String to_lang) {
		this.to_lang = to_lang;
	}
}
