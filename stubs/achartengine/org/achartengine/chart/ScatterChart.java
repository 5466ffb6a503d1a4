// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

/** Draws the points of a series, the active one ringed, and their values above them. */
public class ScatterChart {
    /** The screen X of the first point of the series drawn last. */
    public static double firstPointX;

    /** xy holds the screen x and y of each point of series, in order. */
    public void drawSeries(Canvas canvas, Paint paint, float[] xy, XYSeries series,
                           XYSeriesRenderer renderer, float size) {
        if (xy.length > 0) {
            firstPointX = xy[0];
        }
        Paint.Style pointStyle = renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE;
        paint.setTextSize(renderer.getChartValuesTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float lastValueX = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < xy.length / 2; i++) {
            float x = xy[2 * i], y = xy[2 * i + 1];
            paint.setStyle(pointStyle);
            if (renderer.getPointStyle() == PointStyle.CIRCLE) {
                canvas.drawCircle(x, y, size, paint);
            }
            if (renderer.isHighlighted() && i == XYChart.activePointIndex && i < XYChart.pointNumber) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, size * 1.8f, paint);
            }
            if (renderer.isDisplayChartValues() && x - lastValueX >= renderer.getDisplayChartValuesDistance()) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(XYChart.format(series.getY(i)), x, y - renderer.getChartValuesSpacing(), paint);
                lastValueX = x;
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
