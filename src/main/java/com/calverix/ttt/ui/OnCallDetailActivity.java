/*
 * Shows one call conversation: its status, start and end times, charged minutes, fee, the user's
 * two star ratings and comment. When a charged call is still unrated, it offers a link to a
 * feedback screen. onCreate takes either a whole Conversation or just its id from the intent and
 * then always starts RetrieveConversationByIdTask. That task's listener replaces mConversation and
 * redraws through displayConversation. mConversationId is shared by the fetch and the feedback
 * intent, and coming back from feedback fetches again so new ratings appear.
 */
package com.calverix.ttt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.model.Conversation;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.RetrieveConversationByIdTask;
import com.calverix.ttt.ui.setting.SettingFeeIntroduceActivity;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.Utils;
import com.tencent.avsdk.Util;

public class OnCallDetailActivity extends MyActionBarActivity {
    /**
     * Extras key under which a caller may pass a serializable Conversation to show at once, before
     * the server fetch returns.
     */
    public static final String EXTRA_CONVERSATION = "EXTRA_CONVERSATION";
    @Bind(R.id.actionBar_title_textview)
    TextView actionBarTitleText;
    @Bind(R.id.activity_header_title_textview)
    TextView headerTitleText;
    @Bind(R.id.activity_reviews_voice_good_button)
    Button reviewsVoiceGoodButton;
    @Bind(R.id.activity_reviews_voice_general_button)
    Button reviewsVoiceGeneralButton;
    @Bind(R.id.activity_reviews_voice_bad_button)
    Button reviewsVoiceBadButton;
    @Bind(R.id.activity_reviews_user_good_button)
    Button reviewsUserGoodButton;
    @Bind(R.id.activity_reviews_user_general_button)
    Button reviewsUserGeneralButton;
    @Bind(R.id.activity_reviews_user_bad_button)
    Button reviewsUserBadButton;
    @Bind(R.id.activity_status_layout)
    RelativeLayout mStatusView;
    @Bind(R.id.activity_status_textview)
    TextView mStatusTextView;
    @Bind(R.id.activity_status_next_imageView)
    ImageView mStatusNextView;
    @Bind(R.id.activity_start_time_textview)
    TextView mStartTimeTextView;
    @Bind(R.id.activity_end_time_textview)
    TextView mEndTimeTextView;
    @Bind(R.id.activity_charge_length_textview)
    TextView mChargeLengthTextView;
    @Bind(R.id.activity_fee_textview)
    TextView mTranslatorFeeTextView;
    @Bind(R.id.activity_reviews_content_textview)
    TextView mUserCommentTextView;
    @Bind(R.id.activity_reviews_layout)
    View mReviewView;

    protected final String TAG = "com.calverix.ttt." + OnCallDetailActivity.class.getSimpleName();
    /**
     * The conversation currently on screen. If it is null when displayConversation runs, the
     * activity closes.
     */
    Conversation mConversation;
    /**
     * Id used for every fetch and passed to the feedback screen. It is set once in onCreate.
     */
    private long mConversationId;
    /**
     * Assigned in onCreate, so getApp returns null before that.
     */
    private App app;

    @Override
    public App getApp() {
        return app;
    }

