/*
 * Preference that picks a level from 0 to 10 on a seek bar and persists it under its key. Dragging
 * only updates the in-memory level; the value is written and handed to the registered listener
 * when the user releases the bar. setVoiceLevel lets code set and store a level directly.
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

import app.drarorio.posecare.R;

/**
 * 一个用来设置模拟量音量 的零时类
 * 
 */
public class SeekbarVoicePreference extends Preference {

	private static final String TAG = "SeekbarVolume";

	/**
	 * 当前音量
	 */
	private int mLevel;
	private Context mContext;
	private SeekBar mSeekBar;
	
	public void setSeekbarListener(OnSeekbarStopDragListener seekbarListener) {
		mSeekbarListener = seekbarListener;
	}
	
	private OnSeekbarStopDragListener mSeekbarListener;

	public SeekbarVoicePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	public SeekbarVoicePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.preference_voice_seekbar, null);
		
		setTitle(R.string.sound_level_title);
		mSeekBar = (SeekBar) view.findViewById(R.id.waring_voice_seekbar);
		Log.i(TAG, "jdoe, voice seekbar has been created ===============>");
		SharedPreferences sp = getSharedPreferences();
		//默认第五个
		mLevel = sp.getInt(getKey(), 5);
		// The listener is attached after this call, so restoring the stored level does not go
		// through onProgressChanged; setMax(10) runs later, so a stored level above 10 ends up
		// shown as 10.
		mSeekBar.setProgress(mLevel);
		Log.i(TAG, "jdoe, the volume value is " + mLevel + " ==============>");
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "jdoe, onStopTrackingTouch ===============>");
				persistInt(mLevel);
				// The listener must be set with setSeekbarListener before the first release, as it
				// is called without a null check.
				mSeekbarListener.onStopDrag(mLevel);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mLevel = progress;
			}
		});
		mSeekBar.setMax(10);
		return view;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		Log.i(TAG, "jdoe, onBindView ===============>");
	}

	@Override
	public SharedPreferences.Editor getEditor() {
		return super.getEditor();
	}

	public void setVoiceLevel(int value) {
		mLevel = value;
		persistInt(mLevel);
		// notifyChanged tells the preference hierarchy that this preference changed, so its row is
		// refreshed.
		notifyChanged();
	}
	
	public interface OnSeekbarStopDragListener{
		void onStopDrag(int volumeLevel);
	}
}
