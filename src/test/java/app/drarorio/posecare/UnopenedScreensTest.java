package app.drarorio.posecare;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: the screens nothing opens start from an explicit intent and show their views. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void updateHwScreenShowsToolbarAndProgress() {
        UpdateHwActivity activity = Robolectric.buildActivity(UpdateHwActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.update_hw_toolbar));
        assertNotNull(activity.findViewById(R.id.spring_progress_view));
    }
}
