package app.drarorio.posecare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;

/** The score, error level and evaluation of the window the home page shows (AppUtils.findCurrentRangeInfo). */
@RunWith(RobolectricTestRunner.class)
public class WindowRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final CurrentWindowInfo win = new CurrentWindowInfo();

    @Before
    public void device() {
        WRApplication.existDevMac = "AA";
    }

    /** One raw minute 2016-06-01 12:mm with qty errors leaning to dir (0..3: f, b, l, r); 0 is a correct minute. */
    private void minute(int mm, int dir, int qty, boolean serious) {
        String d = new String[]{"f", "b", "l", "r"}[dir];
        ContentValues cv = new ContentValues();
        cv.put("mac_id", "AA");
        cv.put("start_time", 201606011200L + mm);
        cv.put("correct_qty", 0);
        cv.put("err_" + d + "_lean_qty", qty);
        cv.put("err_" + d + (serious ? "_slean_qty" : "_glean_qty"), qty > 0 ? 1 : 0);
        ctx.getContentResolver().insert(SQLiteUtil.DEV_RAW_DATA_URI, cv);
    }

    private CurrentWindowInfo window(int fromMm, int toMm) {
        return AppUtils.findCurrentRangeInfo("2016060112" + String.format("%02d", fromMm),
                "2016060112" + String.format("%02d", toMm), ctx, win);
    }

    @Test
    public void scoreCountsAndLevelFollowTheWindow() {
        for (int mm = 0; mm < 60; mm++) {
            if (mm < 2) minute(mm, 0, 1, true);               // a serious run of 2 leaning front
            else if (mm >= 10 && mm < 13) minute(mm, 2, 4, false); // a general run of 3 leaning left
            else minute(mm, 0, 0, false);
        }
        window(0, 1);
        assertEquals(ctx.getString(R.string.serious_error), win.error_level);
        // a window with general errors only must not keep the level of the previous one
        window(10, 59);
        assertEquals(ctx.getString(R.string.general_error), win.error_level);

        window(0, 59);
        // runs cost 2 + 1 and 3 * 0.7 + 1 minutes of 60: 100 - 6.1 / 60 * 100 = 89.8, truncated
        assertEquals(89, win.score);
        assertEquals(14, win.error_quantity);
        assertEquals(5, win.error_time);
        assertEquals(14, win.error_freq);
        assertEquals(2, win.err_f_quantity);
        assertEquals(12, win.err_l_quantity);
        assertEquals(3, win.err_l_time);
        assertEquals("1" + ctx.getString(R.string.time_hour), win.wear_time);
        assertEquals(ctx.getString(R.string.general_error), win.error_level);
        // left leads the others by more than 1.5 times and passes 10 errors: it is named
        assertEquals(ctx.getString(R.string.evaluate_good) + ctx.getString(R.string.evaluate_error_description)
                + ctx.getString(R.string.evaluate_left), win.evaluate);

        assertNull(AppUtils.findCurrentRangeInfo("201606011300", "201606011400", ctx, win));
        assertEquals(-1, win.score);
        assertEquals(ctx.getString(R.string.evaluate_welcome), win.evaluate);
    }

    @Test
    public void constantMixedErrorsFloorTheScoreAndReadAsTooActive() {
        for (int mm = 0; mm < 20; mm++) {
            minute(mm, mm % 2, 2, true);  // front and back alternate: no direction leads
        }
        window(0, 19);
        assertEquals(0, win.score);  // one serious run of 20 costs 21 of 20 minutes
        assertEquals(ctx.getString(R.string.serious_error), win.error_level);
        assertEquals(ctx.getString(R.string.evaluate_serious) + ctx.getString(R.string.evaluate_too_active),
                win.evaluate);
    }
}
