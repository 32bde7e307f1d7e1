/*
 * Lets the user change the e-mail bound to their account. The field is prefilled with the stored
 * user's e-mail, and the save tap normalises and validates the input before a
 * UserProfileChangeTask sends it. The task listener drives the screen through begin (progress
 * dialog, inputs disabled) and then success or failure. Both outcomes dismiss the dialog,
 * re-enable input and close the activity, but only success returns the updated User to the caller
 * as EXTRA_USER with RESULT_OK.
 */
package com.calverix.ttt.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.R;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.UserProfileChangeTask;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.EditTextWithDel;

import java.util.Locale;

public class BindEmailActivity extends MyActionBarActivity {

    public static final String TAG = "com.calverix.ttt."
            + BindEmailActivity.class.getSimpleName();

    @Bind(R.id.actionBar_title_textview)
    TextView actionBarTitleText;

    /**
     * Holds the most recent save task so a new save can cancel one that is still running.
     */
    private GenericTask mUserProfileChangeTask;

    /**
     * Set in onEmailChangeBegin and dismissed by whichever completion handler runs.
     */
    private ProgressDialog progressDialog;

    @Bind(R.id.activity_bind_email_edittext)
    EditTextWithDel bindEmailEditText;

    @Bind(R.id.activity_bind_email_button)
    Button saveButton;

    /**
     * Only onPreExecute and onPostExecute are used. The cast in onPostExecute holds because
     * changeBindEmail attaches this listener only to UserProfileChangeTask instances.
     */
    private final TaskListener mUserProfileChangeTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            UserProfileChangeTask userProfileChangeTask = (UserProfileChangeTask) task;
            if (result == TaskResult.OK) {
                User user = userProfileChangeTask.getUser();
                onEmailChangeSuccess(user);
            } else {
                String msg = task.getMsg();
                onEmailChangeFailure(msg);
            }

        }

        @Override
        public void onPreExecute(GenericTask task) {
            onEmailChangeBegin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);

        getApp().mBus.register(this);

        // Binding must come after setContentView because the binder looks views up in the content
        // view, and setupComponents uses the bound fields.
        ButterKnife.bind(this);

        setupComponents();
    }

    /**
     * 初始化各组件
     */
    private void setupComponents() {
        bindEmailEditText.setText(getApp().readUser().getEmail());
        actionBarTitleText.setText(R.string.bind_email);
    }

    @Override
    protected void onDestroy() {
        getApp().mBus.unregister(this);
        super.onDestroy();
    }

    /**
     * ANDROID LIFECYCLE METHODS ----------------------------------------- EVENT
     * HANDLERS
     */

    @OnClick(R.id.activity_bind_email_button)
    public void doBindEmail(View v) {
        String email = bindEmailEditText.getText().toString().replace(" ", "");
        email = email.toLowerCase(Locale.ENGLISH);

        // An empty result and a malformed address get different messages. Only an address accepted
        // by Utils.isMail starts a task.
        if (Utils.isEmpty(email)) {
            Toast.makeText(this, R.string.please_input_email_or_telphone,
                    Toast.LENGTH_SHORT).show();
        } else if (Utils.isMail(email)) {
            changeBindEmail(email);
        } else {
            Toast.makeText(this, R.string.please_right_input_email_or_telphone,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始修改
     */
    private void onEmailChangeBegin() {
        this.progressDialog = Utils.showProgressDialog(this,
                getString(R.string.data_saving));
        disableEntry();
    }

    /**
     * 不可修改
     */
    private void disableEntry() {
        bindEmailEditText.setEnabled(false);
        saveButton.setEnabled(false);
    }

    /**
     * 可以修改
     */
    private void enableEntry() {
        bindEmailEditText.setEnabled(true);
        saveButton.setEnabled(true);
    }

    /**
     * Handle e-mail change failure.
     */
    private void onEmailChangeFailure(String msg) {
        if (!Utils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        Utils.dismissDialog(progressDialog);
        enableEntry();
        // The screen closes even on failure without setting a result, so the caller sees the
        // default RESULT_CANCELED.
        finish();
    }

    /**
     * Handle e-mail change success.
     */
    private void onEmailChangeSuccess(User user) {
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
        enableEntry();
        Utils.dismissDialog(progressDialog);
        // The launching intent is reused as the result data and carries the updated user under
        // ChangeUserInfoActivity's key.
        Intent intent = getIntent();
        intent.putExtra(ChangeUserInfoActivity.EXTRA_USER, user);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Change the bound e-mail.
     */
    private void changeBindEmail(String email) {
        if (mUserProfileChangeTask != null
                && mUserProfileChangeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUserProfileChangeTask.cancel(true);
        }
        this.mUserProfileChangeTask = new UserProfileChangeTask(getApp(),
                "change_column", "email", email);
        this.mUserProfileChangeTask
                .setListener(this.mUserProfileChangeTaskListener);
        this.mUserProfileChangeTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition follows the back navigation so it plays on close. doBack routes
        // through here, so both ways out animate the same.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @OnClick(R.id.actionBar_back_layout)
    public void doBack(View v) {
        onBackPressed();
    }
}
