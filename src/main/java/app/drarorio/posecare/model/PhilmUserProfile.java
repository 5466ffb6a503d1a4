package app.drarorio.posecare.model;

/**
 * The profile of the signed-in user.
 */
public class PhilmUserProfile {
}
