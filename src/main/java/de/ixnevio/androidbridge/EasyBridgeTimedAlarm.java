package de.ixnevio.androidbridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.neatplug.u3d.plugins.common.NPUnityPlayerActivity;

/** As the name suggests this gets called on any kind of timed alarm.
 *
 * Getting the current Context and Intent.
 *
 */

public class EasyBridgeTimedAlarm extends BroadcastReceiver {

    Context mContext;
    Intent mIntent;
    
    NotificationManager nm;
    

    @Override
	public void onReceive(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
        
        // Call the MakeNotification Method, OnTrigger
		this.MakeNotification(mIntent.getStringExtra("message"), mIntent.getStringExtra("title"));
	}

    /** Make a Notification from the given title and message
     */
	private void MakeNotification(String message, String title)
	{
		// Get the Notification manager
		nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Notification text and options
		// The same id names the notification, so a second alarm with that id replaces the shown
		// one. A missing id gives 1.
		int id = mIntent.getIntExtra("id", 1);
		boolean vibrate = mIntent.getBooleanExtra("vibrate",false);
		boolean sound = mIntent.getBooleanExtra("sound",false);
		
		
		Intent intent = new Intent(mContext, NPUnityPlayerActivity.class);
		// Tapping the notification opens the Unity player activity.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, intent, 0);  
		
		
		 // Notification Properties
		Notification notif = new Notification(mContext.getResources().getIdentifier("ic_launcher", "drawable", mContext.getPackageName()),title, System.currentTimeMillis());
		
		// Only repeating alarms carry these extras, so one-shot alarms leave both false.
		if (sound)
			notif.defaults |= Notification.DEFAULT_SOUND;
		if (vibrate)
			notif.defaults |= Notification.DEFAULT_VIBRATE;
		
		notif.setLatestEventInfo(mContext, title, message, contentIntent);

		nm.notify(id, notif);
	}
    

}
