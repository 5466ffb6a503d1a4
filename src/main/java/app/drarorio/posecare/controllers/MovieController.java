package app.drarorio.posecare.controllers;

/**
 * Holds the discover tabs that StringManager titles.
 */
public class MovieController {

    public enum DiscoverTab {
        POPULAR, IN_THEATRES, UPCOMING, RECOMMENDED
    }
}
