/*
 * Draws a filled circle centred in the view that grows and fades over a 100-frame cycle and then
 * restarts. Each onDraw advances the frame counter and requests another draw, so the animation
 * keeps running for as long as the view keeps drawing.
 */
package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.drarorio.posecare.R;

/**
 * Draws an expanding, fading circle in the centre of the view while scanning for devices.
 */

public class ScanDevAnimationView extends View {

    private static final String TAG = ScanDevAnimationView.class.getSimpleName();

    private int mViewWidth;

    private int mViewHeight;

    private int mOriginX ;
    private int mOriginY ;

    private int circle = 0;

    private Paint mPaint = new Paint();

    private RectF mRectF;

    public ScanDevAnimationView(Context context) {
        super(context);
        // No attributes come from code, so init gets null and style 0.
        init(null, 0);
    }

    public ScanDevAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);

        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
        mOriginX = mViewWidth / 2;
        mOriginY = mViewHeight / 2;
    }

    public ScanDevAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);

        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
        mOriginX = mViewWidth / 2;
        mOriginY = mViewHeight / 2;
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Load attributes
        getContext().obtainStyledAttributes(
                attrs, R.styleable.ScanDevAnimationView, defStyle, 0).recycle();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read again here because it is only known after layout.
        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
        mOriginX = mViewWidth / 2;
        mOriginY = mViewHeight / 2;

        // Cycles from 1 to 100: after 100, 100 % 100 + 1 gives 1.
        circle = (circle % 100 + 1);

        // Circle grows and fades with each frame.
        float circleRadius = ( mOriginX + 100 ) * circle / 100;
        // The radius uses integer division: with mOriginX 200 and circle 50 it is 300*50/100 =
        // 150, so at frame 100 it reaches 100 px past the half-width.
        mPaint.setColor(getResources().getColor(R.color.chrome_custom_background_alpha));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Called after setColor, so it replaces the colour's alpha: frame 1 gives 253 and frame
        // 100 gives 5.
        mPaint.setAlpha(255-(int)(circle * 2.5));
        canvas.drawCircle(mOriginX, mOriginY, circleRadius, mPaint);

        this.invalidate();

    }

}
