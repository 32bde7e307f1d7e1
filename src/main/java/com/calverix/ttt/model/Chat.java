/*
 * Plain data holder for one chat row. ChatProvider gets it from ChatTable.parseCursor and stores
 * it through ChatTable.toValues.
 */
package com.calverix.ttt.model;

/**
 * One row of the local chat table (announcements and other pushed notices).
 */
public class Chat {
	/**
	 * The row's _id; ChatProvider.updateChat matches on it, so it must be set before updating.
	 */
	private int id;
	private String content;
	private String type;
	private int status;
	/**
	 * The only boxed field, so it alone can hold null.
	 */
	private Integer pid;
	private int fromUserId;
	private long toUserId;
	/** ms since the epoch */
	private long created_date;
	/**
	 * ChatProvider.getChatFromSubjectBody matches on subject and content together.
	 */
	private String subject;
	private String link;
	private String filePath;

	/**
	 * Every field starts as 0 or null until it is set.
	 */
	public Chat() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public long getCreated_date() {
		return created_date;
	}

	public void setCreated_date(long created_date) {
		this.created_date = created_date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
