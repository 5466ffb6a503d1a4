package app.drarorio.posecare;

/**
 * Constant values for the application.
 */
public class AndroidConstants
{
    /**
     * Used to determine whether to run in StrictMode.
     */
    public static final boolean STRICT_MODE = false;
}
