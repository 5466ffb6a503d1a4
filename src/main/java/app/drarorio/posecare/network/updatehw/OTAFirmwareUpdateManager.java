/*
 * Declares an empty public class with no fields or methods.
 */
package app.drarorio.posecare.network.updatehw;

public class OTAFirmwareUpdateManager {
}
