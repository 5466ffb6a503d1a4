package app.drarorio.posecare.model;

/**
 * An account kept by PhilmAccountManager.
 */
public class PhilmAccount {
}
