/*
 * Draws and toggles a two-state switch from its own fields. Ajx3SwitchXProperty sets these fields
 * through the setters, and each setter calls invalidate so the next onDraw uses the new values.
 * onDraw makes the track the view's size minus the padding, with a corner radius of half the
 * track's height. It fills and then strokes the track in the colours for the current state, and
 * centres the thumb one corner radius in from the left end (off) or the right end (on).
 */
package com.autonavi.business.ajx3.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

/**
 * The switch element of a script page: a rounded track with a round thumb at its left (off) or
 * right (on) end. A tap on an enabled switch toggles it and tells the listener; setChecked does
 * not. Colours, strokes, padding and radius come from Ajx3SwitchXProperty.
 */
public class SwitchView extends View implements PropertyViewExtension {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private final Ajx3SwitchXProperty mProperty;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCheckedChangeListener mListener;
    /**
     * Selects which member of every on/off colour and stroke pair onDraw uses.
     */
    private boolean mChecked;
    private boolean mShowShadow;
    /**
     * Colours default to 0, which is fully transparent, so nothing shows until the property sets
     * them.
     */
    private int mTrackOnColor, mTrackOffColor;
    private int mTrackStrokeOnColor, mTrackStrokeOffColor;
    /**
     * A width of 0 or less draws no stroke in that state.
     */
    private float mTrackStrokeOnWidth, mTrackStrokeOffWidth;
    private int mThumbOnColor, mThumbOffColor;
    private int mThumbStrokeOnColor, mThumbStrokeOffColor;
    private float mThumbStrokeWidth;
    /**
     * Defaults to 0, which draws a thumb with no visible area.
     */
    private float mThumbRadius;
    private float mPadTop, mPadLeft, mPadRight, mPadBottom;

    public SwitchView(IAjxContext context) {
        super(context.getNativeContext());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Needed so that taps reach performClick.
        setClickable(true);
        mProperty = new Ajx3SwitchXProperty(this, context);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The base click handling runs first, while the old state is still set; the state flips
        // afterwards.
        boolean handled = super.performClick();
        // A disabled switch keeps its state and does not call the listener.
        if (isEnabled()) {
            setChecked(!mChecked);
            if (mListener != null) {
                // The listener gets the new state.
                mListener.onCheckedChanged(this, mChecked);
            }
        }
        return handled;
    }

    public void showShadow(boolean show) {
        mShowShadow = show;
        invalidate();
    }

    public void setTrackColor(int onColor, int offColor) {
        mTrackOnColor = onColor;
        mTrackOffColor = offColor;
        invalidate();
    }

    public void setTrackOnColor(int color) {
        setTrackColor(color, mTrackOffColor);
    }

    public void setTrackOffColor(int color) {
        setTrackColor(mTrackOnColor, color);
    }

    /**
     * Sets one width for both states; the per-state width setters can make them differ later.
     */
    public void setTrackStroke(float width, int onColor, int offColor) {
        mTrackStrokeOnWidth = width;
        mTrackStrokeOffWidth = width;
        mTrackStrokeOnColor = onColor;
        mTrackStrokeOffColor = offColor;
        invalidate();
    }

    public void setTrackStrokeOnColor(int color) {
        mTrackStrokeOnColor = color;
        invalidate();
    }

    public void setTrackStrokeOffColor(int color) {
        mTrackStrokeOffColor = color;
        invalidate();
    }

    /**
     * The int width is stored as a float in pixels.
     */
    public void setTrackStrokeOnWidth(int width) {
        mTrackStrokeOnWidth = width;
        invalidate();
    }

    public void setTrackStrokeOffWidth(int width) {
        mTrackStrokeOffWidth = width;
        invalidate();
    }

    /** Padding between the view's edges and the track, in pixels. */
    public void setTrackPadding(float top, float left, float right, float bottom) {
        mPadTop = top;
        mPadLeft = left;
        mPadRight = right;
        mPadBottom = bottom;
        invalidate();
    }

    public void setThumbColor(int onColor, int offColor) {
        mThumbOnColor = onColor;
        mThumbOffColor = offColor;
        invalidate();
    }

    public void setThumbOnColor(int color) {
        setThumbColor(color, mThumbOffColor);
    }

    public void setThumbOffColor(int color) {
        setThumbColor(mThumbOnColor, color);
    }

    public void setThumbStroke(float width, int onColor, int offColor) {
        mThumbStrokeWidth = width;
        mThumbStrokeOnColor = onColor;
        mThumbStrokeOffColor = offColor;
        invalidate();
    }

    public void setThumbRadius(float radius) {
        mThumbRadius = radius;
        invalidate();
    }

    public float getThumbRadius() {
        return mThumbRadius;
    }

    /**
     * The track fill for the current state; the thumb colour below follows the same rule.
     */
    public int getTrackColor() {
        return mChecked ? mTrackOnColor : mTrackOffColor;
    }

    public int getThumbColor() {
        return mChecked ? mThumbOnColor : mThumbOffColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is passed on to the property after the base layout.
        mProperty.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100x60 view with 10 px padding on every side gives a track of
        // (10,10)-(90,50), 40 high, with a corner radius of 20.
        RectF track = new RectF(mPadLeft, mPadTop, getWidth() - mPadRight, getHeight() - mPadBottom);
        float corner = track.height() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getTrackColor());
        canvas.drawRoundRect(track, corner, corner, mPaint);
        float strokeWidth = mChecked ? mTrackStrokeOnWidth : mTrackStrokeOffWidth;
        // The stroke draws over the same rectangle, centred on its edge, so half its width falls
        // outside the fill.
        if (strokeWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setColor(mChecked ? mTrackStrokeOnColor : mTrackStrokeOffColor);
            canvas.drawRoundRect(track, corner, corner, mPaint);
        }
        // With the example track, the thumb centre is at x 70 when checked and x 30 when not, and
        // at y 30 in both cases.
        float cx = mChecked ? track.right - corner : track.left + corner;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getThumbColor());
        if (mShowShadow) {
            // Blur of radius/6, shifted down by radius/12, in translucent black; a thumb of radius
            // 12 gets a blur of 2 and an offset of 1.
            mPaint.setShadowLayer(mThumbRadius / 6, 0, mThumbRadius / 12, 0x40000000);
        }
        canvas.drawCircle(cx, track.centerY(), mThumbRadius, mPaint);
        // Cleared right after the thumb so that the stroke and the next draw's track get no
        // shadow.
        mPaint.clearShadowLayer();
        // The thumb stroke uses one width for both states; only its colour follows the state.
        if (mThumbStrokeWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mThumbStrokeWidth);
            mPaint.setColor(mChecked ? mThumbStrokeOnColor : mThumbStrokeOffColor);
            canvas.drawCircle(cx, track.centerY(), mThumbRadius, mPaint);
        }
    }

    @Override
    public BaseProperty getProperty() {
        return mProperty;
    }
}
