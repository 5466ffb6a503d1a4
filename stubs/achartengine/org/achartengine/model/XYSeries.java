// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of (x, y) points. */
public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    /** Inserts the point at position index of the series. */
    public synchronized void add(int index, double x, double y) {
        points.add(index, new double[]{x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
