/*
 * Runs the caller's side of a request for an interpreter: it asks the server for a conversation
 * between two languages, sends a request message to every volunteer the server returns, and waits
 * for one to answer. Answers and refusals arrive as custom IM messages through messageListener;
 * the first matching answer posts an OnCallAnsweredEvent on the app bus, whose handler tells that
 * volunteer it was chosen, tells the others to cancel and finishes with RESULT_OK. A 30-second
 * timer, an empty volunteer list, every volunteer refusing, or a confirmed back press all lead to
 * cancelOnCall instead.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.event.OnCallAnsweredEvent;
import com.calverix.ttt.http.ServerSideException;
import com.calverix.ttt.model.OnlineVolunteer;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.utils.AppPreferences;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.OnlineVolunteerAdapter;
import com.squareup.otto.Subscribe;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.avsdk.Util;

import java.util.ArrayList;
import java.util.List;

public class OnCallActivity extends Activity {

    /**
     * Result code returned when the request ends without a chosen volunteer; success uses
     * RESULT_OK.
     */
    public static final int RESULT_CONVERSATION_CANCELED = 1006;
    public static final String TAG = "com.calverix.ttt." + OnCallActivity.class.getSimpleName();

    @Bind(R.id.activity_on_call_lang1_flag_img)
    ImageView lang1FlagImageView;
    @Bind(R.id.activity_on_call_lang2_flag_img)
    ImageView lang2FlagImageView;
    @Bind(R.id.activity_on_call_msg)
    TextView msgTextView;
    @Bind(R.id.activity_on_call_translator_listview)
    ListView mTranslatorListView;
    @Bind(R.id.activity_on_call_progressBar_layout)
    View mProgressBarView;

    String lang1;
    String lang2;
    OnlineVolunteerAdapter mOnlineVolunteerAdapter;
    /**
     * Volunteers returned by the server for this conversation; filled once on the UI thread and
     * used as the target list for request and cancel messages.
     */
    List<OnlineVolunteer> mTranslatorList = new ArrayList<>();
    /**
     * Agent ids of volunteers that sent an answer-cancel; once its size reaches mTranslatorList's
     * size the request is given up.
     */
    List<Long> mCancelTranslatorList = new ArrayList<>();
    /**
     * Seconds the request waits for an answer before the timer built in setupComponents cancels
     * it.
     */
    int maxTimerCount = 30;
    CountDownTimer mCountDownTimer;
    private App app;
    /**
     * Zero until the server request returns; incoming messages are matched against it, so answers
     * carrying another id are only logged.
     */
    private long mConversationId;
    /**
     * Peer id of the answering volunteer, "v_" plus the agent id; stays empty until an answer is
     * accepted, which sendRequestCancelToVolunteers treats as no volunteer to skip.
     */
    private String mReceiveIdentifier = "";
    private PowerManager.WakeLock wl;
    /**
     * Set when the first valid answer is accepted; later answers then only update the list, and
     * back press finishes without the confirm dialog.
     */
    private boolean isQavStartFlag = false;
    /**
     * Set by cancelOnCall; answers arriving afterwards are skipped, and a server reply arriving
     * afterwards cancels the conversation it created.
     */
    private boolean isCancelled = false;

    /**
     * Acts only on custom elements whose description is answer-call or answer-cancel; every other
     * element is ignored.
     */
    private TIMMessageListener messageListener = new TIMMessageListener() {//消息监听器
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {//消息的内容为：图片，文件，文本消息，自定义消息
            for (TIMMessage msg : list) {
                String peerId = msg.getConversation().getPeer();
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMElem elem = msg.getElement(i);
                    TIMElemType elemType = elem.getType();
                    if (elemType == TIMElemType.Custom) {
                        TIMCustomElem ce = (TIMCustomElem) elem;
                        Log.d(TAG, peerId + ", CUSTOM_TYPE: " + ce.getDesc() + ", " + new String(ce.getData()));

                        if (Util.TIM_CUSTOM_TYPE_CONVERSATION_ANSWER_CALL.equals(ce.getDesc())) {
                            if (isCancelled)
                                continue;

                            // The payload is the conversation id as decimal text, and the peer id
                            // carries the agent id after a two-character prefix, e.g. peer "v_42"
                            // gives 42.
                            long conversationId = Long.valueOf(new String(ce.getData()));
                            long agent_emp_id = Long.valueOf(peerId.substring(2));
                            if (mConversationId == conversationId) {
                                mProgressBarView.setVisibility(View.GONE);

                                // Only the first answer for this conversation starts the call; the
                                // event handler picks the volunteer out of mReceiveIdentifier.
                                if (!isQavStartFlag) {
                                    isQavStartFlag = true;
                                    mReceiveIdentifier = "v_" + agent_emp_id;
                                    getApp().mBus.post(new OnCallAnsweredEvent(mReceiveIdentifier, conversationId));
                                }

                                //刷新数据
                                for (OnlineVolunteer translator : mTranslatorList) {
                                    // Shows the answering volunteer in the list and vibrates for
                                    // 200 ms, stopping at the first volunteer with that agent id.
                                    if (translator.getAgent_emp_id() == agent_emp_id) {
                                        mOnlineVolunteerAdapter.add(translator);
                                        vibrateNotice(200);
                                        mOnlineVolunteerAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                Log.e(TAG, String.format("invalid conversationId : %s, %s", mConversationId, conversationId));
                            }
                        } else if (Util.TIM_CUSTOM_TYPE_CONVERSATION_ANSWER_CANCEL.equals(ce.getDesc())) {
                            long conversationId = Long.valueOf(new String(ce.getData()));
                            if (mConversationId == conversationId) {
                                long agent_emp_id = Long.valueOf(peerId.substring(2));
                                mCancelTranslatorList.add(agent_emp_id);
                                // Gives up once as many refusals as volunteers have arrived, e.g.
                                // three volunteers and three answer-cancels.
                                if (mCancelTranslatorList.size() == mTranslatorList.size()) {
                                    Toast.makeText(getApp(), getString(R.string.on_call_error), Toast.LENGTH_LONG).show();
                                    cancelOnCall();
                                }
                            }
                        }
                    }
                }

                // Every message in the batch is marked read, including those with no element acted
                // on.
                msg.getConversation().setReadMessage(msg);

            }
            return false;
        }
    };

    /**
     * Handles the event posted by messageListener and ignores events for other conversations. The
     * chosen volunteer is found by the agent id in mReceiveIdentifier and sent a chosen message,
     * every other listed volunteer gets a cancel, and the activity finishes with RESULT_OK.
     */
    @Subscribe
    public void answerCallAnswered(OnCallAnsweredEvent event) {
        if (event.getConversationId() == mConversationId) {
            List<OnlineVolunteer> selectOnLineVolunteer = new ArrayList<OnlineVolunteer>(1);

            for (OnlineVolunteer translator : mTranslatorList) {
                long agent_emp_id = Long.valueOf(mReceiveIdentifier.substring(2));
                if (translator.getAgent_emp_id() == agent_emp_id) {
                    selectOnLineVolunteer.add(translator);
                    break;
                }
            }

            //通知自己选中的应答译员通话开始
            sendRequestToVolunteers(selectOnLineVolunteer
                    , mConversationId
                    , Util.TIM_CUSTOM_TYPE_CONVERSATION_CHOSEN);
            //通知其他译员取消该通话
            sendRequestCancelToVolunteers(mTranslatorList, mConversationId, mReceiveIdentifier);

            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Acquires a full wake lock that also turns the screen on and keeps it lit for a while after
     * release; onDestroy releases it.
     */
    public void turnOnScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "MyLock");//点亮屏幕
        wl.acquire();
    }

    /**
     * Duration is in milliseconds.
     */
    private void vibrateNotice(long duration) {
        Vibrator v = (Vibrator) getApp().getSystemService(Context.VIBRATOR_SERVICE);

        v.vibrate(duration);
    }

    public App getApp() {
        return app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app must be set before anything calls getApp; registering on the bus lets
        // answerCallAnswered receive events.
        app = ((App) getApplicationContext());
        getApp().mBus.register(this);

        setContentView(R.layout.activity_oncall);
        ButterKnife.bind(this);

        // parseExtras must run before setupComponents and doRequestConversation, which both read
        // lang1 and lang2.
        parseExtras();
        setupComponents();

        // The listener is in place before the conversation request, and so before any request
        // message goes out to volunteers.
        registerMessageListener();

        doRequestConversation(lang1, lang2);

        turnOnScreen(OnCallActivity.this);
    }

    private void registerMessageListener() {
        // Removing first keeps the listener from being added twice.
        TIMManager.getInstance().removeMessageListener(messageListener);
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    private void setupComponents() {
        lang1FlagImageView.setImageResource(Utils.getLanguageFlag(this.getApp(), lang1));
        lang2FlagImageView.setImageResource(Utils.getLanguageFlag(this.getApp(), lang2));

        mProgressBarView.setVisibility(View.VISIBLE);
        mOnlineVolunteerAdapter = new OnlineVolunteerAdapter(this, R.layout.item_online_volunteer);
        mTranslatorListView.setAdapter(mOnlineVolunteerAdapter);

        // Ticks every second over maxTimerCount seconds, 30 * 1000 = 30000 ms; only onFinish does
        // anything.
        mCountDownTimer = new CountDownTimer(maxTimerCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Toast.makeText(OnCallActivity.this, getString(R.string.on_call_error), Toast.LENGTH_SHORT).show();
                cancelOnCall();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Errors from releasing the lock or cancelling the timer are swallowed so the unregister
        // calls below still run.
        try {
            wl.release();
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
        } catch (Exception e) {
        }

        // Unregistering and removing the IM listener stop events and messages from reaching a
        // finished activity.
        getApp().mBus.unregister(this);
        // 删除消息监听器
        TIMManager.getInstance().removeMessageListener(messageListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button goes through the same confirm path as the back key.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Before an answer is accepted, leaving needs confirmation and cancels the request;
        // afterwards it just finishes.
        if (!isQavStartFlag) {
            final MyCustomDialog.Builder builder = new MyCustomDialog.Builder(this);
            builder.setTitle(getString(R.string.tips));
            builder.setMessage(getString(R.string.on_call_back));

            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An answer may have been accepted while the dialog was open; then the request
                    // is not cancelled.
                    if (isQavStartFlag)
                        return;

                    cancelOnCall();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else {
            this.finish();
        }
    }

    private void parseExtras() {
        // Both language extras are expected; lang1 becomes the source and lang2 the target
        // language of the request.
        Bundle bundle = this.getIntent().getExtras();
        lang1 = bundle.getString(Util.EXTRA_CONVERSATION_LANG1);
        lang2 = bundle.getString(Util.EXTRA_CONVERSATION_LANG2);
    }

    private void doRequestConversation(final String srcLanguage, final String dstLanguage) {
        // The server call runs on a worker thread. UI work, and the fields it reads, are posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // requestConversation fills translatorList and returns the conversation id.
                    final List<OnlineVolunteer> translatorList = new ArrayList<>();
                    final long conversationId = getApp().getHttpQavServer()
                            .requestConversation(srcLanguage, dstLanguage, translatorList);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConversationId = conversationId;
                            // Cancelled while the request was out: the conversation it made is
                            // cancelled now, and nobody is asked.
                            if (isCancelled) {
                                cancelOnCall();
                                return;
                            }
                            mTranslatorList.addAll(translatorList);
                            // An empty list means nobody can be called, so the conversation is
                            // cancelled at once.
                            if (mTranslatorList.size() == 0) {
                                Toast.makeText(OnCallActivity.this, getString(R.string.on_call_error), Toast.LENGTH_SHORT).show();
                                cancelOnCall();
                            } else {
                                msgTextView.setText(getString(R.string.call_translaotr_msg));
                                //发送视频通话请求至列表中译员
                                sendRequestToVolunteers(mTranslatorList
                                        , mConversationId
                                        , Util.TIM_CUSTOM_TYPE_CONVERSATION_REQUEST);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "requestConversation error :", e);
                    // Only a ServerSideException with this exact message shows the balance toast
                    // and finishes; any other error is only logged, leaving the timer to cancel.
                    if (e.getClass() == ServerSideException.class
                            && e.getMessage().equals("balance2000")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApp(), getString(R.string.on_call_no_cash
                                        , AppPreferences.ON_CALL_MINI_BALANCE), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                    }
                }
            }
        }).start();
    }

    /**
     * Sends one IM message per volunteer, addressed "v_" plus the agent id, carrying the given
     * type and the conversation id as text.
     */
    private void sendRequestToVolunteers(List<OnlineVolunteer> translatorList, long conversationId
            , String timRequestType) {
        for (OnlineVolunteer v : translatorList) {
            String peerId = "v_" + v.agent_emp_id;
            Util.sendTimMessage(peerId, timRequestType, String.valueOf(conversationId));
        }
    }

    private void sendRequestCancelToVolunteers(List<OnlineVolunteer> translatorList, long conversationId
            , String exceptPeerId) {
        // Stays -1 when exceptPeerId is empty or not parsable, as in cancelOnCall before any
        // answer, so every listed volunteer gets the cancel.
        long agent_emp_id = -1;
        try {
            agent_emp_id = Long.valueOf(exceptPeerId.substring(2));
        } catch (Exception e) {

        }

        for (OnlineVolunteer v : translatorList) {
            if (agent_emp_id != v.agent_emp_id) {
                String peerId = "v_" + v.agent_emp_id;
                Util.sendTimMessage(peerId, Util.TIM_CUSTOM_TYPE_CONVERSATION_REQUEST_CANCEL
                        , String.valueOf(conversationId));
            }
        }
    }

    @OnClick(R.id.activity_on_call_cancel_button)
    public void onCallCancelClicked(View v) {
        onBackPressed();
    }

    /**
     * Sets isCancelled first so later answers are skipped and a late server reply cancels its own
     * conversation; the server cancel runs on a worker thread, reading mConversationId when it
     * runs.
     */
    public void cancelOnCall() {
        isCancelled = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getApp().getHttpQavServer().cancelConversation(mConversationId);
                } catch (Exception e) {
                    Log.e(TAG, "cancelConversation error :", e);
                }
            }
        }).start();

        // Every listed volunteer except an already accepted one is told to cancel.
        sendRequestCancelToVolunteers(mTranslatorList, mConversationId, mReceiveIdentifier);

        setResult(RESULT_CONVERSATION_CANCELED, new Intent());
        finish();
    }
}
