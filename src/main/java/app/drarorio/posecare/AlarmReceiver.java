/*
 * Handles alarm broadcasts: it has the application fill in the injected alarm manager, then passes
 * the received intent to that manager.
 */
package app.drarorio.posecare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.drarorio.posecare.util.AndroidDrarorioAlarmManager;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

public class AlarmReceiver extends BroadcastReceiver
{
    @Inject
    AndroidDrarorioAlarmManager mDrarorioAlarmManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Injection must come first; if it is skipped the field stays null and the check below
        // throws a NullPointerException.
        WRApplication.from(context).inject(this);
        Preconditions.checkNotNull(mDrarorioAlarmManager, "mPhilmAlarmManager cannot be null");
        mDrarorioAlarmManager.onAlarmTriggered(intent);
    }
}
