/*
 * Draws a timeline of record columns on a transparent SurfaceView and lets the user pan it, fling
 * it, pinch-zoom it and double-tap it back to its loaded state. Column edges live in the
 * startX/endX pixel arrays; once data is loaded these are the same array objects that
 * WRApplication.uiCache holds. Touch handling on the UI thread shifts or scales those arrays in
 * place and rewrites the three time labels under the axis. A background thread, started from
 * surfaceCreated, setAnimationRefresh or ACTION_DOWN, redraws at mFraps frames per second and,
 * through drawColumn, also advances a fling. Each time that loop stops it asks AppUtils for the
 * score of the labelled range and posts MSG_SCORE_CHANGED to the handler given to setHandler.
 */
package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;
import app.drarorio.posecare.fragments.ResultMainBottomFragment;
import app.drarorio.posecare.util.AppUtils;

public class actionsScheduleChart extends SurfaceView implements View.OnTouchListener {
    private static final String TAG = "actionsScheduleChart";
    /**
     * Rounding-mode code handed to every AppUtils.roundFloat call in this class.
     */
    private static final int ROUND_HALF_UP = 4;
    private Context mContext;
    private Paint mPaint = new Paint();

    /**
     * How far the two limitation lines reach above the column baseline, in pixels;
     * setLimitationLineHeight takes the value in dp.
     */
    private float limitationHeight;
    private float shortScaleHeight;
    private float longScaleHeight;
    private float scheduleHeight;
    private float dateHeight;
    /**
     * Pixel x of the left limitation line; the right one sits at ScreenWidth - limitationX, and
     * drawColumn clips columns to the band between them.
     */
    private float limitationX;
    /**
     * Pixels per data step. init sizes it so that 24*60 steps fill the band between the limitation
     * lines, and pinch zoom then multiplies it within [perDataPxMin, perDataPxMax].
     */
    private float perDataPx;
    private float perDataPxMin;
    private float perDataPxMax;
    /**
     * Scale from construction, kept as the base for setMinPerDataPx and setMaxPerDataPx so that
     * later zooming does not shift the limits.
     */
    private float originalPerDataPx;
    private float screenDipToPx;


    private int scalesQuantity;
    private float acceleration;
    private final int SCALE_COLOR = R.color.translucent_black_light;
    /**
     * Fixed 100 dp height; ACTION_DOWN refuses touches that land higher than this above the column
     * baseline.
     */
    private final float mMaxColumnHeight;
    private boolean isInitialPaint = false;
    /**
     * Y of the column baseline. drawXAxle resets it to three quarters of the view height on every
     * frame.
     */
    private float mChartBottomHeight;
    private float mSeriousErrorColumnHeight;
    private float mGeneralErrorColumnHeight;
    private float mCorrectColumnHeight;

    /**
     * Counts frames down to an automatic stop: 3 after surfaceCreated and 10 after
     * setAnimationRefresh(true).
     */
    private int iCount;//刷新图形次数
    private int recordNumber;

    /**
     * Parallel per-record arrays that share one index. startX/endX are the left and right pixel
     * edges of each column, and type picks its height and colour. Without data each holds one zero
     * placeholder, so code that reads [0] and [length-1] still works.
     */
    float startX[];
    float endX[];
    String startTimes[];
    int durableTimes[];
    int type[];

    float startX_last;

    /**
     * Takes the density factor and the record arrays from WRApplication before init, because init
     * derives the labels and the snapshot from them.
     */
    public actionsScheduleChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenDipToPx = WRApplication.screen_Density_Coefficient;
        mMaxColumnHeight = 100 * screenDipToPx;

        // With no cache, a single placeholder of type 0 draws nothing, and each array has length
        // 1, as the edge tests and scheduleChange(startX.length) need.
        if(WRApplication.uiCache == null){
            startX = new float[]{0f};
            endX = new float[]{0f};
            startTimes = new String[]{null};
            durableTimes = new int[]{0};
            type = new int[]{0};

            startX_last = 0;
        }else{
            startX = WRApplication.uiCache.startX;
            endX = WRApplication.uiCache.endX;
            startTimes = WRApplication.uiCache.startTimes;
            durableTimes = WRApplication.uiCache.durableTimes;
            type = WRApplication.uiCache.errorTypes;

            startX_last = WRApplication.uiCache.startX[startX.length -1];
        }

