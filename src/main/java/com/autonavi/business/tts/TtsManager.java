package com.autonavi.business.tts;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Speech output through the platform's {@link TextToSpeech}. The end of a sentence is the
 * engine's {@link UtteranceProgressListener#onDone}, reported on the main thread.
 */
public class TtsManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 2;
    private static TtsManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_NONE;
    private TextToSpeech mTts;
    /**
     * Counter for utterance ids; each speak gets a fresh id, so a late onDone from a cut sentence
     * does not match mPlayingId.
     */
    private int mUtterances;
    private String mPlayingId;
    /**
     * End callback of the sentence playing, null when none; its identity tells the current
     * sentence from a replaced one.
     */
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

    /** Creates the engine once; it turns ready when it reports a successful initialisation. */
    public synchronized void InitializeTTs() {
        // A call while the engine is still starting returns at once; the queue waits for onInit.
        if (mTts != null) {
            return;
        }
        mTts = new TextToSpeech(AMapAppGlobal.getApplication(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On failure the state stays STATE_NONE and mTts stays set, so later calls do not
                // create the engine again.
                if (status == TextToSpeech.SUCCESS) {
                    mState = STATE_READY;
                    PlaySoundUtils.getInstance().playQueued();
                }
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                synchronized (TtsManager.this) {
                    // onDone arrives on an engine thread; only the current id is posted to the
                    // main thread, so a flushed sentence is ignored.
                    if (utteranceId.equals(mPlayingId)) {
                        mHandler.post(mPlaying);
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
                // An error ends the sentence the same way, so the queue moves on.
                onDone(utteranceId);
            }
        });
    }

    /**
     * Speaks the text, cutting off a sentence still playing (its end is then not reported).
     * Returns false before initialisation or for empty text.
     */
    public synchronized boolean speak(final String text, final OnSpeakEndListener listener) {
        if (mState != STATE_READY || TextUtils.isEmpty(text)) {
            return false;
        }
        // Dropping the old callback first means the cut sentence reports no end.
        stop();
        mPlaying = new Runnable() {
            @Override
            public void run() {
                synchronized (TtsManager.this) {
                    // A newer speak or stop may have replaced this callback after it was posted;
                    // then it stays silent.
                    if (mPlaying != this) {
                        return;
                    }
                    mPlaying = null;
                    mPlayingId = null;
                }
                // Called outside this lock, so the listener can take PlaySoundUtils's lock without
                // nesting it inside this one.
                if (listener != null) {
                    listener.onSpeakEnd(text);
                }
            }
        };
        mPlayingId = String.valueOf(++mUtterances);
        // QUEUE_FLUSH drops whatever the engine still had queued.
        mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, mPlayingId);
        return true;
    }

    public synchronized void stop() {
        if (mPlaying != null) {
            mTts.stop();
            mHandler.removeCallbacks(mPlaying);
            mPlaying = null;
            mPlayingId = null;
        }
    }

    public synchronized boolean isSpeaking() {
        return mPlaying != null;
    }
}
