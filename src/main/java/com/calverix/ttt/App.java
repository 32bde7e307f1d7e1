/*
 * Application subclass that owns the process-wide shared objects: an Otto bus, preferences, the
 * message and user DAOs, a task manager, HttpServer, HttpStoryServer and HttpQavServer instances
 * built on demand, and cached User and ServerAppInfo values that write through to PrefUtils.
 * onCreate builds these in order, creating prefUtils before anything that reads preferences, then
 * sets up image loading, Facebook and text-to-speech. The app is its own default
 * uncaught-exception handler: a crash is saved and the process is killed, and the next onCreate
 * sends any stored report. The periodic receivers are cancelled and restarted on each start.
 */
package com.calverix.ttt;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calverix.ttt.http.HttpQavServer;
import com.calverix.ttt.http.HttpServer;
import com.calverix.ttt.http.HttpStoryServer;
import com.calverix.ttt.model.User;
import com.calverix.ttt.sqlite.MessageDAO;
import com.calverix.ttt.sqlite.UserDAO;
import com.calverix.ttt.task.TaskManager;
import com.calverix.ttt.task.impl.SendClientMessageTask;
import com.calverix.ttt.utils.ApkUpgrade;
import com.calverix.ttt.utils.AssetsPropertyReader;
import com.calverix.ttt.utils.PrefUtils;
import com.calverix.ttt.utils.ServerAppInfo;
import com.calverix.ttt.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.tencent.avsdk.control.QavsdkControl;

import java.io.File;
import java.util.Properties;

