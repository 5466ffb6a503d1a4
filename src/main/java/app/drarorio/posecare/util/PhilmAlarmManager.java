/*
 * Schedules a check-in rating prompt for one show, given its id and its Trakt id.
 */
package app.drarorio.posecare.util;

public interface PhilmAlarmManager {
    void scheduleCheckinRatePrompt(String showId, long showTraktId);
}
