/*
 * Inflates fragment_pose_out_line and, once its view exists, fills the layout's two containers
 * with the score and timeline fragments in a single transaction. The host activity must implement
 * OnOutLineFragmentInteractionListener; onAttach checks this and onDetach drops the reference.
 * newInstance is the factory that stores two string arguments.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drarorio.posecare.R;

/**
 * The home page's middle page: the score panel ("Top_Fragment") above the posture timeline
 * ("Bottom_Fragment"). Both are added to the activity's own fragment manager, where the home page
 * looks them up by tag.
 */
public class PoseOutLineFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnOutLineFragmentInteractionListener mListener;

    /**
     * The arguments go in a Bundle so they survive the system recreating the fragment.
     */
    public static PoseOutLineFragment newInstance(String param1, String param2) {
        PoseOutLineFragment fragment = new PoseOutLineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PoseOutLineFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_pose_out_line, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Only the top tag is checked. After recreation the manager restores both fragments
        // itself, and adding them again would stack duplicates.
        if (fm.findFragmentByTag("Top_Fragment") == null) {
            fm.beginTransaction()
                    .add(R.id.top_container, new ResultMainTopFragment(), "Top_Fragment")
                    .add(R.id.bottom_container, new ResultMainBottomFragment(), "Bottom_Fragment")
                    .commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnOutLineFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name, so the crash shows which host lacks the
            // interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnOutLineFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnOutLineFragmentInteractionListener {
        void onOutlineFragmentInteraction(Uri uri);
    }
}
