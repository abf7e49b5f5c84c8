package com.autonavi.business.app;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Shows push messages as cards in the push layer of the map screen, one at a time. Messages that
 * arrive while the screen is paused wait until it resumes; tapping a card closes it and shows the
 * next one.
 */
public class AjxPushDialogManager {
    private static final AjxPushDialogManager sInstance = new AjxPushDialogManager();

    private FrameLayout mLayout;
    private boolean mResumed;
    private View mShowing;
    /**
     * Messages wait here in arrival order as {title, content}.
     */
    private final LinkedList<String[]> mPending = new LinkedList<>();

    public static AjxPushDialogManager getInstance() {
        return sInstance;
    }

    /**
     * Sets the layer the cards are shown in; a new map screen replaces the old layer.
     */
    public static void init(FrameLayout layout) {
        sInstance.mLayout = layout;
        // Forgets the old layer's card, so the next message can be shown in the new layer.
        sInstance.mShowing = null;
    }

    public void show(String title, String content) {
        mPending.add(new String[]{title, content});
        showNext();
    }

    public void onActivityResume() {
        mResumed = true;
        showNext();
    }

    public void onActivityPause() {
        // A card already showing stays; only new cards wait.
        mResumed = false;
    }

    private void showNext() {
        // Shows at most one card, only while resumed and with a layer set; otherwise the message
        // stays queued.
        if (!mResumed || mLayout == null || mShowing != null || mPending.isEmpty()) {
            return;
        }
        String[] message = mPending.removeFirst();
        LinearLayout card = new LinearLayout(mLayout.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels: 32 at density 2.
        int pad = (int) (16 * mLayout.getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(mLayout.getContext());
        title.setText(message[0]);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        TextView content = new TextView(mLayout.getContext());
        content.setText(message[1]);
        content.setTextColor(Color.DKGRAY);
        card.addView(title);
        card.addView(content);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mShowing is cleared before showNext, or the next message would stay queued.
                mLayout.removeView(v);
                mShowing = null;
                showNext();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The top margin is three paddings, 96 px at density 2.
        params.setMargins(pad, pad * 3, pad, 0);
        mLayout.addView(card, params);
        mShowing = card;
    }
}
