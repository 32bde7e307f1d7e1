/*
 * Serializable holder for one conversation record, filled either from a server JSON object or
 * field by field through setters. The JSON constructor treats id, user_id, the two languages,
 * status, both fees, charge length, creation date and modified date as required, and it throws
 * JSONException if any of them is missing. The agent id, the four times, the ratings and the
 * comments fall back to defaults instead. The getters and setters expose every field without
 * checks, so a value read back is exactly what was parsed or set.
 */
package com.calverix.ttt.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Conversation implements Serializable {
    /**
     * Fields are package-private, so other classes in the model package can read and write them
     * without the accessors.
     */
    String  status;
    long    id;
    long    user_id;
    String  from_lang;
    String  to_lang;
    long    agent_emp_id;
    String  start_time;
    String  end_time;
    String  start_charge_time;
    String  end_charge_time;
    int     charge_length;
    long    fee;
    long    translator_fee;
    String  create_date;
    String  modified;
    int    user_network_star;
    int    user_translator_star;
    String  user_comment;
    int    translator_network_star;
    int    translator_user_star;
    String  translator_comment;

    /**
     * Leaves every field at its Java default, which means null strings and zero numbers.
     */
    public Conversation() {
    }

    public Conversation(JSONObject json) throws JSONException {
        // Falls back to 0 when agent_emp_id is missing or not numeric.
        agent_emp_id =  json.optLong("agent_emp_id", 0);
        charge_length = json.getInt("charge_length");
        create_date = json.getString("create_date");
        // A missing time becomes an empty string rather than null, so fields read from JSON never
        // need a null check.
        end_charge_time = json.optString("end_charge_time", "");
        end_time =  json.optString("end_time", "");
        // Required; getLong also accepts a numeric string such as "120".
        fee =json.getLong("fee") ;
        from_lang = json.getString("from_lang") ;
        id =  json.getLong("id") ;
        modified = json.getString("modified");
        start_charge_time = json.optString("start_charge_time", "");
        start_time = json.optString("start_time", "");
        status =json.getString("status");
        to_lang = json.getString("to_lang");
        translator_fee =json.getLong("translator_fee") ;
        user_id = json.getLong("user_id");

        // A missing rating becomes 0.
        user_network_star = json.optInt("user_network_star", 0);
        user_translator_star = json.optInt("user_translator_star", 0);
        // optString with no default gives an empty string for a missing key, matching the time
        // fields above.
        user_comment = json.optString("user_comment");
        translator_network_star =  json.optInt("translator_network_star", 0);
        translator_user_star = json.optInt("translator_user_star", 0);
        translator_comment = json.optString("translator_comment");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns 0 when the JSON had no agent_emp_id.
     */
    public long getAgent_emp_id() {
        return agent_emp_id;
    }

    public void setAgent_emp_id(long agent_emp_id) {
        this.agent_emp_id = agent_emp_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_charge_time() {
        return start_charge_time;
    }

    public void setStart_charge_time(String start_charge_time) {
        this.start_charge_time = start_charge_time;
    }

    /**
     * Returns an empty string when the JSON lacked end_charge_time, and null only after the no-arg
     * constructor with no setter call.
     */
    public String getEnd_charge_time() {
        return end_charge_time;
    }

    public void setEnd_charge_time(String end_charge_time) {
        this.end_charge_time = end_charge_time;
    }

    public int getCharge_length() {
        return charge_length;
    }

    public void setCharge_length(int charge_length) {
        this.charge_length = charge_length;
    }

    public long getFee() {
        return fee;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public long getTranslator_fee() {
        return translator_fee;
    }

    public void setTranslator_fee(long translator_fee) {
        this.translator_fee = translator_fee;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getUser_network_star() {
        return user_network_star;
    }

    public void setUser_network_star(int user_network_star) {
        this.user_network_star = user_network_star;
    }

    public int getUser_translator_star() {
        return user_translator_star;
    }

    public void setUser_translator_star(int user_translator_star) {
        this.user_translator_star = user_translator_star;
    }

    public String getUser_comment() {
        return user_comment;
    }

    public void setUser_comment(String user_comment) {
        this.user_comment = user_comment;
    }

    public int getTranslator_network_star() {
        return translator_network_star;
    }

    public void setTranslator_network_star(int translator_network_star) {
        this.translator_network_star = translator_network_star;
    }

    public int getTranslator_user_star() {
        return translator_user_star;
    }

    public void setTranslator_user_star(int translator_user_star) {
        this.translator_user_star = translator_user_star;
    }

    /**
     * Returns an empty string when the JSON lacked translator_comment, and null only when the
     * no-arg constructor was used and the value was never set.
     */
    public String getTranslator_comment() {
        return translator_comment;
    }

    public void setTranslator_comment(String translator_comment) {
        this.translator_comment = translator_comment;
    }
}
