/*
 * Robolectric tests that drive real tasks and HttpQavServer against the test server from
 * TestSupport, which is started before each test. run() executes a task through TestSupport and
 * returns the TaskResult its listener captured. The tests cover login success and failure. They
 * follow a text message from request through server translation to a merged local row with fee and
 * balance. They check call requests: which online volunteers each language pair offers, and the
 * rejection once the balance is spent down.
 */
package com.calverix.ttt;

import static com.calverix.ttt.TestSupport.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calverix.ttt.http.HttpQavServer;
import com.calverix.ttt.http.ServerSideException;
import com.calverix.ttt.model.Message;
import com.calverix.ttt.model.OnlineVolunteer;
import com.calverix.ttt.sqlite.MessageProvider;
import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.task.TaskAdapter;
import com.calverix.ttt.task.TaskResult;
import com.calverix.ttt.task.impl.LoginTask;
import com.calverix.ttt.task.impl.RequestTranslateTask;
import com.calverix.ttt.task.impl.RetrieveMessageByLocalIdTask;
import com.calverix.ttt.task.impl.RetrieveServerVersionTask;
import com.calverix.ttt.task.impl.SignupTask;
import com.calverix.ttt.ui.MainActivity;
import com.calverix.ttt.utils.PrefUtils;
import com.calverix.ttt.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTasksTest {
	private App app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (App) RuntimeEnvironment.getApplication();
	}

	private TaskResult run(GenericTask task) throws Exception {
		// A one-element array lets the anonymous listener pass its result out; it stays null
		// unless onPostExecute ran before TestSupport.run returned.
		final TaskResult[] result = new TaskResult[1];
		task.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask t, TaskResult r) {
				result[0] = r;
			}
		});
		TestSupport.run(task);
		return result[0];
	}

	private void signUp() throws Exception {
		// A fresh phone number per call keeps signups from clashing.
		assertEquals(TaskResult.OK, run(new SignupTask(app, TestSupport.newTel(), "secret1")));
	}

	@Test
	public void loginStoresUserOrFailsWithServerMessage() throws Exception {
		assertEquals(TaskResult.OK,
				run(new LoginTask(app, TestSupport.DEMO_TEL, TestSupport.DEMO_PASSWORD, false)));
		assertEquals(TestSupport.DEMO_TEL, new PrefUtils(app).readUser().getTel());
		assertFalse(Utils.isEmpty(app.readUser().getToken()));

		LoginTask wrong = new LoginTask(app, TestSupport.DEMO_TEL, "not-the-password", false);
		assertEquals(TaskResult.FAILED, run(wrong));
		assertEquals("wrong phone number or password", wrong.getMsg());
		// A failed login leaves no user in memory or in preferences.
		assertNull(app.readUser());
		assertNull(new PrefUtils(app).readUser());
	}

	@Test
	public void textMessageTranslatedAndMerged() throws Exception {
		signUp();
		app.prefUtils.savePrefTTTLastSelectedLang(1, "zh");
		app.prefUtils.savePrefTTTLastSelectedLang(2, "en");
		String content = "你好，世界 hello";
		int length = Utils.textLength(content);
		Message message = MainActivity.getMessage(app, null, content, length, "text");
		long id = System.currentTimeMillis();
		message.setId(id);
		message.setMessageid(id);
		MessageProvider.insertMessage(app.getContentResolver(), message);

		RequestTranslateTask request = new RequestTranslateTask(app, message);
		assertEquals(TaskResult.OK, run(request));
		MessageProvider.mergeMessage(app.getContentResolver(), request.getMessage());
		// Status 1 after the request, and fetchNoResultMessages returns just this id as text.
		assertEquals(1, app.messageDAO.fetchMessage(id).getMessage_status());
		assertEquals(String.valueOf(id), app.messageDAO.fetchNoResultMessages());

		// The operator endpoint acts as the translator and supplies the result for the server's
		// message id.
		http("operator/translate?messageid=" + request.getMessage().getMessageid()
				+ "&to_content=" + URLEncoder.encode("Hello, world hello", "UTF-8"));
		RetrieveMessageByLocalIdTask retrieve = new RetrieveMessageByLocalIdTask(app,
				app.messageDAO.fetchNoResultMessages());
		assertEquals(TaskResult.OK, run(retrieve));
		for (Message m : retrieve.getMessageList())
			MessageProvider.mergeMessage(app.getContentResolver(), m);

		Message merged = app.messageDAO.fetchMessage(id);
		// After merging, status is 3, both texts are set and the fee is 2 per length unit. For a
		// text length of n, the 5000 starting balance drops to 5000 - 2n.
		assertEquals(3, merged.getMessage_status());
		assertEquals(content, merged.getFrom_content());
		assertEquals("Hello, world hello", merged.getTo_content());
		assertEquals(2.0 * length, merged.getFee(), 0);
		// When no ids are pending the result is an empty string, not null.
		assertEquals("", app.messageDAO.fetchNoResultMessages());
		assertEquals(5000 - 2.0 * length,
				app.getHttpServer().getUser(app.readUser().getId()).getBalance(), 0);
	}

	private List<Long> offered(HttpQavServer qav, String lang1, String lang2) throws Exception {
		List<OnlineVolunteer> volunteers = new ArrayList<OnlineVolunteer>();
		// A positive return is the call request id, and the list is filled with the offered
		// volunteers.
		assertTrue(qav.requestConversation(lang1, lang2, volunteers) > 0);
		List<Long> ids = new ArrayList<Long>();
		for (OnlineVolunteer v : volunteers)
			ids.add(v.getAgent_emp_id());
		return ids;
	}

	@Test
	public void callRequestOffersOnlineVolunteersOrBalance2000() throws Exception {
		signUp();
		assertEquals(TaskResult.OK, run(new RetrieveServerVersionTask(app)));
		HttpQavServer qav = app.getHttpQavServer();

		List<Long> zhEn = offered(qav, "zh", "en");
		assertFalse(zhEn.isEmpty());
		// Only volunteers 42 to 44 serve zh-en in the test data.
		for (long v : zhEn)
			assertTrue(v >= 42 && v <= 44);
		assertTrue(offered(qav, "zh", "ja").isEmpty());
		// Volunteer 45 is offered for ja with zh once online; the finally puts it offline again so
		// later requests do not see it.
		http("operator/volunteer?id=45&online=1");
		try {
			assertEquals("[45]", offered(qav, "ja", "zh").toString());
		} finally {
			http("operator/volunteer?id=45&online=0");
		}

		// four short calls, 1000 each (per started minute), leave 1000 of the 5000
		for (int i = 0; i < 4; i++) {
			List<OnlineVolunteer> volunteers = new ArrayList<OnlineVolunteer>();
			long call = qav.requestConversation("zh", "en", volunteers);
			assertTrue(qav.beginConversation(call, volunteers.get(0).getAgent_emp_id()));
			Thread.sleep(10);
			assertTrue(qav.endConversation(call));
		}
		assertEquals(1000, app.getHttpServer().getUser(app.readUser().getId()).getBalance(), 0);
		// With 1000 left, the server refuses a new call request with the message balance2000.
		try {
			qav.requestConversation("zh", "en", new ArrayList<OnlineVolunteer>());
			fail();
		} catch (ServerSideException e) {
			assertEquals("balance2000", e.getMessage());
		}
	}
}
