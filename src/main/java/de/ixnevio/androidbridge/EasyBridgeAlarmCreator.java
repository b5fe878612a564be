/*
 * Turns alarm request intents into scheduled or cancelled broadcasts to EasyBridgeTimedAlarm
 * through the system AlarmManager, one request at a time on the IntentService worker thread. A
 * cancel request with id 0 clears the repeating alarm, and any other id clears a one-time alarm. A
 * schedule request with a positive repeat sets the repeating alarm under request code 0; otherwise
 * it sets a one-time alarm under its id.
 */
package de.ixnevio.androidbridge;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class EasyBridgeAlarmCreator extends IntentService {
	
	/**
	 * Fetched lazily in onHandleIntent, and both set methods rely on that; the cancel methods
	 * fetch their own.
	 */
	AlarmManager am = null;
	
	public EasyBridgeAlarmCreator() {
		super("ELANAlarmCreator");
	}

	/** Handle an alarm request:
	 * either cancel an alarm or set a single alarm
	 */
	@Override
	public void onHandleIntent(Intent intent) {

		if (am == null)
			am =(AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		
		// Check if this is a cancel request
		boolean isCancel = intent.getExtras().getBoolean("isCancel");
		// A missing id defaults to 0, so a cancel request without an id clears the repeating
		// alarm.
		int id = intent.getExtras().getInt("id", 0);
		if (isCancel)
		{
			// id 0 is the repeating alarm
			if (id == 0)
				this.cancelRepeatingAlarm();
			else
				this.cancelAlarm(id);
		}
		else
		{
			long time = intent.getLongExtra("time", 0);
			boolean vibrate = intent.getBooleanExtra("vibrate", false);
			boolean sound = intent.getBooleanExtra("sound", false);
			String message = intent.getStringExtra("message");
			String title = intent.getStringExtra("title");
			long repeat = intent.getLongExtra("repeat", 0);
			
			// Only the repeating path forwards vibrate and sound.
			if (repeat > 0)
				this.setRepeatingAlarm(title, message, time, repeat, vibrate, sound);
			else
				this.setOneTimeAlarm(title, message, time, id);
		}
		
		
	}
	
	public void setOneTimeAlarm(String title, String message, long time, int id) {
		Intent alarmIntent = new Intent(this, EasyBridgeTimedAlarm.class);
		alarmIntent.putExtra("message", message);
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("id", id);
		
		// FLAG_CANCEL_CURRENT drops an earlier pending intent with the same id, so rescheduling an
		// id replaces its message and title.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
		
		
		// Time is in seconds from now: time 30 fires thirty seconds later and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000), pendingIntent); 
	}
	
	public void setRepeatingAlarm(String title, String message, long time, long rep, boolean vibrate, boolean sound) {
        // Set the alarm here.
		Intent alarmIntent = new Intent(this, EasyBridgeTimedAlarm.class);
		alarmIntent.putExtra("message", message);
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("id", 0);
		alarmIntent.putExtra("vibrate", vibrate);
		alarmIntent.putExtra("sound", sound);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		
		// Both values are seconds, so rep 3600 repeats hourly after the first trigger.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000), rep * 1000, pendingIntent); 
    }
	
	public void cancelRepeatingAlarm() {
        // If the alarm has been set, cancel it.
        Intent intent = new Intent(this, EasyBridgeTimedAlarm.class);
		// Matching ignores extras, so this finds the pending intent set with request code 0
		// whatever its message.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		//Get the AlarmManager service
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
	}
	
	public void cancelAlarm(int id) {
        // If the alarm has been set, cancel it.
        Intent intent = new Intent(this, EasyBridgeTimedAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
		
		//Get the AlarmManager service
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
	}

}
