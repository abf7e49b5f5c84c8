/*
 * Draws a horizontal bar whose reached part is blue-ish, followed by the percentage text and then
 * the grey unreached part, all sized from the view's height. setProgress() clamps the value and
 * asks for a redraw, and onDraw() works out every position again from the current size and
 * progress.
 */
package com.autonavi.business.app.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.parseColor("#1A66FF");
    private static final int UNREACHED_COLOR = Color.parseColor("#E5E5E5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // Clamps, e.g. 150 becomes 100 and -5 becomes 0; invalidate() schedules onDraw().
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft();
        float centerY = getHeight() / 2f;
        // The bar takes a third of the view height, while the text is sized at 0.9 of the height.
        float barHeight = getHeight() / 3f;
        String text = mProgress + "%";
        mPaint.setTextSize(getHeight() * 0.9f);
        float textWidth = mPaint.measureText(text);
        float gap = textWidth / 4;
        // The track leaves room for the text plus two gaps so the label fits at 100%; e.g. width
        // 300, textWidth 40 and gap 10 leave 240, so 50% ends at left + 120.
        float reachedEnd = left + (width - textWidth - 2 * gap) * mProgress / 100f;

        mPaint.setColor(REACHED_COLOR);
        canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, mPaint);
        // Ascent is negative and descent positive, so this baseline centres the text vertically on
        // centerY.
        float textBaseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(text, reachedEnd + gap, textBaseline, mPaint);
        float unreachedStart = reachedEnd + textWidth + 2 * gap;
        // At 100% unreachedStart equals left + width, so no grey part is drawn.
        if (unreachedStart < left + width) {
            mPaint.setColor(UNREACHED_COLOR);
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, left + width, centerY + barHeight / 2, mPaint);
        }
    }
}
