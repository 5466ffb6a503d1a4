/*
 * Schedules a prompt, fires its pending broadcast straight from the shadow AlarmManager without
 * waiting, and checks the notification that results.
 */
package app.drarorio.posecare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drarorio.posecare.util.AndroidDrarorioAlarmManager;

/** An alarm broadcast reaches the manager that the application's graph injects. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void scheduledAlarmReachesTheInjectedManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AndroidDrarorioAlarmManager(app).scheduleCheckinRatePrompt("scene-1", 7);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the PendingIntent skips the hour's delay. The broadcast is delivered through the
        // main looper, so idling the looper runs the receiver.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 7 is the Trakt id passed above, which becomes the notification id; the show id "scene-1"
        // becomes the content text.
        Notification prompt = shadowOf(nm).getNotification(7);
        assertEquals("scene-1", shadowOf(prompt).getContentText());
    }
}
