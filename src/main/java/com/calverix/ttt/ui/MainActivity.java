/*
 * Runs the main translation screen: a history list for the selected language pair, under a header
 * row where the user types text, records voice, takes a photo or starts a live call. Text, voice
 * and photo sends all end in doRequestTranslate. It writes the message through MessageProvider,
 * runs a RequestTranslateTask and stores the outcome; the ContentObserver on the provider then
 * requeries and swaps the new cursor into the adapter. Live calls share the application's
 * QavsdkControl: an OnCallAnsweredEvent on the bus enters a room, a broadcast reports creation,
 * and AvActivity and then the feedback screen follow. Incoming TIM custom messages drive charge
 * notifications, balance refreshes, announcements and translated-status updates.
 */
package com.calverix.ttt.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.calverix.ttt.App;
import com.calverix.ttt.BaiduPushMessageReceiver;
import com.calverix.ttt.R;
import com.calverix.ttt.RegistrationIntentService;
import com.calverix.ttt.TimLocalService;
import com.calverix.ttt.event.BalanceChangeEvent;
import com.calverix.ttt.event.LogoutEvent;
import com.calverix.ttt.event.MainEnteredEvent;
import com.calverix.ttt.event.OnCallAnsweredEvent;
import com.calverix.ttt.model.Conversation;
import com.calverix.ttt.smack.ChatListener;
import com.calverix.ttt.smack.NotificationBuilder;
import com.calverix.ttt.smack.TranslatedListener;
import com.calverix.ttt.sqlite.MessageProvider;
import com.calverix.ttt.sqlite.TableContent.MessageTable;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.FileUploadTask;
import com.calverix.ttt.task.impl.RequestTranslateTask;
import com.calverix.ttt.task.impl.RetrieveMessageByLocalIdTask;
import com.calverix.ttt.task.impl.RetrieveUserTask;
import com.calverix.ttt.ui.dialog.MyCustomDialog;
import com.calverix.ttt.ui.dialog.VoicePopupWindow;
import com.calverix.ttt.ui.setting.SettingMyselfActivity;
import com.calverix.ttt.ui.user.MyWalletActivity;
import com.calverix.ttt.utils.AppPreferences;
import com.calverix.ttt.utils.DateCommonUtils;
import com.calverix.ttt.utils.ImageManager;
import com.calverix.ttt.utils.ServerAppInfo;
import com.calverix.ttt.utils.Utils;
import com.calverix.ttt.widget.TTTAdapter;
import com.squareup.otto.Subscribe;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.avsdk.Util;
import com.tencent.avsdk.activity.AvActivity;
import com.tencent.avsdk.control.QavsdkControl;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "com.calverix.ttt." + MainActivity.class.getSimpleName();
	/**
	 * Projection used by reQuery; the cursor that TTTAdapter displays carries only these columns.
	 */
	protected static final String[] TTT_MESSAGE_QUERY = new String[] {
			MessageTable._ID,
			MessageTable.MESSAGEID,
			MessageTable.USERID,
			MessageTable.VIA_TEL,
			MessageTable.TO_USERID,
			MessageTable.TRANSLATOR_ID,
			MessageTable.FROM_LANG,
			MessageTable.TO_LANG,
			MessageTable.FROM_VOICE_ID,
			MessageTable.FROM_CONTENT,
			MessageTable.FROM_CONTENT_LENGTH,
			MessageTable.TO_CONTENT,
			MessageTable.STATUS_TEXT,
			MessageTable.FEE,
			MessageTable.TRANSLATE_FEE,
			MessageTable.AUTO_TRANSLATE,
			MessageTable.TO_USER_FEE,
			MessageTable.ACQUIRE_DATE,
			MessageTable.TRANSLATED_DATE,
			MessageTable.VERIFY_STATUS,
			MessageTable.MESSAGE_STATUS,
			MessageTable.CREATE_ID,
			MessageTable.CREATE_DATE,
			MessageTable.UPDATE_ID,
			MessageTable.UPDATE_DATE,
			MessageTable.FILE_PATH,
			MessageTable.FILE_TYPE,
			MessageTable.DETECT_LANGUAGE };

	/**
	 * Ceiling on the weighted length from Utils.textLength, enforced by LengthFilter; the header
	 * count shows the same measure.
	 */
	private static int MAX_INPUT_LENGTH = 100;
	/**
	 * Request codes dispatched in onActivityResult; each must differ from the others, including
	 * REQUEST_CODE_ONCALL, REQUEST_CODE_AV and REQUEST_CODE_FEEDBACK declared further down.
	 */
	protected static final int REQUEST_CAMERA_PHOTO = 8899;
	protected static final int REQUEST_GRAFFITI_CAMERA_PHOTO = 89484;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	/**
	 * Builds an unsaved outgoing message for the current pair, reading slot 1 of the saved
	 * languages as source and slot 2 as target. to_userid 0 matches the history filter in reQuery,
	 * and status 0 comes with the sending text. Create and update dates share one UTC timestamp.
	 * No id is set here, so doRequestTranslate assigns one and inserts the row.
	 */
	public static com.calverix.ttt.model.Message getMessage(App app, String fileName,
			String content, int contentLength, String fileType) {
		String fromLang = app.prefUtils
				.getPrefTTTLastSelectedLang(1);
		String toLang = app.prefUtils
				.getPrefTTTLastSelectedLang(2);
		com.calverix.ttt.model.Message message = new com.calverix.ttt.model.Message();
		// Needs a logged-in user: a null from readUser throws here.
		message.setUserid(app.readUser().getId());
		message.setTo_userid(0);
		message.setFrom_lang(fromLang);
		message.setTo_lang(toLang);
		message.setFrom_content(content);
		message.setFile_path(fileName);
		message.setMessage_status(0);
		message.setStatus_text(app.getString(R.string.data_sending));
		message.setFrom_content_length(contentLength);
		message.setFile_type(fileType);
		String createDate = DateCommonUtils.getUtcDate(new Date(),
				DateCommonUtils.DF_yyyyMMddHHmmssSSS);
		message.create_date = createDate;
		message.update_date = createDate;
		return message;
	}

	private App app;

	/**
	 * Time in milliseconds of the last back press that did not exit; it starts at 0, so the first
	 * press never exits.
	 */
	long back_pressed;

	/**
	 * Holds the cursor behind the history list; updateAdapterCursor swaps each new query in and
	 * closes the one it replaces.
	 */
	private CursorAdapter cursorAdapter;

	TextView mBalanceTextView;
	TextView mCntTextView;
	TextView mCostTextView;

	/**
	 * Shown instead of the history when reQuery finds no rows.
	 */
	@Bind(R.id.activity_desc_layout)
	View mDescView;

	ProgressDialog mDialogWaiting;
	/**
	 * Source languages supplied for the server; only element 0 is read, as the default pair at
	 * setup.
	 */
	private String[] mLang1Array;

	@Bind(R.id.activity_lang1_flag_imageview)
	ImageView mLang1ImageView;

	@Bind(R.id.activity_lang1_textview)
	TextView mLang1TextView;

	private String[] mLang2Array;

	@Bind(R.id.activity_lang2_flag_imageview)
	ImageView mLang2ImageView;

	@Bind(R.id.activity_lang2_textview)
	TextView mLang2TextView;

	ImageView mMessageCallImageView;
	ImageView mMessageCameraImageView;

	@Bind(R.id.activity_history_listview)
	ListView mMessageListView;

	ImageView mMessageVoiceImageView;

	private MediaPlayer mPlayer;

	/**
	 * Delivers provider changes on mainHandler, so its delayed requery runs on the UI thread.
	 */
	private ContentObserver tttObserver = new TTTObserver();
	/**
	 * Last recording returned by the voice screen. doTrans sends it only when the text box is
	 * empty, and sendVoice clears it once the upload starts.
	 */
	private File mVoiceFile;
	
    private QavsdkControl mQavsdkControl;
	Button mSendButton;
	
	/**
	 * Created with the activity on the UI thread, so posts to it and observer callbacks run there.
	 */
	private Handler mainHandler = new Handler();
	
	View mTranslateMemoLayout;
	EditText mTextEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplicationContext();
		// The bus registers before the user check, so the unregister in onDestroy still matches
		// when finish is called early.
		app.mBus.register(this);
		if (app.readUser() == null) {
			finish();
		} else {
			mQavsdkControl = ((App) getApplication()).getQavsdkControl();

			setContentView(R.layout.activity_main);

			// Must follow setContentView and come before setupComponents, which writes to the
			// bound language views and list.
			ButterKnife.bind(this);

			setupComponents();
			
			registerPush();

			app.mBus.post(new MainEnteredEvent());
			// Get intent, action and MIME type
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			// Handles a text share that launched the activity; shares that reach an already
			// running instance go through onNewIntent.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					handleSendText(intent); // Handle text being sent
				}
			}

			// Registers the TIM listener and both receivers before doQavLogin starts the AV
			// context, so a forced-offline broadcast has a receiver.
			initQav();
			doQavLogin();
			// The free-recharge notice is flagged per phone number;
			// showFreeRechargeBalanceInformDialog removes the flag, so it appears once.
			if (app.prefUtils.isShowSystemFreeRechargePointInform(app.readUser().getTel())) {
				showFreeRechargeBalanceInformDialog();
			}

			// Binding comes last; doUnbindService acts only when mIsBound was set here.
			doBindService();
		}
	}

    @Override
    protected void onDestroy() {
        app.mBus.unregister(this);
		TIMManager.getInstance().removeMessageListener(messageListener);

		// The try blocks cover the early-finish path, where initQav never ran and
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered.
		try{
			unregisterReceiver(mQavLoginBroadcastReceiver);
		}catch (Exception e){}

		try{
			unregisterReceiver(mBroadcastReceiver);
		}catch (Exception e){}

		doUnbindService();

        super.onDestroy();
    }
	@Override
	public void onPause() {
		// Registered again by onResume, which also requeries what changed meanwhile.
		getContentResolver().unregisterContentObserver(tttObserver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requeries before listening again, so the list shows the current pair and any rows
		// written while paused.
		updateAdapterCursor(reQuery());
		getContentResolver().registerContentObserver(MessageProvider.CONTENT_URI, true, tttObserver);
		// A balance below AppPreferences.MINI_BALANCE posts BalanceChangeEvent, which
		// answerBalanceChange turns into a RetrieveUserTask.
		if (app.readUser().getBalance() < AppPreferences.MINI_BALANCE) {
			app.mBus.post(new BalanceChangeEvent());
		}
		// While operations are stopped this notice appears on every resume; doTrans and doOnCall
		// also refuse to proceed then.
		if (DateCommonUtils.checkStopOperations()) {
			MyCustomDialog.Builder builder = new MyCustomDialog.Builder(this);
			builder.setTitle(getString(R.string.tips));
			builder.setMessage(getString(R.string.stop_operations));
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Register for push messages through GCM when it is available, otherwise
	 * through Baidu push.
	 */
	private void registerPush() {
		if (checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		} else {
			BaiduPushMessageReceiver.registerBaiduPush(getApp());
		}
	}

	public App getApp() {
		return app;
	}


	/**
	 * Enters the room for an answered call; it needs a conversation id other than -1 and a
	 * non-empty receiver identifier. The id is narrowed to int before the zero check, so
	 * 4294967296 becomes 0 and is skipped. After enterRoom, MSG_CREATEROOM_TIMEOUT is queued for
	 * MAX_TIMEOUT ms. The ROOM_CREATE_COMPLETE broadcast removes it; otherwise the handler clears
	 * the room flags and shows a network error.
	 */
	@Subscribe
	public void answerCallAnswered(OnCallAnsweredEvent event) {
		mConversationId = event.getConversationId();
		mReceiveIdentifier = event.getReceiveIdentifier();
		if (mConversationId != -1 && !Utils.isEmpty(mReceiveIdentifier)) {

			if (Util.isNetworkAvailable(getApplicationContext())) {
				int nRelationId = (int) mConversationId;
				if (nRelationId != 0) {

					// TRAE audio starts only when the context and its audio control exist; the
					// same guard comes before stopTRAEService when a call ends or room creation
					// fails.
					if (null != mQavsdkControl && null != mQavsdkControl.getAVContext() && null != mQavsdkControl.getAVContext().getAudioCtrl())
		                mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();

					String strRoomRole = "u";//default value;
					mQavsdkControl.enterRoom(nRelationId, strRoomRole);
					handler.sendEmptyMessageDelayed(MSG_CREATEROOM_TIMEOUT, MAX_TIMEOUT);
					refreshWaitingDialog();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Subscribe
	public void answerBalanceChange(BalanceChangeEvent event) {

		// Each event starts its own RetrieveUserTask for the stored user id; events posted close
		// together are not merged.
		new RetrieveUserTask(getApp(), getApp().readUser().getId()).execute();
	}

	@Override
	public void onBackPressed() {
		// Example: a press at t=10000 stores that time; a second press at 11500 passes 12000 >
		// 11500 and exits, while one at 12500 only shows a toast again and restarts the window.
		if (back_pressed + 2000 > System.currentTimeMillis())
			super.onBackPressed();
		else {
			// A non-empty result from fetchNoResultMessages switches the toast to
			// no_result_to_exit; either way a second press inside the window exits.
			String localIds = getApp().messageDAO.fetchNoResultMessages();
			Log.d(TAG, "localIds: " + localIds);

			if (Utils.isEmpty(localIds)) {
				Toast.makeText(this, getString(R.string.press_again_to_exit),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.no_result_to_exit),
						Toast.LENGTH_SHORT).show();
			}

			back_pressed = System.currentTimeMillis();
		}
	}

	/**
	 * Check whether GCM is enabled and the device has the Google Play
	 * Services available.
	 */
	private boolean checkPlayServices() {
		boolean available = false;
		if (getApp().prefUtils.isPrefGcmEnable()) {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resultCode == ConnectionResult.SUCCESS) {
				available = true;
			}
		}
		return available;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The recording's length in whole seconds feeds the fee check, and doTrans runs
				// only when the balance covers it. doTrans prefers text, so a non-empty text box
				// is sent instead of this recording.
				String name = data.getStringExtra(VoicePopupWindow.EXTRA_VOICE_NAME);
				// if the voice name existed
				if (!Utils.isEmpty(name)) {
					mVoiceFile = new File(Utils.getVoiceFolder(this), name);
					final int nLength = getVoiceLength(mVoiceFile);
					double nFee = Utils.calMessageFee(
							getApp().prefUtils
									.getPrefTTTLastSelectedLang(1),
							getApp().prefUtils
									.getPrefTTTLastSelectedLang(2),
							"voice", nLength);
					if (nFee > getApp().readUser().getBalance()) {
						onNoCash();
					} else if (mVoiceFile != null && mVoiceFile.exists()) {
						doTrans();
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_ONCALL) {
			// Returning from OnCallActivity only closes the waiting dialog; the room is entered
			// later, when an OnCallAnsweredEvent arrives.
			if (mDialogWaiting != null && mDialogWaiting.isShowing()) {
				mDialogWaiting.dismiss();
			}

		} else if (requestCode == REQUEST_CODE_AV) {

			// Call ended: stop audio, leave the room, send the peer a close-room TIM message with
			// the conversation id, then open feedback. mConversationId still holds the answered
			// call's id at this point.
			if (null != mQavsdkControl && null != mQavsdkControl.getAVContext() && null != mQavsdkControl.getAVContext().getAudioCtrl())
                mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
			closeRoom();

			//send qav status message
			Util.sendTimMessage(mReceiveIdentifier, Util.TIM_CUSTOM_TYPE_CLOSE_ROOM, String.valueOf(mConversationId));

			startFeedbackActivity();
		} else if (requestCode == REQUEST_CODE_FEEDBACK) {
			// nothing to do when the feedback screen returns
		} else if (requestCode == REQUEST_CAMERA_PHOTO) {
			if (resultCode == RESULT_OK) {
				// ImageManager.mCameraImgPath was set by doCamera before the camera opened. The
				// photo goes to the graffiti editor, whose result returns under
				// REQUEST_GRAFFITI_CAMERA_PHOTO.
				File original = new File(ImageManager.mCameraImgPath);
				if (original != null && original.exists()) {

					Intent intent = new Intent(MainActivity.this,
							GraffitiViewActivity.class);
					intent.putExtra(GraffitiViewActivity.EXTRA_CAMERA_PATH,
							original.getAbsolutePath());
					startActivityForResult(intent, REQUEST_GRAFFITI_CAMERA_PHOTO);
				} else {
					Toast.makeText(this, R.string.camera_error,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == REQUEST_GRAFFITI_CAMERA_PHOTO) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The edited file's name becomes the file_path of a photo message with no text
					// and length 0. translateBegin does not run for it, but translateEnd still
					// runs when the task finishes.
					String fileName = extras
							.getString(GraffitiViewActivity.EXTRA_FILE_NAME);
					doRequestTranslate(
							MainActivity.this,
							MainActivity.getMessage(app, fileName,
									null, 0, "photo"));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void setupComponents() {

		// The header row (input box, fee summary, send, camera, call and voice) comes from its own
		// layout and is added as the list header, so it scrolls with the history. The activity is
		// the click listener for the four buttons, and onClick dispatches them by id.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.view_main_header, null);

		mTextEditText = (EditText) headerView
				.findViewById(R.id.view_main_header_message_edittext);

		mTranslateMemoLayout = headerView.findViewById(R.id.view_main_header_send_memo_layout);
		mCntTextView = (TextView) headerView.findViewById(R.id.view_main_header_cnt_text);
		mCostTextView = (TextView) headerView.findViewById(R.id.view_main_header_cost_text);
		mBalanceTextView = (TextView) headerView.findViewById(R.id.view_main_header_balance_text);

		mSendButton = (Button) headerView
				.findViewById(R.id.view_main_header_send_imageview);
		
        mMessageCameraImageView = (ImageView) headerView.findViewById(R.id.view_main_header_camera_imageview);
        mMessageCallImageView = (ImageView) headerView.findViewById(R.id.view_main_header_call_imageview);
		mMessageVoiceImageView = (ImageView) headerView.findViewById(R.id.view_main_header_voice_imageview);

		mSendButton.setOnClickListener(this);
		mMessageCameraImageView.setOnClickListener(this);
		mMessageCallImageView.setOnClickListener(this);
		mMessageVoiceImageView.setOnClickListener(this);

		// 设置输入长度
		InputFilter[] filters = { new LengthFilter() };
		mTextEditText.setFilters(filters);

		mTextEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit recomputes the fee from the weighted length and the saved pair. The
				// displayed fee drops a trailing .0, so 3.0 shows as 3 while 2.5 stays 2.5. While
				// the fee exceeds the balance, every further keystroke opens the no-cash dialog
				// again.
				if (s.length() > 0) {
					mTranslateMemoLayout.setVisibility(View.VISIBLE);

					int textLength=Utils.textLength(mTextEditText.getText().toString());
					double nFee = Utils.calMessageFee(
							getApp().prefUtils
									.getPrefTTTLastSelectedLang(1),
							getApp().prefUtils
									.getPrefTTTLastSelectedLang(2),
							"text", textLength);

					mCntTextView.setText(getString(R.string.curr_text_count,textLength));
					mCostTextView.setText(getString(R.string.curr_message_fee, String.valueOf(nFee).replaceAll("\\.0$","")));
					mBalanceTextView.setText(Html.fromHtml(getString(R.string.curr_user_balance, NumberFormat.getNumberInstance().format(getApp().readUser().getBalance()))));

					if (nFee > getApp().readUser().getBalance()) {
						onNoCash();
					}
				} else {
					// INVISIBLE rather than GONE keeps the header height steady when the box
					// empties.
					mTranslateMemoLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 触边滑动
		mTextEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// While a finger is on the box the list may not intercept, so the multi-line input
				// can scroll itself; ACTION_UP gives interception back. Returning false leaves
				// normal handling to the EditText.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		// Each creation resets both saved slots to the first language of these arrays, which must
		// not be empty. reQuery, getMessage and the fee checks read those slots.
		mLang1Array = Utils.getDefaultServerTransFromLang(getApp());
		mLang2Array = Utils.getDefaultServerTransToLang(getApp());

		String lang1 = mLang1Array[0];
		getApp().prefUtils.savePrefTTTLastSelectedLang(
				1, lang1);
		mLang1TextView.setText(Utils.getLangDisplayName(getApp(), lang1));
		mLang1ImageView.setImageResource(Utils.getLanguageFlag(getApp(), lang1));

		String lang2 = mLang2Array[0];
		getApp().prefUtils.savePrefTTTLastSelectedLang(
				2, lang2);
		mLang2TextView.setText(Utils.getLangDisplayName(getApp(), lang2));
		mLang2ImageView.setImageResource(Utils.getLanguageFlag(
				getApp(), lang2));

		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		mMessageListView.addHeaderView(headerView);

		// initialze the Adapter
		cursorAdapter = new TTTAdapter(MainActivity.this, reQuery());

		mMessageListView.setAdapter(cursorAdapter);

		// Any change in scroll state hides the keyboard and clears focus, so dragging the history
		// ends typing.
		mMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// hide the soft keyboard
				InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(MainActivity.this
							.getCurrentFocus().getWindowToken(), 0);

					getCurrentFocus().clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * Returns the duration in whole seconds by truncation, so 4900 ms gives 4. Any failure,
	 * including MediaPlayer.create returning null, yields 0, and a fee is then computed for length
	 * 0.
	 */
	private int getVoiceLength(File file) {
		int length = 0;

		try {
			mPlayer = MediaPlayer.create(MainActivity.this,
					Uri.parse(file.getAbsolutePath()));
			length = mPlayer.getDuration() / 1000;
			mPlayer.release();
		} catch (Exception e) {
		}
		return length;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes a later getIntent return this share instead of the launching intent.
		setIntent(intent);
		if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
			handleSendText(intent);
		}
	}

	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			// Update UI to reflect text being shared
			mTextEditText.setText(sharedText);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Room results: creation cancels the timeout, then either opens AvActivity or stops
			// audio and shows the error dialog; closing only refreshes the waiting dialogs.
			String action = intent.getAction();
			Log.e(TAG, "onReceive action = " + action);
			if (QavsdkControl.ACTION_ROOM_CREATE_COMPLETE.equals(action)) {
				// 房间创建成功，但是不能保证已经进房成功
				handler.removeMessages(MSG_CREATEROOM_TIMEOUT);
				refreshWaitingDialog();

				// A missing error extra defaults to 0, which counts as success.
				mCreateRoomErrorCode = intent
						.getIntExtra(QavsdkControl.EXTRA_AV_ERROR_RESULT, 0);
				if (mCreateRoomErrorCode == 0) {
					// 如果创建房间成功，开启AvActivity界面
					startAVActivity();
				} else {
					if (null != mQavsdkControl && null != mQavsdkControl.getAVContext() && null != mQavsdkControl.getAVContext().getAudioCtrl())
						mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
					showDialog(DIALOG_CREATE_ROOM_ERROR);
				}

			} else if (QavsdkControl.ACTION_CLOSE_ROOM_COMPLETE.equals(action)) {
				refreshWaitingDialog();
			}

		}
	};
	private BroadcastReceiver mQavLoginBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACTION_FORCE_OFFLINE has a case: the AV context is stopped and the user is
			// asked whether to log in again. The other actions in its filter do nothing here.
			switch (action) {
                case Util.ACTION_FORCE_OFFLINE:
                    mQavsdkControl.stopContext();
                    doOtherClientLogin();
                    break;
            }
		}
	};

	private boolean mIsBound = false;
	
	private TimLocalService.TimLocalBinder mTimLocalBinder;

	/**
	 * mTimLocalBinder holds the service binder between onServiceConnected and
	 * onServiceDisconnected.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mTimLocalBinder = ((TimLocalService.TimLocalBinder)service);
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mTimLocalBinder = null;
		}
	};

	void doBindService() {
		bindService(new Intent(MainActivity.this, 
				TimLocalService.class), this.mConnection, Context.BIND_AUTO_CREATE);
		// mIsBound is set when bindService is called, not when the connection arrives, so
		// doUnbindService unbinds even if onServiceConnected never ran.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			unbindService(this.mConnection);
			mIsBound = false;
		}
	}
	private void showFreeRechargeBalanceInformDialog() {
		MyCustomDialog.Builder dialog = new MyCustomDialog.Builder(this);
		dialog.setTitle(getString(R.string.tips));
		// Shows the sign-up bonus amount taken from the server app info. The flag is removed right
		// after show, so the notice does not return even if dismissed with back.
		dialog.setMessage(getString(R.string.system_free_recharge_inform, getApp().readServerAppInfo().signup_give_balance));
		dialog.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();

		getApp().prefUtils.removeShowSystemFreeRechargePointInform(getApp().readUser().getTel());
	}

	private static final int REQUEST_CODE_ONCALL = 11101;// 呼叫请求码
	private static final int REQUEST_CODE_AV = 11102;// AvChatActivity界面返回请求码
	private static final int REQUEST_CODE_FEEDBACK = 11103;// FeedBackActivity界面返回请求码

	/**
	 * -1 means no call. answerCallAnswered sets it, resetState clears it at the start of each
	 * outgoing call, and the end-of-call path reads it for the peer message, the call row and
	 * feedback.
	 */
	private long mConversationId = -1;
	private String mReceiveIdentifier = "";
	private String mSelfIdentifier = "";

	/**
	 * 通用Handler消息枚举
	 */
	public static final int MSG_CREATEROOM_TIMEOUT = 1;// 创建房间超时消息
	/**
	 * Milliseconds to wait for a room-creation broadcast before MSG_CREATEROOM_TIMEOUT fires.
	 */
	public static final int MAX_TIMEOUT = 5000;
    private int mCreateRoomErrorCode = 0;
    private int mCloseRoomErrorCode = 0;
    private final static int DIALOG_CREATE_ROOM = 0;
    private final static int DIALOG_CLOSE_ROOM = 1;
    private final static int DIALOG_CREATE_ROOM_ERROR = 2;
    private final static int DIALOG_CLOSE_ROOM_ERROR = 3;
    private ProgressDialog mDialogCreateRoom = null;
    private ProgressDialog mDialogCloseRoom = null;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

                case MSG_CREATEROOM_TIMEOUT:// 创建房间后无响应就超时
                    // Both room flags are cleared, then refreshWaitingDialog redraws the waiting
                    // dialogs from those cleared flags before the error toast.
                    if (mQavsdkControl != null) {
                        mQavsdkControl.setCreateRoomStatus(false);
                        mQavsdkControl.setCloseRoomStatus(false);
                        refreshWaitingDialog();
                        Toast.makeText(getApplicationContext(), R.string.notify_network_error, Toast.LENGTH_SHORT).show();
                    }
                    break;

			}
			return false;
		}
	});

	private void initQav() {
		// Removing before adding keeps a single registration of the listener if initQav runs
		// again.
		TIMManager.getInstance().removeMessageListener(messageListener);
		TIMManager.getInstance().addMessageListener(messageListener);

		mQavsdkControl = ((App)this.getApplication()).getQavsdkControl();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(QavsdkControl.ACTION_START_CONTEXT_COMPLETE);//完成登录的提示action
		intentFilter.addAction(QavsdkControl.ACTION_CLOSE_CONTEXT_COMPLETE);//结束登录的提示action
		intentFilter.addAction(Util.ACTION_FORCE_OFFLINE);//被强制离线的提示action
		registerReceiver(mQavLoginBroadcastReceiver, intentFilter);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(QavsdkControl.ACTION_CLOSE_ROOM_COMPLETE);// 关闭房间完成的提示action
		intentFilter1.addAction(QavsdkControl.ACTION_ROOM_CREATE_COMPLETE);// 创建房间完成的提示action
		registerReceiver(mBroadcastReceiver, intentFilter1);
	}

	/**
	 * True when the pair matches any server-listed call pair in either order, ignoring case: with
	 * a listed pair (en, ko), both (en, ko) and (KO, en) pass.
	 */
	private boolean checkQavLangs(String lang1, String lang2) {
		boolean valid = false;
		ServerAppInfo serverAppInfo = getApp().readServerAppInfo();
		List<ServerAppInfo.QavLang> qavLangList = serverAppInfo.qavLangList;
		for (ServerAppInfo.QavLang qavLang : qavLangList) {
			if (	(lang1.equalsIgnoreCase(qavLang.lang1) && lang2.equalsIgnoreCase( qavLang.lang2))	||
					(lang2.equalsIgnoreCase(qavLang.lang1) && lang1.equalsIgnoreCase(qavLang.lang2))){
				valid = true;
				break;
			}
		}

		return valid;
	}

	/**
	 * OK opens the wallet with a slide transition and cancel only closes. The dialog itself blocks
	 * nothing; each caller decides whether to go on.
	 */
	private void onNoCash() {
		MyCustomDialog.Builder builder = new MyCustomDialog.Builder(MainActivity.this);
		builder.setTitle(getString(R.string.tips));
		builder.setMessage(getString(R.string.no_cash));
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(MainActivity.this,
								MyWalletActivity.class);
						startActivity(intent);
	                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void sendText() {
		// Sends the box as LengthFilter left it. translateBegin disables send until translateEnd
		// runs in the task callback.
		String content = mTextEditText.getText().toString();
		translateBegin();
		doRequestTranslate(
				MainActivity.this,
				MainActivity.getMessage(app, null,
						content, Utils.textLength(content), "text"));
	}

	/**
	 * Uploads the recording first. Only a successful upload leads to doRequestTranslate, using the
	 * server's file name as file_path and the measured seconds as content length. A failed upload
	 * shows the task's message if there is one; translateBegin was never reached, so send stays
	 * enabled.
	 */
	private void sendVoice() {
		if (mVoiceFile != null && mVoiceFile.exists()) {
			final int nLength = getVoiceLength(mVoiceFile);

			FileUploadTask uploadTask = new FileUploadTask(getApp(),
					mVoiceFile, "voice",
					new HttpRequest.UploadProgress() {
						@Override
						public void onUpload(long uploaded, long total) {
							Log.d(TAG, uploaded + " - " + total);
						}
					});
			uploadTask.setListener(new TaskAdapter() {
				@Override
				public void onPostExecute(GenericTask task,
						TaskResult result) {
					FileUploadTask voiceTask = (FileUploadTask) task;

					if (result == TaskResult.OK) {

						translateBegin();
						doRequestTranslate(
								MainActivity.this,
								MainActivity.getMessage(app, voiceTask
												.getFileInfo().fileName, null,
										nLength, "voice"));

					} else if (result == TaskResult.FAILED) {
						String msg = voiceTask.getMsg();
						if (!Utils.isEmpty(msg)) {
							Toast.makeText(MainActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			uploadTask.execute();
			// The recording goes out once: a later send with an empty box has nothing to send.
			mVoiceFile = null;
		} else {
			Toast.makeText(this, R.string.image_file_is_not_exist,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void doRequestTranslate(Context context, com.calverix.ttt.model.Message message) {
		Log.v(TAG, "doRequestTranslate");

		// A message whose positive id is already stored is resent by moving it to status 1. Any
		// other message gets System.currentTimeMillis() as both id and messageid and is inserted.
		// Either write fires the observer, so the row appears before the network call ends.
		if (message.getId() > 0
				&& getApp().messageDAO.fetchMessage(message.getId()) != null) {
			// resend the message if the message has stored in database
			message.setMessage_status(1);
			MessageProvider.changeMessageStatus(context, message);
		} else {
			long id = System.currentTimeMillis();
			message.setId(id);
			message.setMessageid(id);

			MessageProvider.insertMessage(context.getContentResolver(),
					message);
		}

		GenericTask requestTranslateTask = new RequestTranslateTask(app,
				message);
		// On completion, success merges the returned message into the provider and failure sets
		// status -1. translateEnd runs in both cases and clears the text box.
		requestTranslateTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				com.calverix.ttt.model.Message message = ((RequestTranslateTask) task).getMessage();

				translateEnd();
				if (result == TaskResult.OK) {
					MessageProvider.mergeMessage(
							context.getContentResolver(), message);

				} else {
					message.setMessage_status(-1);
					MessageProvider.changeMessageStatus(context,
							message);
				}
			}
		});
		requestTranslateTask.execute();
	}

	private void translateBegin() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);
		mSendButton.setEnabled(false);

	}

	private void translateEnd() {
		mSendButton.setEnabled(true);
		mTranslateMemoLayout.setVisibility(View.INVISIBLE);
		// The check skips setText when the box is already empty, which would otherwise trigger the
		// TextWatcher again.
		if (!Utils.isEmpty(mTextEditText.getText().toString())) {
			mTextEditText.setText("");
		}
	}

	/**
	 * Selects rows with to_userid 0 for the current pair in either direction, newest _ID first:
	 * with the pair (en, ko) both en→ko and ko→en rows return. It also switches the layout. With
	 * no rows the description shows and the list wraps its content below the divider; otherwise
	 * the description is gone and the list fills the space. The caller takes ownership of the
	 * returned cursor.
	 */
	private Cursor reQuery() {
		String fromLang = getApp().prefUtils
				.getPrefTTTLastSelectedLang(1);
		String toLang = getApp().prefUtils
				.getPrefTTTLastSelectedLang(2);

		String selection = MessageTable.TO_USERID
				+ " = ? and ((" + MessageTable.FROM_LANG
				+ " = ? and " + MessageTable.TO_LANG
				+ " = ?) or (" + MessageTable.TO_LANG
				+ " = ? and " + MessageTable.FROM_LANG
				+ " = ?))";

		Cursor c = getContentResolver().query(
				MessageProvider.CONTENT_URI,
				TTT_MESSAGE_QUERY,
				selection,
				new String[] { String.valueOf(0L), fromLang, toLang,
						fromLang, toLang }, MessageTable._ID + " desc");

		if (c == null || c.getCount() == 0) {
			mDescView.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.BELOW, R.id.activity_line_imageview);
			mMessageListView.setLayoutParams(params1);

		} else {
			mDescView.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params1.addRule(RelativeLayout.BELOW, R.id.activity_line_imageview);
			mMessageListView.setLayoutParams(params1);
		}

		return c;
	}

	private void resetState() {
		mConversationId = -1;
		mReceiveIdentifier = "";
	}

	private void doQavLogin() {
		// The context starts with the stored user's QAV id and signature only when none exists, so
		// calls from onCreate, doOnCall and the re-login dialog do not start a second one.
		if (!mQavsdkControl.hasAVContext())
			mQavsdkControl.startContext(getApp().readUser().getQav_id(), getApp().readUser().getQav_sig());
	}

	// start the AVActivity
	private void startAVActivity() {
		Log.i(TAG, "startAvActivity, mReceiveIdentifier = " + mReceiveIdentifier + ", mConversationId = " + mConversationId);

		startActivityForResult(
				new Intent(this, AvActivity.class)
						.putExtra("identifier", mReceiveIdentifier)
						.putExtra("selfIdentifier", mSelfIdentifier)
						.putExtra(
								Util.EXTRA_CONVERSATION_ID,
								mConversationId), REQUEST_CODE_AV);

		// Records the call as a history row right after AvActivity launches.
		insertMessage();
	}

	// start the FeedBackActivity
	public void startFeedbackActivity() {
		Intent intent = new Intent(this, QavFeedbackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(Util.EXTRA_CONVERSATION_ID,
				mConversationId);
		startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
	}

    private void closeRoom() {
    	// A non-zero exitRoom result clears the closing flag; on success the waiting dialogs are
    	// refreshed now and again when ACTION_CLOSE_ROOM_COMPLETE arrives.
    	mCloseRoomErrorCode = mQavsdkControl.exitRoom();
    	if (mCloseRoomErrorCode != 0) {
        	if (mQavsdkControl != null) {
                mQavsdkControl.setCloseRoomStatus(false);
        	}
    	} else {
    		refreshWaitingDialog();
    	}
    }

	// Check the conversation whether it is charged
	public void notificationConversationChargeConfirm(final long conversationId) {
		// Fetches the conversation off the UI thread, then builds the notification on it. The
		// Korean locale gets a message with the fee alone; others also get the fee converted by
		// Utils.getLocalFee. A null conversation or any exception ends without notice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Conversation conversation = getApp()
							.getHttpQavServer().retrieveConversation(
									conversationId);
					if (conversation != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String contentText = null;
								if (Locale.getDefault().equals(Locale.KOREA)) {
									contentText = getString(
											R.string.charge_finished_message1,
											conversation.getFee());

								} else {
									contentText = getString(
											R.string.charge_finished_message,
											conversation.getFee(),
											Utils.getLocalFee(getApp(),
													conversation.getFee()));
								}
								NotificationBuilder.notify(app, "success_payment", contentText,
										R.string.success_payment,
										true,
										String.valueOf(conversation.getId()));
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	// Another client logged in with this account
	private void doOtherClientLogin() {
		// Log in again restarts the AV context through doQavLogin; declining finishes the
		// activity.
		DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener(){			
			public void onClick(DialogInterface dialog, int which) {
		          //relogin
				doQavLogin();
		          dialog.dismiss();		            
			}
		};

		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int which) {
		          finish();
		          dialog.dismiss();
		    }
		};             	
		MyCustomDialog.Builder builder = new MyCustomDialog.Builder(MainActivity.this);
		builder.setTitle(getString(R.string.tips));
		builder.setMessage(getString(R.string.other_client_login));
		builder.setPositiveButton(R.string.login_again, okClick);
		builder.setNegativeButton(R.string.no_login_again, cancelClick);
		builder.create().show();
	}

	/**
	 * Writes a local call row: status 3, no content or file, the conversation id as messageid and
	 * a millisecond-time id. It bypasses doRequestTranslate, so no translate task runs for it.
	 */
	private void insertMessage() {
		String fromLang = getApp().prefUtils
				.getPrefTTTLastSelectedLang(1);
		String toLang = getApp().prefUtils
				.getPrefTTTLastSelectedLang(2);

		com.calverix.ttt.model.Message entity = new com.calverix.ttt.model.Message();
		long id = System.currentTimeMillis();
		entity.setId(id);
		entity.setMessageid(mConversationId);
		entity.setUserid(getApp().readUser().getId());
		entity.setTo_userid(0);
		entity.setFrom_lang(fromLang);
		entity.setTo_lang(toLang);
		entity.setFrom_content(null);
		entity.setFile_path(null);
		entity.setMessage_status(3);
		entity.setStatus_text(getString(R.string.data_sending));
		entity.setFrom_content_length(0);
		entity.setFile_type("call");
		String create_date = DateCommonUtils.getUtcDate(new Date(),
				DateCommonUtils.DF_yyyyMMddHHmmssSSS);
		entity.create_date = create_date;
		entity.update_date = create_date;

		MessageProvider.insertMessage(getContentResolver(), entity);
	}

	/**
	 * Caps the weighted text length at MAX_INPUT_LENGTH. The incoming source is cut to the room
	 * left after the existing text, then topped up chunk by chunk while its weighted length is
	 * still short of that room. The whole of dest is weighed, including any range being replaced.
	 * Example: if dest weighs 95, the room is 5; a 10-character source is cut to 5 characters and,
	 * if those weigh 5, returned as is. With no room left the input is refused with an empty
	 * string.
	 */
	public class LengthFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			Log.w(TAG, "source(" + start + "," + end + ")=" + source
					+ ",dest(" + dstart + "," + dend + ")=" + dest);

			int sourceLen = Utils.textLength(source.toString());
			int destLen = Utils.textLength(dest.toString());

			Log.w(TAG, "sourceLen=" + sourceLen + "," + destLen + "="
					+ destLen);

			if (sourceLen + destLen > MAX_INPUT_LENGTH) {
				if ((MAX_INPUT_LENGTH - destLen) > 0) {
					String result = source.toString().substring(0, MAX_INPUT_LENGTH - destLen);
					String subResult = source.toString().substring(MAX_INPUT_LENGTH - destLen);

					// append more characters while the weighted length is still below the limit
					int resultLength;
					while ((resultLength = Utils.textLength(result)) < MAX_INPUT_LENGTH - destLen) {
						result += subResult.substring(0, (MAX_INPUT_LENGTH - destLen) - resultLength);
						subResult = subResult.substring((MAX_INPUT_LENGTH - destLen) - resultLength);
					}
					return result;
				} else {
					return "";
				}
			}
			return source;
		}
	}

	private class TTTObserver extends ContentObserver {
		public TTTObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateAdapterCursor(reQuery());
				}
			}, 100);
		}

	}

	public void updateAdapterCursor(Cursor c) {
		try {
			// swapCursor returns the previous cursor without closing it, so it is closed here; any
			// exception is swallowed and leaves the list as it was.
			Cursor oldcursor = cursorAdapter.swapCursor(c);
			if (oldcursor != null) {
				oldcursor.close();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_main_header_send_imageview:
			doTrans();
			break;
		case R.id.view_main_header_camera_imageview:
			doCamera();
			break;
		case R.id.view_main_header_call_imageview:
			doOnCall();
			break;
		case R.id.view_main_header_voice_imageview:
			doVoice();
			break;
		}
	}

	public void doCamera() {
		// The camera writes to EXTRA_OUTPUT and returns no data, so the chosen path is kept in
		// ImageManager.mCameraImgPath for onActivityResult to read back.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filePath = Utils.getCameraFolder(getApp()) + "/"
				+ System.currentTimeMillis() + ".jpg";
		ImageManager.mCameraImgPath = filePath;
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(filePath)));
		startActivityForResult(intent, REQUEST_CAMERA_PHOTO);
	}

	public void doTrans() {
		if (DateCommonUtils.checkStopOperations()) {
			Toast.makeText(MainActivity.this, R.string.stop_operations,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Text takes precedence: sendVoice runs only when the box is empty and a recording exists.
		if (mTextEditText.getText().length() > 0) {
			sendText();
		} else if (mVoiceFile != null && mVoiceFile.exists()) {
			sendVoice();
		} else {
			Toast.makeText(this, getString(R.string.no_message_to_translate),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void doOnCall() {
		// Clears the previous call's ids before anything else. The call button is disabled against
		// repeated taps and re-enabled either at once when the AV context is missing (after a
		// login attempt) or after OnCallActivity launches with the saved pair. The thread only
		// posts straight back to the UI thread.
		resetState();
		if (DateCommonUtils.checkStopOperations()) {
			Toast.makeText(MainActivity.this, R.string.stop_operations,
					Toast.LENGTH_LONG).show();
			return;
		}

		mMessageCallImageView.setEnabled(false);
		final String fromLang = getApp().prefUtils
				.getPrefTTTLastSelectedLang(1);
		final String toLang = getApp().prefUtils
				.getPrefTTTLastSelectedLang(2);

		if (!mQavsdkControl.hasAVContext()) {
			Toast.makeText(getApplicationContext(), getString(R.string.qav_login_error), Toast.LENGTH_LONG).show();
			doQavLogin();
			mMessageCallImageView.setEnabled(true);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(MainActivity.this,
										OnCallActivity.class);
								intent.putExtra(Util.EXTRA_CONVERSATION_LANG1, fromLang);
								intent.putExtra(Util.EXTRA_CONVERSATION_LANG2, toLang);
								startActivityForResult(intent, REQUEST_CODE_ONCALL);

								mMessageCallImageView.setEnabled(true);
							}
						});
					} catch (Exception e) {

					}
				}
			}).start();
		}
	}

	public void doVoice() {
		// VoicePopupWindow returns the recording's file name in EXTRA_VOICE_NAME, handled under
		// VOICE_RECOGNITION_REQUEST_CODE.
		Intent intent = new Intent(this, VoicePopupWindow.class);
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@OnClick(R.id.actionBar_action_imageview)
	public void doMyself(View view) {
		Intent intent = new Intent(this, SettingMyselfActivity.class);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.activity_lang2_layout)
	public void doSelectLang2(View view) {
	}


	@Subscribe
	public void answerLogout(LogoutEvent event) {
		// Clears the stored user and closes the screen; onDestroy then unregisters from the bus
		// and unbinds.
		app.removeUser();
		finish();
	}

	// DIALOG_CREATE_ROOM_ERROR: the room could not be entered
	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		// Every id gets this network-error dialog; showDialog keeps the created dialog per id, so
		// it is built once.
		return new android.app.AlertDialog.Builder(this).setMessage(R.string.notify_network_error)
				.setPositiveButton(R.string.alert_dialog_ok, null).create();
	}

	private void refreshWaitingDialog () {
		// Shows or hides each waiting dialog from the control's entering and closing flags; called
		// after each change to them.
		Util.switchWaitingDialog(this, mDialogCreateRoom, DIALOG_CREATE_ROOM,
				mQavsdkControl.getIsInEnterRoom());
		Util.switchWaitingDialog(this, mDialogCloseRoom, DIALOG_CLOSE_ROOM, mQavsdkControl.getIsInCloseRoom());
	}

	private TIMMessageListener messageListener = new TIMMessageListener() {

		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			// Each incoming message is handled by the desc of its custom elements, and other
			// element types are skipped. A charge confirmation notifies and refreshes the balance.
			// Announcement, Q&A and balance payloads go to ChatListener.processExtension. A
			// translated notice fetches the message by local_id and passes it to
			// TranslatedListener.
			for (TIMMessage msg : msgs) {
				String receiverId = msg.getConversation().getPeer();
				for (int i = 0; i < msg.getElementCount(); ++i) {
					TIMElem elem = msg.getElement(i);
					TIMElemType elemType = elem.getType();
					if (elemType == TIMElemType.Custom) {
						TIMCustomElem ce = (TIMCustomElem) elem;
						Log.d(TAG, receiverId + ", CUSTOM_TYPE: " + ce.getDesc() + ", " + new String(ce.getData()));

						// conversation charge.
						if (Util.TIM_CUSTOM_TYPE_CONVERSATION_CHARGE_CONFIRM.equals(ce.getDesc())) {
							long conversationId = Long.valueOf(new String(ce.getData()));
							// Only a positive conversation id triggers the notification and the
							// balance refresh.
							if (conversationId > 0) {
								notificationConversationChargeConfirm(conversationId);

								getApp().mBus.post(new BalanceChangeEvent());
							}

						} else if (Util.TIM_CUSTOM_TYPE_ANNOUNCEMENT.equals(ce.getDesc())){
							try {
								JSONObject json = new JSONObject(new String(ce.getData()));
								String message = json.optString("content");
								String fromUserId = "20";
								String plain_content = json.optString("subject");
								String url = json.optString("link");
								String pic = json.optString("pic");
								String content_type = "announcement";

								new ChatListener(getApp(), getContentResolver()).processExtension(message, Long.parseLong(fromUserId),
										plain_content, url, pic, content_type);

							} catch (Exception e) {
								Log.d(TAG, e.getMessage());
							}
						} else if (Util.TIM_CUSTOM_TYPE_QA.equals(ce.getDesc())){
							try {
								JSONObject json = new JSONObject(new String(ce.getData()));
								String message = json.optString("content");
								String fromUserId = "20";
								String content_type = "qa";

								new ChatListener(getApp(), getContentResolver()).processExtension(message, Long.parseLong(fromUserId),
										null, null, null, content_type);
							} catch (Exception e) {
								Log.d(TAG, e.getMessage());
							}
						} else if (Util.TIM_CUSTOM_TYPE_BALANCE.equals(ce.getDesc())){
							try {
								String message = new String(ce.getData());
								String fromUserId = "20";
								String content_type = "balance";

								new ChatListener(getApp(), getContentResolver()).processExtension(message, Long.parseLong(fromUserId),
										null, null, null, content_type);
							} catch (Exception e) {
								Log.d(TAG, e.getMessage());
							}
						} else if (Util.TIM_CUSTOM_TYPE_TRANSLATED.equals(ce.getDesc())){
							try {
								JSONObject json = new JSONObject(new String(ce.getData()));

								// 修改消息状态为已经翻译
								final String localId = json.getString("local_id");

								// Runs asynchronously; only the first returned message is passed
								// on, and an empty result does nothing.
								final RetrieveMessageByLocalIdTask retrieveMessageTask = new RetrieveMessageByLocalIdTask(getApp(), localId);

								retrieveMessageTask.setListener(new TaskAdapter() {
									@Override
									public void onPostExecute(GenericTask task, TaskResult result) {
										if (result == TaskResult.OK) {
											if (retrieveMessageTask.getMessageList().size() > 0) {
												com.calverix.ttt.model.Message message = retrieveMessageTask.getMessageList().get(0);
												TranslatedListener.processExtension(getApp(), message);
											}
										}
									}
								});
								retrieveMessageTask.execute();
							} catch (Exception e) {
								Log.d(TAG, e.getMessage());
							}
						}
					}
				}

				// Marked read whether or not any element was recognised.
				msg.getConversation().setReadMessage(msg);
			}
			return false;
		}
	};
}
