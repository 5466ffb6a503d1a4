package app.drarorio.posecare.view;

import app.drarorio.posecare.model.ColorScheme;

/**
 *
 *  Implemented by components that accept a ColorScheme.
 *
 */
public interface ColorSchemable {
    public void setColorScheme(ColorScheme colorScheme);
}
