package com.amap.sctx.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/** The car's info window: what remains of the route, and the fare when there is one. */
public class SCTXInfoWindow extends TextView {

    public SCTXInfoWindow(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setPadding(16, 8, 16, 8);
    }

    /** Remaining distance in metres, remaining time in minutes, fare in yuan (0 for none). */
    public void updateInfo(int distance, long minutes, float fare) {
        // From 1000 m up the distance shows in kilometres with one decimal, e.g. 1500 gives 1.5;
        // below that in whole metres, e.g. 999. Locale.US keeps a dot as the decimal separator.
        String text = distance >= 1000
                ? String.format(Locale.US, "剩余%.1f公里 %d分钟", distance / 1000f, minutes)
                : String.format(Locale.US, "剩余%d米 %d分钟", distance, minutes);
        // A fare of 0 or below adds nothing.
        if (fare > 0) {
            text += String.format(Locale.US, " %.1f元", fare);
        }
        setText(text);
    }
}
