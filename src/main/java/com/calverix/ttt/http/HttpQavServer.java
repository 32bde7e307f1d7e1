/*
 * Client for conversation endpoints on a server whose base URL comes from the app's stored server
 * info. Each method builds a map of string parameters, sends it through the inherited _get or
 * _post helper, and reads the JSON reply. requestConversation returns a new conversation id and
 * fills a list the caller supplies with volunteers. The begin, cancel, end and feedback calls
 * return the reply's success flag, and the retrieve calls turn replies into Conversation objects.
 * The class keeps no fields of its own, so each call stands alone apart from the conversation id
 * passed between them.
 */
package com.calverix.ttt.http;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Conversation;
import com.calverix.ttt.model.OnlineVolunteer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpQavServer extends HttpConnection {
    public HttpQavServer(App app) {
        super(app);
    }

    /**
     * The base URL comes from the app's server info rather than from a fixed value in this class.
     */
    @Override
    protected String getAppServerUrl() {
        return getApp().readServerAppInfo().getQavServerUrl();
    }

    public long requestConversation(String lang1, String lang2, List<OnlineVolunteer> translatorList)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lang1", lang1);
        params.put("lang2", lang2);

        Response res = _get("conversation/request", params);

        final JSONObject result = res.asJSONObject();
        // A reply with success set to false becomes a ServerSideException carrying its msg; a
        // reply with no success key is treated as success.
        if (result.has("success") && !result.getBoolean("success")) {
            final String msg = result.getString("msg");
            throw new ServerSideException(msg);
        }

        // The body is parsed again into a new JSONObject; conversation_id and data are required,
        // and a missing one throws JSONException.
        final JSONObject jo = new JSONObject(res.getBody());

        final long conversation_id = jo.getLong("conversation_id");
        final JSONArray ja = jo.getJSONArray("data");
        // Volunteers are appended after anything already in the caller's list; an empty data array
        // leaves the list as it was, and a bad element stops the loop with the list partly filled.
        for (int i = 0; i < ja.length(); i++) {
            translatorList.add(new OnlineVolunteer(ja.getJSONObject(i)));
        }
        return conversation_id;

    }

    /**
     * The reply must hold a success key, since getBoolean throws when it is missing; the same
     * holds for cancel and end.
     */
    public boolean beginConversation(long conversation_id, long agent_emp_id)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("conversation_id", String.valueOf(conversation_id));
        params.put("agent_emp_id", String.valueOf(agent_emp_id));

        Response res = _get("conversation/begin", params);

        return res.asJSONObject().getBoolean("success");
    }

    public boolean cancelConversation(long conversation_id) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("conversation_id", String.valueOf(conversation_id));

        Response res = _get("conversation/cancel", params);

        return res.asJSONObject().getBoolean("success");
    }

    public boolean endConversation(long conversation_id) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("conversation_id", String.valueOf(conversation_id));

        Response res = _get("conversation/end", params);

        return res.asJSONObject().getBoolean("success");
    }

    /**
     * type is always sent as u. The reply must be a JSON array, and each element becomes one
     * Conversation in the server's order; one element missing a required field fails the whole
     * call.
     */
    public List<Conversation> retrieveConversationList() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "u");

        Response res = _get("conversations", params);

        final JSONArray result = res.asJSONArray();

        final int size = result.length();

        final List<Conversation> conversationList = new ArrayList<Conversation>(size);

        for (int i = 0; i < size; i++) {
            final JSONObject jo = result.getJSONObject(i);

            final Conversation conversation = new Conversation(jo);
            conversationList.add(conversation);
        }

        return conversationList;
    }

    /**
     * The id goes into the path, so 42 gives conversations/42, and no query parameters are sent.
     */
    public Conversation retrieveConversation(long conversation_id)
            throws Exception {

        final Response res = _get(
                String.format("conversations/%d", conversation_id), null);

        final JSONObject result = res.asJSONObject();
        return new Conversation(result);
    }

    /**
     * The conversation id is sent under the key id and user_star under peer_star; this is the only
     * method here that uses _post.
     */
    public boolean qavFeedback(long conversation_id, int network_star, int user_star, String comment) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(conversation_id));
        params.put("network_star", String.valueOf(network_star));
        params.put("peer_star", String.valueOf(user_star));
        params.put("comment", comment);

        final Response res = _post("conversation/user_feedback", params);

        return res.asJSONObject().getBoolean("success");
    }

}
