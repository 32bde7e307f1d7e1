/*
 * Stand-in for the Android host that starts the app: it starts the backend replacement, then,
 * under Robolectric, creates the App from the manifest and the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to, follows the activities the app itself starts, fires the alarms
 * the app set that are due, prints the resumed activity's name and saves a screenshot.
 * Run it with the README's start command; it is not one of the tests.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		backend.BackendServer server = backend.BackendServer.start(18080);
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
			main.setClassName(app, found.get(0).activityInfo.name);
			Activity resumed = run(main);
			System.out.println("Resumed activity: " + resumed.getClass().getName());
			File png = new File(System.getProperty("launcher.png", "target/start.png")).getAbsoluteFile();
			View decor = resumed.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png);
		} finally {
			server.stop();
		}
	}

	/** Starts an activity as the host would, then each one the app starts next, for a few seconds. */
	static Activity run(Intent intent) throws Exception {
		// Unlike Android, this stops following the app 8 seconds after the first start or 4
		// seconds after the latest one. An activity stopped here is never resumed, even when the
		// one above it finishes, so a finished activity can be the one returned.
		ActivityController<? extends Activity> current = start(intent);
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			fireDueAlarms();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				if (current.get().isFinishing())
					current.pause().stop().destroy();
				else
					current.pause().stop();
				current = start(next);
				end = System.currentTimeMillis() + 4000;
			} else {
				Thread.sleep(50);
			}
		}
		return current.get();
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	private static final Set<PendingIntent> fired = new HashSet<>();

	/** The first run of each alarm the app set, which it sets due at once. */
	static void fireDueAlarms() throws Exception {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadow = shadowOf(am);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadow.getScheduledAlarms()) {
			// Each alarm fires once, as soon as it is seen, whatever its trigger time. Android
			// waits for that time and repeats repeating alarms. An intent that names no component
			// fails here, where Android would broadcast it to the receivers that match.
			if (alarm.operation != null && fired.add(alarm.operation)) {
				// delivered to the receiver the intent names, as the system does for a manifest receiver
				Intent intent = shadowOf(alarm.operation).getSavedIntent();
				((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance())
						.onReceive(RuntimeEnvironment.getApplication(), intent);
			}
		}
	}
}
