package com.calverix.ttt.utils;

import com.calverix.ttt.App;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.sqlite.MessageProvider;

public final class CommonUtilities {
    public static void messageNotification(App mApp, Message messageRes) {
        // Messages are only handled while a user is stored.
        if (mApp.readUser() != null) {
            messageCommonAction(mApp, messageRes);
        }
    }

    public static boolean messageCommonAction(App mApp, Message message) {
        // 当聊天超时后，客户端发送消息完成或超时，服务器已设置finish，这条消息反馈给客户端，此时客户端查询是已经finish，则客户端不更新数据
        boolean isCommon = false;
        Message lastMessageRec = mApp.messageDAO.fetchMessage(message.getId());
        // Skip the merge when the stored copy already has an end status, so a late server echo
        // does not overwrite it.
        if (lastMessageRec == null || !Utils.isMessageStatusEnd(lastMessageRec.getMessage_status())) {
            if (!mApp.prefUtils.existsMessage(message)) {
                MessageProvider.mergeMessage(mApp.getContentResolver(), message);
            }
        }
        return isCommon;
    }
}
