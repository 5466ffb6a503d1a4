/*
 * Draws a filled rounded bar over the image whose width is the battery percentage of the canvas
 * width, with the fill paint set up again on each draw.
 */
package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.drarorio.posecare.R;
import app.drarorio.posecare.WRApplication;

/**
 * The view of battery which show electricity by level of color.
 */
public class BatteryImageView extends ImageView {

    @SuppressWarnings("unused")
    private static final String TAG = BatteryImageView.class.getSimpleName();

    private Bitmap bm;
    private Rect rect;
    Canvas canvas;


    private int mBattery;

    RectF rectF =new RectF();
    Paint paint = new Paint();



    // public methods
    public void setBattery(int battery) {
        // Only stores the value; the bar reflects it on the next onDraw.
        mBattery = battery;
    }



    // LifeCycle
    public BatteryImageView(Context context) {
        super(context);
    }

    public BatteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the image first, so the bar is painted over it.
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.text1_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Integer math: a 200 px wide canvas at 45 gives 200*45/100 = 90 px of fill; the bar spans
        // from y=2 to one pixel above the bottom.
        rectF.set(0,2,(canvas.getWidth()*mBattery)/100,canvas.getHeight()-1);

        canvas.drawRoundRect(rectF,3* WRApplication.screen_Density_Coefficient,
                3*WRApplication.screen_Density_Coefficient,paint);

    }



}
