/*
 * Checks under Robolectric the round trip of the notification plug-in. A request intent to
 * EasyBridgeAlarmCreator sets an AlarmManager alarm, firing that alarm broadcasts to the receiver,
 * and the receiver posts a notification whose tap opens NPUnityPlayerActivity. The helpers build
 * requests, run the service synchronously and fire alarms through the shadows, so each test can
 * read back the scheduled alarms and posted notifications.
 */
package de.ixnevio.androidbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import com.neatplug.u3d.plugins.common.NPUnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class EasyBridgeTest {

	/**
	 * Robolectric gives each test a fresh application and JUnit a fresh instance, so these shadows
	 * start with no alarms or notifications in every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** The request that the game sends to EasyBridgeAlarmCreator. */
	private Intent request(boolean isCancel) {
		return new Intent(app, EasyBridgeAlarmCreator.class).putExtra("isCancel", isCancel);
	}

	private Intent schedule(int id, long time, String title) {
		// Time is in seconds, and the message is always the title plus " text", which the first
		// test reads back; a time of 60 gives a trigger 60000 ms ahead.
		return request(false).putExtra("id", id).putExtra("time", time).putExtra("title", title).putExtra("message", title + " text");
	}

	private void send(Intent intent) {
		// handleIntent runs the service's work on this thread, so the alarm is already set when
		// send returns.
		Robolectric.buildIntentService(EasyBridgeAlarmCreator.class, intent).create().handleIntent();
	}

	/** Fires the alarm as AlarmManager does and lets its broadcast reach the receiver. */
	private Notification fire(ScheduledAlarm alarm, int id) {
		alarms.fireAlarm(alarm);
		// The alarm's broadcast waits on the main looper; without idling, the receiver never runs
		// and the lookup finds no notification.
		shadowOf(Looper.getMainLooper()).idle();
		return notifications.getNotification(id);
	}

	@Test
	public void oneTimeRequestSetsAnAlarmThatPostsTheNotification() {
		long before = System.currentTimeMillis();
		send(schedule(7, 60, "Lives"));

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The service reads the clock between these two reads, so a 60 s request lands between
		// before + 60000 and now + 60000.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		assertEquals(0, alarm.interval);

		Notification notif = fire(alarm, 7);
		assertEquals("Lives", notif.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Lives text", notif.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotEquals(0, notif.icon);
		// With no sound or vibrate extras, the notification gets no default sound or vibration.
		assertEquals(0, notif.defaults);
	}

	@Test
	public void requestWithTheSameIdReplacesThePendingAlarm() {
		send(schedule(7, 60, "Old"));
		// Both requests use id 7, so the second alarm replaces the first instead of adding one.
		send(schedule(7, 120, "New"));

		List<ScheduledAlarm> pending = alarms.getScheduledAlarms();
		assertEquals(1, pending.size());
		assertEquals("New", fire(pending.get(0), 7).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void repeatingRequestSetsSlotZeroWithSoundAndVibration() {
		send(schedule(5, 30, "Daily"));
		send(schedule(0, 10, "Bonus").putExtra("repeat", 600L).putExtra("vibrate", true).putExtra("sound", true));

		// The repeating alarm, due in 10 s, comes before id 5's alarm at 30 s; its repeat of 600 s
		// gives a 600000 ms interval.
		ScheduledAlarm repeating = alarms.peekNextScheduledAlarm();
		assertEquals(600000, repeating.interval);
		Notification notif = fire(repeating, 0);
		assertEquals("Bonus", notif.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notif.defaults);

		// A cancel without an id removes only the repeating alarm of id 0, and id 5's one-shot
		// alarm, with interval 0, stays.
		send(request(true));
		List<ScheduledAlarm> pending = alarms.getScheduledAlarms();
		assertEquals(1, pending.size());
		assertEquals(0, pending.get(0).interval);
	}

	@Test
	public void cancelByIdRemovesThatAlarmOnly() {
		send(schedule(7, 60, "Lives"));
		send(schedule(8, 90, "Gift"));

		send(request(true).putExtra("id", 7));

		List<ScheduledAlarm> pending = alarms.getScheduledAlarms();
		assertEquals(1, pending.size());
		assertEquals("Gift", fire(pending.get(0), 8).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void alarmWithoutIdPostsNotificationOne() {
		// The broadcast goes straight to the receiver with no id extra, so the notification is
		// posted under id 1.
		app.sendBroadcast(new Intent(app, EasyBridgeTimedAlarm.class).putExtra("title", "Hello"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Hello", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void tappingTheNotificationOpensTheGame() throws Exception {
		send(schedule(3, 1, "Back"));
		fire(alarms.peekNextScheduledAlarm(), 3).contentIntent.send();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NPUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void launcherOpensMainActivityWithNothingOfItsOwn() {
		// The launcher entry resolves to MainActivity, and after setup its content view is still
		// empty.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(0, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
	}
}
