/*
 * Schedules a wake-up alarm one hour ahead for a show and, when its broadcast comes back, turns it
 * into a notification. scheduleCheckinRatePrompt packs the show's two ids into the intent, and
 * onAlarmTriggered reads them back under the same extra keys, so the constants tie the two methods
 * together.
 */
package app.drarorio.posecare.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.drarorio.posecare.AlarmReceiver;
import app.drarorio.posecare.R;

/**
 * PhilmAlarmManager over Android's AlarmManager: a scheduled check-in rate prompt comes back as a
 * broadcast to AlarmReceiver, which hands it to onAlarmTriggered, and that shows the prompt as a
 * notification.
 */
public class AndroidDrarorioAlarmManager implements PhilmAlarmManager {

    public static final String ACTION_CHECKIN_RATE_PROMPT = "app.drarorio.posecare.action.CHECKIN_RATE_PROMPT";
    public static final String EXTRA_SHOW_ID = "show_id";
    public static final String EXTRA_SHOW_TRAKT_ID = "show_trakt_id";
    /**
     * One hour, 60 * 60 * 1000 = 3,600,000 ms after the call, measured on the wall clock.
     */
    private static final long PROMPT_DELAY = 60 * 60 * 1000;

    private final Context mContext;

    public AndroidDrarorioAlarmManager(Context context) {
        mContext = context;
    }

    @Override
    public void scheduleCheckinRatePrompt(String showId, long showTraktId) {
        Intent intent = new Intent(mContext, AlarmReceiver.class)
                .setAction(ACTION_CHECKIN_RATE_PROMPT)
                .putExtra(EXTRA_SHOW_ID, showId)
                .putExtra(EXTRA_SHOW_TRAKT_ID, showTraktId);
        // The request code is the Trakt id narrowed to int. PendingIntents match on action,
        // component and request code but not on extras, so a second call for the same show gets
        // this same PendingIntent back, with FLAG_UPDATE_CURRENT rewriting its extras, and set()
        // then replaces the earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) showTraktId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device if it is asleep. set() lets the system defer delivery, so
        // the hour is a lower bound.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PROMPT_DELAY, pendingIntent);
    }

    /**
     * Shows the prompt of a check-in rate alarm; returns false for any other intent.
     */
    public boolean onAlarmTriggered(Intent intent) {
        if (!ACTION_CHECKIN_RATE_PROMPT.equals(intent.getAction())) {
            return false;
        }
        // This is 0 when the extra is absent. The same narrowed id becomes the notification id, so
        // a repeat prompt for one show replaces the visible notification instead of stacking.
        long showTraktId = intent.getLongExtra(EXTRA_SHOW_TRAKT_ID, 0);
        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.icn_bluetooth_active)
                .setContentTitle(mContext.getString(R.string.remind_title))
                .setContentText(intent.getStringExtra(EXTRA_SHOW_ID))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) showTraktId, notification);
        return true;
    }
}
