/*
 * Holds the server's version reply as public fields and builds file URLs from server_url. It is
 * Serializable so that it can be stored and read back.
 */
package com.calverix.ttt.utils;

import java.io.Serializable;
import java.util.List;

/**
 * What the server's ver reply says: latest version, sign-up balance, call language pairs and the
 * server addresses.
 */
public class ServerAppInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored objects readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static class QavLang implements Serializable {
		private static final long serialVersionUID = 1L;
		public String lang1;
		public String lang2;
	}

	public int verCode;
	public String verName;
	public int signup_give_balance;
	public List<QavLang> qavLangList;
	public String server_url;
	public String qav_server_url;

	public String getQavServerUrl() {
		return qav_server_url;
	}

	/**
	 * Plain concatenation: the name "a.jpg" gives server_url + "files/thumbnail/a.jpg", so
	 * server_url must end with a slash.
	 */
	public String getServerThumbnail(String name) {
		return server_url + "files/thumbnail/" + name;
	}

	public String getServerOriginal(String name) {
		return server_url + "files/original/" + name;
	}
}
