/*
 * Draws a caller-set label centred over a horizontal progress bar: setProgressText stores the text
 * and redraws, and onDraw paints it on top of the bar.
 */
package app.drarorio.posecare.network.updatehw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a text drawn in its middle.
 */
public class TextProgressBar extends ProgressBar {
	private String mText = "";
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		// Uses the platform horizontal style attribute, so a bar built in code or inflated without
		// a style is horizontal rather than a spinner.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTextPaint.setColor(Color.BLACK);
		// 14 scaled pixels, so the label follows the user's font size setting.
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public synchronized void setProgressText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
		// Centred by the measured bounds. For example, a height of 40 and a text height of 10 put
		// the baseline at 25.
		canvas.drawText(mText, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, mTextPaint);
	}
}
