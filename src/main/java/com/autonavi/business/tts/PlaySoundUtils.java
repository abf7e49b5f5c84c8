package com.autonavi.business.tts;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays queued sentences one after another through {@link TtsManager} and tells the listeners
 * when each sentence starts and ends and when the queue has run out.
 */
public class PlaySoundUtils {
    private static PlaySoundUtils sInstance;

    private final LinkedList<String> mQueue = new LinkedList<>();
    private final List<AjxOnSoundPlayListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mPlaying;

    public interface AjxOnSoundPlayListener {
        void onPlaySoundStart(String text);

        void onPlaySentenceEnd(String text);

        void onPlayEnd();
    }

    public static synchronized PlaySoundUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PlaySoundUtils();
        }
        return sInstance;
    }

    public void addAjxSoundPlayListener(AjxOnSoundPlayListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAjxSoundPlayListener(AjxOnSoundPlayListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Queues the sentence; it plays at once when nothing else is playing.
     */
    public synchronized void playSound(String text) {
        mQueue.add(text);
        if (!mPlaying) {
            playNext();
        }
    }

    /**
     * Drops queued sentences and stops the one playing, without end events.
     */
    public synchronized void clear() {
        mQueue.clear();
        mPlaying = false;
        TtsManager.getInstance().stop();
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    /** Plays the sentences queued while the speech engine was starting. */
    synchronized void playQueued() {
        if (!mPlaying) {
            playNext();
        }
    }

    private synchronized void playNext() {
        TtsManager tts = TtsManager.getInstance();
        if (tts.TTS_GetInitState() != TtsManager.STATE_READY) {
            tts.InitializeTTs();
            return;
        }
        while (!mQueue.isEmpty()) {
            final String text = mQueue.removeFirst();
            boolean started = tts.speak(text, new TtsManager.OnSpeakEndListener() {
                @Override
                public void onSpeakEnd(String spoken) {
                    for (AjxOnSoundPlayListener listener : mListeners) {
                        listener.onPlaySentenceEnd(spoken);
                    }
                    playNext();
                }
            });
            if (started) {
                mPlaying = true;
                for (AjxOnSoundPlayListener listener : mListeners) {
                    listener.onPlaySoundStart(text);
                }
                return;
            }
        }
        if (mPlaying) {
            mPlaying = false;
            for (AjxOnSoundPlayListener listener : mListeners) {
                listener.onPlayEnd();
            }
        }
    }
}
