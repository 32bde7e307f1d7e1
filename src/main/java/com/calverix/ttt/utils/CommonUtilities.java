/*
 * Merges a message received from the server into local storage, but only when a user is loaded.
 * The stored copy must not have an ended status, and preference storage must not already hold the
 * message.
 */
package com.calverix.ttt.utils;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.MessageProvider;

public final class CommonUtilities {
    public static void mergeServerMessage(App app, Message message) {
        if (app.readUser() != null) {
            mergeUnlessEnded(app, message);
        }
    }

    public static boolean mergeUnlessEnded(App app, Message message) {
        // 当聊天超时后，客户端发送消息完成或超时，服务器已设置finish，这条消息反馈给客户端，此时客户端查询是已经finish，则客户端不更新数据
        boolean isCommon = false;
        // A message with no stored row counts as not ended, so a new message goes on to be merged.
        Message storedMessage = app.messageDAO.fetchMessage(message.getId());
        if (storedMessage == null || !Utils.isMessageStatusEnd(storedMessage.getMessage_status())) {
            if (!app.prefUtils.existsMessage(message)) {
                MessageProvider.mergeMessage(app.getContentResolver(), message);
            }
        }
        // The flag is never set, so callers always get false whatever happened.
        return isCommon;
    }
}
