// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The view that shows a chart. A one-finger drag pans it in X, two fingers zoom it in X (as far
 * as the renderer allows), and a tap without a drag calls the click listener.
 */
public class GraphicalView extends View {
    private final XYChart chart;
    private final XYMultipleSeriesRenderer renderer;
    private final int touchSlop;
    private float downX, downY, lastX, lastSpread;
    private boolean dragged;

    public GraphicalView(Context context, XYChart chart, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.chart = chart;
        this.renderer = renderer;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas);
    }

    /** The point within the selectable buffer of the last touch-down, or null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return chart.getSeriesAndPointForScreenCoordinate(downX, downY);
    }

    /** Redraws the chart; callable from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragged = true;
                lastSpread = Math.abs(event.getX(0) - event.getX(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float spread = Math.abs(event.getX(0) - event.getX(1));
                    if (renderer.isZoomXEnabled() && lastSpread > 0 && spread > 0) {
                        chart.zoomX(spread / lastSpread, (event.getX(0) + event.getX(1)) / 2);
                    }
                    lastSpread = spread;
                } else {
                    dragged |= Math.abs(event.getX() - downX) > touchSlop;
                    if (dragged && renderer.isPanXEnabled()) {
                        chart.panX(event.getX() - lastX);
                        lastX = event.getX();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged && renderer.isClickEnabled()) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
