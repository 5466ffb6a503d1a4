package app.drarorio.posecare.fragments.base;

import android.support.v4.app.Fragment;

/**
 * Base of the home page fragments.
 */
public class BasePhilmFragment extends Fragment {
}
