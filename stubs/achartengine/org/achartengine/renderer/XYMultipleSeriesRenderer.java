// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * How a whole XY chart is drawn and moved: the visible range (changed by panning and zooming),
 * margins, labels, colours and one series renderer per series.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    private double xMin = 0, xMax = 10, yMin = 0, yMax = 100;
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private int[] margins = {20, 30, 10, 20};
    private float labelsTextSize = 10;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int xLabels = 5;
    private boolean showGridX;
    private boolean antialiasing = true;
    private float pointSize = 3;
    private boolean panX = true, zoomX = true;
    private double zoomInLimitX;
    private double[] zoomLimits;
    private boolean clickEnabled;
    private int selectableBuffer = 15;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    /** Shows text at X position x instead of a number; a later label at the same x replaces it. */
    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The text labels from min to max, both included. */
    public synchronized SortedMap<Double, String> getXTextLabels(double min, double max) {
        return new TreeMap<>(xTextLabels.subMap(min, true, max, true));
    }

    /** The visible range: minimum X, maximum X, minimum Y, maximum Y. */
    public void setRange(double[] range) {
        xMin = range[0];
        xMax = range[1];
        yMin = range[2];
        yMax = range[3];
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setXRange(double min, double max) {
        xMin = min;
        xMax = max;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The colour around the plot area. */
    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /** Kept for the caller: this chart draws no axis titles. */
    public void setAxisTitleTextSize(float size) {
    }

    /** Kept for the caller: this chart draws no chart title. */
    public void setChartTitleTextSize(float size) {
    }

    /** Kept for the caller: this chart draws no legend. */
    public void setLegendTextSize(float size) {
    }

    /** Kept for the caller: this chart draws no legend. */
    public void setShowLegend(boolean show) {
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** Colour of the Y labels; this chart has one Y scale, so scale is not used. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    public void setXLabelsAlign(Paint.Align align) {
        xLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    /** The number of numeric X labels; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** Vertical grid lines at the X labels. */
    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    /** The radius of the points in pixels. */
    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    /** Y always stays fixed. */
    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
    }

    public boolean isPanXEnabled() {
        return panX;
    }

    /** Y always stays fixed. */
    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
    }

    public boolean isZoomXEnabled() {
        return zoomX;
    }

    /** The narrowest X span that zooming in may reach. */
    public void setZoomInLimitX(double limit) {
        zoomInLimitX = limit;
    }

    public double getZoomInLimitX() {
        return zoomInLimitX;
    }

    /** Zoom limits: minimum X, maximum X, minimum Y, maximum Y; zooming out stops at the X span between them. */
    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    /** Lets a tap without a drag reach the view's click listener. */
    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /** How far in pixels from a point a tap may land and still pick it. */
    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }
}
