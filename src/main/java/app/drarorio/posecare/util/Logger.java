/*
 * Logging abstraction with info, error and debug levels, each taking a tag and a message.
 */
package app.drarorio.posecare.util;

public interface Logger {
    void i(String tag, String message);
    void e(String tag, String message);
    void d(String tag, String message);
}
