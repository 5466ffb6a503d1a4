/*
 * Shows one scene page: a label with the text argument and four rows of image and text found
 * inside included layouts. The text argument is also the scene number. It is parsed as an int and
 * passed, with a four-slot string array, to the host activity's display object. onAttach must run
 * first, because the host is cast to BasePhilmActivity there and that reference is used while
 * building the views.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drarorio.posecare.BasePhilmActivity;
import app.drarorio.posecare.R;

public class PoseScenesFragment extends Fragment {
    // parameters
    private static final String ARG_PARAM1 = "text";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shown as it is and also parsed as the scene number, so it must be an integer string or
     * parseInt throws.
     */
    private String mTextString;
    private String mParam2;
    private BasePhilmActivity mActivity;
    private OnFragmentInteractionListener mListener;

    /**
     * param1 is the scene text and number, stored under the key "text".
     */
    public static PoseScenesFragment newInstance(String param1, String param2) {
        PoseScenesFragment fragment = new PoseScenesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PoseScenesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTextString = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pose_scenes, container, false);
        TextView sceneText = (TextView) view.findViewById(R.id.textsmpl);
        sceneText.setText(mTextString);

        // The helper looks up its eight views in its constructor, so it needs the inflated view.
        createSceneViewsFactory createScene = new createSceneViewsFactory(view);

        // parseInt throws NumberFormatException on a null or non-numeric argument.
        createScene.createSceneViews(Integer.parseInt(mTextString));
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            // super.onAttach has already run, so getActivity() returns the attached activity; both
            // casts must succeed or the ClassCastException is rethrown.
            mActivity = (BasePhilmActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                             + " must implement OnADetailFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Holds the views and strings for the four repeated rows of a scene page; the arrays are sized
     * to the four included row layouts.
     */
    class createSceneViewsFactory {
        private ImageView[] mImageViews = new ImageView[4];
        private TextView[] mTextViews = new TextView[4];
        /**
         * Passed, together with the scene number, to getPoseTimeDescp.
         */
        private String[] mStrPoseTime = new String[4];
        private View mView;

        createSceneViewsFactory(View view) {
            mView = view;
            findViews();
        }

        public void createSceneViews(int param) {
            // Scenes 0 through 4 make the same call with their own number; any other value leaves
            // the array and views as they are.
            switch (param) {
                case 0:
                    mActivity.getPhilmDisplay().getPoseTimeDescp(mStrPoseTime, param);
                    break;
                case 1:
                    mActivity.getPhilmDisplay().getPoseTimeDescp(mStrPoseTime, param);
                    break;
                case 2:
                    mActivity.getPhilmDisplay().getPoseTimeDescp(mStrPoseTime, param);
                    break;
                case 3:
                    mActivity.getPhilmDisplay().getPoseTimeDescp(mStrPoseTime, param);
                    break;
                case 4:
                    mActivity.getPhilmDisplay().getPoseTimeDescp(mStrPoseTime, param);
                    break;
                default:
                    break;
            }
        }

        /**
         * Each row layout reuses the ids pose_pic and pose_text, so each lookup first finds the
         * row container and then searches inside it.
         */
        private void findViews() {
            // 4 images
            mImageViews[0] = (ImageView) mView.findViewById(R.id.pose_desc1).findViewById(R.id.pose_pic);
            mImageViews[1] = (ImageView) mView.findViewById(R.id.pose_desc2).findViewById(R.id.pose_pic);
            mImageViews[2] = (ImageView) mView.findViewById(R.id.pose_desc3).findViewById(R.id.pose_pic);
            mImageViews[3] = (ImageView) mView.findViewById(R.id.pose_desc4).findViewById(R.id.pose_pic);

            // 4 texts
            mTextViews[0] = (TextView) mView.findViewById(R.id.pose_desc1).findViewById(R.id.pose_text);
            mTextViews[1] = (TextView) mView.findViewById(R.id.pose_desc2).findViewById(R.id.pose_text);
            mTextViews[2] = (TextView) mView.findViewById(R.id.pose_desc3).findViewById(R.id.pose_text);
            mTextViews[3] = (TextView) mView.findViewById(R.id.pose_desc4).findViewById(R.id.pose_text);
        }

        /**
         * Reads four icon ids, so scenePoseIcons needs at least four entries; each icon is paired
         * with the string in the same slot of mStrPoseTime.
         */
        private void createSimpleScene(int[] scenePoseIcons) {
            for (int i = 0; i < 4; i++) {
                mImageViews[i].setImageDrawable(getActivity().getResources().getDrawable(scenePoseIcons[i]));
                mTextViews[i].setText(mStrPoseTime[i]);
            }
        }
    }

    /**
     * The host activity implements this; onButtonPressed forwards a Uri to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
