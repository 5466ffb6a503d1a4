package app.drarorio.posecare.controllers;

import app.drarorio.posecare.util.StringFetcher;

/**
 * Controller of the about items; the items are titled through StringManager.
 */
public class AboutController {

    public enum AboutItem {
        BUILD_VERSION, BUILD_TIME, OPEN_SOURCE, POWERED_BY_TMDB, POWERED_BY_TRAKT, APP_UPDATE, HARDWARE_UPDATE
    }

    private final StringFetcher mStringFetcher;

    public AboutController(StringFetcher stringFetcher) {
        mStringFetcher = stringFetcher;
    }
}
