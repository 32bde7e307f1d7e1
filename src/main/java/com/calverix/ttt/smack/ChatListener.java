/*
 * Turns an incoming extension payload into a stored Chat or a side effect. processExtension builds
 * a Chat addressed to the signed-in user, then shows a Q&A notice, posts a BalanceChangeEvent, or
 * saves the chat through ChatProvider, matched on subject and content. New chats go through
 * insertChatAndNotify, which stores the row, reads its id back from the returned URI and shows a
 * message notice. The sender is then fetched in the background if no local user row exists.
 */
package com.calverix.ttt.smack;

import android.content.ContentResolver;
import android.net.Uri;

import com.calverix.ttt.App;
import com.calverix.ttt.event.BalanceChangeEvent;
import com.calverix.ttt.model.Chat;
import com.calverix.ttt.model.User;
import com.calverix.ttt.sqlite.ChatProvider;
import com.calverix.ttt.task.impl.RetrieveUserTask;
import com.calverix.ttt.utils.Utils;

import java.util.List;

public class ChatListener {
    protected final String TAG = "com.calverix.ttt." + ChatListener.class.getSimpleName();
    private final App app;
    private final ContentResolver mContentResolver;

    public ChatListener(App app, ContentResolver contentResolver) {
        this.app = app;
        mContentResolver = contentResolver;
    }

    /**
     * Takes the last path segment as the row id, so a URI ending in /chats/42 yields 42; a
     * non-numeric last segment makes parseInt throw NumberFormatException.
     */
    public static int getChatIdFromUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String idStr = segments.get(segments.size() - 1);
        return Integer.parseInt(idStr);
    }

    public App getApp() {
        return app;
    }

    public void processExtension(String body, long fromTTTalkUserId, String subject, String link,
                                 String pic,
                                 String type) {
        // A null body stops processing before any record, notice or event is produced.
        if (body == null)
            return;

        final long ts = System.currentTimeMillis();
        final Chat chat = new Chat();
        chat.setContent(body);
        chat.setType("none");
        chat.setStatus(0);
        chat.setPid(null);
        chat.setFromUserId((int) fromTTTalkUserId);
        chat.setToUserId(getApp().readUser().getId());
        chat.setCreated_date(ts);
        chat.setSubject(subject);
        chat.setLink(link);
        chat.setFilePath(pic);

        // QA messages are not stored; their notice opens the Q&A screen
        if (!Utils.isEmpty(type) && type.equals("qa")) {
            NotificationBuilder.notify(getApp(), type, body, type.hashCode());
            return;
        }

        if (!Utils.isEmpty(type) && type.equals("balance")) {
            getApp().mBus.post(new BalanceChangeEvent());
            return;
        }

        // A chat with the same subject and content is overwritten under its existing id, so a
        // repeated push updates one row and raises no new notice.
        Chat oldChat = ChatProvider.getChatFromSubjectBody(mContentResolver,
                chat.getSubject(), chat.getContent());
        if (oldChat != null) {
            chat.setId(oldChat.getId());
            ChatProvider.updateChat(mContentResolver, chat);
        } else {
            insertChatAndNotify(mContentResolver, chat);
        }

        retrieveUser(fromTTTalkUserId);
    }

    public void insertChatAndNotify(ContentResolver contentResolver, Chat chat) {
        final Uri uri = ChatProvider.insertChat(getApp(), contentResolver, chat);
        chat.setId(getChatIdFromUri(uri));

        new NotificationBuilder(getApp()).displayMessageNotice(getApp(),
                chat.getFromUserId(), chat.getContent(), NotificationBuilder.getAnnouncementTitle(getApp()));
    }


    /**
     * Only a positive id with no row in userDAO starts a RetrieveUserTask; known users and ids of
     * zero or below are left alone.
     */
    private void retrieveUser(long userId) {
        User user = getApp().userDAO.fetchUser(userId);
        if (userId > 0 && user == null) {
            RetrieveUserTask task = new RetrieveUserTask(getApp(), userId);
            task.execute();
        }
    }
}
