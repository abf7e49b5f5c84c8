package com.autonavi.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Full-screen player of a movie splash. It fills its parent whatever the video's aspect, and stays
 * see-through until the first frame has been drawn, so the splash background shows meanwhile.
 */
public class AdSplashVideoView extends VideoView {
    public AdSplashVideoView(Context context) {
        this(context, null);
    }

    public AdSplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts transparent; only setSplashVideoStatue(true) makes the view visible.
        setAlpha(0f);
    }

    /** Set to true once the video renders its first frame. */
    public void setSplashVideoStatue(boolean rendering) {
        setAlpha(rendering ? 1f : 0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent allows and ignores the video's own size, so the picture
        // may be stretched to fill it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
