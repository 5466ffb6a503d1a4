package app.drarorio.posecare.network;

/**
 * Network failures that StringManager maps to messages.
 */
public enum NetworkError {
    UNAUTHORIZED_TRAKT, NETWORK_ERROR, NOT_FOUND_TRAKT, NOT_FOUND_TMDB
}
