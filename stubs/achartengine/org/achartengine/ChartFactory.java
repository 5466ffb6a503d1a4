// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Builds chart views. */
public class ChartFactory {
    /** A view that draws each series of dataset as a line with points, as renderer says. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new XYChart(dataset, renderer), renderer);
    }
}
