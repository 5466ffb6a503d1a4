/*
 * Shows the posture-error details of the current sliding window. refreshView, called from outside,
 * reads everything from the static WRApplication.curWinInfo and writes it into the text views
 * found in onCreateView, so the view must exist and the fragment must be attached before it runs.
 * newInstance stores two strings in the arguments bundle, and onCreate copies them into fields.
 * The host activity must implement OnWinFragmentInteractionListener, and onButtonPressed passes a
 * Uri to it while the fragment is attached.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;

/**
 * Activities that contain this fragment must implement the
 * {@link OnWinFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WindowDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 * The fragment used to show the posture correction details of the current sliding window.
 */
public class WindowDetailFragment extends Fragment {
    /**
     * Keys for the two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView mSessionTime;
    private TextView mScore;
    private TextView mTotal_time;
    private TextView mError_quantity;
    private TextView mError_time;
    private TextView mError_freq;
    private TextView mError_level;

    private TextView mLeft_error;
    private TextView mRight_error;
    private TextView mForward_error;
    private TextView mBack_error;
    private TextView mActive;

    private OnWinFragmentInteractionListener mListener;

    /**
     * The framework rebuilds fragments with this no-argument constructor, so the values must
     * travel in the arguments bundle, not through the constructor.
     */
    public WindowDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WindowDetailFragment.
     */
    public static WindowDetailFragment newInstance(String param1, String param2) {
        WindowDetailFragment fragment = new WindowDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments bundle survives recreation, so onCreate can read both values again.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_window_details, container, false);
        mSessionTime = (TextView) v.findViewById(R.id.detail_time);
        mScore = (TextView) v.findViewById(R.id.score);
        mTotal_time = (TextView) v.findViewById(R.id.total_time);
        mError_quantity = (TextView) v.findViewById(R.id.error_quantity);
        mError_time = (TextView) v.findViewById(R.id.error_time);
        mError_freq = (TextView) v.findViewById(R.id.error_freq);
        mError_level = (TextView) v.findViewById(R.id.error_level);
        mLeft_error = (TextView) v.findViewById(R.id.left_error);
        mRight_error = (TextView) v.findViewById(R.id.right_error);
        mForward_error = (TextView) v.findViewById(R.id.forward_error);
        mBack_error = (TextView) v.findViewById(R.id.back_error);
        mActive = (TextView) v.findViewById(R.id.active_title);
        return v;
    }

    /**
     * Does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onWinFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException naming the activity if it does not implement the
            // interface.
            mListener = (OnWinFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWinFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    /**
     * Refresh the UI view if necessary.
     */
    public void refreshView() {
        // The time label is blank only when both ends are null; otherwise it reads "start - end".
        if (WRApplication.curWinInfo.start_time == null
                && WRApplication.curWinInfo.end_time == null) {
            mSessionTime.setText("");
        } else {
            mSessionTime.setText(WRApplication.curWinInfo.start_time
                    + " - " + WRApplication.curWinInfo.end_time);
        }

        // A score of -1 marks a window with no data: every field is emptied and the active title
        // is hidden.
        if (WRApplication.curWinInfo.score == -1) {
            mScore.setText(null);
            mTotal_time.setText(null);
            mError_quantity.setText(null);
            mError_time.setText(null);
            mError_freq.setText(null);
            mError_level.setText(null);
            mLeft_error.setText(null);
            mRight_error.setText(null);
            mForward_error.setText(null);
            mBack_error.setText(null);
            mActive.setVisibility(View.INVISIBLE);
        } else {
            // Each figure is followed by a unit suffix from the string resources; a score of 80
            // shows as 80 with the score suffix after it.
            mScore.setText(WRApplication.curWinInfo.score
                    + getActivity().getResources().getString(R.string.score_description));
            // Wear time is shown as the bare value, with no unit suffix.
            mTotal_time.setText("" + WRApplication.curWinInfo.wear_time);
            mError_quantity.setText(WRApplication.curWinInfo.error_quantity
                    + getActivity().getResources().getString(R.string.error_count_description));
            mError_time.setText(WRApplication.curWinInfo.error_time
                    + getActivity().getResources().getString(R.string.error_time_description));
            mError_freq.setText(WRApplication.curWinInfo.error_freq
                    + getActivity().getResources().getString(R.string.error_freq_description));
            mError_level.setText(
                    WRApplication.curWinInfo.error_level);

            // Each of the four direction rows reads count plus count suffix, "/", then time plus
            // time suffix, for example 3 with the count suffix, then "/", then 45 with the time
            // suffix.
            mLeft_error.setText(WRApplication.curWinInfo.err_l_quantity
                    + getActivity().getResources().getString(R.string.error_count_description)
                    + "/"
                    + WRApplication.curWinInfo.err_l_time
                    + getActivity().getResources().getString(R.string.error_time_description));

            mRight_error.setText(WRApplication.curWinInfo.err_r_quantity
                    + getActivity().getResources().getString(R.string.error_count_description)
                    + "/"
                    + WRApplication.curWinInfo.err_r_time
                    + getActivity().getResources().getString(R.string.error_time_description));

            mForward_error.setText(WRApplication.curWinInfo.err_f_quantity
                    + getActivity().getResources().getString(R.string.error_count_description)
                    + "/"
                    + WRApplication.curWinInfo.err_f_time
                    + getActivity().getResources().getString(R.string.error_time_description));

            mBack_error.setText(WRApplication.curWinInfo.err_b_quantity
                    + getActivity().getResources().getString(R.string.error_count_description)
                    + "/"
                    + WRApplication.curWinInfo.err_b_time
                    + getActivity().getResources().getString(R.string.error_time_description));
            // Shown only when the window has data, and hidden again by the -1 branch.
            mActive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnWinFragmentInteractionListener {
        /**
         * The host activity receives the Uri passed to onButtonPressed.
         */
        void onWinFragmentInteraction(Uri uri);
    }

}
