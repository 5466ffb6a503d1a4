/*
 * Holds one sound's id, random value, name and path. toString returns the name, so string
 * conversion shows it. All fields are public, and setPath is the only setter.
 */
package app.drarorio.posecare.util;

public class SoundInfo {
    public int id;
    public int random;
    public String name;
    public String path;

    public SoundInfo(int ID, int Random, String Name, String Path) {
        this.id = ID;
        this.random = Random;
        this.name = Name;
        this.path = Path;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setPath(String Path) {
        path = Path;
    }
}
