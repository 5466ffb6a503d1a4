/*
 * A ViewPager that declines to intercept touches in set screen regions of pages 1 and 2, so the
 * page's children get those gestures instead of paging.
 */
package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.drarorio.posecare.WRApplication;

/*
  A ViewPager that leaves touches in certain regions of pages 1 and 2 to the child views.
 */

public class drarorioViewPager extends ViewPager {

    private static final String TAG = drarorioViewPager.class.getSimpleName();
    private Point mPoint;
    private Context mContext;

    public drarorioViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public drarorioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setScreenPixel(Point point) {
        // Stores a copy, so later changes to the caller's Point don't move the bounds; it must be
        // called before touches arrive, since mPoint is read there.
        mPoint = new Point(point);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if ((getCurrentItem() == 2) && (ev.getY() < (mPoint.y * 2) / 5)) {
            return false;
        } else if ((getCurrentItem() == 1) && (ev.getY() >= (mPoint.y * 78) / 100 - (100 * WRApplication.screen_Density_Coefficient)) && (ev.getY() <= (mPoint.y * 78) / 100)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
