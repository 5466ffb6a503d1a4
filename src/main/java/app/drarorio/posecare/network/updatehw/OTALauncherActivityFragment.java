/*
 * Supplies a fragment whose only behavior is inflating the fragment_otalauncher layout as its
 * view; passing false leaves attaching that view to the container to the fragment framework.
 */
package app.drarorio.posecare.network.updatehw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drarorio.posecare.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class OTALauncherActivityFragment extends Fragment {

    public OTALauncherActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otalauncher, container, false);
    }
}
