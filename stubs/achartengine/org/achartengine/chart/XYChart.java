// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * A line chart: axes, Y labels, the X text labels and grid lines of the visible range, and for
 * each series a line through its points, which ScatterChart draws. It also maps the pans, zooms
 * and taps of GraphicalView onto the renderer's X range and the series.
 */
public class XYChart {
    /** Set by the app on each tap of the days chart. */
    public static boolean isClickDaysChart;
    /** The index of the point drawn highlighted. */
    public static int activePointIndex = -1;
    /** The number of points the app shows; an active index at or past it is not highlighted. */
    public static int pointNumber;
    /** Set by the app to ScatterChart.firstPointX after it rebuilds the data. */
    public static double xInitial;

    private static final int Y_LABELS = 5;
    private static final int AXIS_COLOR = Color.LTGRAY;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final ScatterChart points = new ScatterChart();
    private final Paint paint = new Paint();
    private final Rect plot = new Rect();
    private int width, height;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Places the plot area inside the margins, over a band that holds the X labels. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        int[] m = renderer.getMargins();
        plot.set(m[1], m[0], width - m[3], height - m[2] - (int) (renderer.getLabelsTextSize() * 2));
    }

    public void draw(Canvas canvas) {
        paint.setAntiAlias(renderer.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, width, height, paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
        double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
        float textSize = renderer.getLabelsTextSize();
        paint.setTextSize(textSize);
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        paint.setColor(renderer.getYLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (int i = 0; i <= Y_LABELS; i++) {
            double y = yMin + (yMax - yMin) * i / Y_LABELS;
            canvas.drawText(format(y), plot.left, toScreenY(y) - 2, paint);
        }
        paint.setTextAlign(renderer.getXLabelsAlign());
        float labelY = plot.bottom + textSize * 1.5f;
        for (Map.Entry<Double, String> label : renderer.getXTextLabels(xMin, xMax).entrySet()) {
            float x = toScreenX(label.getKey());
            if (renderer.isShowGridX()) {
                paint.setColor(AXIS_COLOR);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
            paint.setColor(renderer.getXLabelsColor());
            canvas.drawText(label.getValue(), x, labelY, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        for (int i = 0, n = renderer.getXLabels(); n > 0 && i <= n; i++) {
            double x = xMin + (xMax - xMin) * i / n;
            canvas.drawText(format(x), toScreenX(x), labelY, paint);
        }
        canvas.save();
        canvas.clipRect(plot.left, 0, plot.right, height);
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            float[] xy = new float[series.getItemCount() * 2];
            for (int i = 0; i < xy.length / 2; i++) {
                xy[2 * i] = toScreenX(series.getX(i));
                xy[2 * i + 1] = toScreenY(series.getY(i));
            }
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(3);
            for (int i = 2; i < xy.length; i += 2) {
                canvas.drawLine(xy[i - 2], xy[i - 1], xy[i], xy[i + 1], paint);
            }
            points.drawSeries(canvas, paint, xy, series, seriesRenderer, renderer.getPointSize());
        }
        canvas.restore();
    }

    /** Moves the visible X range by a drag of dx pixels. */
    public void panX(float dx) {
        if (plot.width() > 0) {
            double shift = dx * (renderer.getXAxisMax() - renderer.getXAxisMin()) / plot.width();
            renderer.setXRange(renderer.getXAxisMin() - shift, renderer.getXAxisMax() - shift);
        }
    }

    /**
     * Divides the visible X span by factor around the screen X center, keeping the span between
     * the zoom-in limit and the width of the zoom limits, and a range inside those limits inside.
     */
    public void zoomX(float factor, float center) {
        double min = renderer.getXAxisMin(), max = renderer.getXAxisMax(), span = max - min;
        double newSpan = span / factor;
        double[] limits = renderer.getZoomLimits();
        boolean limited = limits != null && limits[1] > limits[0];
        if (limited) {
            newSpan = Math.min(newSpan, limits[1] - limits[0]);
        }
        newSpan = Math.max(newSpan, renderer.getZoomInLimitX());
        double c = min + (center - plot.left) * span / plot.width();
        double newMin = c - (c - min) * newSpan / span;
        if (limited && min >= limits[0] && max <= limits[1]) {
            newMin = Math.max(limits[0], Math.min(newMin, limits[1] - newSpan));
        }
        renderer.setXRange(newMin, newMin + newSpan);
    }

    /** The point nearest to the screen position, if it lies within the selectable buffer. */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
        SeriesSelection found = null;
        double best = renderer.getSelectableBuffer();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double d = Math.hypot(toScreenX(series.getX(i)) - x, toScreenY(series.getY(i)) - y);
                if (d <= best) {
                    best = d;
                    found = new SeriesSelection(i);
                }
            }
        }
        return found;
    }

    private float toScreenX(double x) {
        double min = renderer.getXAxisMin();
        return (float) (plot.left + (x - min) * plot.width() / (renderer.getXAxisMax() - min));
    }

    private float toScreenY(double y) {
        double min = renderer.getYAxisMin();
        return (float) (plot.bottom - (y - min) * plot.height() / (renderer.getYAxisMax() - min));
    }

    static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
