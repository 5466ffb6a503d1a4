package app.drarorio.posecare;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "app.drarorio.posecare";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "defaultFlavor";
  public static final int VERSION_CODE = 30001;
  public static final String VERSION_NAME = "3.0.0-debug";
  // Fields from build type: debug
  public static final String BUILD_TIME = "2016-06-01T07:33Z";
}
