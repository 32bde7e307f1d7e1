/*
 * Edits the user's full name and portrait, and requires both agreements to be accepted before
 * saving. saveUser checks the name for emptiness, against the stored phone number and against the
 * two checkboxes, then runs a UserProfileChangeTask. While the task runs, its listener shows a
 * progress dialog. On success it sets EXTRA_USER as the result and opens LoginLoadingActivity; on
 * failure the screen closes. Portrait changes go through ChangePhotoActivity and come back in
 * onActivityResult, and the activity finishes when a MainEnteredEvent arrives on the app bus.
 */
package com.calverix.ttt.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.R;
import com.calverix.ttt.event.MainEnteredEvent;
import com.calverix.ttt.event.UserChangeEvent;
import com.calverix.ttt.model.User;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskListener;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.UserProfileChangeTask;
import com.calverix.ttt.ui.LoginLoadingActivity;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.ui.setting.AgreementActivity;
import com.calverix.ttt.utils.Utils;
import com.squareup.otto.Subscribe;

public class ChangeUserInfoActivity extends MyActionBarActivity {

    /**
     * Key used both to receive the user from the launching intent and to return the updated user
     * as result data; BindEmailActivity uses it too.
     */
    public static final String EXTRA_USER = "EXTRA_USER";

    @Bind(R.id.actionBar_title_textview)
    TextView actionBarTitleText;

    @Bind(R.id.activity_change_profile_checked_error_text)
    TextView checkedTextError;

    @Bind(R.id.activity_change_profile_fullname_error_text)
    TextView fullnameTextError;

    @Bind(R.id.activity_change_profile_agreement_privacy_policy_checkbox)
    CheckBox mAgreementPrivacyPolicyCheckbox;

    @Bind(R.id.activity_change_profile_agreement_terms_and_conditions_checkbox)
    CheckBox mAgreementTermsAndConditionsCheckbox;

    @Bind(R.id.activity_change_profile_portrait_imageview)
    ImageView mPortraitImageView;

    /**
     * User passed in by the caller. Its phone number becomes the username handed to
     * LoginLoadingActivity after a successful save.
     */
    protected User mUser;

    /**
     * Latest save task, kept so a repeated save or onDestroy can cancel one that is still running.
     */
    private GenericTask mUserProfileChangeTask;

    @Bind(R.id.activity_change_profile_fullname_text)
    EditText mfullnameTextView;

    private ProgressDialog progressDialog;

