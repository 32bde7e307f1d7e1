/*
 * Shows the signed-in user's portrait, full name and account, and sends taps to the logout,
 * bind-email, change-password, change-photo and back actions. onCreate registers on the app bus,
 * binds the views, then fills them from getApp().readUser(); onDestroy unregisters, so bus events
 * reach the activity only during that span. A successful photo change reloads the portrait and
 * posts UserChangeEvent to other listeners, and a LogoutEvent removes the stored user and closes
 * the screen.
 */
package com.calverix.ttt.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.event.LogoutEvent;
import com.calverix.ttt.event.UserChangeEvent;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.Utils;
import com.squareup.otto.Subscribe;

public class UserInfoActivity extends MyActionBarActivity {
    public static final int REQUEST_CHANGE_PHOTO = 1;

    /**
     * Fields are package-private because the generated ViewBinder in this package assigns them
     * directly.
     */
    @Bind(R.id.activity_default_portrait_imageview)
    ImageView mPortraitImageView;

    @Bind(R.id.activity_nickname_textview)
    TextView mNickNameTextView;

    @Bind(R.id.activity_account_textview)
    TextView mAccountTextView;

    @Bind(R.id.activity_bind_email_layout)
    View mBindEmailView;

    @Bind(R.id.actionBar_title_textview)
    TextView actionBarTitleText;

    @Bind(R.id.actionBar_back_textview)
    TextView actionBarBackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        getApp().mBus.register(this);
        // Binding must happen before setupComponents, because every view field is null until this
        // call.
        ButterKnife.bind(this);

        setupComponents();
    }

    private void setupComponents() {
        actionBarTitleText.setText(R.string.userinfo);
        actionBarBackText.setText(R.string.myself);
        actionBarBackText.setVisibility(View.VISIBLE);
        setUserPicImage(getApp(),
                mPortraitImageView, getApp().readUser()
                        .getPic_url());

        mNickNameTextView.setText(getApp().readUser().getFullname());

        mAccountTextView.setText(getApp().readUser().getTel());

        // INVISIBLE, not GONE, hides the row while keeping its space, so the layout does not
        // shift; the row is hidden when the account value already is an email address.
        if (Utils.isMail(getApp().readUser().getTel())) {
            mBindEmailView.setVisibility(View.INVISIBLE);
        } else {
            mBindEmailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        getApp().mBus.unregister(this);

        super.onDestroy();
    }

    @OnClick(R.id.activity_logout_button)
    public void doLogout(View v) {
        // Confirming logout only calls Utils.doLogout and dismisses the dialog, while cancelling
        // just dismisses it.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.doLogout(UserInfoActivity.this.getApp());
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        MyCustomDialog.Builder builder = new MyCustomDialog.Builder(this);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.tip_logout));
        builder.setPositiveButton(R.string.alert_dialog_ok, positiveListener);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                negativeListener);
        builder.create().show();
    }

    @OnClick(R.id.activity_bind_email_layout)
    public void doBindEmail(View v) {
        // Both navigation handlers do nothing when no user is stored, so the tap is silently
        // ignored.
        if (getApp().readUser() != null) {
            Intent intent = new Intent(this, BindEmailActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @OnClick(R.id.activity_change_password_layout)
    public void doChangePassword(View v) {
        if (getApp().readUser() != null) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the reverse slide animation to match the forward one used when opening the child
        // screens.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @OnClick(R.id.actionBar_back_layout)
    public void doBack(View v) {
        onBackPressed();
    }

    @OnClick(R.id.activity_default_portrait_imageview)
    public void changePhoto(View v) {
        Intent intent = new Intent(this, ChangePhotoActivity.class);
        // The request code is matched in onActivityResult to refresh the portrait after the photo
        // screen returns.
        startActivityForResult(intent, REQUEST_CHANGE_PHOTO);
    }

    /**
     * Uses the image view's tag as a cache key. The tag is set to url only in onLoadingComplete,
     * so a call with the same url after a successful load does nothing, while a failed or
     * unfinished load leaves the old tag and is retried next time. For example, calling twice with
     * "a.jpg" loads once, and a later call with "b.jpg" loads again.
     */
    public static void setUserPicImage(final App app, final ImageView imageView, final String url) {
        if (!Utils.isEmpty(url)) {
            if (!url.equals(imageView.getTag())) {
                ImageManager.imageLoader.displayImage(
                        app.readServerAppInfo().getServerThumbnail(url), imageView,
                        ImageManager.getOptionsPortrait(app), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                imageView.setTag(url);
                            }
                        });
            }
        } else {
            // An empty or null url loads nothing into the view using the portrait options, and the
            // tag is cleared so the next non-empty url always triggers a load.
            ImageManager.imageLoader.displayImage(null, imageView,
                    ImageManager.getOptionsPortrait(app));

            imageView.setTag(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHANGE_PHOTO:
                // Cancelled or failed photo changes leave the portrait and subscribers untouched.
                if (resultCode == Activity.RESULT_OK) {

                    setUserPicImage(UserInfoActivity.this.getApp(),
                            mPortraitImageView, getApp().readUser()
                                    .getPic_url());

                    // notify userinfo update
                    // Lets other subscribers to UserChangeEvent refresh their user display.
                    UserInfoActivity.this.getApp().mBus.post(new UserChangeEvent());

                }
                break;
        }
    }

    /**
     * Otto calls this for each LogoutEvent posted while the activity is registered, that is,
     * between onCreate and onDestroy.
     */
    @Subscribe
    public void answerLogout(LogoutEvent event) {
        UserInfoActivity.this.getApp().removeUser();

        finish();
    }

}
