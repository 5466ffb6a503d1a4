package app.drarorio.posecare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.drarorio.posecare.controllers.MainController;

/**
 * Base of the toolbar screens: sets the content view from getContentViewLayoutId() and hands the
 * start intent and the navigation Display to handleIntent before the fragments resume.
 */
public abstract class BasePhilmActivity extends AppCompatActivity {

    private Display mDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayoutId());
        mDisplay = new Display(this);
        handleIntent(getIntent(), mDisplay);
    }

    /**
     * The home page layout unless a screen gives its own.
     */
    protected int getContentViewLayoutId() {
        return R.layout.activity_main;
    }

    protected void handleIntent(Intent intent, Display display) {
    }

    public MainController getMainController() {
        return WRApplication.from(this).getMainController();
    }

    public Display getPhilmDisplay() {
        return mDisplay;
    }
}
