/*
 * Reads and writes the watchlist-removal flag; the Trakt login prompt flag has a setter that takes
 * no argument, so it can only be turned on.
 */
package app.drarorio.posecare.util;

public interface PhilmPreferences {
    boolean shouldRemoveFromWatchlistOnWatched();
    void setRemoveFromWatchlistOnWatched(boolean shouldRemove);
    boolean hasShownTraktLoginPrompt();
    void setShownTraktLoginPrompt();
}
