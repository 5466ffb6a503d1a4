// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart; series i is drawn with the renderer's series renderer i. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
