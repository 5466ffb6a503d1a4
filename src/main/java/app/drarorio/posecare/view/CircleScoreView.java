package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;

/**
 * Display the classical circle for current score of user in Main view page.
 * The score is drawn as an arc over a background circle, animated when the score changes.
 */

public class CircleScoreView extends View{

    //system private value
    private static final String TAG = CircleScoreView.class.getSimpleName();

    /**
     * Shown until setScore is called.
     */
    private static final int ORIGINAL_SCORE = 75;

    private int mViewHeight;
    private int mViewWidth;

    private int mOriginX;
    private int mOriginY;

    private int mScore = ORIGINAL_SCORE;

    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();
    private Context mContext;


    // addititional data for scoring animation
    public static int animationFrame = 0;
    public static int mOldScore = -1;
    public static boolean isDrawCompleted = false;

    // LifeCycle
    public CircleScoreView(Context context) {
        super(context);
    }

    public CircleScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectF = new RectF(); // 创建新变量，对应onDraw方法中则可以不用加载该类，加快onDraw运行速度

    }

    public CircleScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    // public methods
   // A public method for dynamic set the score.
    public void setScore(int score){
        // Does not invalidate. The new score animates on the next redraw.
        this.mScore = score;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
        mOriginX = mViewWidth / 2;
        mOriginY = mViewHeight / 2;

        // Background circle.
        float circleRadius = 100 * WRApplication.screen_Density_Coefficient;
        mPaint.setColor(getResources().getColor(R.color.circle_background));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f * WRApplication.screen_Density_Coefficient);
        canvas.drawCircle(mOriginX, mOriginY, circleRadius, mPaint);

        mPaint.setColor(getResources().getColor(R.color.accent_color));
        mPaint.setStrokeWidth(3.5f * WRApplication.screen_Density_Coefficient);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mRectF.set(mOriginX - circleRadius, mOriginY - circleRadius, mOriginX + circleRadius, mOriginY + circleRadius);

        // Score already shown: draw the full arc; otherwise grow the arc over 60 frames.
        if( mOldScore == mScore ){
            // 996.0000000000001 equals 60 × 16.6, so the static arc matches the last animation
            // frame. A score of 75 sweeps 75·360·996/100000 ≈ 268.9°, and 100 gives about 358.6°.
            canvas.drawArc(mRectF, -90, (float) ((mScore * 360 * 996.0000000000001) / 100000.0), false, mPaint);
        }else {

            // Sweep at animationFrame: a score of 75 at frame 30 gives 75·360·498/100000 ≈ 134.5°.
            canvas.drawArc(mRectF, -90, (float) ((mScore * 360 * (animationFrame * 16.6)) / 100000.0), false, mPaint);

            // A zero score returns before mOldScore is set, so this branch runs again on every
            // later draw without scheduling more frames.
            if (mScore == 0)
                return;

            // Frames run from 0 to 60. At 60 the counter resets and mOldScore is recorded,
            // so later draws take the static branch.
            if (animationFrame < 60 ) {
                animationFrame++;
                this.invalidate();
            } else {
                animationFrame = 0;
                mOldScore = mScore;
            }
        }


    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
