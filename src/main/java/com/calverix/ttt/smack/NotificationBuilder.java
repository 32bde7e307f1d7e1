/*
 * Builds and posts system notifications that open a screen matching the kind of push. The static
 * notify maps a type string to a title and a target activity, wraps the activity in a
 * PendingIntent and posts it through app.notificationManager. The instance method
 * displayMessageNotice does the same for chat messages, keyed by sender. Both build the
 * notification with MyNotificationBuilder, take the sound setting from the app's preferences, and
 * cancel any notice with the same id before posting, so each id shows at most one notice.
 */
package com.calverix.ttt.smack;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.OnCallDetailActivity;
import com.calverix.ttt.ui.setting.AnnouncementActivity;
import com.calverix.ttt.ui.setting.SettingQaActivity;
import com.calverix.ttt.ui.user.MyWalletActivity;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.MyNotificationBuilder;
import com.tencent.avsdk.Util;

public class NotificationBuilder {
    /**
     * Joins two strings with one space; the titles below put the app name first and a push label
     * second.
     */
    public static final String PUSH_TITLE_PATTERN = "%s %s";

    public static String getAnnouncementTitle(App app) {
        return String.format(PUSH_TITLE_PATTERN, app.getString(R.string.app_name),
                app.getString(R.string.push_title_announcement));
    }

    public static String getQATitle(App app) {
        return String.format(PUSH_TITLE_PATTERN, app.getString(R.string.app_name),
                app.getString(R.string.push_title_qa));
    }

    public static String getMessageTitle(App app) {
        return app.getString(R.string.translation_secretary);
    }

    public static String getRechargeTitle(App app) {
        return app.getString(R.string.push_title_rechage);
    }

    public static MyNotificationBuilder createNotificationBuilder(App app, String title,
                                                                  String message,
                                                                  Bitmap largeIcon,
                                                                  final boolean isSound) {
        return new MyNotificationBuilder(app, isSound, title, message, largeIcon);
    }

    /**
     * Shorthand for notify with sound set to true and no extra data.
     */
    public static void notify(App app, String type, String content, int notificationId) {
        notify(app, type, content, notificationId, true, null);
    }

    public static void notify(App app, String type, String content, int notificationId, boolean sound, String extdata) {
        Intent notificationIntent = null;
        String title = null;
        // Types not listed here leave notificationIntent null, so nothing is posted for them.
        switch (type) {
            case "message":
                title = getMessageTitle(app);
                notificationIntent = new Intent(app, MainActivity.class);
                break;
            case "announcement":
                title = getAnnouncementTitle(app);
                notificationIntent = new Intent(app, AnnouncementActivity.class);
                break;
            case "balance":
                title = getRechargeTitle(app);
                notificationIntent = new Intent(app, MyWalletActivity.class);
                break;
            case "qa":
                title = getQATitle(app);
                notificationIntent = new Intent(app, SettingQaActivity.class);
                break;

            case "success_payment":
                title = app.getString(R.string.app_name);
                notificationIntent = new Intent(app, OnCallDetailActivity.class);
                // For success_payment, extdata must hold a decimal long, the conversation id,
                // which is handed to OnCallDetailActivity as an extra.
                notificationIntent.putExtra(Util.EXTRA_CONVERSATION_ID, Long.parseLong(extdata));
                break;

        }
        if (notificationIntent != null) {
            // The id is both the request code and the notification id. FLAG_UPDATE_CURRENT
            // replaces the extras of a matching pending intent, so the latest conversation id is
            // delivered.
            final PendingIntent contentIntent = PendingIntent.getActivity(app, notificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Sound follows the user's translated-notice preference read from prefUtils.
            MyNotificationBuilder builder = NotificationBuilder.createNotificationBuilder(app, title, content, null, app.prefUtils.getPrefTranslatedNoticeMessage());
            builder.setTicker(content);
            builder.setContentIntent(contentIntent);
            // The settings control is hidden only when the title equals the Q&A title, compared
            // case-insensitively.
            if (title.equalsIgnoreCase(getQATitle(app))) {
                builder.setShowSetting(false);
            }

            // Cancelling first removes any older notice under this id before the new one is
            // posted.
            app.notificationManager.cancel(notificationId);
            app.notificationManager.notify(notificationId, builder.build());
        }
    }

    private final Context context;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /**
     * Nothing is shown when Utils.isEmpty reports the message empty. The sender's id, narrowed to
     * int, is both the notification id and the request code, so a later message from the same
     * sender replaces the earlier notice and its pending intent.
     */
    public void displayMessageNotice(App app, long targetUserId, String message, String title) {
        if (!Utils.isEmpty(message)) {
            int notificationId = (int) targetUserId;

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Announcement titles open AnnouncementActivity; every other title opens MainActivity.
            if (title.equalsIgnoreCase(getAnnouncementTitle(app))) {
                notificationIntent = new Intent(context, AnnouncementActivity.class);
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            MyNotificationBuilder builder = NotificationBuilder.createNotificationBuilder(app, title, message, null, app.prefUtils.getPrefTranslatedNoticeMessage());
            builder.setContentIntent(contentIntent);
            // Q&A and announcement notices hide the settings control; other message notices keep
            // it.
            if (title.equalsIgnoreCase(getQATitle(app)) || title.equalsIgnoreCase(getAnnouncementTitle(app))) {
                builder.setShowSetting(false);
            }
            app.notificationManager.cancel(notificationId);
            app.notificationManager.notify(notificationId, builder.build());
        }
    }
}
