// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: colour, points and the value texts above them. */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private PointStyle pointStyle = PointStyle.CIRCLE;
    private boolean fillPoints;
    private boolean displayChartValues;
    private int displayChartValuesDistance = 100;
    private float chartValuesTextSize = 10;
    private float chartValuesSpacing = 5;
    private boolean highlighted;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    /** The least distance in pixels between two value texts; a value closer to the last one drawn is skipped. */
    public void setDisplayChartValuesDistance(int distance) {
        this.displayChartValuesDistance = distance;
    }

    public void setChartValuesTextSize(float size) {
        this.chartValuesTextSize = size;
    }

    /** The distance in pixels between a point and its value text. */
    public void setChartValuesSpacing(float spacing) {
        this.chartValuesSpacing = spacing;
    }

    /** Draws the active point (XYChart.activePointIndex) with a ring around it. */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getColor() {
        return color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public int getDisplayChartValuesDistance() {
        return displayChartValuesDistance;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
