/*
 * Maps a path string to a File, leaving the resolution rules to implementations.
 */
package app.drarorio.posecare.util;

import java.io.File;

public interface FileManager {
    File getFile(String path);
}
