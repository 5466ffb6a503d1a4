package app.drarorio.posecare.model;

/**
 * Colours handed to ColorSchemable views.
 */
public class ColorScheme {
}
