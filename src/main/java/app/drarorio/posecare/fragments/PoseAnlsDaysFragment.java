/*
 * Shows a line chart of per-day scores from UiDaysCache.daysInfoArray, which the user can drag
 * sideways, and a panel of statistics for the selected day. onCreateView inflates the layout and
 * builds the chart once through painChart: getDataSet fills mSeries and adds date labels, and
 * getRenderer styles the shared mRenderer. It then fills the panel for the newest entry. Tapping a
 * point passes its series index to displaySelectedDateInfo. refreshView rebuilds the dataset on
 * the UI thread after the cache changes. The chart view, dataset and renderer are kept when the
 * view is recreated and are reused.
 */
package app.drarorio.posecare.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.drarorio.posecare.R;
import app.drarorio.posecare.parser.DraroRioDatabaseParser;
import app.drarorio.posecare.util.AppUtils;
import app.drarorio.posecare.util.UiDaysCache;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The host activity must implement OnADetailFragmentInteractionListener, and onAttach enforces
 * this.
 */
public class PoseAnlsDaysFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // the X value of first point in the chart screen
    private static final int X_INITIAL_PLACE = 5;
    // the number of extra date labels around the points
    private static final int EXTRA_DATE = 30;

    private String mParam1;
    private String mParam2;

    private static final String TAG = "AnalysisDetailFragment";

    /**
     * Created on the first painChart call and kept for the fragment's lifetime; later view
     * creations move it into the new layout instead of building a new chart.
     */
    private GraphicalView mChartView;
    private FrameLayout chartLayout;
    /**
     * A new series is made on each getDataSet call, and each point's insertion index equals its
     * index in UiDaysCache.daysInfoArray, so a tapped point's index can be used to read the cache.
     */
    private XYSeries mSeries;
    private SparseArray<Integer> mDatePoints = new SparseArray<>();
    /**
     * One renderer object for the chart's whole life; getDataSet and addPoint add X text labels to
     * it, and getRenderer styles it.
     */
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    /**
     * updateChart clears this object before getDataSet adds a series again, so the chart view
     * built with it sees the new data.
     */
    private XYMultipleSeriesDataset mDataSet = new XYMultipleSeriesDataset();
    /**
     * When the first entry's first eight characters equal this value, getDataSet adds no labels
     * before the first point.
     */
    private static final String MIN_YEAR = "20160101";

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnADetailFragmentInteractionListener mListener;
    // Available information for your daily pose
    private TextView statistics_title;
    private TextView score_today_history;
    private TextView wearing_total_time;
    private TextView error_total_quantity;
    private TextView error_total_time;
    private TextView error_freq;
    private TextView lean_level;
    private TextView front_lean_quantity;
    private TextView back_lean_quantity;
    private TextView left_lean_quantity;
    private TextView right_lean_quantity;


    /**
     * Stores both strings in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static PoseAnlsDaysFragment newInstance(String param1, String param2) {
        PoseAnlsDaysFragment fragment = new PoseAnlsDaysFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PoseAnlsDaysFragment() {
        // Required empty public constructor
        Log.d(TAG, "jdoe, PoseAnlsDaysFragment() ==========> ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "jdoe, onCreate() ==========> ");
        // Arguments are absent when the fragment was made with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pose_detail, container, false);

        chartLayout = (FrameLayout) view.findViewById(R.id.pose_date_chart);
        Log.d(TAG, "jdoe, step onCreateView() -> painChart() ================> ");
        // Builds or moves the chart, which also creates mSeries; clearScreenNull needs mSeries
        // when the cache is empty.
        painChart(chartLayout);

        statistics_title = (TextView) view.findViewById(R.id.statistics_title);
        score_today_history = (TextView) view.findViewById(R.id.score_today_history);
        wearing_total_time = (TextView) view.findViewById(R.id.wearing_total_time);
        error_total_quantity = (TextView) view.findViewById(R.id.error_total_quantity);
        error_total_time = (TextView) view.findViewById(R.id.error_total_time);
        error_freq = (TextView) view.findViewById(R.id.error_freq);
        lean_level = (TextView) view.findViewById(R.id.lean_level);
        front_lean_quantity = (TextView) view.findViewById(R.id.front_lean_quantity);
        back_lean_quantity = (TextView) view.findViewById(R.id.back_lean_quantity);
        left_lean_quantity = (TextView) view.findViewById(R.id.left_lean_quantity);
        right_lean_quantity = (TextView) view.findViewById(R.id.right_lean_quantity);
        Log.d(TAG, "jdoe, the controllers have been initialized ========> ");

        // Selects the newest entry. With an empty cache the index is -1, but
        // displaySelectedDateInfo checks for size zero before indexing and shows placeholders.
        displaySelectedDateInfo(UiDaysCache.daysInfoArray.size() - 1);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onADetailFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "jdoe, onAttach() ==========> ");
        try {
            // Fails at once with a clearer message if the host activity does not implement the
            // listener interface.
            mListener = (OnADetailFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnADetailFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "jdoe, onResume() ====================> ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "jdoe, onDetach() ==========> ");
        mListener = null;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        Log.d("XYMulSerRenderer", "jdoe, getRenderer() ==========> ");
        mRenderer.setApplyBackgroundColor(true);
        // A fully transparent background, so the layout behind the chart shows through.
        mRenderer.setBackgroundColor(Color.argb(0, 0, 0, 0));

        mRenderer.setAxisTitleTextSize(30);

        mRenderer.setChartTitleTextSize(10);
        mRenderer.setLabelsTextSize(20);

        mRenderer.setXLabelsColor(getResources().getColor(R.color.black));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.black));
        mRenderer.setShowLegend(false);
        mRenderer.setLegendTextSize(30);

        // achartengine takes margins in the order top, left, bottom, right.
        mRenderer.setMargins(new int[]{40, 0, 0, 30});
        mRenderer.setPointSize(10f);

        // X, Y direction move
        mRenderer.setPanEnabled(true, false);
        mRenderer.setShowGridX(true);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer.setXAxisMax(14);
        // No numeric X labels, so only the date text labels from getDataSet and addPoint appear
        // under the axis.
        mRenderer.setXLabels(0);
        mRenderer.setAntialiasing(true);
        mRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(100);

        mRenderer.setZoomEnabled(true, false);
        mRenderer.setZoomInLimitX(2.5);
        double[] limits = new double[]{-10, 10, 0, 0};
        mRenderer.setZoomLimits(limits);
        // The initial visible window is X 0 to 7 and Y 0 to 100, which replaces the X maximum of
        // 14 set above; the newest point sits at X 5, so it is in view with two trailing date
        // labels to its right.
        double[] range = new double[]{0, 7, 0, 100};
        mRenderer.setRange(range);
        // set some properties on the XYSeriesRenderer
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setChartValuesTextSize(20);
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(true);
        renderer.setDisplayChartValuesDistance(30);
        renderer.setChartValuesSpacing(20);
        renderer.setColor(getResources().getColor(R.color.primary_color));
        renderer.setHighlighted(true);

        // Each call adds a series renderer; getRenderer is called only from the first branch of
        // painChart, which matches the one series in mDataSet.
        mRenderer.addSeriesRenderer(renderer);
        return mRenderer;
    }

    /**
     * Rebuilds mSeries from the cache and adds date labels to mRenderer. X positions are set so
     * that the newest entry lands on X_INITIAL_PLACE and each earlier entry sits to its left by
     * its day offset. Days without an entry still get a label, which leaves empty slots between
     * points.
     */
    public XYMultipleSeriesDataset getDataSet() {
        String seriesTitle = "";
        Log.d(TAG, "jdoe, getDataSet() ===============> ");
        mSeries = new XYSeries(seriesTitle);
        int size = UiDaysCache.size();
        Log.d(TAG, "jdoe, getDataSet() UiDaysCache.size() = " + size + " ===============> ");
        // With an empty cache an empty series is still added, so the chart has a series to match
        // its renderer.
        if (size <= 0) {
            mDataSet.addSeries(mSeries);
            return mDataSet;
        }
        // Daily chart
        // calculate the dates, not contain the invalid date
        String dateBegin = UiDaysCache.daysInfoArray.get(0).date;
        String dateEnd = UiDaysCache.daysInfoArray.get(size - 1).date;
        // dates is the span in slots from the first entry to the last; the first point goes at
        // X_INITIAL_PLACE - dates.
        int dates = 0;
        String currentDate = dateBegin;
        // split invalid date
        if (size > 1 && null != dateBegin && dateBegin.substring(0, 6).equals("201601")) {
            // Leading entries whose date starts with the 201601 prefix are treated as invalid, and
            // each counts as one slot with no day interval measured across them. The span is then
            // measured from the first entry without that prefix. If every entry has the prefix,
            // currentDate stays dateBegin.
            dates++;
            for (int i = 1; i < size; i++) {
                if (!UiDaysCache.daysInfoArray.get(i).date.substring(0, 6).equals("201601")) {
                    currentDate = UiDaysCache.daysInfoArray.get(i).date;
                    break;
                } else {
                    dates++;
                }
            }
        }
        // Adds the helper's interval from the first counted date to the last. Example: three valid
        // entries A, B, C with interval(A, C) = 4 give dates = 4.
        dates += AppUtils.getIntervalOfTwoDate(currentDate, dateEnd);
        // realPosition is the current entry's slot counted from the first entry, gap days
        // included; x is the series insertion index and equals i on every pass.
        int realPosition = 0;
        int x = 0;
        // Assure the available dates has been sorted.
        for (int i = 0; i < size; i++) {
            int y = UiDaysCache.daysInfoArray.get(i).score;
            // A single entry plots at X_INITIAL_PLACE minus the helper's interval of its date with
            // itself.
            if (size == 1) {
                addPoint(x, i, dates, realPosition, y);
            } else if (size > 1 && i != size - 1
                           && !"201601".equals(UiDaysCache.daysInfoArray.get(i).date.substring(0, 6))) {

                // A valid entry that is not the last one is plotted, then one label is added for
                // each missing day before the next entry.
                addPoint(x, i, dates, realPosition, y);
                String date1 = UiDaysCache.daysInfoArray.get(i).date;
                String date2 = UiDaysCache.daysInfoArray.get(i + 1).date;
                realPosition += 1;

                // the label of X axis should also be considered with intervals
                int datesIntervalNum = AppUtils.getIntervalOfTwoDate(date1, date2);
                Log.d(TAG, "jdoe, getDataSet() dates = " + dates + ", date1 = " + date1 + ", date2 = " + date2 + ", datesIntervalNum = "
                               + datesIntervalNum + " =====================>");
                if (datesIntervalNum > 1) {
                    for (int k = 1; k < datesIntervalNum; k++) {
                        date1 = AppUtils.getNearlyDate(date1, 1);
                        date1 = date1.substring(0, 8);
                        mRenderer.addXTextLabel(X_INITIAL_PLACE - dates + realPosition,
                            date1.substring(4, 6) + "." + date1.substring(6) );
                        realPosition += 1;
                    }
                    // Trace with interval(A, B) = 1, interval(B, C) = 3 and dates = 4. A plots at
                    // 5-4+0 = 1, and realPosition is 1 after the loop. B plots at 2; gap labels go
                    // at 3 and 4 while realPosition runs 2, 3, 4. This decrement gives 3 and the
                    // loop end gives 4, so C, the last entry, plots at 5-4+4 = 5.
                    realPosition -= 1;
                } else {
                    // When the interval is 1 or less, this undoes the increment above so the
                    // loop's own increment moves one slot.
                    realPosition -= 1;
                }
            } else {
                // The last entry and any entry with the 201601 prefix land here and move one slot,
                // with no gap labels.
                addPoint(x, i, dates, realPosition, y);
                Log.d(TAG, "jdoe, getDataSet() dates = " + dates + ", realPosition = " + realPosition
                               + " =====================>");
            }
            realPosition += 1;
            x++;
        }

        // labels for the dates after the last point
        for (int i = X_INITIAL_PLACE + 1; i < EXTRA_DATE; i++) {
            // Adds 24 labels one day apart at X 6 through 29, to the right of the newest point at
            // X_INITIAL_PLACE; substring(0, 8) keeps the first eight characters of the helper's
            // result.
            dateEnd = AppUtils.getNearlyDate(dateEnd, 1);
            dateEnd = dateEnd.substring(0, 8);
            mRenderer.addXTextLabel(i, dateEnd.substring(4, 6) + "." + dateEnd.substring(6));
        }
        // labels for the dates before the first point
        if (!MIN_YEAR.equals(dateBegin.substring(0, 8))) {
            // Adds 29 labels, each one day earlier than the last, from one slot left of the first
            // point (X_INITIAL_PLACE - dates - 1) down to X_INITIAL_PLACE - dates - 29.
            for (int j = (X_INITIAL_PLACE - dates - 1); j > (X_INITIAL_PLACE - dates - EXTRA_DATE); j--) {
                dateBegin = AppUtils.getNearlyDate(dateBegin, -1);
                dateBegin = dateBegin.substring(0, 8);
                mRenderer.addXTextLabel(j, dateBegin.substring(4, 6) + "." + dateBegin.substring(6));
            }
        }

        mDataSet.addSeries(mSeries);
        return mDataSet;
    }

    /**
     * Inserts score y at index x with X = X_INITIAL_PLACE - dates + realPosition. It labels that X
     * with the date's characters 4-5 and 6 onward joined by a dot, the same form and position
     * scheme the gap labels use.
     */
    private void addPoint(int x, int i, int dates, int realPosition, int y) {
        mSeries.add(x, X_INITIAL_PLACE - dates + realPosition, y);
        mRenderer.addXTextLabel(X_INITIAL_PLACE - dates + realPosition,
            UiDaysCache.daysInfoArray.get(i).date.substring(4, 6) + "."
                + UiDaysCache.daysInfoArray.get(i).date.substring(6));
    }

    private void painChart(View view) {
        Log.d(TAG, "jdoe, painChart() ===============> ");
        // The chart view is built only once. Later calls move the existing view into the new
        // layout and repaint it, which keeps the same dataset and renderer objects.
        if (null == mChartView) {
            Log.d(TAG, "jdoe, initialize the chart =================> ");
            // getDataSet is evaluated before getRenderer, so the date labels are already on
            // mRenderer when it is styled; both are the shared field objects.
            mChartView = ChartFactory.getLineChartView(getActivity(), getDataSet(), getRenderer());

            // Click handling is switched on after the view is built, on the same renderer object
            // the view uses.
            mRenderer.setClickEnabled(true);
            mRenderer.setSelectableBuffer(30);
            ((FrameLayout) view).addView(mChartView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XYChart.isClickDaysChart = true;
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (null != seriesSelection) {
                        // Only a tap that hits a point updates the panel, and the redraw lets the
                        // chart show the new selection.
                        displaySelectedDateInfo(seriesSelection.getPointIndex());
                        mChartView.invalidate();
                    }
                }
            });
        } else {
            Log.d(TAG, "jdoe, repaint the chart =================> ");
            ((ViewGroup) mChartView.getParent()).removeView(mChartView);
            ((FrameLayout) view).addView(mChartView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mChartView.repaint();
        }
    }

    /**
     * Fills every statistic view from entry selectedIndex, so callers must pass an index inside
     * the cache; with an empty cache it resets the panel and chart instead. The index and entry
     * count are stored on XYChart's static fields before that check, so they are set even when the
     * cache is empty.
     */
    private void displaySelectedDateInfo(int selectedIndex) {
        Log.d(TAG, "jdoe, displaySelectedDateInfo(), selectedIndex = " + selectedIndex + " ===============> ");
        XYChart.activePointIndex = selectedIndex;
        XYChart.pointNumber = UiDaysCache.daysInfoArray.size();

        if (UiDaysCache.daysInfoArray.size() == 0) {
            Log.d(TAG, "jdoe, UiDaysCache.daysInfoArray.size() = 0 ========> ");
            clearScreenNull();
        } else {
            Log.d(TAG, "jdoe, UiDaysCache.daysInfoArray.get(0).score = " + UiDaysCache.daysInfoArray.get(0).score
                           + ", and selectedIndex = " + selectedIndex + " ========> ");
            // The title is the entry's date as converted by AppUtils.transformTimeFormat, followed
            // by the string resource.
            statistics_title.setText(AppUtils.transformTimeFormat(UiDaysCache.daysInfoArray.get(selectedIndex).date, 2)
                                         + getString(R.string.today_result_info));
            score_today_history.setText(UiDaysCache.daysInfoArray.get(selectedIndex).score + "分");

            //wearTime
            String time = AppUtils.formatDuring(UiDaysCache.daysInfoArray.get(selectedIndex).wearTime, getActivity());
            wearing_total_time.setText(time);

            //allErrQuantity
            error_total_quantity.setText(UiDaysCache.daysInfoArray.get(selectedIndex).allErrQuantity + "次");

            //allErrTime
            time = AppUtils.formatDuring(UiDaysCache.daysInfoArray.get(selectedIndex).allErrTime, getActivity());
            error_total_time.setText(time);

            //errFrequency
            error_freq.setText(((UiDaysCache.daysInfoArray.get(selectedIndex).errFrequency)) + "次/小时");

            //errLevel
            String description = null;
            // errLevel is matched against three parser constants; any other value leaves
            // description null.
            if (UiDaysCache.daysInfoArray.get(selectedIndex).errLevel == DraroRioDatabaseParser.DAY_LEAN_NONE)
                description = "无";
            else if (UiDaysCache.daysInfoArray.get(selectedIndex).errLevel == DraroRioDatabaseParser.DAY_LEAN_GENERAL)
                description = "一般";
            else if (UiDaysCache.daysInfoArray.get(selectedIndex).errLevel == DraroRioDatabaseParser.DAY_LEAN_SERIOUS)
                description = "严重";
            lean_level.setText(description);

            //errFrontTime,errFrontQty
            time = AppUtils.formatDuring(UiDaysCache.daysInfoArray.get(selectedIndex).errFrontTime, getActivity());
            // Each lean direction shows its count and its formatted duration, separated by a
            // slash.
            front_lean_quantity.setText((UiDaysCache.daysInfoArray.get(selectedIndex).errFrontQty) + "次" + "/" + time);

            //errBackTime,errBackQty
            time = AppUtils.formatDuring(UiDaysCache.daysInfoArray.get(selectedIndex).errBackTime, getActivity());
            back_lean_quantity.setText((UiDaysCache.daysInfoArray.get(selectedIndex).errBackQty) + "次" + "/" + time);

            //errLeftTime,errLeftQty
            time = AppUtils.formatDuring(UiDaysCache.daysInfoArray.get(selectedIndex).errLeftTime, getActivity());
            left_lean_quantity.setText((UiDaysCache.daysInfoArray.get(selectedIndex).errLeftQty) + "次" + "/" + time);

            //errRightTime,errRightQty
            time = AppUtils.formatDuring(UiDaysCache.daysInfoArray.get(selectedIndex).errRightTime, getActivity());
            right_lean_quantity.setText((UiDaysCache.daysInfoArray.get(selectedIndex).errRightQty) + "次" + "/" + time);
            Log.d(TAG, "jdoe, the controllers have been valued ========> ");
        }
    }

    /**
     * Empties the series and shows placeholder text. mSeries must already exist, which holds once
     * painChart has run. The null check skips the text updates when the views have not yet been
     * looked up.
     */
    private void clearScreenNull() {
        Log.d(TAG, "jdoe, clearScreenNull() ========> ");
        mSeries.clear();
        if (mChartView != null) {
            mChartView.invalidate();
        }

        if (score_today_history != null) {
            String tmp = "---";
            statistics_title.setText(getString(R.string.today_result_info));
            score_today_history.setText(tmp);
            wearing_total_time.setText(tmp);
            error_total_quantity.setText(tmp);
            error_total_time.setText(tmp);
            error_freq.setText(tmp);
            lean_level.setText(tmp);
            front_lean_quantity.setText(tmp);
            back_lean_quantity.setText(tmp);
            left_lean_quantity.setText(tmp);
            right_lean_quantity.setText(tmp);
        }
    }

    /**
     * Clears and refills mDataSet, so the chart view built with that object draws the new data
     * when invalidated. Needs mChartView, so it must run after onCreateView. It then copies
     * ScatterChart.firstPointX into XYChart.xInitial.
     */
    private void updateChart() {
        Log.d(TAG, "jdoe, updateChart() ======================> ");
        mDataSet.clear();
        getDataSet();
        mChartView.invalidate();
        XYChart.xInitial = ScatterChart.firstPointX;
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread; getActivity()
     * must be non-null, so call it only while the fragment is attached.
     */
    public void refreshView() {
        Log.d(TAG, "jdoe, refreshView() ===============> ");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UiDaysCache.size() <= 0) {
                    Log.e(TAG, "jdoe, there is not any day information ==================> ");
                    clearScreenNull();
                } else {
                    Log.d(TAG, "jdoe, ready to updateChart() ===============> ");
                    updateChart();
                    // After a refresh, the newest entry is selected again.
                    displaySelectedDateInfo(UiDaysCache.size() - 1);
                }
            }
        });
    }

    /**
     * The host activity implements this; onButtonPressed forwards a Uri to it.
     */
    public interface OnADetailFragmentInteractionListener {
        void onADetailFragmentInteraction(Uri uri);
    }

}
