/*
 * Typed wrappers over HttpConnection. Each method builds its form or query map with params and
 * sends it with _get, _post or _upload. It then passes the Response through check and reads the
 * named fields from the returned object. data turns list replies into rows of string maps. No
 * state is kept beyond the inherited App.
 */
package com.calverix.ttt.http;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.model.User;
import com.calverix.ttt.utils.ServerAppInfo;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's calls to its server (paths and replies: stubs/server/WIRE.md). Each throws
 * ServerSideException with the server's msg when the reply says success false.
 */
public class HttpServer extends HttpConnection {

	public HttpServer(App app) {
		super(app);
	}

	public User userLogin(String username, String password, boolean encrypt) throws Exception {
		Map<String, String> params = params("tel", username, "password", password);
		// Put after params, so the flag is always sent as "1" or "0"; the username travels under
		// "tel".
		params.put("encrypt", encrypt ? "1" : "0");
		// A reply lacking "user" throws from getJSONObject even when success is true.
		return new User(check(_post("user/login", params)).getJSONObject("user"));
	}

	public User signup(String tel, String password) throws Exception {
		return new User(check(_post("user/signup", params("tel", tel, "password", password)))
				.getJSONObject("user"));
	}

	public User changePassword(String oldPassword, String password) throws Exception {
		return new User(check(_post("user/change_password",
				params("old_password", oldPassword, "password", password))).getJSONObject("user"));
	}

	public void deleteUser() throws Exception {
		check(_post("user/delete", null));
	}

	public User getUser(long id) throws Exception {
		return new User(check(_get("user/get", params("id", String.valueOf(id))))
				.getJSONObject("user"));
	}

	public User changeProfile(String action, String column, String value) throws Exception {
		return new User(check(_post("user/change",
				params("action", action, "column", column, "value", value))).getJSONObject("user"));
	}

	public void registerPushToken(String type, String token) throws Exception {
		check(_post("user/push_token", params("type", type, "token", token)));
	}

	public ServerAppInfo ver() throws Exception {
		// getInt and getString throw when verCode, server_url, qav_server_url, qav_langs or a
		// lang1/lang2 pair is missing; verName and signup_give_balance default to "" and 0.
		JSONObject jo = check(_get("ver", null));
		ServerAppInfo info = new ServerAppInfo();
		info.verCode = jo.getInt("verCode");
		info.verName = jo.optString("verName");
		info.signup_give_balance = jo.optInt("signup_give_balance");
		info.server_url = jo.getString("server_url");
		info.qav_server_url = jo.getString("qav_server_url");
		info.qavLangList = new ArrayList<ServerAppInfo.QavLang>();
		JSONArray langs = jo.getJSONArray("qav_langs");
		for (int i = 0; i < langs.length(); i++) {
			ServerAppInfo.QavLang lang = new ServerAppInfo.QavLang();
			lang.lang1 = langs.getJSONObject(i).getString("lang1");
			lang.lang2 = langs.getJSONObject(i).getString("lang2");
			info.qavLangList.add(lang);
		}
		return info;
	}

	public List<Map<String, String>> getMessageHistory(String month) throws Exception {
		return data(_get("message/history", params("month", month)));
	}

	public List<Map<String, String>> getRechargeHistory() throws Exception {
		return data(_get("recharge/history", null));
	}

	public List<Map<String, String>> getRechargePrice() throws Exception {
		return data(_get("recharge/price", null));
	}

	public void sendClientMessage(String msg) throws Exception {
		check(_post("client/message", params("msg", msg)));
	}

	public List<Map<String, String>> getQaList() throws Exception {
		return data(_get("qa/list", null));
	}

	public void postQuestion(String question) throws Exception {
		check(_post("qa/post", params("question", question)));
	}

	public Message requestTranslate(Message message) throws Exception {
		// Fields left null through setters are dropped by params, but a field that
		// Message(JSONObject) set to "" is still sent.
		Map<String, String> params = params("local_id", String.valueOf(message.getId()),
				"from_lang", message.from_lang, "to_lang", message.to_lang,
				"from_content", message.getFrom_content(),
				"from_content_length", String.valueOf(message.getFrom_content_length()),
				"file_type", message.getFile_type(), "file_path", message.getFile_path());
		return new Message(check(_post("message/translate", params)).getJSONObject("message"));
	}

	public void requestVerify(long localId) throws Exception {
		check(_post("message/verify", params("local_id", String.valueOf(localId))));
	}

	public List<Message> getMessagesByLocalIds(String localIds) throws Exception {
		// localIds is a comma-separated list such as "3,5,8", the form that
		// MessageDAO.fetchNoResultMessages returns.
		JSONArray ja = check(_get("message/by_local_ids", params("local_ids", localIds)))
				.getJSONArray("data");
		List<Message> list = new ArrayList<Message>();
		for (int i = 0; i < ja.length(); i++)
			list.add(new Message(ja.getJSONObject(i)));
		return list;
	}

	public Message getMessage(long messageid) throws Exception {
		return new Message(check(_get("message/get", params("messageid", String.valueOf(messageid))))
				.getJSONObject("message"));
	}

	/**
	 * Returns the name the server stored the file under.
	 */
	public String uploadFile(File file, String kind, HttpRequest.UploadProgress progress)
			throws Exception {
		// The kind and name go in the query string and the file bytes in the body; a reply without
		// "file_name" throws.
		return check(_upload("files/upload", params("kind", kind, "name", file.getName()), file,
				progress)).getString("file_name");
	}

	/**
	 * Pairs of key and value; null values are left out.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		// The test i + 1 < length drops an unpaired trailing key: params("a", "1", "b") gives
		// {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			if (keyValues[i + 1] != null)
				params.put(keyValues[i], keyValues[i + 1]);
		return params;
	}

	private static JSONObject check(Response res) throws Exception {
		JSONObject jo = res.asJSONObject();
		// optBoolean is false for a missing key, so a reply without "success" also throws. A body
		// that is not a JSON object throws JSONException from asJSONObject first.
		if (!jo.optBoolean("success"))
			throw new ServerSideException(jo.optString("msg"));
		return jo;
	}

	private static List<Map<String, String>> data(Response res) throws Exception {
		JSONArray ja = check(res).getJSONArray("data");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Every value becomes text: 12 gives "12", a nested object gives its JSON text,
				// and JSON null gives the text "null", since User.optString is not used here.
				row.put(key, jo.optString(key));
			}
			list.add(row);
		}
		return list;
	}
}