        mContext = context;
        init();
    }

    /**
     * The labels come first, then the scale. storeScheduleChartX runs only after perDataPx exists,
     * because the snapshot records it for double-tap restore.
     */
    private void init() {
        Log.e(TAG, "zhoumin the chart init() starts ======================>");

        getInitialDate(scheduleLabels, rawScheduleLabels);

        limitationX = WRApplication.originX_coordinate * screenDipToPx;

        // Example: screenWidth 720 and limitationX 30 give 660 / 1440 = 0.458, rounded to 0.46 px
        // per step.
        perDataPx = AppUtils.roundFloat((WRApplication.screenWidth -limitationX * 2) / (24 * 60),2,ROUND_HALF_UP);
        originalPerDataPx = perDataPx;
        // At the maximum, one hour's 60 steps fill the band (24 times the base scale). At the
        // minimum, 30 days fit (the base scale divided by 30, 0.46 / 30 ≈ 0.02).
        perDataPxMax = perDataPx * 24;
        perDataPxMin = AppUtils.roundFloat(perDataPx /30,2,ROUND_HALF_UP);

        Log.e(TAG, "zhoumin limitationX = " + limitationX + " ======================>");
        storeScheduleChartX();

        isRunning = false;
        mHolder = getHolder();
        mHolder.addCallback(mHolderCallback);

        // Puts the surface above the window and clears it to transparent, so each frame's CLEAR
        // shows whatever lies beneath the chart.
        setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        mFraps = 60;
        mCorrectColumnHeight = screenDipToPx * 100;
        mSeriousErrorColumnHeight = screenDipToPx * 80;
        mGeneralErrorColumnHeight = screenDipToPx * 60;

        Log.e(TAG, "zhoumin the screenDipToPx is " + screenDipToPx + " ======================>");
        limitationHeight = 100 * screenDipToPx;
        shortScaleHeight = 5 * screenDipToPx;
        longScaleHeight = 12 * screenDipToPx;
        scalesQuantity = 12;
        acceleration = -0.02f;
        zoomBase = 0.05f;
        zoomScale = 1.0f;
    }

    /**
     * Fills only when the cache has at least one record. All three labels take the date that
     * AppUtils.getRecordDate derives from the last record's start time and durableTimes - 1,
     * followed by 00:00, 12:00 and 24:00. Only the two end labels get a raw form, since
     * computeScore reads just those two. Callers ignore the returned array.
     */
    private String[] getInitialDate(String strDates[], String rawStrDates[]){
        if(WRApplication.uiCache != null && WRApplication.uiCache.size != 0){
            int i = WRApplication.uiCache.size -1;

            strDates[1] = AppUtils.getRecordDate(startTimes[i],durableTimes[i] - 1);
            strDates[0] = strDates[1];
            strDates[2] = strDates[1];

            strDates[0] += " 00:00";
            strDates[1] +=  " 12:00";
            strDates[2] += " 24:00";

            rawStrDates[0] = AppUtils.transformTimeFormat(strDates[0],1);
            rawStrDates[2] = AppUtils.transformTimeFormat(strDates[2],1);
        }
        return strDates;
    }

    /**
     * Re-binds the arrays to the current cache, rebuilds the labels and the double-tap snapshot,
     * and then draws 10 frames. It starts no second thread while one is still alive.
     */
    public void reloadUiData(){
        if(WRApplication.uiCache != null){
            Log.d(TAG, "zhoumin, reloadUiData() ===================>");
            startX = WRApplication.uiCache.startX;
            endX = WRApplication.uiCache.endX;
            startTimes = WRApplication.uiCache.startTimes;
            durableTimes = WRApplication.uiCache.durableTimes;
            type = WRApplication.uiCache.errorTypes;

            startX_last = WRApplication.uiCache.startX[startX.length -1];

            getInitialDate(scheduleLabels, rawScheduleLabels);
            storeScheduleChartX();

            if(mThread != null){
                if(!isRunning && !mThread.isAlive()){
                    setAnimationRefresh(true);
                }
            }else{
                setAnimationRefresh(true);
            }
        }else{
            Log.d(TAG, "zhoumin, reloadUiData() no data and clear the screen ===================>");
            clearScreen();
        }
    }

    /**
     * Resets to the one-element placeholders and the default labels. It is reached only when
     * uiCache is null, so getInitialDate leaves those defaults in place.
     */
    private void clearScreen(){
        startX = new float[]{0f};
        endX = new float[]{0f};
        startTimes = new String[]{null};
        durableTimes = new int[]{0};
        type = new int[]{0};

        startX_last = 0;

        scheduleLabels = new String[] {"2016/01/01 00:00","2016/01/01 12:00","2016/01/01 24:00"};
        rawScheduleLabels = new String[] {"201601010000","201601011200","201601012400"};

        getInitialDate(scheduleLabels, rawScheduleLabels);
        storeScheduleChartX();

        if(mThread != null){
            if(!isRunning && !mThread.isAlive()){
                setAnimationRefresh(true);
            }
        }else{
            setAnimationRefresh(true);
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setFraps(int fraps) {
        mFraps = fraps;
    }

    /**
     * Example: days = 7 with a base of 0.46 gives 0.07 px per step, so a week fits between the
     * limitation lines at full zoom-out.
     */
    public void setMinPerDataPx(int days){
        perDataPxMin = AppUtils.roundFloat(originalPerDataPx / days,2,ROUND_HALF_UP);
    }

    /**
     * Example: hours = 2 with a base of 0.46 gives 0.46 * 24 / 2 = 5.52 px per step, so two hours
     * fill the band at full zoom-in.
     */
    public void setMaxPerDataPx(int hours){
        perDataPxMax = AppUtils.roundFloat(originalPerDataPx * 24 / hours,2,ROUND_HALF_UP);
    }

    /**
     * True starts a fresh drawing thread that stops by itself after 10 frames unless a touch
     * clears isInitialPaint first. False only lowers isRunning, so a running loop finishes its
     * current frame, then computes the score and posts it.
     */
    public void setAnimationRefresh(boolean refresh){
        this.isRunning = refresh;
        if (isRunning) {
            isInitialPaint = true;
            iCount = 10;
            mThread = new Thread(mRunnable);
            mThread.start();
        }
    }

    /**
     * Ties the drawing thread to the surface lifetime: creation starts a 3-frame run, and
     * destruction ends the loop after the current frame.
     */
    private SurfaceHolder.Callback mHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e(TAG, "zhoumin runinto surfaceCreated =====================>");
            isRunning = true;
            isInitialPaint = true;
            iCount = 3;

            mThread = new Thread(mRunnable);
            mThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isRunning = false;
        }
    };

    /**
     * Body of the drawing thread. Each pass locks the canvas, clears it and draws the background
     * band, columns, axis, limitation lines, ticks and labels, in that order. The pass then sleeps
     * out the rest of the frame.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            while (isRunning) {
                Canvas c = null;
                try{
                    Long tms = System.currentTimeMillis();
                    // lockCanvas returns null when the surface is not ready; the drawColor call
                    // then throws, and the catch block ends the loop.
                    c = mHolder.lockCanvas();
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    mPaint.setColor(getResources().getColor(R.color.window_chart_background));

                    // Background band the height of a correct column, drawn before drawXAxle
                    // refreshes mChartBottomHeight; on the first frame it uses whatever value was
                    // already set.
                    c.drawRect(0, mChartBottomHeight - mCorrectColumnHeight, ScreenWidth , mChartBottomHeight, mPaint);

                    // Besides drawing, drawColumn advances an active fling, so a fling moves only
                    // while this loop runs.
                    drawColumn(startX, endX, type, c);

                    drawXAxle(c);

                    drawLimitationLines(c);

                    drawScales(c);

                    updateScheduleText(c);

                    // Example: at 60 fps the budget is 1000 / 60 = 16 ms, so a frame that took 5
                    // ms sleeps 10 ms. An mFraps of 0 throws ArithmeticException here, which stops
                    // the loop.
                    long cost = (1000 / mFraps) - (System.currentTimeMillis() - tms) - 1;
                    Thread.sleep(Math.max(0, cost));

                    if(iCount != 0){
                        iCount = iCount -1;
                    }

                    // A stop driven by the countdown applies only while isInitialPaint is still
                    // set; after ACTION_DOWN the loop runs until a fling ends or the surface goes.
                    if(isInitialPaint && iCount == 0){
                        isInitialPaint = false;
                        isRunning = false;
                    }
                }catch(Exception e){
                    // Any failure in a frame ends the loop, and the score is still computed and
                    // posted afterwards.
                    isRunning = false;
                    Log.e(TAG, "zhoumin the schedule chart get some errors ===================>");
                }finally{
                    // a frame that failed half-way still gives its canvas back
                    if(c != null) mHolder.unlockCanvasAndPost(c);
                }

            }
            // After every stop, the score is recomputed for the visible range and MSG_SCORE_CHANGED
            // is sent. mHandler must be set through setHandler before the surface is created.
            score = computeScore();
            Message msg = new Message();
            msg.what = ResultMainBottomFragment.MSG_SCORE_CHANGED;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Runs on the drawing thread. It rebuilds the raw forms of the two end labels and has
     * AppUtils.findCurrentRangeInfo fill WRApplication.curWinInfo for that range, and the score it
     * returns comes from there.
     */
    private int computeScore(){
        rawScheduleLabels[0] = AppUtils.transformTimeFormat(scheduleLabels[0],
                1);
        rawScheduleLabels[2] = AppUtils.transformTimeFormat(scheduleLabels[2],
                1);

        AppUtils.findCurrentRangeInfo(rawScheduleLabels[0], rawScheduleLabels[2],
                mContext,
                WRApplication.curWinInfo);

        return WRApplication.curWinInfo.score;
    }

    private String findTime(){
        return null;
    }

    /**
     * Value from the most recent stop of the drawing loop; it stays 0 until the first stop.
     */
    public int getScore(){
        return score;
    }


    public void setBottomHeight(float bottom) {
        this.mChartBottomHeight = bottom;
    }

    /**
     * Integer arithmetic: a height of 401 px gives 1203 / 4 = 300.
     */
    private float defaultChartBottomHeight() {
        return this.getHeight() * 3 / 4;
    }

    public void setCorrectColHeight(int height) {
        mCorrectColumnHeight = height;
    }

    public void setSeriousErrorColHeight(int height) {
        mSeriousErrorColumnHeight = height;
    }

    public void setGeneralErrorColHeight(int height) {
        mGeneralErrorColumnHeight = height;
    }

    /**
     * The parameters are the field arrays themselves. Each column is drawn from the baseline up to
     * the height for its type and clipped to the band between the limitation lines.
     */
    private void drawColumn(float startX[], float endX[], int type[], Canvas canvas) {
        float height = 0;
        float xLitterValue = limitationX;
        float xBigValue = ScreenWidth - limitationX;

        if(isSingleFinger){
            accelerateAlgorithm();
        }

        for(int i=0;i<type.length;i++){
            // Type 0 sets height 0. Types 1 and 2 share the serious-error colour but differ in
            // height, and type 3 uses the correct colour. Any other value keeps the height and
            // colour of the previous column.
            switch(type[i]){
                case 0:
                    height = 0;
                    break;
                case 1:
                    mPaint.setColor(getResources().getColor(R.color.serious_error_column));
                    height = mSeriousErrorColumnHeight;
                    break;
                case 2:
                    mPaint.setColor(getResources().getColor(R.color.serious_error_column));
                    height = mGeneralErrorColumnHeight;
                    break;
                case 3:
                    mPaint.setColor(getResources().getColor(R.color.correct_column));
                    height = mCorrectColumnHeight;
                    break;
                default:
                    break;
            }
            //保证矩形不超出Y坐标轴，X坐标的精准度性能允许的情况下应尽量高
            if(startX[i]>=xBigValue || endX[i]<=xLitterValue){
                continue;
            }else if(endX[i] <=xBigValue && endX[i] >=xLitterValue && startX[i] >=xLitterValue){//两点均被包括
                canvas.drawRect(startX[i], mChartBottomHeight - height, endX[i], mChartBottomHeight, mPaint);
            }else if(startX[i] >=xLitterValue && endX[i] >xBigValue){//终点超出界限
                canvas.drawRect(startX[i], mChartBottomHeight - height, xBigValue, mChartBottomHeight, mPaint);
            }else if(startX[i] <=xBigValue && endX[i] >=xLitterValue && endX[i] <=xBigValue) {//起点超出界限,终点未超出Y轴
                canvas.drawRect(xLitterValue, mChartBottomHeight - height, endX[i], mChartBottomHeight, mPaint);
            }else{//两点均超出边界
                canvas.drawRect(xLitterValue, mChartBottomHeight - height, xBigValue, mChartBottomHeight, mPaint);
            }
        }
    }

    /**
     * Sets the drawing width and the shared WRApplication.screenWidth. perDataPx is derived from
     * the shared value only in init, so this does not rescale an existing chart.
     */
    public void initScreenScales(int width, int height) {
        WRApplication.screenWidth = width;
        ScreenWidth = width;
        ScreenHeight = height;
    }

    // draw x axis
    private void drawXAxle(Canvas canvas) {
        // Reassigned on every frame, so a value passed to setBottomHeight lasts only until the
        // first axis is drawn.
        mChartBottomHeight = defaultChartBottomHeight();
        mPaint.setColor(getResources().getColor(SCALE_COLOR));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        canvas.drawLine(0, 1 + mChartBottomHeight, ScreenWidth, 1 + mChartBottomHeight, mPaint);
    }

    public void setLimitationLineHeight(int height){
        limitationHeight = height * screenDipToPx;
    }

    /**
     * Value in dp; init reads it and multiplies by the density, so it affects charts constructed
     * afterwards.
     */
    static public void setLimitationLineCoordinate(int startX){
        WRApplication.originX_coordinate = startX;
    }

    // draw limitation line
    private void drawLimitationLines(Canvas canvas){
        mPaint.setColor(getResources().getColor(SCALE_COLOR));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);

        // With no margin the lines are drawn 3 px in from each screen edge, so they do not sit on
        // the border.
        if(limitationX != 0) {
            canvas.drawLine(limitationX, longScaleHeight + mChartBottomHeight, limitationX, mChartBottomHeight - limitationHeight, mPaint);
            canvas.drawLine(ScreenWidth - limitationX, longScaleHeight + mChartBottomHeight, ScreenWidth - limitationX, mChartBottomHeight - limitationHeight, mPaint);
        }else{
            canvas.drawLine(3, longScaleHeight + mChartBottomHeight, 3, mChartBottomHeight - limitationHeight, mPaint);
            canvas.drawLine(ScreenWidth - 3, longScaleHeight + mChartBottomHeight, ScreenWidth - 3, mChartBottomHeight - limitationHeight, mPaint);
        }
    }

    public void setScalesQuantity(int quantity){
        scalesQuantity = quantity;
    }

    /**
     * Spaces scalesQuantity - 1 ticks evenly across the band. Example: band 660 px with 12 ticks
     * gives 55 px steps at x = 85, 140, ... 635, and the middle tick (i = 6, x = 360) is 15 px
     * longer.
     */
    private void drawScales(Canvas canvas){
        float accuracy = (ScreenWidth - limitationX * 2) / scalesQuantity;

        mPaint.setColor(getResources().getColor(SCALE_COLOR));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);

        for (int i=1;i<scalesQuantity;i++){
            if(scalesQuantity%2 == 0){
                if(i != scalesQuantity / 2){
                    canvas.drawLine(i * accuracy + limitationX, mChartBottomHeight, i * accuracy + limitationX, mChartBottomHeight + shortScaleHeight, mPaint);
                }else{
                    canvas.drawLine(i * accuracy + limitationX, mChartBottomHeight, i * accuracy + limitationX, mChartBottomHeight + shortScaleHeight + 15, mPaint);
                }
            }else{
                canvas.drawLine(i * accuracy + limitationX, mChartBottomHeight, i * accuracy + limitationX, mChartBottomHeight + shortScaleHeight, mPaint);
            }
        }
    }

    /**
     * Shared helper that sets colour, anti-aliasing, style and stroke width on the one paint used
     * for every draw.
     */
    private void initialPaint(int color, boolean anti, Paint.Style style, float width){
        mPaint.setColor(getResources().getColor(color));
        mPaint.setAntiAlias(anti);
        mPaint.setStyle(style);
        mPaint.setStrokeWidth(width);
    }

    /**
     * Labels follow the default "yyyy/MM/dd HH:mm" layout: substring(11) is the time after the
     * date and the space, and substring(0, 11) is the date with its trailing space. The time row
     * sits at the limitation lines and the screen centre when the margin is at least 20 dp, and 15
     * dp in from the edges otherwise.
     */
    public void updateScheduleText(Canvas canvas) {

        //绘制小时坐标
        initialPaint(R.color.grey_text, true, Paint.Style.FILL, 1);
        mPaint.setTextSize(10 * screenDipToPx);
        mPaint.setTextAlign(Paint.Align.CENTER);

        scheduleHeight = mChartBottomHeight + longScaleHeight + 10 * screenDipToPx + 3;

        if(limitationX >= 20 * screenDipToPx){
            canvas.drawText(scheduleLabels[0].substring(11), (limitationX), scheduleHeight, mPaint);
            canvas.drawText(scheduleLabels[1].substring(11), (ScreenWidth / 2), scheduleHeight, mPaint);
            canvas.drawText(scheduleLabels[2].substring(11), (ScreenWidth - limitationX), scheduleHeight, mPaint);
        }else{
            canvas.drawText(scheduleLabels[0].substring(11), (15*screenDipToPx), scheduleHeight, mPaint);
            canvas.drawText(scheduleLabels[1].substring(11), (ScreenWidth / 2), scheduleHeight, mPaint);
            canvas.drawText(scheduleLabels[2].substring(11), (ScreenWidth - 15*screenDipToPx), scheduleHeight, mPaint);
        }

        dateHeight = scheduleHeight + 10 * screenDipToPx + 3;

        // The date row is drawn only under the two end labels; its offsets from the lines depend
        // on whether the density factor is below 4.
        if(limitationX >= 20 * screenDipToPx){
            if(screenDipToPx<4){
                canvas.drawText(scheduleLabels[0].substring(0,11), (limitationX + 10) , dateHeight, mPaint);
                canvas.drawText(scheduleLabels[2].substring(0,11), (ScreenWidth - limitationX - 10), dateHeight, mPaint);
            }else{
                canvas.drawText(scheduleLabels[0].substring(0,11), (limitationX + 50) , dateHeight, mPaint);
                canvas.drawText(scheduleLabels[2].substring(0,11), (ScreenWidth - limitationX - 40), dateHeight, mPaint);
            }
        }else{
            canvas.drawText(scheduleLabels[0].substring(0,11), (screenDipToPx * 20 + 15) , dateHeight, mPaint);
            canvas.drawText(scheduleLabels[2].substring(0,11), (ScreenWidth - screenDipToPx * 20 - 10), dateHeight, mPaint);
        }
    }

    private void getCurrentTimes(String strArray[]){

    }


    /**
     * accelerateAlgorithm overwrites this on every fling step with -0.01 or -0.02, so a value set
     * here lasts only until the next fling step.
     */
    public void setAcceleration(float acceleration){
        this.acceleration = acceleration;
    }

    /**
     * ACTION_DOWN starts a drag, MOVE pans or zooms, a second pointer switches to pinch mode, and
     * UP hands the release velocity to the fling code. Returning true keeps the gesture's later
     * events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // Touches above the tallest column area return false, so this view gets none of
                // the rest of that gesture.
                if(event.getY() <= mChartBottomHeight - mMaxColumnHeight){
                    return false;
                }

                isInitialPaint = false;
                isSingleFinger = true;

                // A touch keeps the chart drawing: the thread is restarted if it has stopped, and
                // because isInitialPaint is now false, no frame countdown ends it.
                if(!mThread.isAlive()) {
                    isRunning = true;
                    mThread = new Thread(mRunnable);
                    mThread.start();
                }

                decelerate = false;
                startingVelocity = 0.0f;
                action_downX = event.getX();
                jitterOriginX = action_downX;
                oldX = action_downX;
                flingSpeed.clear();

                // Two downs within 500 ms restore the snapshot. computeMove zeroes both stamps
                // after a real drag, so a drag between taps breaks the pair.
                firstClick = secClick;
                secClick = System.currentTimeMillis();

                if (secClick - firstClick < max_dbClickSelectedTime){
                    restoreScheduleChart();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The velocity is in px per ms (computed with units 1 during MOVE). It is capped
                // at ±6, so a release at 9.5 px/ms flings at 6.
                startingVelocity = flingSpeed.getXVelocity();

                if(Math.abs(startingVelocity) > 6.0f){
                    if(startingVelocity > 0.001f){
                        startingVelocity = 6.0f;
                    }else{
                        startingVelocity = -6.0f;
                    }
                }

                currentVelocity = startingVelocity;
                decelerate = true;
                // The first fling step measures its elapsed time from this release.
                actionUpTime = System.currentTimeMillis();
                lastTime = actionUpTime;
                break;

            case MotionEvent.ACTION_MOVE:
                flingSpeed.addMovement(event);
                flingSpeed.computeCurrentVelocity(1);

                if(isSingleFinger){
                    computeMove(event);
                }else{
                    computeZoom(event);
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two-finger mode. Later MOVE events zoom about the midpoint of the first two
                // pointers, whichever side each one is on.
                isSingleFinger = false;

				/*
				 * 根据两结点计算缩放时的中点
				 * */
                initialDistanceFingers = AppUtils.roundFloat(Math.abs(event.getX(0) - event.getX(1)), 1, ROUND_HALF_UP);
                lastDistanceFingers = initialDistanceFingers;

                if(event.getX(0) < event.getX(1)){
                    zoomCenterX =(int)(event.getX(0) + initialDistanceFingers / 2);
                }else{
                    isPositive = false;
                    zoomCenterX = (int)(event.getX(1) + initialDistanceFingers / 2);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the one that stays becomes the pan reference, so panning
                // resumes without a jump.
                resetSingleEnvironment(event);
                clearFingersEnvironment();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 重新确定日程表标签时间，其中观测点的时间不变化
     *
     */
    private void scheduleChange(int i){//i也作为记录的序号
        // i is the count of records; the anchor is record i - 1, whose start time stays fixed
        // while each label is offset by the whole number of steps between its x and that record's
        // startX. Callers pass startX.length, so the last record is the anchor, and i must be at
        // least 1.
        Log.d(TAG, "zhoumin, scheduleChange() i = " + i + " ============> ");

        float distance;

        //用相对位移矫正第一个标签
        distance = startX[i-1] - limitationX;
        // Example: anchor at x 500, limitationX 30 and 0.46 px per step give 470 / 0.46 = 1021
        // steps, so the left label is 1021 steps before the anchor's start time. The right label
        // at 690 gives -190 / 0.46 = -413, so it is 413 steps after.
        recordNumber = (int)(distance / perDataPx);

        scheduleLabels[0] = AppUtils.transformTimeFormat(AppUtils.getSimpleRecordEndTime(startTimes[i -1],-recordNumber),0);

        //用相对位移矫正第二个标签
        distance = startX[i-1] - ScreenWidth / 2;
        recordNumber = (int)(distance / perDataPx);

        scheduleLabels[1] = AppUtils.transformTimeFormat(AppUtils.getSimpleRecordEndTime(startTimes[i-1],-recordNumber),0);

        //用相对位移矫正第三个标签
        distance = startX[i-1] - (ScreenWidth - limitationX);
        recordNumber = (int)(distance / perDataPx);

        scheduleLabels[2] = AppUtils.transformTimeFormat(AppUtils.getSimpleRecordEndTime(startTimes[i-1],-recordNumber),0);
    }

    /**
     * Single-finger pan: every column moves by the pointer's travel since oldX, and the labels are
     * then rebuilt from the last record.
     */
    private void computeMove(MotionEvent event) {
        // jitterOriginX holds the down position, so moves within 20 px are ignored as jitter.
        // Once a move passes, jitterOriginX becomes 0 and later moves pass at almost any x.
        moveDistance = Math.abs(event.getX() - jitterOriginX);  // 防止Move被调用多次,达到误触目的。

        if (moveDistance > 20) {
            firstClick = 0;
            secClick = 0;

            // Whole-pixel travel since the last applied move, not since the down position.
            moveX = AppUtils.roundFloat(event.getX() - oldX,0,ROUND_HALF_UP);

            //边界时无法继续在边界方向上移动
            if((startX[0] > WRApplication.screenWidth && moveX > 0) || (endX[endX.length - 1] < 0 && moveX < 0)  || WRApplication.uiCache == null){
                // Blocks dragging right once the first column starts past the right screen edge,
                // and dragging left once the last column ends left of 0. It also blocks any pan
                // without data, and the flag makes a later fling stop at once.
                isToEdge = true;
            }
            else{
                isToEdge = false;
                int i;
                for (i = 0; i < startX.length; i++) {
                    Log.d(TAG, "zhoumin, computeMove() startX[" + i + "] = " + startX[i] + ", startX.length = " + startX.length + " ===========> ");
                    startX[i] = startX[i] + moveX;
                    endX[i] = endX[i] + moveX;
                }

                // After the loop i equals startX.length, so the labels are anchored on the last
                // record.
                scheduleChange(i);

                // oldX advances only when a move is applied, so travel made while blocked at an
                // edge adds to the next allowed move.
                oldX = event.getX();
                jitterOriginX = 0;
            }
        }
    }

    private void resetSingleEnvironment(MotionEvent event){
        isSingleFinger = true;
        zoomScale = 1.0f;

        if(event.getActionIndex() == 0){
            oldX = AppUtils.roundFloat(event.getX(1),2,ROUND_HALF_UP);
        }else{
            oldX = AppUtils.roundFloat(event.getX(0),2,ROUND_HALF_UP);
        }
    }

    private void clearFingersEnvironment(){
        zoomCenterX = 0;
        lastDistanceFingers = 0.0f;
        isPositive = true;
    }

    //缩放灵敏度，用于单次缩放的速度与实际距离之间的关系
    private float zoomBase;
    /**
     * Each 5 px change in finger spread per MOVE event changes the scale by this fraction, 0.05 by
     * default.
     */
    public void setZoomBase(float base){
        this.zoomBase = base;
    }

    /**
     * Example: the spread grows by 12 px, and round(2.4) = 2 gives a scale of 1 + 2 * 0.05 = 1.10.
     * Shrinking by 12 px gives 0.95^2 = 0.9025, rounded to 0.90. Changes under 5 px yield 1.0,
     * which zoomAlgorithm ignores.
     */
    private void computeZoom(MotionEvent event) {
        float currentDistanceFingers = AppUtils.roundFloat(Math.abs(event.getX(0) - event.getX(1)),2,ROUND_HALF_UP);
        float distance = AppUtils.roundFloat(currentDistanceFingers - lastDistanceFingers,2,ROUND_HALF_UP);
        // The reference moves on every event, so steps under 5 px are dropped rather than added
        // up, and a very slow pinch may not zoom.
        lastDistanceFingers = currentDistanceFingers;

        if(Math.abs(distance) >= 5.0f){
            if(distance > 0.01f){
                zoomScale = AppUtils.roundFloat(Math.round(distance / 5.0f) * zoomBase,2,ROUND_HALF_UP) + 1;
            }else{
                zoomScale = AppUtils.roundFloat((float)Math.pow(1 - zoomBase,Math.round(-distance / 5.0f)),2,ROUND_HALF_UP);
            }
        }else{
            zoomScale = 1.0f;
        }

        zoomAlgorithm();
    }

    /**
     * Scales perDataPx and every column about zoomCenterX, then works out the time under
     * zoomCenterX with the old scale and rebuilds the labels around it with the new scale.
     */
    private void zoomAlgorithm(){
        if ((zoomScale < 1.0001f) && (zoomScale > 0.9999f)){
            return;
        }else{
            float tmpPerDataPx = perDataPx;
            perDataPx = perDataPx * zoomScale;

            // A step that would take the scale outside its limits is undone whole, so columns and
            // labels stay as they were.
            if(perDataPx < perDataPxMin || perDataPx > perDataPxMax){
                perDataPx = tmpPerDataPx;
                return;
            }

            // Each branch maps x to centre + (x - centre) * scale. A column whose start equals the
            // centre, or whose end lies exactly on it, matches no branch and is not moved.
            for (int i=0;i<startX.length;i++){
                if(startX[i] > zoomCenterX){
                    float startDistance = startX[i] - zoomCenterX;
                    float endDistance = endX[i] - zoomCenterX;

                    startDistance = startDistance * zoomScale;
                    endDistance = endDistance * zoomScale;

                    startX[i] = startDistance + (float)zoomCenterX;
                    endX[i] = endDistance + (float)zoomCenterX;
                }else if((startX[i] < zoomCenterX) && (endX[i] > zoomCenterX)){
                    float startDistance = startX[i] - zoomCenterX;
                    startDistance = startDistance * zoomScale;
                    startX[i] = startDistance + (float)zoomCenterX;

                    float endDistance = endX[i] - zoomCenterX;
                    endDistance = endDistance * zoomScale;
                    endX[i] = endDistance + (float)zoomCenterX;
                }else if(endX[i] < zoomCenterX){
                    float startDistance = startX[i] - zoomCenterX;
                    float endDistance = endX[i] - zoomCenterX;

                    startDistance = startDistance * zoomScale;
                    endDistance = endDistance * zoomScale;

                    startX[i] = startDistance + (float)zoomCenterX;
                    endX[i] = endDistance + (float)zoomCenterX;
                }
            }

            //纠正起始时间，并以zoomCenterX作为基准的时间
            float tmpDistanceS = zoomCenterX - limitationX;
            // Example: centre 360 and limitationX 30 give 330 / 0.46 = 717 steps from the left
            // label to the centre at the old scale. At the new scale 0.506 the same 330 px span
            // 652 steps, so the left label moves 65 steps later.
            int number = (int)(tmpDistanceS / tmpPerDataPx);
            String strZoomCenterX = AppUtils.getFormatRecordEndTime(scheduleLabels[0],number);

            number = (int)(tmpDistanceS / perDataPx);
            scheduleLabels[0] = AppUtils.getFormatRecordEndTime(strZoomCenterX,-number);

            // The middle label is offset backwards by the centre's distance to the screen middle,
            // and the right label forwards by the distance to the right limitation line.
            tmpDistanceS = zoomCenterX - ScreenWidth / 2;
            number = (int)(tmpDistanceS / perDataPx);
            scheduleLabels[1] = AppUtils.getFormatRecordEndTime(strZoomCenterX,-number);

            tmpDistanceS = ScreenWidth - limitationX -zoomCenterX;
            number = (int)(tmpDistanceS / perDataPx);
            scheduleLabels[2] = AppUtils.getFormatRecordEndTime(strZoomCenterX,number);
        }
    }

    /**
     * Called once per frame from drawColumn on the drawing thread. After ACTION_UP it moves all
     * columns by the distance travelled under constant deceleration since the previous frame, and
     * it ends the drawing loop when the fling dies out.
     */
    private void accelerateAlgorithm(){
        if(decelerate){
            // Once the content is at an edge or either speed drops to 0.1 px/ms or below, the
            // drawing loop ends and the labels are re-anchored on the last record.
            if(isToEdge || Math.abs(currentVelocity) <= 0.1f || Math.abs(startingVelocity) <= 0.1f){
                isRunning = false;
                decelerate = false;

                scheduleChange(startX.length);
            }else{
                // The deceleration magnitude is 0.01 px/ms² below 3 px/ms and 0.02 at or above it.
                if(Math.abs(currentVelocity) < 3){
                    acceleration = -0.01f;
                }else{
                    acceleration = -0.02f;
                }

                long currentTime = System.currentTimeMillis();
                // On the first step this is the time since ACTION_UP, because that is when
                // lastTime was set.
                long ranTime = currentTime - lastTime;
                lastTime = currentTime;

                float tmpDetect = currentVelocity;

                // The sign of the release velocity decides the direction of the change, so the
                // speed always moves toward zero.
                if(startingVelocity > 0){
                    currentVelocity = currentVelocity + (acceleration * ranTime);
                }else{
                    currentVelocity = currentVelocity - (acceleration * ranTime);
                }

                //防止滑动时速度方向改变，此时速度已经小于加速度，应该立即停止
                if(currentVelocity * tmpDetect <= 0.001){
                    // Example: speed 0.15 px/ms, deceleration 0.01 and a 16 ms frame would cross
                    // zero, so the frame time is cut to 0.15 / 0.01 = 15 ms. The next frame sees
                    // speed 0 and stops.
                    float zeroTime = Math.abs(tmpDetect / acceleration);
                    ranTime = (long)(zeroTime);
                    currentVelocity = 0;
                }

                double distanceMove;

                // Example: speed 4 px/ms over 16 ms at -0.02 gives 64 - 0.02 * 256 / 2 = 61.44 px,
                // and the speed falls to 3.68.
                if (startingVelocity > 0) {
                    distanceMove = ranTime * tmpDetect + acceleration * Math.pow(ranTime, 2) / 2;
                } else {
                    distanceMove = ranTime * tmpDetect - acceleration * Math.pow(ranTime, 2) / 2;
                }

                float shift = (float)distanceMove;

                // The same edge rules as a drag apply: there is no shift without data or past an
                // edge, while the speed keeps decaying until the stop test above ends the fling.
                if(WRApplication.uiCache != null && !(startX[0] >= WRApplication.screenWidth && shift > 0) && !(endX[endX.length - 1] < 0 && shift < 0)){
                    for (int j=0;j<startX.length;j++){
                        startX[j] = startX[j] + shift;
                        endX[j] = endX[j] + shift;
                    }
                }
            }
        }
    }

    /**
     * Snapshot for double-tap restore. Positions and labels are copied into new arrays, so later
     * pans and zooms leave the snapshot unchanged. An empty startX keeps the previous snapshot.
     */
    private void storeScheduleChartX(){
        if(startX.length !=0){
            backupStartX = new float[startX.length];
            backupEndX = new float[endX.length];
            backupSchedules = new String[scheduleLabels.length];
            backupRawSchedules = new String[rawScheduleLabels.length];

            backupPerDataPx = perDataPx;

            System.arraycopy(startX, 0 , backupStartX, 0, startX.length);
            System.arraycopy(endX, 0 , backupEndX, 0, endX.length);
            System.arraycopy(scheduleLabels, 0 , backupSchedules, 0, scheduleLabels.length);
            System.arraycopy(rawScheduleLabels, 0 , backupRawSchedules, 0, rawScheduleLabels.length);
        }
    }

    /**
     * Copies the snapshot back into the existing arrays (including the cache's own arrays) rather
     * than replacing them; it relies on the arrays being the same length as when the snapshot was
     * taken.
     */
    private void restoreScheduleChart() {
        perDataPx = backupPerDataPx;

        System.arraycopy(backupStartX, 0 , startX, 0, startX.length);
        System.arraycopy(backupEndX, 0 , endX, 0, endX.length);
        System.arraycopy(backupSchedules, 0 , scheduleLabels, 0, scheduleLabels.length);
        System.arraycopy(backupRawSchedules, 0 , rawScheduleLabels, 0, rawScheduleLabels.length);
    }

    float backupStartX[];
    float backupEndX[];
    String backupSchedules[];
    String backupRawSchedules[];
    float backupPerDataPx;

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * The listener interface is not used for gestures; all touch handling is in onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private Handler mHandler;

    /**
     * Keeps the drawing loop going. It is cleared by surface destruction, the end of a fling, a
     * failed frame, the frame countdown or setAnimationRefresh(false).
     */
    private boolean isRunning;
    private int mFraps; // 频率
    private Thread mThread;
    private SurfaceHolder mHolder;
    /**
     * Score for the labelled range, written by the drawing thread each time its loop stops.
     */
    int score;
    private long runningTime;
    /**
     * Default drawing width until initScreenScales supplies the real one.
     */
    private float ScreenWidth = 720f;
    private float ScreenHeight = 1080f;
    /**
     * Longest gap in ms between two downs for them to count as a double tap.
     */
    private final static long max_dbClickSelectedTime = 500;

    private String[] scheduleLabels = {"2016/01/01 00:00","2016/01/01 12:00","2016/01/01 24:00"};
    private String[] rawScheduleLabels = {"201601010000","201601011200","201601012400"};

    //Touch Event 变量区域
    private VelocityTracker flingSpeed = VelocityTracker.obtain();
    private float action_downX = 0;
    /**
     * Equals the down position until the first applied move, after which it is 0.
     */
    private float jitterOriginX = 0;
    private float moveX = 0;
    private float oldX = 0;
    //Touch Event 双击变量
    private static long firstClick;
    /**
     * firstClick and secClick are static, so every chart instance shares one double-tap timer.
     */
    private static long secClick;
    //Touch Event，加速度算法变量区域
    private float startingVelocity = 0;
    private float currentVelocity = 1;
    private boolean decelerate = false;//表示是否需要进行减速算法
    private long actionUpTime = 0;
    private long lastTime = 0;
    //Touch Event, Move 变量区域
    private float moveDistance = 0;
    //Touch Event,精准控制缩放算法变量区域
    private boolean isSingleFinger = true;
    /**
     * Pinch midpoint in whole pixels, set on the second finger down and reset to 0 when a finger
     * lifts.
     */
    int zoomCenterX;
    float initialDistanceFingers = 0;
    float lastDistanceFingers = 0;
    boolean isPositive = true;//表示缩放方式，其中true表示+号缩放，否则为-号缩放
    /**
     * Scale factor for the current MOVE event only; it is reset to 1 when a finger lifts.
     */
    float zoomScale;

    //边界变量
    private boolean isToEdge = false;

}
