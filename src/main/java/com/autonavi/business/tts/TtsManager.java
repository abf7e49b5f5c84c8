package com.autonavi.business.tts;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Speech output. This device has no speech engine: a sentence "plays" for a time that grows with
 * its length (about five characters a second), and its end is then reported on the main thread
 * as an engine would report it.
 */
public class TtsManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 2;
    private static final long MS_PER_CHAR = 200;
    private static TtsManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_NONE;
    private Runnable mPlaying;

    /** Told when a sentence has been spoken to its end. */
    public interface OnSpeakEndListener {
        void onSpeakEnd(String text);
    }

    public static synchronized TtsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TtsManager();
        }
        return sInstance;
    }

    /**
     * {@link #STATE_READY} (2) once initialised, {@link #STATE_NONE} before.
     */
    public int TTS_GetInitState() {
        return mState;
    }

    public void InitializeTTs() {
        mState = STATE_READY;
    }

    /**
     * Speaks the text, cutting off a sentence still playing (its end is then not reported).
     * Returns false before initialisation or for empty text.
     */
    public synchronized boolean speak(final String text, final OnSpeakEndListener listener) {
        if (mState != STATE_READY || TextUtils.isEmpty(text)) {
            return false;
        }
        stop();
        mPlaying = new Runnable() {
            @Override
            public void run() {
                synchronized (TtsManager.this) {
                    if (mPlaying != this) {
                        return;
                    }
                    mPlaying = null;
                }
                if (listener != null) {
                    listener.onSpeakEnd(text);
                }
            }
        };
        mHandler.postDelayed(mPlaying, MS_PER_CHAR * text.length());
        return true;
    }

    public synchronized void stop() {
        if (mPlaying != null) {
            mHandler.removeCallbacks(mPlaying);
            mPlaying = null;
        }
    }

    public synchronized boolean isSpeaking() {
        return mPlaying != null;
    }
}
