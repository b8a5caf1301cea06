/*
 * Drives PushService through Robolectric on a set simulated clock. Each case sets the time, asks
 * for a reminder, runs the started service, and waits on the service's own timer before reading
 * the posted notifications and the record file. Notification counts are totals, so a count that
 * does not rise means nothing new was posted. Each case builds the game screen first, and clear()
 * cancels everything afterward so the next case starts fresh.
 */
package com.jalmezo.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private Application app;

	@Before
	public void openGame() {
		app = RuntimeEnvironment.getApplication();
		// Creating the activity sets MainActivity.mSelf, which PushService's static calls need.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void clear() {
		PushService.cleanAllNotification();
	}

	/** Sets the clock to day/hour:30, adds a reminder as the game does, and waits for its check. */
	private Notification[] addAt(int day, int hour) throws InterruptedException {
		// For example, addAt(1, 18) sets the clock to 18:30 on day 1 of the fixed month.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.MARCH, day, hour, 30).getTimeInMillis());
		PushService.addNotification(0, "", "", "");
		Intent started = shadowOf(app).getNextStartedService();
		// Fails unless the manifest declares a service that matches the started intent.
		assertNotNull(app.getPackageManager().resolveService(started, 0));
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		final CountDownLatch ran = new CountDownLatch(1);
		// java.util.Timer runs its tasks one at a time in order of due time. So when this task
		// fires, every task on the same timer that was due within 200 ms has already run.
		PushService.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ran.countDown();
			}
		}, 200);
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		return notifications();
	}

	private Notification[] notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications().toArray(new Notification[0]);
	}

	@Test
	public void postsNoonReminder() throws Exception {
		Notification[] posted = addAt(1, 12);
		assertEquals(1, posted.length);
		Notification n = posted[0];
		assertEquals(app.getString(R.string.push_title), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.push_content), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.app_name), n.tickerText);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		String record = new String(Files.readAllBytes(new File(app.getFilesDir(), "quickPushRecord.txt").toPath()), "UTF-8");
		assertTrue(record, record.contains("\"day\":1") && record.contains("\"hour\":12"));
	}

	@Test
	public void postsOncePerWindowPerDay() throws Exception {
		// Counts are cumulative: 12:30 and 13:30 share one window, 16:30 falls between windows,
		// and 18:30 and the next day's 12:30 each add one.
		assertEquals(1, addAt(1, 12).length);
		assertEquals("same window, same day", 1, addAt(1, 13).length);
		assertEquals("between windows", 1, addAt(1, 16).length);
		assertEquals("evening window", 2, addAt(1, 18).length);
		assertEquals("next day's noon", 3, addAt(2, 12).length);

		FileWriter damaged = new FileWriter(new File(app.getFilesDir(), "quickPushRecord.txt"));
		damaged.write("not a record");
		damaged.close();
		// An unreadable record still lets a new day's noon reminder post.
		assertEquals("damaged record", 4, addAt(3, 12).length);
	}

	@Test
	public void cleanAllNotificationCancelsAndStartsAfresh() throws Exception {
		assertEquals(1, addAt(1, 12).length);
		PushService.cleanAllNotification();
		assertEquals(0, notifications().length);
		// The clean drops the timer, so the next addAt must get a new one before anything can
		// post.
		assertEquals(null, PushService.timer);
		assertEquals(1, addAt(1, 18).length);
	}
}
