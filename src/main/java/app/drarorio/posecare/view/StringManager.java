/*
 * Maps enum values from the controllers and network layer to Android string resource ids for
 * titles and error messages, and gives about-screen subtitles as ready text. Each method is a
 * stateless switch with a default branch for values not listed. The id methods return an int for
 * the caller to resolve with a Context, while getSubtitle resolves the strings itself.
 */
package app.drarorio.posecare.view;

import android.content.Context;

import app.drarorio.posecare.R;
import app.drarorio.posecare.controllers.AboutController;
import app.drarorio.posecare.controllers.MainController;
import app.drarorio.posecare.controllers.MovieController;
import app.drarorio.posecare.network.NetworkError;
import app.drarorio.posecare.util.AppUtils;

public class StringManager {

    /**
     * Side-menu items without a case fall back to the app name title.
     */
    public static int getStringResId(MainController.SideMenuItem sideMenuItem) {
        int titleResId;
        // As in the other methods, switching on a null enum throws NullPointerException before any
        // case runs.
        switch (sideMenuItem) {
            case SCENE:
                titleResId = R.string.scene_settings_title;
                break;
            case TRENDING:
                titleResId = R.string.trending_title;
                break;
            case TIME:
                titleResId = R.string.time_settings_title;
                break;
            case POSE:
                titleResId = R.string.pose_setting_title;
                break;
            case ALARMCLOCK:
                titleResId = R.string.alarmclock_settings_title;
                break;
            case REMIND:
                titleResId = R.string.remind_title;
                break;
            case DEVICESETTINGS:
                titleResId = R.string.devicesettings_title;
                break;
            default:
                titleResId = R.string.app_name;
                break;
        }
        return titleResId;
    }
    public static int getStringResId(MovieController.DiscoverTab discoverTab) {
        int titleResId;
        switch (discoverTab) {
            case POPULAR:
                titleResId = R.string.popular_title;
                break;
            case IN_THEATRES:
                titleResId = R.string.in_theatres_title;
                break;
            case UPCOMING:
                titleResId = R.string.upcoming_title;
                break;
            case RECOMMENDED:
                titleResId = R.string.recommended_title;
                break;
            default:
                // Tabs without a case return 0 rather than a string id, so callers should check
                // for it before resolving.
                titleResId = 0;
                break;
        }
        return titleResId;
    }

    /**
     * Error types map one to one to message ids; a value added to NetworkError needs a case here,
     * or it shows the unknown-error text.
     */
    public static int getStringResId(NetworkError networkError) {
        int titleResId;
        switch (networkError) {
            case UNAUTHORIZED_TRAKT:
                titleResId = R.string.error_unauthorized;
                break;
            case NETWORK_ERROR:
                titleResId = R.string.error_network;
                break;
            case NOT_FOUND_TRAKT:
                titleResId = R.string.error_movie_not_found_trakt;
                break;
            case NOT_FOUND_TMDB:
                titleResId = R.string.error_movie_not_found_tmdb;
                break;
            default:
                titleResId = R.string.error_unknown;
                break;
        }
        return titleResId;
    }


    public static int getTitleResId(AboutController.AboutItem aboutItem) {
        int titleResId;
        switch (aboutItem) {
            case BUILD_VERSION:
                titleResId = R.string.about_build_version_title;
                break;
            case BUILD_TIME:
                titleResId = R.string.about_build_time_title;
                break;
            case OPEN_SOURCE:
                titleResId = R.string.about_open_source_title;
                break;
            case POWERED_BY_TMDB:
                titleResId = R.string.about_powered_tmdb_title;
                break;
            case POWERED_BY_TRAKT:
                titleResId = R.string.about_powered_trakt_title;
                break;
            case APP_UPDATE:
                titleResId = R.string.device_app_update_title;
                break;
            case HARDWARE_UPDATE:
                titleResId = R.string.device_hardware_update_title;
                break;
            default:
                // Items without a case return 0, as for discover tabs.
                titleResId = 0;
                break;
        }
        return titleResId;
    }

    /**
     * Unlike the other methods, this returns resolved text rather than an id, and it needs the
     * Context only for the resource-backed items.
     */
    public static String getSubtitle(Context context, AboutController.AboutItem aboutItem) {
        String subtitle;
        switch (aboutItem) {
            case BUILD_VERSION:
                // Three items share the app version name as their subtitle: build version, app
                // update and hardware update.
                subtitle = AppUtils.getVersionName();
                break;
            case BUILD_TIME:
                // A fixed literal, not read from the build.
                subtitle = "2016-06-01T07:33Z";
                break;
            case OPEN_SOURCE:
                // Resolved through the given context, so the text follows the current locale.
                subtitle = context.getString(R.string.about_open_source_content);
                break;
            case POWERED_BY_TMDB:
                subtitle = context.getString(R.string.about_powered_tmdb_content);
                break;
            case POWERED_BY_TRAKT:
                subtitle = context.getString(R.string.about_powered_trakt_content);
                break;
            case APP_UPDATE:
                subtitle = AppUtils.getVersionName();
                break;
            case HARDWARE_UPDATE:
                subtitle =  AppUtils.getVersionName();
                break;
            default:
                // Null for items without a case, so callers must handle a missing subtitle.
                subtitle = null;
                break;
        }
        return subtitle;
    }

}
