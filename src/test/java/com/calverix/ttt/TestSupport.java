/*
 * Holds the helpers every test uses. It starts the local backend on port 18080 once per run and
 * clears what an earlier test left behind. It drives Robolectric's paused main looper until a
 * condition holds or an AsyncTask completes, fakes the UTC hour through a static mock, and calls
 * the backend over plain HTTP. Tests first call startServer, then use run and waitFor, which both
 * idle the main looper so that callbacks posted by background work run on the test thread.
 */
package com.calverix.ttt;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.calverix.ttt.task.GenericTask;
import com.calverix.ttt.utils.DateCommonUtils;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Shared by the tests: the backend replacement, the main looper and a few waits. */
public final class TestSupport {
	/**
	 * Base URL of the backend, on the same port startServer binds; http appends its path to it.
	 */
	public static final String SERVER = "http://127.0.0.1:18080/";
	public static final String DEMO_TEL = "13800000000";
	public static final String DEMO_PASSWORD = "123456";
	private static final Random random = new Random();

	private TestSupport() {
	}

	/** Starts the backend replacement once for the whole test run (it outlives each test). */
	public static void startServer() throws Exception {
		try {
			backend.BackendServer.start(18080);
		} catch (BindException e) {
			// already started by an earlier test class (another class loader)
		}
		settle();
	}

	/**
	 * Lets tasks an earlier test left running end, runs what they post, and forgets the screens
	 * they opened, so that a test sees only its own.
	 */
	private static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls every 20 ms until the AsyncTask pool has no running thread, and gives up quietly
		// after 30 s rather than failing.
		for (long end = System.currentTimeMillis() + 30000; pool.getActiveCount() > 0
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		try {
			idle();
		} catch (RuntimeException e) {
			// a late listener of an earlier test's screen
		}
		// Each call pops one queued started-activity intent, so the empty loop drains the queue.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		ShadowToast.reset();
	}

	/** A phone number no other test uses. */
	public static String newTel() {
		// 10000000 plus a value below 89999999 always has eight digits, so the result is an
		// eleven-digit number, 13910000000 at the smallest.
		return "139" + (10000000 + random.nextInt(89999999));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 30 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper is idled before each check so results posted by background threads are
			// seen; the condition is also checked once more before the timeout fails.
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 30 s");
			Thread.sleep(20);
		}
	}

	/** Runs a task as the app does and waits until its listener has been called. */
	public static void run(final GenericTask task) throws Exception {
		task.execute();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// AsyncTask marks itself finished on the main looper after delivering its result,
				// so the idling in waitFor is what lets this become true; the last idle runs
				// anything the listener posted.
				return task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		idle();
	}

	/** Until closed, the app reads this as the UTC hour now (the stop-operations check). */
	public static MockedStatic<DateCommonUtils> utcHour(int hour) {
		// CALLS_REAL_METHODS keeps every other method real, and only getUtcDate with the DF_kk
		// pattern is stubbed. The static mock is active only on the creating thread and until it
		// is closed, so callers hold it in try-with-resources.
		MockedStatic<DateCommonUtils> dates = Mockito.mockStatic(DateCommonUtils.class, Mockito.CALLS_REAL_METHODS);
		dates.when(() -> DateCommonUtils.getUtcDate(any(), eq(DateCommonUtils.DF_kk))).thenReturn(String.valueOf(hour));
		return dates;
	}

	/** A call to the backend replacement's operator side, or any path of it; returns the body. */
	public static String http(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
		// Error bodies are read from the error stream, so a 4xx or 5xx answer returns its text
		// instead of throwing.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until the stream signals its end, then decodes the whole body as UTF-8.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
