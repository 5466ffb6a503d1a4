/*
 * Inflates its own layout in place of the standard preference row, looking up the spinner each
 * time a view is created.
 */
package app.drarorio.posecare.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import app.drarorio.posecare.R;

/**
 * Shows a spinner from preference_drarorio. Nothing is persisted and the spinner has no adapter or
 * listener here.
 */
public class SpinnerPreference extends Preference {

	private Context mContext;
	private Spinner mSpinner;	
	
	public SpinnerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
	}

	public SpinnerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);		
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view from super.onCreateView is discarded; inflating with a null parent means the
		// layout's root parameters are not resolved against the list.
		View view = inflater.inflate(R.layout.preference_drarorio, null);		
		mSpinner = (Spinner) view.findViewById(R.id.spinner_time);
		return view;
	}
}