    /**
     * onPreExecute runs before the task starts and onPostExecute after it finishes. The cast holds
     * because saveUser gives this listener only to UserProfileChangeTask instances.
     */
    private final TaskListener mUserProfileChangeTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            UserProfileChangeTask userProfileChangeTask = (UserProfileChangeTask) task;
            if (result == TaskResult.OK) {
                User user = userProfileChangeTask.getUser();
                onFullNameChangeSuccess(user);
            } else {
                String msg = task.getMsg();
                onFullNameChangeFailure(msg);
            }

        }

        @Override
        public void onPreExecute(GenericTask task) {
            onFullNameChangeBegin();
        }
    };

    private User getUserFromExtras() {
        Bundle extras = getIntent().getExtras();
        // Returns null when the intent has no extras or nothing under EXTRA_USER.
        return extras != null ? (User) extras.get(EXTRA_USER) : null;
    }

    /**
     * Disable fullnameText entry.
     */
    private void disableEntry() {
        mfullnameTextView.setEnabled(false);
        // Hides any validation messages while the save runs; only a later saveUser shows them
        // again.
        fullnameTextError.setVisibility(View.INVISIBLE);
        checkedTextError.setVisibility(View.INVISIBLE);
    }

    /**
     * Enable fullname entry.
     */
    private void enableEntry() {
        // Only the name field is re-enabled; the error labels stay hidden.
        mfullnameTextView.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not end onCreate, so the bus registration and view binding below still run
        // even when no user is stored.
        if (getApp().readUser() == null) {
            finish();
        }

        getApp().mBus.register(this);

        setContentView(R.layout.change_profile_fullname);

        ButterKnife.bind(this);

        this.mUser = getUserFromExtras();

        setupComponents();
    }

    @Override
    protected void onDestroy() {
        // Cancels a save still running when the screen is destroyed; besides saveUser, this is the
        // only place that stops the task.
        if (mUserProfileChangeTask != null
                && mUserProfileChangeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUserProfileChangeTask.cancel(true);
        }

        getApp().mBus.unregister(this);
        super.onDestroy();
    }

    /**
     * ANDROID LIFECYCLE METHODS ----------------------------------------- EVENT
     * HANDLERS
     */

    /**
     * Begin fullname change, disabling relevant fields.
     */
    private void onFullNameChangeBegin() {
        this.progressDialog = Utils.showProgressDialog(this,
                getString(R.string.data_saving));
        disableEntry();
    }

    /**
     * Handle fullname change failure.
     */
    private void onFullNameChangeFailure(String msg) {
        if (!Utils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        Utils.dismissDialog(progressDialog);
        enableEntry();
        // The screen closes on failure without setting a result, so the caller sees
        // RESULT_CANCELED.
        finish();
    }

    /**
     * Handle fullname change success.
     */
    private void onFullNameChangeSuccess(User user) {
        Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
        enableEntry();
        Utils.dismissDialog(progressDialog);

        Intent data = getIntent();
        data.putExtra(EXTRA_USER, user);
        setResult(RESULT_OK, data);

        // Unlike failure, success does not finish the screen here; it stays open until
        // answerMainEntered receives a MainEnteredEvent. The username passed on is the phone
        // number of the user given in the extras, not the saved name.
        gotoLoginLoadingActivity(mUser.getTel());

    }

    /**
     * Setup user info on activity open.
     */
    private void setupComponents() {
        actionBarTitleText.setText(R.string.userinfo);

        fullnameTextError.setVisibility(View.INVISIBLE);
        checkedTextError.setVisibility(View.INVISIBLE);
    }

    /**
     * Go to Login Loading activity.
     */
    private void gotoLoginLoadingActivity(String username) {
        Intent intent = new Intent(this, LoginLoadingActivity.class);
        intent.putExtra(LoginLoadingActivity.PREF_USERINFO_NAME, username);
        intent.putExtra(LoginLoadingActivity.PREF_USERINFO_IS_OPEN_INTRODUCTION,
                true);
        intent.putExtra(LoginLoadingActivity.EXTRA_PARENT_ACTIVITY,
                "LoginLoadingActivity");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CHANGE_PHOTO is the portrait change started in changePortrait. On success the
        // picture is reloaded from the stored user, and other screens are notified through
        // UserChangeEvent.
        if (resultCode == RESULT_OK && requestCode == UserInfoActivity.REQUEST_CHANGE_PHOTO) {
            UserInfoActivity.setUserPicImage(getApp(), mPortraitImageView,
                    getApp().readUser().getPic_url());
            getApp().mBus.post(new UserChangeEvent());
        }
    }

    /**
     * Open the photo change screen.
     */
    @OnClick(R.id.activity_change_profile_portrait_imageview)
    public void changePortrait(View v) {
        Intent intent = new Intent(this, ChangePhotoActivity.class);
        // The request code lets onActivityResult tell the portrait result apart from any other.
        startActivityForResult(intent, UserInfoActivity.REQUEST_CHANGE_PHOTO);
    }

    /**
     * Validate the fullname and agreements, then save the fullname.
     */
    @OnClick(R.id.activity_change_profile_button)
    public void saveUser(View v) {
        boolean isVerification = true;
        // Both labels are cleared first so only the message for the current attempt is shown.
        fullnameTextError.setVisibility(View.INVISIBLE);
        checkedTextError.setVisibility(View.INVISIBLE);

        // Only leading and trailing whitespace is trimmed; inner spaces stay in the saved name.
        String fullname = mfullnameTextView.getText().toString().trim();

        // Checks run in order and stop at the first failure: an empty name, then a name containing
        // the stored phone number, then either agreement unticked. For example, with a stored
        // number of "555", the name "Amy555" is refused with a toast before the checkboxes are
        // looked at.
        if (Utils.isEmpty(fullname)) {
            isVerification = false;
            fullnameTextError.setVisibility(View.VISIBLE);
        } else if (fullname.contains(getApp().readUser().getTel())) {
            isVerification = false;
            Toast.makeText(this, R.string.tel_should_not_public,
                    Toast.LENGTH_LONG).show();
        } else if (!mAgreementTermsAndConditionsCheckbox.isChecked()
                || !mAgreementPrivacyPolicyCheckbox.isChecked()) {
            isVerification = false;
            checkedTextError.setVisibility(View.VISIBLE);
        }

        if (isVerification) {
            // A save still running is cancelled before the new one replaces it in the field.
            if (this.mUserProfileChangeTask != null
                    && this.mUserProfileChangeTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.mUserProfileChangeTask.cancel(true);
            }
            this.mUserProfileChangeTask = new UserProfileChangeTask(getApp(),
                    "change_column", "fullname", fullname);
            this.mUserProfileChangeTask
                    .setListener(this.mUserProfileChangeTaskListener);
            this.mUserProfileChangeTask.execute();
        }
    }

    /**
     * Show the privacy policy agreement.
     */
    @OnClick(R.id.activity_change_profile_agreement_privacy_policy_textview)
    public void setting_agreement_privacy_policy(View v) {
        // Nothing opens when Utils.checkNetwork returns false. Otherwise the extra under
        // "agreement.key" names the agreement to show.
        if (Utils.checkNetwork(this)) {
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("agreement.key",
                    "help/ttt_agreement_privacy_policy");
            startActivity(intent);
        }
    }

    /**
     * Show the terms and conditions agreement.
     */
    @OnClick(R.id.activity_change_profile_agreement_terms_and_conditions_textview)
    public void setting_agreement_terms_and_conditions(View v) {
        if (Utils.checkNetwork(this)) {
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("agreement.key",
                    "help/ttt_agreement_terms_and_conditions");
            startActivity(intent);
        }
    }

    /**
     * 返回上一界面
     */
    @OnClick(R.id.actionBar_back_layout)
    public void doBack(View v) {
        onBackPressed();
    }

    /**
     * Delivered through the bus registered in onCreate. Finishing here closes the screen that
     * stayed open after a successful save.
     */
    @Subscribe
    public void answerMainEntered(MainEnteredEvent event) {
        finish();
    }

}
