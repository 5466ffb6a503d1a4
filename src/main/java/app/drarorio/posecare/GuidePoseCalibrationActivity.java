/*
 * One step of the guide: a full-screen screen whose next button opens GuideFinishedActivity.
 */
package app.drarorio.posecare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

public class GuidePoseCalibrationActivity extends ActionBarActivity {
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As on the device screen, a recreated instance kills the whole process instead of
		// restoring its state.
		if(savedInstanceState != null){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide status bar
		setContentView(R.layout.activity_guide_pose_calibration);
		
		mContext = this;
		
		Button btn = (Button)findViewById(R.id.btn_next);
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GuideFinishedActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override 
	public void finish() {
        super.finish();
    }

}