public class App extends Application implements
		Thread.UncaughtExceptionHandler {

	public final String TAG = BuildConfig.APPLICATION_ID + "."
			+ App.class.getSimpleName();

	public Bus mBus;

	public ApkUpgrade apkUpgrade;

	public MessageDAO messageDAO;

	public NotificationManager notificationManager;

	public PendingIntent retrieveNoResultMessagePendingIntent;

	public PendingIntent versionCheckPendingIntent;

	public PrefUtils prefUtils;

	public TaskManager taskManager;
	public UserDAO userDAO;

	public Properties properties;
	public MediaPlayer mPlayer;
	public boolean versionChecked;
	public int mStartStatus;
	private HttpServer httpServer;
	private HttpStoryServer httpStoryServer;
	private HttpQavServer httpQavServer;
	private QavsdkControl mQavsdkControl = null;
	private TextToSpeech tts;

	/**
	 * Runs before onCreate, so prefUtils is still null here; readUser, readServerAppInfo and the
	 * write methods depend on onCreate having run first.
	 */
	public App() {
		apkUpgrade = ApkUpgrade.getInstance(this);
		taskManager = new TaskManager();
		versionChecked = false;
		mStartStatus = 0;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards; the two
	 * getters below follow the same pattern.
	 */
	public HttpServer getHttpServer() {
		if (httpServer == null)
			httpServer = new HttpServer(this);
		return httpServer;
	}

	public HttpStoryServer getHttpStoryServer() {
		if (httpStoryServer == null)
			httpStoryServer = new HttpStoryServer(this);
		return httpStoryServer;
	}

	public HttpQavServer getHttpQavServer() {
		if (httpQavServer == null)
			httpQavServer = new HttpQavServer(this);
		return httpQavServer;
	}

	/**
	 * Serves the cached value and reads preferences only while the cache is null; if preferences
	 * also yield null, every call reads them again.
	 */
	public ServerAppInfo readServerAppInfo() {
		if (mServerAppInfo == null)
			mServerAppInfo = prefUtils.readServerAppInfo();
		return mServerAppInfo;
	}

	private ServerAppInfo mServerAppInfo;

	private User user;

	public User readUser() {
		if (user == null)
			user = prefUtils.readUser();
		return user;
	}

	/**
	 * Clears both the stored and the cached user; writeUser cannot do this because it ignores
	 * null.
	 */
	public void removeUser() {
		prefUtils.writeUser(null);
		user = null;
	}

	public void writeServerAppInfo(ServerAppInfo serverAppInfo) {
		prefUtils.writeServerAppInfo(serverAppInfo);
		this.mServerAppInfo = serverAppInfo;
	}

	public void writeUser(User u) {
		// keep the stored qav credentials when the new user has none
		if (u != null) {
			if (readUser() != null) {
				// Either part being empty replaces both as a pair: a new id "a" with an empty
				// signature takes the stored id and the stored signature, so "a" is dropped.
				if (Utils.isEmpty(u.getQav_id())
						|| Utils.isEmpty(u.getQav_sig())) {
					u.setQav_id(readUser().getQav_id());
					u.setQav_sig(readUser().getQav_sig());
				}
			}
			// The caller's object is cached as is, including any credentials copied into it above,
			// and is then persisted.
			user = u;
			prefUtils.writeUser(u);
		}
	}

	public void cancelPeriodTaskReceiver() {
		Utils.cancelReceiverPendingIntent(this, versionCheckPendingIntent);
		versionCheckPendingIntent = null;

		Utils.cancelReceiverPendingIntent(this,
				retrieveNoResultMessagePendingIntent);
		retrieveNoResultMessagePendingIntent = null;
		// mStartStatus is 0 after cancelling and 1 after startPeriodTaskReceiver.
		mStartStatus = 0;
	}

	public void startPeriodTaskReceiver() {
		mStartStatus = 1;
		// Each receiver starts only when its pending intent field is null; because onCreate
		// cancels first, both fields are null there and both receivers start.
		if (versionCheckPendingIntent == null)
			Utils.startVersionCheckReceiver(this);

		if (retrieveNoResultMessagePendingIntent == null)
			Utils.startRetrieveNoResultMessagePendingIntent(this);
	}

	/**
	 * Ends the app by killing its own process; uncaughtException calls this after saving the
	 * crash.
	 */
	public void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Decoded images are capped at 1600x1600 in memory, and only one size per image is kept.
		// At most 3 loader threads run just below normal priority. Disk files expire after 21600
		// seconds (60*60*6, six hours), and the newest requests load first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)

		.memoryCacheExtraOptions(1600,
				1600).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.diskCache(new LimitedAgeDiskCache(cacheDir, 60 * 60 * 6L))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// ThreadEnforcer.ANY lets events be posted and handled on any thread; the app registers
		// itself here and unregisters in onTerminate.
		mBus = new Bus(ThreadEnforcer.ANY);
		mBus.register(this);

		prefUtils = new PrefUtils(this);

		mQavsdkControl = new QavsdkControl(this);

		properties = new AssetsPropertyReader(this)
				.getProperties("env.properties");
		// From here on, an uncaught exception on any thread goes to uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);

		mServerAppInfo = prefUtils.readServerAppInfo();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		messageDAO = new MessageDAO(this.getApplicationContext());
		userDAO = new UserDAO(this.getApplicationContext());
		initImageLoader(getApplicationContext());
		// Must stay after prefUtils is created because it reads the saved crash report from
		// preferences.
		checkPreviousException();
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Cancelling first means the start below sees null pending intents and schedules both
		// receivers afresh.
		cancelPeriodTaskReceiver();
		startPeriodTaskReceiver();
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
			}
		});
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mBus != null)
			mBus.unregister(this);
		super.onTerminate();
	}

	/**
	 * The report is removed as soon as the send task is started, not when the send succeeds, so
	 * each stored report is sent from here at most once.
	 */
	private void checkPreviousException() {
		String savedReport = prefUtils.getPrefException();
		if (savedReport != null) {
			new SendClientMessageTask(this, savedReport).execute();
			prefUtils.removePrefException();
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Saving must come before exitApp because the process ends there.
		Utils.saveClientException(this, e);
		exitApp();
	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}

	public TextToSpeech getTTS() {
		return tts;
	}
}
