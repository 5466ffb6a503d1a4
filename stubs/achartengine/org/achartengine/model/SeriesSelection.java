// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.model;

/** A point picked by a touch: its index within its series. */
public class SeriesSelection {
    private final int pointIndex;

    public SeriesSelection(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }
}
