/*
 * Keeps the one screen that is currently attached and sends the settings-menu press to that
 * screen's Display, which shows the settings list. attachUi replaces any earlier screen. When no
 * screen is attached, the press is only logged. Of the constructor's arguments, only the about
 * controller and the logger are kept.
 */
package app.drarorio.posecare.controllers;

import app.drarorio.posecare.Display;
import app.drarorio.posecare.accounts.PhilmAccountManager;
import app.drarorio.posecare.util.BackgroundExecutor;
import app.drarorio.posecare.util.CountryProvider;
import app.drarorio.posecare.util.Logger;
import app.drarorio.posecare.util.PhilmPreferences;

/**
 * The application's controller: it knows the screen that is showing (attachUi / detachUi) and
 * opens the settings screens from it.
 */
public class MainController {

    private static final String TAG = "MainController";

    public enum SideMenuItem {
        SCENE, TRENDING, TIME, POSE, ALARMCLOCK, REMIND, DEVICESETTINGS
    }

    public interface MainUi {
        void showLoginPrompt();

        void setCallbacks(MainControllerUiCallbacks callbacks);

        boolean isModal();

        Display getPhilmDisplay();
    }

    public interface MainControllerUiCallbacks {
    }

    private final AboutController mAboutController;
    private final Logger mLogger;
    private MainUi mUi;

    public MainController(PhilmAccountManager accountManager, BackgroundExecutor executor,
                          PhilmPreferences preferences, AboutController aboutController,
                          MovieController movieController, CountryProvider countryProvider,
                          Logger logger) {
        mAboutController = aboutController;
        mLogger = logger;
    }

    public void attachUi(MainUi ui) {
        mUi = ui;
    }

    public void detachUi(MainUi ui) {
        // Only the attached screen can detach itself. A late detach from an old screen, after a
        // new one has attached, leaves the new one in place.
        if (mUi == ui) {
            mUi = null;
        }
    }

    public void onSettingsMenuPressed() {
        mLogger.d(TAG, "onSettingsMenuPressed");
        if (mUi != null) {
            mUi.getPhilmDisplay().showSettingsMenu();
        }
    }
}
