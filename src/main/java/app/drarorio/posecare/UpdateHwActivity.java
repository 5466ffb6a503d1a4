/*
 * Shows a hardware update screen with a toolbar whose navigation icon acts as back, and a
 * SpringProgressView whose maximum is set to 100 so progress can be given as a percentage; nothing
 * here advances the progress.
 */
package app.drarorio.posecare;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.drarorio.posecare.view.SpringProgressView;

public class UpdateHwActivity extends BasePhilmActivity {

    private SpringProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout directly, unlike PoseCalibrationActivity, which supplies it through
        // getContentViewLayoutId.
        setContentView(R.layout.activity_update_hw);

        Toolbar toolbar = (Toolbar) findViewById(R.id.update_hw_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressView = (SpringProgressView) findViewById(R.id.spring_progress_view);
        progressView.setMaxCount(100f);
    }
}
