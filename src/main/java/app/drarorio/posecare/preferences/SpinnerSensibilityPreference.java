/*
 * Preference that picks an integer from the sensibility_array strings with a spinner and persists
 * it under its key, defaulting to 5. On view creation it restores the stored value to a spinner
 * position. When an item is chosen, it turns the position back into a number, passes it to the
 * registered listener and then stores it. Position 2 is bound to the default both ways, while
 * other positions are matched by the number parsed from the item text.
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

public class SpinnerSensibilityPreference extends Preference {

	private static final String TAG = SpinnerSensibilityPreference.class
			.getSimpleName();
	private static final int DEFAULT_SENSIBILITY_TIME = 5;
	private int mSensibilityTime;
	private Context mContext;
	private Spinner mSpinner;
	/**
	 * Kept as a field so the selection listener can read the item text for a position.
	 */
	private ArrayAdapter<String> spinner_adapter;

	public void setSensibilitySpinnerListener(
			OnSensibilitySpinnerListener spinnerListener) {
		mSpinnerListener = spinnerListener;
	}

	private OnSensibilitySpinnerListener mSpinnerListener;

	public SpinnerSensibilityPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	public SpinnerSensibilityPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.preference_sensibility_spinner, null);
		setTitle(R.string.device_auto_sensibility_title);
		mSpinner = (Spinner) view.findViewById(R.id.Spinner_sens);

		String[] strArray = mContext.getResources().getStringArray(
				R.array.sensibility_array);

		spinner_adapter = new ArrayAdapter<String>(mContext,
				R.layout.wr_simple_spinner_item, strArray);
		spinner_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinner_adapter);

		SharedPreferences sp = getSharedPreferences();
		/**
		 * 取得当前数值
		 */
		mSensibilityTime = sp.getInt(getKey(), DEFAULT_SENSIBILITY_TIME);
		Log.i(TAG, "jdoe, the mSensibilityTime is " + mSensibilityTime
				+ ", and getKey() is " + getKey() + " ==============>");

		// The default check does not depend on i, so a stored 5 always selects position 2 on the
		// first pass. Any other value selects the first item whose parsed number equals it, and if
		// none does, no selection is set here.
		for (int i = 0; i < spinner_adapter.getCount(); i++) {
			if (mSensibilityTime == DEFAULT_SENSIBILITY_TIME) {
				Log.d(TAG, "jdoe, DEFAULT_SENSIBILITY_TIME path ===========> ");
				mSpinner.setSelection(2, true); // 初始化的时候应该显示对应的数值
				break;
			} else {
				Log.d(TAG, "jdoe, spinner_adapter.getItem(i) = "
						+ spinner_adapter.getItem(i) + " ==========> ");
				/**
				 * 查询对应的item位置
				 */
				if (AppUtils.getNumberFromString(spinner_adapter.getItem(i)) == mSensibilityTime) {
					Log.d(TAG, "jdoe, mSensibilityTime = "
							+ mSensibilityTime + " path ===========> ");
					mSpinner.setSelection(i, true); // 初始化的时候应该显示对应的数值
					break;
				}
			}
		}

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String sensTime = spinner_adapter.getItem(position);
				// Example: choosing position 2 stores 5 whatever its text says; any other position
				// stores the number AppUtils.getNumberFromString reads from its text.
				if (position != 2) {
					mSensibilityTime = AppUtils.getNumberFromString(sensTime);
				} else {
					// 位置 2 使用缺省值
					mSensibilityTime = DEFAULT_SENSIBILITY_TIME;
				}
				Log.i(TAG, "jdoe, onItemSelected() mSensibilityTime = "
						+ mSensibilityTime + " ===============>");
				// The listener hears the value before it is persisted, and must be set beforehand
				// because there is no null check.
				mSpinnerListener.onSpinnerItemSelected(mSensibilityTime);
				persistInt(mSensibilityTime);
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

	public Spinner getSpinner() {
		return mSpinner;
	}

	@Override
	public SharedPreferences.Editor getEditor() {
		return super.getEditor();
	}

	public void setSensibilityTime(int value) {
		Log.d(TAG, "jdoe, setSensibilityTime() =============> ");
		// Compared with the in-memory value, so passing the current value neither stores it nor
		// refreshes the view.
		if (value != mSensibilityTime) {
			mSensibilityTime = value;
			persistInt(mSensibilityTime);
			notifyChanged();
		} else {
			Log.d(TAG,
					"jdoe, setSensibilityTime() same value , don't save it =============> ");
		}
	}

	public interface OnSensibilitySpinnerListener {
		void onSpinnerItemSelected(int time);
	}
}
