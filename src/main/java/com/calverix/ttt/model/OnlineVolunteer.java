/*
 * Serializable record of one volunteer, built from each element of the data array in a
 * conversation request reply, or left empty and filled through setters. Its fields are public as
 * well as reachable through getters and setters, so code can change them directly. agent_emp_id is
 * the only field required from JSON, and it is the value passed to beginConversation.
 */
package com.calverix.ttt.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineVolunteer extends Item implements Serializable {
	public long agent_emp_id;
	public String tel;
	public String fullname;
	public String last_online_time;
	public String pic_url;

	public OnlineVolunteer() {
	}

    public OnlineVolunteer(JSONObject json) throws JSONException {
        // A missing agent_emp_id throws JSONException, which stops the whole list from being
        // filled.
        agent_emp_id =json.getLong("agent_emp_id");
        // Optional text fields become empty strings when absent, never null.
        tel = json.optString("tel");
        fullname = json.optString("fullname");
        last_online_time = json.optString("last_online_time");
        pic_url = json.optString("pic_url");
    }

    public long getAgent_emp_id() {
        return agent_emp_id;
    }

    public void setAgent_emp_id(long agent_emp_id) {
        this.agent_emp_id = agent_emp_id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getLast_online_time() {
        return last_online_time;
    }

    public void setLast_online_time(String last_online_time) {
        this.last_online_time = last_online_time;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
