/*
 * Shows the signed-in user's profile screen: portrait, phone number and balance read from the
 * app's stored user, plus a menu whose rows open other screens. onCreate sets the layout,
 * registers with the app's event bus, binds views and fills them, and onResume refreshes the
 * new-version mark each time the screen comes to the front. While the activity lives, the bus
 * drives two updates: a user change reloads the portrait, and a logout clears the stored user and
 * closes the screen. Registration in onCreate is paired with unregistration in onDestroy, so
 * events stop reaching the activity once it is destroyed.
 */
package com.calverix.ttt.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calverix.ttt.BuildConfig;
import com.calverix.ttt.R;
import com.calverix.ttt.event.LogoutEvent;
import com.calverix.ttt.event.UserChangeEvent;
import com.calverix.ttt.ui.MyActionBarActivity;
import com.calverix.ttt.ui.user.MyWalletActivity;
import com.calverix.ttt.ui.user.UserInfoActivity;
import com.calverix.ttt.utils.Utils;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;

public class SettingMyselfActivity extends MyActionBarActivity {

	@Bind(R.id.activity_default_portrait_imageview)
	ImageView mPortraitImageView;
	@Bind(R.id.activity_tel_textview)
	TextView mTelTextView;
	@Bind(R.id.activity_balance_textview)
	TextView mBalanceTextView;
	@Bind(R.id.actionBar_action_imageview)
	ImageView actionBarActionImage;
	@Bind(R.id.actionBar_title_textview)
	TextView actionBarTitleText;

	@Bind(R.id.activity_about_submenu_new_mark)
	ImageView aboutNewMarkImgView;

	/**
	 * Example: a server version code of 12 against a build version code of 10 shows the mark.
	 * Equal codes, a lower server code or no stored server info hide it with GONE, so the row
	 * takes no space.
	 */
	private void showNewMark() {
		// Show the mark when the server offers a newer version than this build
		if (getApp().readServerAppInfo() != null
				&& getApp().readServerAppInfo().verCode > BuildConfig.VERSION_CODE) {
			aboutNewMarkImgView.setVisibility(View.VISIBLE);
		} else {
			aboutNewMarkImgView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		getApp().mBus.register(this);
		ButterKnife.bind(this);
		setupComponents();
	}

	/**
	 * Runs the check on every resume rather than once in onCreate, so the mark follows whatever
	 * server info is stored when the screen comes back to the front.
	 */
	public void onResume() {
		super.onResume();
		showNewMark();
	}

	/**
	 * Needs the views bound first, which is why onCreate calls it after ButterKnife.bind.
	 */
	private void setupComponents() {
		UserInfoActivity.setUserPicImage(getApp(), mPortraitImageView,
				getApp().readUser().getPic_url());
		mTelTextView.setText(getApp().readUser().getTel());
		// The balance is formatted with the device locale's digit grouping, so 1234.5 shows as
		// 1,234.5 under a US locale.
		mBalanceTextView
				.setText(NumberFormat.getNumberInstance().format(getApp().readUser().getBalance()));

		actionBarTitleText.setText(R.string.myself);

		// The action-bar image is hidden by default elsewhere and made visible here; its click
		// opens SettingGeneralActivity through doSystemSettingInfo.
		actionBarActionImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Backward navigation slides the screen out to the right, mirroring the slide in from the
		// right used by every forward navigation below.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		getApp().mBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Only the portrait is reloaded on a user change; phone and balance keep the values set in
	 * setupComponents until the activity is created again.
	 */
	@Subscribe
	public void answerUserChange(UserChangeEvent event) {
		UserInfoActivity.setUserPicImage(getApp(), mPortraitImageView,
				getApp().readUser().getPic_url());
	}

	@Subscribe
	public void answerLogout(LogoutEvent event) {
		// Clears the stored user, then closes this screen.
		getApp().removeUser();
		finish();
	}

	@OnClick(R.id.actionBar_back_layout)
	public void doBack(View v) {
		onBackPressed();
	}
	@OnClick(R.id.activity_action_announcement_layout)
	public void doAnnouncement(View v) {
		final Intent intent = new Intent(this, AnnouncementActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	@OnClick(R.id.activity_action_wallet_layout)
	public void doRecharge(View v) {
		final Intent intent = new Intent(this, MyWalletActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	@OnClick(R.id.activity_action_message_history_layout)
	public void doMessageHistory(View v) {
		final Intent intent = new Intent(this,
				SettingMessageHistoryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.actionBar_action_imageview)
	public void doSystemSettingInfo(View v) {
		final Intent intent = new Intent(this, SettingGeneralActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.activity_verify_layout)
	public void doVerify(View v) {
		final Intent intent = new Intent(this, SettingVerifyActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.activity_help_layout)
	public void doHelp(View v) {
		// When Utils.checkNetwork reports no network, the tap does nothing. Otherwise the help URL
		// from string resources is opened by whatever app handles ACTION_VIEW, and startActivity
		// throws ActivityNotFoundException if none can.
		if (Utils.checkNetwork(this)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(getResources().getString(
					R.string.online_help_url));
			intent.setData(content_url);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
	}

	@OnClick(R.id.activity_qa_layout)
	public void doQa(View v) {
		final Intent intent = new Intent(this, SettingQaActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.activity_about_layout)
	public void doAbout(View v) {
		final Intent intent = new Intent(this, AboutTTTalkActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.activity_userinfo_layout)
	public void doUserInfo(View v) {
		final Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
