// Stand-in for AChartEngine, which no registry serves: own code written from the calls in PoseAnlsDaysFragment.
package org.achartengine.chart;

/** The shape of the points drawn by ScatterChart. */
public enum PointStyle {
    CIRCLE
}
