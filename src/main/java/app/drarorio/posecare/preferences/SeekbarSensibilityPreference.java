/*
 * Preference that edits an integer with a seek bar, shows the current value beside it, and
 * persists it under the preference key. Values below 3 are raised to 3 and stored on every
 * progress change. When a drag ends, the value is stored again, read back, and passed to the
 * registered listener.
 */
package app.drarorio.posecare.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.drarorio.posecare.R;

public class SeekbarSensibilityPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "SeekbarSens";

	private int mTime;
	/**
	 * 用来显示当前数值
	 */
	private TextView mInterval;
	private Context mContext;
	private SeekBar mSeekBar;

	/**
	 * Must be called before the user first releases the bar, since onStopTrackingTouch calls the
	 * listener without a null check.
	 */
	public void setSeekbarListener(OnSeekbarStopDragListener seekbarListener) {
		mSeekbarListener = seekbarListener;
	}

	private OnSeekbarStopDragListener mSeekbarListener;

	public SeekbarSensibilityPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	public SeekbarSensibilityPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.preference_warning_times_seekbar,
						null);
		mSeekBar = (SeekBar) view.findViewById(R.id.waring_interval_seekbar);
		mInterval = (TextView) view.findViewById(R.id.interval_current);
		SharedPreferences sp = getSharedPreferences();

		mTime = sp.getInt(getKey(), 15);
		// The listener is attached before setProgress, so restoring the stored value can run
		// onProgressChanged, which clamps, persists and fills mInterval; for example, a stored 2
		// comes back as 3.
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setProgress(mTime);
		Log.i(TAG, "jdoe, the sens value is " + mTime + " ==============>");
		// The max is set after the progress, so a stored value above 60 is first accepted against
		// the bar's default max and then cut down to 60.
		mSeekBar.setMax(60);
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Example: progress 0 to 3 gives 3, and 12 gives 12.
		mTime = progress > 3 ? progress : 3;
		persistInt(mTime);
		mInterval.setText(mTime + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i(TAG, "jdoe, onStopTrackingTouch ===============>");
		persistInt(mTime);
		SharedPreferences sp = getSharedPreferences();
		// The default 25 is used only when nothing is stored under the key.
		mTime = sp.getInt(getKey(), 25);
		Log.i(TAG, "jdoe, the sens value is " + mTime + " 2 ==============>");
		mSeekbarListener.onStopDrag(mTime);
	}

	public void setDurableTime(int DurableTime) {
		mTime = DurableTime;
		persistInt(mTime);
		notifyChanged();
	}

	public interface OnSeekbarStopDragListener {
		void onStopDrag(int volumeLevel);
	}
}
