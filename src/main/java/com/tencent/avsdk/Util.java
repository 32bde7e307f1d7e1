package com.tencent.avsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.SparseArray;

import com.calverix.ttt.R;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

/**
 * Holds static helpers and shared strings for the call feature. The strings are message-type names
 * that sendTimMessage writes as a custom element's description, intent extra keys and broadcast
 * actions. The helpers are a network check and a per-id waiting dialog. sendTimMessage hands a
 * message to the IM SDK and returns at once, and its outcome reaches only the log.
 * switchWaitingDialog keeps shown dialogs in a static SparseArray keyed by ids the caller chooses,
 * so a show and its matching hide must use the same id.
 */
public class Util {
    public static final int MAX_CALL_HISTORY_GC_NUM = 100;
    /**
     * These strings travel as the custom element's description, and receivers dispatch on the
     * exact text, so changing one breaks interoperation with peers.
     */
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_REQUEST = "TIM_CUSTOM_TYPE_CONVERSATION_REQUEST";
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_REQUEST_CANCEL = "TIM_CUSTOM_TYPE_CONVERSATION_REQUEST_CANCEL";
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_CONTROL_CHARGE = "TIM_CUSTOM_TYPE_CONVERSATION_CONTROL_CHARGE";
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_CHARGE_CONFIRM = "TIM_CUSTOM_TYPE_CONVERSATION_CHARGE_CONFIRM";
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_CHOSEN = "TIM_CUSTOM_TYPE_CONVERSATION_CHOSEN";
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_ANSWER_CALL = "TIM_CUSTOM_TYPE_CONVERSATION_ANSWER_CALL";
    public final static String TIM_CUSTOM_TYPE_CONVERSATION_ANSWER_CANCEL = "TIM_CUSTOM_TYPE_CONVERSATION_ANSWER_CANCEL";
    public final static String TIM_CUSTOM_TYPE_CLOSE_ROOM = "TIM_CUSTOM_TYPE_CLOSE_ROOM";
    public final static String TIM_CUSTOM_TYPE_TRANSLATED = "translated";
    public final static String TIM_CUSTOM_TYPE_BALANCE = "balance";
    public final static String TIM_CUSTOM_TYPE_ANNOUNCEMENT = "announcement";
    public final static String TIM_CUSTOM_TYPE_QA = "qa";

    /**
     * Intent extra keys; the screen that sends an intent and the screen that reads it must use the
     * same key.
     */
    public final static String EXTRA_ONLINE_VOLUNTEER = "online_volunteer";
    public final static String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
    public final static String EXTRA_CONVERSATION_LANG1 = "EXTRA_CONVERSATION_LANG1";
    public final static String EXTRA_CONVERSATION_LANG2 = "EXTRA_CONVERSATION_LANG2";

    /**
     * Broadcast action names. Senders and registered receivers must use identical strings.
     */
    public final static String ACTION_FORCE_OFFLINE = "com.calverix.ttt.ACTION_FORCE_OFFLINE";
    public final static String ACTION_PEER_VIDEO_CLOSE = "com.calverix.ttt.ACTION_PEER_VIDEO_CLOSE";
    public final static String ACTION_PEER_VIDEO_SHOW = "com.calverix.ttt.ACTION_PEER_VIDEO_SHOW";

    protected static final String TAG = "com.calverix.ttt." + Util.class.getSimpleName();

    // One waiting dialog per id while it shows.
    private static final SparseArray<ProgressDialog> sDialogs = new SparseArray<ProgressDialog>();


    public enum TimerStatus {
        START,
        STOP,
        RESET,
    }

    // Sends a C2C custom message whose description carries the message type and whose data carries the payload.
    public static void sendTimMessage(final String dest, final String type, final String data){
        TIMMessage msg = new TIMMessage();

        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(type);
        // getBytes() uses the platform default charset, so receivers must decode with the same
        // one. A null data throws here, before anything is sent.
        elem.setData(data.getBytes());

        msg.addElement(elem);

        // A C2C conversation is addressed by the peer's identifier in dest.
        TIMConversation timConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, dest);
        // Sending is asynchronous: this method returns before the outcome is known. A failure is
        // only logged, so callers never learn that the peer missed the message.
        timConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.e(TAG, String.format("sendMessage: %s %s %s", dest, type, data));
            }
        });
    }

    /**
     * Reports only whether the active network is connected; a missing ConnectivityManager or no
     * active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Shows or hides the waiting dialog of dialogId; a given dialog is used in place of the kept one.
    public static void switchWaitingDialog(Context context, ProgressDialog dialog, int dialogId, boolean show) {
        // A dialog passed by the caller wins over the kept one and is never stored, but hiding
        // still clears whatever entry the id holds.
        ProgressDialog d = dialog != null ? dialog : sDialogs.get(dialogId);
        if (show) {
            // Example: a show with id 1 creates and stores a dialog, and a second show reuses it
            // without showing it twice. A hide then dismisses it and clears id 1, so the next show
            // builds a new one.
            if (d == null) {
                d = new ProgressDialog(context);
                d.setMessage(context.getString(R.string.av_waiting));
                // Not cancelable, so only a hide call with the same id takes it down.
                d.setCancelable(false);
                sDialogs.put(dialogId, d);
            }
            if (!d.isShowing())
                d.show();
        } else if (d != null) {
            if (d.isShowing())
                d.dismiss();
            // Clearing the entry frees the id for a fresh dialog next time.
            sDialogs.remove(dialogId);
        }
    }
}
