/*
 * A custom view that draws a light-grey rounded bar filling its bounds, with a settable maximum
 * count that triggers a redraw.
 */
package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded progress bar measured against a maximum count; it draws its track.
 */
public class SpringProgressView extends View {

    private float maxCount = 100f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        // invalidate schedules onDraw, so the change shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using half the height as the corner radius makes both ends full semicircles; for
        // example, a view 20 px tall gets 10 px corners.
        float radius = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mPaint);
    }
}
