/*
 * A settings entry that shows a drop-down of study times loaded from a string array and stores the
 * chosen time as an int under the preference's key. When its view is created, it reads the stored
 * value, preselects the matching entry and installs a selection handler. Each selection then turns
 * the entry into a number, reports it to the registered OnStudySpinnerListener and persists it.
 * setStudyTime writes a value from code and asks the preference to refresh. The listener must be
 * set before a selection is delivered, because the handler calls it directly.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.drarorio.posecare.R;
import app.drarorio.posecare.util.AppUtils;

public class SpinnerStudyPreference extends Preference{
	private final static String TAG = "SpinnerStudyPreference";
	/**
	 * Zero means no study time: it is the default when nothing is stored, and it is the value tied
	 * to the first spinner entry.
	 */
	private final static int DISABLE_STUDY_TIME = 0; 
	
	private Context mContext;
	private Spinner mSpinner;
	private ArrayAdapter<String> spinner_adapter;

	/**
	 * Holds the last value read from or written to storage; setStudyTime compares against it so
	 * that an unchanged value is not written again.
	 */
	private int mStudyTime;
	private OnStudySpinnerListener mSpinnerListener;
	
	public void setStudySpinnerListener(OnStudySpinnerListener listener){
		mSpinnerListener = listener;
	}
	
	public SpinnerStudyPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	public SpinnerStudyPreference(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		// The view built by the base class is not used; the inflated custom layout is what gets
		// returned.
		super.onCreateView(parent);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.preference_study_spinner, null);
		
		setTitle(R.string.device_period_title);		
		mSpinner = (Spinner) view.findViewById(R.id.Spinner_study);
		
		String[] time_array = mContext.getResources().getStringArray(
				R.array.study_times_array);
		spinner_adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, time_array);
		spinner_adapter.setDropDownViewResource
			(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinner_adapter); 
		
		SharedPreferences prefs = getSharedPreferences();
		// Reads the stored value each time the view is created; when nothing is stored, 0 leads to
		// the first entry being selected.
		mStudyTime = prefs.getInt(getKey(),DISABLE_STUDY_TIME);	
		Log.i(TAG, "alex, the mStudyTime is "+mStudyTime + ", and getKey() is " + getKey() + " ==============>");
		
		// Select the spinner entry that matches the stored study time
		for(int i = 0;i<spinner_adapter.getCount();i++){
			// The zero check sits inside the loop, so a disabled time selects entry 0 on the first
			// pass. Otherwise each entry's number is compared in turn, and if none matches, no
			// selection is made here.
			if(mStudyTime == DISABLE_STUDY_TIME){
				Log.d(TAG, "alex, DISABLE_STUDY_TIME path ===========> ");
				mSpinner.setSelection(0, true);
				break;
			}
			Log.d(TAG, "alex, spinner_adapter.getItem(i) = " + 
					spinner_adapter.getItem(i) + " ==========> ");
			// Example: a stored 30 matches the first entry whose text AppUtils.getNumberFromString
			// turns into 30.
			if(AppUtils.getNumberFromString(spinner_adapter.getItem(i)) == mStudyTime){
				Log.d(TAG, "alex, mStudyTime = " + mStudyTime + " path ===========> ");
				mSpinner.setSelection(i, true);
				break;
			}
		}

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				String studyDuration = spinner_adapter.getItem(position);
				// Position 0 always means disabled. Any other entry must begin with two digits,
				// which become the time: an entry starting "45" gives 45. A shorter or non-numeric
				// start makes substring or parseInt throw.
				if(position != 0){
					mStudyTime = Integer.parseInt(studyDuration.substring(0, 2));
				}else{
					mStudyTime = DISABLE_STUDY_TIME;
				}
				Log.i(TAG, "alex, onItemSelected() mStudyTime = "
						+mStudyTime +" ===============>");
				// The listener receives the new value before it is written to storage.
				mSpinnerListener.onSpinnerItemSelected(mStudyTime);
				persistInt(mStudyTime);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});			
	
		return view;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}	

	public Spinner getSpinner(){
		return mSpinner;
	}
		
	public interface OnStudySpinnerListener{		
		public void onSpinnerItemSelected(int studyTime);
	}
	
	@Override
	public SharedPreferences.Editor getEditor() {
		return super.getEditor();
	}
	
	/**
	 * Only a changed value is persisted and followed by notifyChanged, so passing the current
	 * value again has no effect.
	 */
	public void setStudyTime(int level){		
		Log.d(TAG, "alex, setSensibilityTime() =============> ");
		if(level != mStudyTime){
			mStudyTime = level;
			persistInt(mStudyTime);
			notifyChanged();
		}else{
			Log.d(TAG, "alex, setSensibilityTime() same value , don't save it =============> ");
		}
	}
}
