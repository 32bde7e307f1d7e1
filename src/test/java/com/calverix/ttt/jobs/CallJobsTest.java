/*
 * Walks the call flow end to end. The main screen's call button opens a waiting screen and the app
 * asks volunteers 42 to 44 through the TIM manager. One volunteer answers, the AV screen runs the
 * call and closes, and the feedback and the fee land on the backend. Each test starts from a fresh
 * account logged in by the @Before method. The TIM manager records every custom message the app
 * sends and lets the test deliver replies whose payload is the conversation id, so sent, asked and
 * answer work together with id; the counts of sent messages add up over the whole test, not per
 * call.
 */
package com.calverix.ttt.jobs;

import static com.calverix.ttt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.ttt.App;
import com.calverix.ttt.R;
import com.calverix.ttt.TestSupport;
import com.calverix.ttt.model.Conversation;
import com.calverix.ttt.task.impl.LoginTask;
import com.calverix.ttt.task.impl.RetrieveServerVersionTask;
import com.calverix.ttt.task.impl.SignupTask;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.ui.OnCallActivity;
import com.calverix.ttt.ui.OnCallDetailActivity;
import com.calverix.ttt.ui.QavFeedbackActivity;
import com.calverix.ttt.utils.DateCommonUtils;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.avsdk.activity.AvActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
	/**
	 * Prefix of every custom message type; sent and answer add the type name to it.
	 */
	private static final String TIM = "TIM_CUSTOM_TYPE_";
	private final TIMManager tim = TIMManager.getInstance();
	private App app;
	private MainActivity main;
	/**
	 * Kept as a field so the lambda in nextStarted can assign it.
	 */
	private Intent next;
	/**
	 * The conversation under test: set by asked, and once directly, then sent in replies and
	 * looked up on the backend.
	 */
	private long id;
	private String tel;

	/** A signed-up user, logged in as LoginLoadingActivity leaves it, on the main screen. */
	@Before
	public void logIn() throws Exception {
		TestSupport.startServer();
		tim.reset();
		app = (App) RuntimeEnvironment.getApplication();
		// Fetches the server version first, before the sign-up and the log-in.
		TestSupport.run(new RetrieveServerVersionTask(app));
		tel = TestSupport.newTel();
		TestSupport.run(new SignupTask(app, tel, "secret1"));
		TestSupport.run(new LoginTask(app, tel, "secret1", false));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calls need the AV context that the log-in sets up in the background, so the tests start
		// only once it exists.
		waitFor(() -> app.getQavsdkControl().hasAVContext());
	}

	/** Peers the app sent a custom message of this type to, in order. */
	private List<String> sent(String type) {
		List<String> peers = new ArrayList<>();
		// Reads the type from the first element of each sent message, in sending order, and keeps
		// the peer it went to.
		for (TIMMessage m : tim.getSentMessages())
			if (((TIMCustomElem) m.getElement(0)).getDesc().equals(TIM + type))
				peers.add(m.getConversation().getPeer());
		return peers;
	}

	private Intent nextStarted(Activity from) throws Exception {
		// Pops the oldest started intent, waiting for one if the screen has not started anything
		// yet.
		waitFor(() -> (next = shadowOf(from).getNextStartedActivity()) != null);
		return next;
	}

	/** Taps the call button, in open hours; the screen it starts. */
	private ActivityController<OnCallActivity> tapCall() throws Exception {
		// The fixed hour lets the call through the stop-operations check; the stub ends with this
		// block, so the check must run during the click itself.
		try (MockedStatic<DateCommonUtils> open = TestSupport.utcHour(10)) {
			main.findViewById(R.id.view_main_header_call_imageview).performClick();
		}
		// Returned unbuilt, so a test can choose a full setup or only create.
		return Robolectric.buildActivity(OnCallActivity.class, nextStarted(main));
	}

	/** Taps the call button and opens the screen it starts. */
	private OnCallActivity call() throws Exception {
		return tapCall().setup().get();
	}

	/** Waits until requests went out to `total` volunteers so far; id = the newest conversation. */
	private void asked(int total) throws Exception {
		// total counts every request sent since the test began, so a second call waits for 6;
		// get(0) is taken as the newest conversation.
		waitFor(() -> sent("CONVERSATION_REQUEST").size() == total);
		id = app.getHttpQavServer().retrieveConversationList().get(0).getId();
	}

	private void answer(String peer, String type) {
		// The payload is the conversation id as decimal text, for example "12" for id 12.
		tim.deliverMessage(peer, TIM + "CONVERSATION_" + type, String.valueOf(id).getBytes());
	}

	private Conversation onServer() throws Exception {
		return app.getHttpQavServer().retrieveConversation(id);
	}

	private static View view(Object holder, int viewId) {
		// Finds a view in either a dialog or an activity, so the same helpers work on both.
		return holder instanceof Dialog ? ((Dialog) holder).findViewById(viewId) : ((Activity) holder).findViewById(viewId);
	}

	private static String text(Object holder, int viewId) {
		return ((TextView) view(holder, viewId)).getText().toString();
	}

	private static void click(Object holder, int viewId) {
		view(holder, viewId).performClick();
	}

	/** Volunteer 43 answers, the call runs and is hung up; returns the screen opened after it. */
	private Intent talkAndHangUp() throws Exception {
		// Volunteer 43 accepts, and the main screen then starts the AV screen with 43's
		// identifier.
		answer("v_43", "ANSWER_CALL");
		Intent avIntent = nextStarted(main);
		assertEquals(AvActivity.class.getName(), avIntent.getComponent().getClassName());
		assertEquals("v_43", avIntent.getStringExtra("identifier"));
		Activity av = Robolectric.buildActivity(AvActivity.class, avIntent).setup().get();
		// The hang-up waits until the backend has recorded the call as begun, so the ending is
		// billed on a started call.
		waitFor(() -> "begin".equals(onServer().getStatus()));
		click(av, R.id.activity_av_hang_up_button);
		waitFor(av::isFinishing);
		// Returning the AV screen's result to main is what makes it open the next screen, the
		// feedback form.
		shadowOf(main).receiveResult(avIntent, Activity.RESULT_OK, null);
		return nextStarted(main);
	}

	private void setVolunteersOnline(int online) throws Exception {
		// Volunteers 42, 43 and 44, the ones asked in every call here, are set online or offline
		// on the backend.
		for (int v = 42; v <= 44; v++)
			TestSupport.http("operator/volunteer?id=" + v + "&online=" + online);
	}

	@Test
	public void volunteerAnswersTalksAndHangsUp() throws Exception {
		OnCallActivity onCall = call();
		asked(3);
		assertEquals(Arrays.asList("v_42", "v_43", "v_44"), sent("CONVERSATION_REQUEST"));
		ListView volunteers = onCall.findViewById(R.id.activity_on_call_translator_listview);
		// No volunteer has answered yet, so the list of answering volunteers is empty.
		assertEquals(0, volunteers.getAdapter().getCount());

		Intent feedback = talkAndHangUp();
		assertTrue(onCall.isFinishing());
		// Only the one who answered is told it was chosen; the other two get cancels, and the room
		// is closed with 43.
		assertEquals(Arrays.asList("v_43"), sent("CONVERSATION_CHOSEN"));
		assertEquals(Arrays.asList("v_42", "v_44"), sent("CONVERSATION_REQUEST_CANCEL"));
		assertEquals(Arrays.asList("v_43"), sent("CLOSE_ROOM"));
		assertEquals(QavFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals(id, feedback.getLongExtra("EXTRA_CONVERSATION_ID", 0));
		Conversation c = onServer();
		assertEquals("end", c.getStatus());
		assertEquals(43, c.getAgent_emp_id());
		// A fee of 1000 takes the 5000 starting balance down to 4000 on the server.
		assertEquals(1000, c.getFee());
		assertEquals(4000, app.getHttpServer().getUser(app.readUser().getId()).getBalance(), 0);
		// Lets the main screen's delayed posts run, such as the history refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView history = main.findViewById(R.id.activity_history_listview);
		// Two history rows; the second is the call entry showing the on-call text.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(app.getString(R.string.on_call_msg), ((TextView) history.getAdapter().getView(1, null, history)
				.findViewById(R.id.item_ttt_left_on_call_textview)).getText().toString());
	}

	@Test
	public void userCancelsThroughTheConfirmDialog() throws Exception {
		OnCallActivity onCall = call();
		asked(3);
		click(onCall, R.id.activity_on_call_cancel_button);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.on_call_back), text(confirm, R.id.dialog_my_custom_message_textview));
		// Declining the confirm dialog leaves the waiting screen open.
		click(confirm, R.id.dialog_my_custom_negative_button);
		assertFalse(onCall.isFinishing());

		// The back key shows the same confirm dialog; confirming ends the wait with the cancelled
		// result and cancels all three requests.
		onCall.onBackPressed();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_my_custom_positive_button);
		assertTrue(onCall.isFinishing());
		assertEquals(OnCallActivity.RESULT_CONVERSATION_CANCELED, shadowOf(onCall).getResultCode());
		assertEquals(Arrays.asList("v_42", "v_43", "v_44"), sent("CONVERSATION_REQUEST_CANCEL"));
		waitFor(() -> "cancel".equals(onServer().getStatus()));
		answer("v_42", "ANSWER_CALL"); // too late: ignored
		TestSupport.idle();
		// No AV screen is started for the late answer.
		assertNull(shadowOf(main).getNextStartedActivity());

		// confirmed before the server has answered: the conversation it made is cancelled, nobody is asked
		OnCallActivity early = tapCall().create().get();
		early.onBackPressed();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_my_custom_positive_button);
		// Two conversations now, the newest cancelled.
		waitFor(() -> {
			List<Conversation> all = app.getHttpQavServer().retrieveConversationList();
			return all.size() == 2 && "cancel".equals(all.get(0).getStatus());
		});
		// Still only the three requests and three cancels of the first call.
		assertEquals(3, sent("CONVERSATION_REQUEST").size());
		assertEquals(3, sent("CONVERSATION_REQUEST_CANCEL").size());
	}

	@Test
	public void callsNobodyTakesAreCancelled() throws Exception {
		String error = app.getString(R.string.on_call_error);
		// nobody answers in 30 s
		OnCallActivity onCall = call();
		asked(3);
		// 29 s of simulated time keep the screen waiting; the thirtieth second ends it with the
		// error toast and cancels to all three.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(onCall.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(onCall.isFinishing());
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(3, sent("CONVERSATION_REQUEST_CANCEL").size());
		waitFor(() -> "cancel".equals(onServer().getStatus()));

		// every volunteer declines
		OnCallActivity declined = call();
		// Cumulative: three requests from the first call and three from this one.
		asked(6);
		answer("v_42", "ANSWER_CANCEL");
		answer("v_43", "ANSWER_CANCEL");
		// Two declines are not enough; the screen closes only after the third volunteer declines.
		TestSupport.idle();
		assertFalse(declined.isFinishing());
		answer("v_44", "ANSWER_CANCEL");
		waitFor(declined::isFinishing);
		// Cancels go to all three again even though each had declined, making six in all.
		assertEquals(6, sent("CONVERSATION_REQUEST_CANCEL").size());
		waitFor(() -> "cancel".equals(onServer().getStatus()));

		// nobody online
		setVolunteersOnline(0);
		try {
			// Cleared so the toast checked below belongs to this call and not to the timeout.
			ShadowToast.reset();
			OnCallActivity alone = call();
			waitFor(alone::isFinishing);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			// With no volunteer online no request is sent, and the conversation is cancelled.
			assertEquals(6, sent("CONVERSATION_REQUEST").size());
			// asked is not used here, so the id of the newest conversation is read directly.
			id = app.getHttpQavServer().retrieveConversationList().get(0).getId();
			waitFor(() -> "cancel".equals(onServer().getStatus()));
		} finally {
			// Back online for the tests that follow.
			setVolunteersOnline(1);
		}

		// a balance below 2000: refused, nothing to cancel
		TestSupport.http("operator/recharge?tel=" + tel + "&amount=-3500&memo=Correction");
		OnCallActivity poor = call();
		waitFor(poor::isFinishing);
		assertEquals(app.getString(R.string.on_call_no_cash, 2000), ShadowToast.getTextOfLatestToast());
		// Still the three conversations from above: a refused call creates none.
		assertEquals(3, app.getHttpQavServer().retrieveConversationList().size());
	}

	@Test
	public void feedbackPostsStarsAndComment() throws Exception {
		call();
		asked(3);
		// The feedback screen is built from the intent opened after the hang-up.
		Activity fb = Robolectric.buildActivity(QavFeedbackActivity.class, talkAndHangUp()).setup().get();
		ViewGroup chips = fb.findViewById(R.id.activity_reviews_xcflowlayout);
		String[] words = app.getResources().getStringArray(R.array.feed_back_array);
		// One chip per word in the feedback array.
		assertEquals(words.length, chips.getChildCount());
		// Tapping the second chip puts its word into the comment field.
		chips.getChildAt(1).performClick();
		assertEquals(words[1], text(fb, R.id.activity_reviews_content_edit));
		// Good on the voice row gives a network rating of 5, and bad on the user row a translator
		// rating of 1.
		click(fb, R.id.activity_reviews_voice_good_layout);
		click(fb, R.id.activity_reviews_user_bad_layout);
		click(fb, R.id.activity_reviews_content_save);
		// Saving closes the screen at once; the ratings reach the server in the background.
		assertTrue(fb.isFinishing());
		waitFor(() -> onServer().getUser_network_star() == 5);
		assertEquals(1, onServer().getUser_translator_star());
		assertEquals(words[1], onServer().getUser_comment());
	}

	@Test
	public void eachRowHoldsOneChoiceAndChipsReplaceTheComment() throws Exception {
		// Conversation id 1 only serves to build the screen; nothing is saved here.
		Intent intent = new Intent(app, QavFeedbackActivity.class).putExtra("EXTRA_CONVERSATION_ID", 1L);
		Activity fb = Robolectric.buildActivity(QavFeedbackActivity.class, intent).setup().get();
		View voiceGood = fb.findViewById(R.id.activity_reviews_voice_good_button);
		View voiceGeneral = fb.findViewById(R.id.activity_reviews_voice_general_button);
		View userGeneral = fb.findViewById(R.id.activity_reviews_user_general_button);
		// Both rows start on general.
		assertTrue(voiceGeneral.isSelected() && userGeneral.isSelected());
		ImageView voiceGeneralImage = fb.findViewById(R.id.activity_reviews_voice_general_imageview);
		assertNull(voiceGeneralImage.getColorFilter()); // shown in colour, as chosen
		assertNull(((ImageView) fb.findViewById(R.id.activity_reviews_user_general_imageview)).getColorFilter());
		// Unchosen options are shown with a colour filter.
		assertNotNull(((ImageView) fb.findViewById(R.id.activity_reviews_voice_good_imageview)).getColorFilter());
		// Choosing good on the voice row deselects general there but leaves the user row alone.
		click(fb, R.id.activity_reviews_voice_good_layout);
		assertTrue(voiceGood.isSelected());
		assertFalse(voiceGeneral.isSelected());
		assertTrue(userGeneral.isSelected());
		// Tapping the chosen option again clears the row, leaving no choice.
		click(fb, R.id.activity_reviews_voice_good_layout);
		assertFalse(voiceGood.isSelected() || voiceGeneral.isSelected());

		((EditText) fb.findViewById(R.id.activity_reviews_content_edit)).setText("typed");
		((ViewGroup) fb.findViewById(R.id.activity_reviews_xcflowlayout)).getChildAt(0).performClick();
		assertEquals(app.getResources().getStringArray(R.array.feed_back_array)[0],
				text(fb, R.id.activity_reviews_content_edit));
	}

	@Test
	public void callDetailFromTheHistoryAwaitsThenShowsTheReview() throws Exception {
		call();
		asked(3);
		talkAndHangUp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView history = main.findViewById(R.id.activity_history_listview);
		// Tapping the call row of the history opens the detail screen for this conversation.
		history.getAdapter().getView(1, null, history).findViewById(R.id.item_ttt_left_to_layout).performClick();
		Intent intent = nextStarted(main);
		assertEquals(id, intent.getLongExtra("EXTRA_CONVERSATION_ID", 0));
		Activity detail = Robolectric.buildActivity(OnCallDetailActivity.class, intent).setup().get();
		// The detail loads in the background, and the fee of 1000 shows that it has arrived.
		waitFor(() -> "1000".equals(text(detail, R.id.activity_fee_textview)));
		assertEquals(app.getString(R.string.on_call_waiting_reviews), text(detail, R.id.activity_status_textview));
		// The charge length is shown as 1.
		assertEquals("1", text(detail, R.id.activity_charge_length_textview));
		assertFalse(text(detail, R.id.activity_start_time_textview).trim().isEmpty());
		// With no review yet, the review section is hidden and the status says it is waiting for
		// one.
		assertEquals(View.GONE, detail.findViewById(R.id.activity_reviews_layout).getVisibility());

		// Tapping the status row opens the feedback form for this call.
		click(detail, R.id.activity_status_layout);
		Intent review = nextStarted(detail);
		Activity fb = Robolectric.buildActivity(QavFeedbackActivity.class, review).setup().get();
		// Only the user row is changed, so the voice row stays on its default, general.
		click(fb, R.id.activity_reviews_user_good_layout);
		click(fb, R.id.activity_reviews_content_save);
		waitFor(() -> onServer().getUser_translator_star() == 5);
		// Returning the form's result makes the detail load again and show the review.
		shadowOf(detail).receiveResult(review, Activity.RESULT_OK, null);
		waitFor(() -> detail.findViewById(R.id.activity_reviews_layout).getVisibility() == View.VISIBLE);
		assertTrue(detail.findViewById(R.id.activity_reviews_voice_general_button).isSelected());
		assertTrue(detail.findViewById(R.id.activity_reviews_user_good_button).isSelected());
		assertEquals(app.getString(R.string.on_call_over), text(detail, R.id.activity_status_textview));
	}

	@Test
	public void chargeConfirmNotifiesAndRefreshesTheBalance() throws Exception {
		call();
		asked(3);
		talkAndHangUp();
		// After the hang-up the stored balance is still 5000; only the volunteer's charge
		// confirmation refreshes it.
		assertEquals(5000, app.readUser().getBalance(), 0);
		answer("v_43", "CHARGE_CONFIRM");
		waitFor(() -> app.readUser().getBalance() == 4000);
		// One notification mentioning the fee, whose tap opens this call's detail.
		waitFor(() -> shadowOf(app.notificationManager).getAllNotifications().size() == 1);
		Notification n = shadowOf(app.notificationManager).getAllNotifications().get(0);
		assertTrue(shadowOf(n).getContentText().toString().contains("1000"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OnCallDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getLongExtra("EXTRA_CONVERSATION_ID", 0));
	}

	@Test
	public void loggedInElsewhereAsksToLogInAgainOrLeave() throws Exception {
		// Being forced offline drops the AV context and shows the logged-in-elsewhere dialog.
		tim.forceOffline();
		waitFor(() -> !app.getQavsdkControl().hasAVContext());
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.other_client_login), text(first, R.id.dialog_my_custom_message_textview));
		// Logging in again restores the AV context under the stored user's call id.
		click(first, R.id.dialog_my_custom_positive_button);
		waitFor(() -> app.getQavsdkControl().hasAVContext());
		assertEquals(app.readUser().getQav_id(), tim.getLoginUser());

		tim.forceOffline();
		// Waits for a new dialog, since the first one is still the latest until then.
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		// Choosing to leave closes the main screen and leaves the AV context gone.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_my_custom_negative_button);
		assertTrue(main.isFinishing());
		assertFalse(app.getQavsdkControl().hasAVContext());
	}

	@Test
	public void onlyThePeersCloseEndsTheCallAndAFailedRoomIsReported() throws Exception {
		call();
		asked(3);
		answer("v_43", "ANSWER_CALL");
		Intent avIntent = nextStarted(main);
		Activity av = Robolectric.buildActivity(AvActivity.class, avIntent).setup().get();
		waitFor(() -> "begin".equals(onServer().getStatus()));
		// A close from another volunteer, or from the right one with a different id, is ignored.
		tim.deliverMessage("v_42", TIM + "CLOSE_ROOM", String.valueOf(id).getBytes());
		tim.deliverMessage("v_43", TIM + "CLOSE_ROOM", "0".getBytes());
		TestSupport.idle();
		assertFalse(av.isFinishing());
		// Only 43's close carrying this conversation's id ends the call.
		tim.deliverMessage("v_43", TIM + "CLOSE_ROOM", String.valueOf(id).getBytes());
		waitFor(av::isFinishing);
		assertEquals("end", onServer().getStatus());

		// logged in elsewhere while waiting: the room can't be entered
		shadowOf(main).receiveResult(avIntent, Activity.RESULT_OK, null);
		nextStarted(main);
		call();
		asked(6);
		// Forced offline while the second call is waiting for an answer.
		tim.forceOffline();
		waitFor(() -> !app.getQavsdkControl().hasAVContext());
		answer("v_43", "ANSWER_CALL");
		// The answer arrives without an AV context, so a network-error alert shows and no AV
		// screen starts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.notify_network_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
