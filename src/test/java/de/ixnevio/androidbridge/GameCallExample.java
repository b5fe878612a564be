/*
 * Runs one request end to end as the game would. MainActivity starts EasyBridgeAlarmCreator, and
 * the test then does Android's part by running the queued service, firing its alarm and delivering
 * the broadcast. Last, it prints the title and text of notification 1 and the name of the activity
 * its tap opens.
 */
package de.ixnevio.androidbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the plug-in under Robolectric as the game does: mvn -q test -Dtest=GameCallExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallExample {

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The game's part: ask for a notification in 5 seconds.
		game.startService(new Intent(game, EasyBridgeAlarmCreator.class)
				.putExtra("isCancel", false).putExtra("id", 1).putExtra("time", 5L)
				.putExtra("title", "Your lives are full").putExtra("message", "Come back and play!"));

		// Android's part: run the service, fire the alarm, deliver the broadcast.
		Robolectric.buildIntentService(EasyBridgeAlarmCreator.class, shadowOf(game).getNextStartedService()).create().handleIntent();
		// The service set one alarm 5 s ahead; firing it sends the broadcast, which the looper
		// idle then delivers to the receiver.
		ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		Notification notif = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(1);
		System.out.println("notification 1: " + notif.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notif.extras.getCharSequence(Notification.EXTRA_TEXT));

		// Sending the content intent acts as the tap; the started activity is recorded on the
		// application, not on game.
		notif.contentIntent.send();
		System.out.println("tap started: " + shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
