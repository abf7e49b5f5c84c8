/*
 * Keeps one process-wide watcher on the media store's external image table, active from
 * startListen() until stopListen(). Each change notification queries the newest image row. Its
 * path goes to the listener only if it was added after listening began, no more than MAX_AGE_MS
 * ago, differs from the last reported path and contains one of KEYWORDS. The observer's handler
 * runs on the main looper, so the query runs on the main thread too.
 */
package com.autonavi.business.app;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new images while listening, and reports those that look like
 * screenshots: taken after listening started, within the last seconds, with a screenshot-like
 * path.
 */
public class ScreenShotListenTools {
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screencap", "截屏"};
    /**
     * Age limit for a match; e.g. a DATE_ADDED of 1000 s becomes 1,000,000 ms, so a check running
     * at 1,012,000 ms is 12,000 ms late and the image is skipped.
     */
    private static final long MAX_AGE_MS = 10 * 1000;
    private static ScreenShotListenTools sInstance;

    private final Context mContext;
    private OnScreenShotListener mListener;
    private ContentObserver mObserver;
    private long mStartTime;
    private String mLastPath;

    private ScreenShotListenTools(Context context) {
        // The application context is kept, so the singleton holds no reference to the caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized ScreenShotListenTools getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenShotListenTools(context);
        }
        return sInstance;
    }

    public void setOnScreenShotListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // A repeated start while an observer exists does nothing, so mStartTime keeps its first
        // value.
        if (mObserver != null) {
            return;
        }
        mStartTime = System.currentTimeMillis();
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkLatestImage();
            }
        };
        // Passing true also reports changes to rows below this URI, so each newly inserted image
        // triggers a check.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopListen() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private void checkLatestImage() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // Returns here when the query yields no cursor or the table has no rows.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // DATE_ADDED is stored in seconds, so it is scaled to milliseconds to compare with
            // currentTimeMillis().
            long added = cursor.getLong(1) * 1000;
            long now = System.currentTimeMillis();
            // Comparing with mLastPath stops one screenshot being reported twice when the store
            // sends several notifications for the same insert.
            if (path == null || added < mStartTime || now - added > MAX_AGE_MS || path.equals(mLastPath)) {
                return;
            }
            // Lowercasing with Locale.ROOT keeps the keyword match the same whatever the device
            // language is.
            String lower = path.toLowerCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    mLastPath = path;
                    if (mListener != null) {
                        mListener.onScreenShot(path);
                    }
                    return;
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission screenshots cannot be seen.
            e.printStackTrace();
        } finally {
            // Closing in finally also covers the early returns and the SecurityException path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface OnScreenShotListener {
        void onScreenShot(String imagePath);
    }
}