    /**
     * On OK, the fetched conversation replaces the current one and the screen is redrawn. On any
     * other result, whatever is already shown stays as it is, and the server's message is shown.
     */
    private final TaskListener retrieveConversationByIdTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The cast holds because this listener is only attached to
            // RetrieveConversationByIdTask instances in doRetrieveConversation.
            RetrieveConversationByIdTask retrieveConversationByIdTask = (RetrieveConversationByIdTask) task;
            if (result == TaskResult.OK) {
                // If the task returns OK with a null conversation, displayConversation finishes
                // the activity.
                mConversation = retrieveConversationByIdTask.getConversation();
                displayConversation();
            } else if (!Utils.isEmpty(retrieveConversationByIdTask.getMsg())) {
                Toast.makeText(OnCallDetailActivity.this, retrieveConversationByIdTask.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the fee explanation only when Utils.checkNetwork returns true. Otherwise the tap does
     * nothing here.
     */
    @OnClick(R.id.activity_introduction_textview)
    public void gotoFeeIntroduceActivity(View v) {
        if (Utils.checkNetwork(this)) {
            Intent intent = new Intent(this, SettingFeeIntroduceActivity.class);
            startActivity(intent);
        }

    }

    @OnClick(R.id.actionBar_back_layout)
    public void doBack(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qav_detail);
        ButterKnife.bind(this);
        app = (App) getApplication();
        Bundle extras = getIntent().getExtras();
        mConversation = (Conversation) extras.getSerializable(EXTRA_CONVERSATION);

        // A conversation with an id of 0 or less is treated as unusable: it is not shown, and the
        // id is read from the separate long extra. If that extra is absent, getLong returns 0, and
        // the fetch then runs with id 0.
        if (mConversation != null && mConversation.getId() > 0) {
            mConversationId = mConversation.getId();
            displayConversation();
        } else
            mConversationId = extras.getLong(Util.EXTRA_CONVERSATION_ID);

        // Runs in both branches, so a passed-in conversation is always refreshed from the server.
        doRetrieveConversation();

        actionBarTitleText.setText(R.string.on_call_detail);

    }


    private void doRetrieveConversation() {
        GenericTask retrieveConversationByIdTask = new RetrieveConversationByIdTask(getApp(), mConversationId);
        retrieveConversationByIdTask.setListener(retrieveConversationByIdTaskListener);
        retrieveConversationByIdTask.execute();
    }


    /**
     * Fills every detail view from mConversation. It is called from onCreate and after each
     * successful fetch.
     */
    protected void displayConversation() {
        if (mConversation == null) {
            finish();
            return;
        }

        // The raw status set here is always overwritten below, either by the waiting-for-reviews
        // text or by the failure or over text.
        headerTitleText.setText(mConversation.getStatus());
        mStatusTextView.setText(mConversation.getStatus());
        mStartTimeTextView.setText(DateCommonUtils.formatConvUtcDateString(this, mConversation.getStart_time()));
        mEndTimeTextView.setText(DateCommonUtils.formatConvUtcDateString(this, mConversation.getEnd_time()));
        // charge_length is passed through DateCommonUtils.changeMinute before display.
        mChargeLengthTextView.setText(String.valueOf(DateCommonUtils.changeMinute(mConversation.getCharge_length())));
        mTranslatorFeeTextView.setText(String.valueOf(mConversation.getFee()));
        // The review block is hidden only when both ratings are 0. If either rating is set, the
        // block shows.
        if (mConversation.getUser_network_star() == 0 && mConversation.getUser_translator_star() == 0)
            mReviewView.setVisibility(View.GONE);
        else {
            mReviewView.setVisibility(View.VISIBLE);
            // Only the values 1, 3 and 5 select a button. Any other rating leaves all three voice
            // buttons unselected.
            switch (mConversation.getUser_network_star()) {
                case 1:
                    reviewsVoiceBadButton.setSelected(true);
                    break;
                case 3:
                    reviewsVoiceGeneralButton.setSelected(true);
                    break;
                case 5:
                    reviewsVoiceGoodButton.setSelected(true);
                    break;
            }

            switch (mConversation.getUser_translator_star()) {
                case 1:
                    reviewsUserBadButton.setSelected(true);
                    break;
                case 3:
                    reviewsUserGeneralButton.setSelected(true);
                    break;
                case 5:
                    reviewsUserGoodButton.setSelected(true);
                    break;
            }
            // An empty comment clears the text rather than leaving an earlier value.
            if (Utils.isEmpty(mConversation.getUser_comment()))
                mUserCommentTextView.setText("");
            else
                mUserCommentTextView.setText(mConversation.getUser_comment());
        }
        // Example: charge_length 120 with network star 0 and translator star 5 takes this branch,
        // showing red waiting-for-reviews text and a tappable status row. With charge_length 0,
        // the call goes to the else branch whatever the stars are.
        if (mConversation.getCharge_length() > 0 && (mConversation.getUser_network_star() == 0 || mConversation.getUser_translator_star() == 0)) {
            headerTitleText.setText(getString(R.string.on_call_waiting_reviews));
            mStatusTextView.setText(getString(R.string.on_call_waiting_reviews));
            mStatusTextView.setTextColor(getResources().getColor(R.color.red_color));
            mStatusNextView.setVisibility(View.VISIBLE);
            mStatusView.setClickable(true);
            mStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OnCallDetailActivity.this, QavFeedbackActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The feedback screen receives only the id, not the Conversation object.
                    intent.putExtra(Util.EXTRA_CONVERSATION_ID, mConversationId);
                    // Request code 0. onActivityResult reacts to any result the same way.
                    startActivityForResult(intent, 0);
                }


            });

        } else {
            // A status of "request" means the call never started, so it shows as failed. Every
            // other status shows as over.
            if (mConversation.getStatus().equals("request")) {
                headerTitleText.setText(getString(R.string.on_call_failure));
                mStatusTextView.setText(getString(R.string.on_call_failure));
            } else {
                headerTitleText.setText(getString(R.string.on_call_over));
                mStatusTextView.setText(getString(R.string.on_call_over));
            }
            // INVISIBLE rather than GONE keeps the row's layout width the same in both states.
            mStatusNextView.setVisibility(View.INVISIBLE);
            mStatusView.setClickable(false);
            headerTitleText.setTextColor(getResources().getColor(R.color.text_black_softlight));
            mStatusTextView.setTextColor(getResources().getColor(R.color.text_black_softlight));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches no matter which request or result code arrived, so ratings submitted on the
        // feedback screen appear here.
        doRetrieveConversation();
    }
}
