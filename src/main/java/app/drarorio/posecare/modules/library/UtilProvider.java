package app.drarorio.posecare.modules.library;

import android.content.Context;

import app.drarorio.posecare.util.AndroidDrarorioAlarmManager;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the utilities, among them the alarm manager that AlarmReceiver hands its alarms to.
 */
@Module(library = true, complete = false)
public class UtilProvider {

    @Provides
    AndroidDrarorioAlarmManager provideDrarorioAlarmManager(Context context) {
        return new AndroidDrarorioAlarmManager(context);
    }
}
