package com.autonavi.business.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devices.microphone.Microphone;

/**
 * Reads the AMR frames of the microphone on a thread of its own and hands each frame to the
 * consumers, in the order they were added.
 */
public class AmrSupporter {

    /** Takes the AMR frames; only the first natural bytes of data are valid. */
    public interface AjxConsumer {
        /**
         * data is the reader's one buffer, which is refilled for the next frame, so a consumer
         * that keeps bytes must copy the first natural of them.
         */
        void onAmrFeed(byte[] data, int natural);
    }

    /** A consumer that is told when the recording starts and stops. */
    public interface OnOffSwitcher {
        void start();

        void stop();
    }

    /**
     * Writes the recording into .amr files of a folder; onCreateFile ends the current file, and
     * the next frames go into a new one.
     */
    public static class AmrConsumer implements AjxConsumer, OnOffSwitcher {
        /**
         * The six-byte header that every file written here starts with, ahead of its first frame.
         */
        private static final byte[] HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
        private final File mDir;
        private OutputStream mOut;
        private int mCount;

        public AmrConsumer(File dir) {
            mDir = dir;
        }

        /**
         * Synchronized with onCreateFile, so a file is never closed in the middle of a write. A
         * failed write closes the file, and the next frame opens a new one.
         */
        @Override
        public synchronized void onAmrFeed(byte[] data, int natural) {
            try {
                if (mOut == null) {
                    mDir.mkdirs();
                    // mCount tells apart files opened in the same millisecond, e.g. <millis>_0.amr
                    // then <millis>_1.amr.
                    mOut = new FileOutputStream(new File(mDir, System.currentTimeMillis() + "_" + mCount++ + ".amr"));
                    mOut.write(HEADER);
                }
                mOut.write(data, 0, natural);
            } catch (IOException e) {
                onCreateFile();
            }
        }

        public synchronized void onCreateFile() {
            if (mOut != null) {
                try {
                    mOut.close();
                } catch (IOException ignored) {
                }
                mOut = null;
            }
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
            onCreateFile();
        }
    }

    private final Microphone mMicrophone;
    /**
     * Copy-on-write: iteration keeps the add order, and a consumer added while frames flow does
     * not disturb the reader.
     */
    private final List<AjxConsumer> mConsumers = new CopyOnWriteArrayList<>();
    private Thread mThread;

    public AmrSupporter(Microphone microphone) {
        mMicrophone = microphone;
    }

    public void addConsumer(AjxConsumer consumer) {
        mConsumers.add(consumer);
    }

    public synchronized boolean isRunning() {
        return mThread != null;
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        // Consumers start before the microphone, so none misses the first frame.
        for (AjxConsumer consumer : mConsumers) {
            if (consumer instanceof OnOffSwitcher) {
                ((OnOffSwitcher) consumer).start();
            }
        }
        mMicrophone.start();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames();
            }
        }, "AmrSupporter");
        mThread.start();
    }

    /** Turns the microphone off, hands on the frames still coming, then stops the consumers. */
    public synchronized void stop() {
        if (mThread == null) {
            return;
        }
        mMicrophone.stop();
        try {
            // The join waits for the reader to hand on its last frame and end, so the consumers
            // stop only after it; without the join a late frame could open a fresh file after
            // stop.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mThread = null;
        for (AjxConsumer consumer : mConsumers) {
            if (consumer instanceof OnOffSwitcher) {
                ((OnOffSwitcher) consumer).stop();
            }
        }
    }

    private void readFrames() {
        byte[] frame = new byte[AmrAjxConsumer.AMR_FRAME_SIZE];
        try {
            while (true) {
                int size = 0;
                int n = 0;
                // Fills a whole frame before handing it on; a short read at the end is handed on
                // with its own size.
                while (size < frame.length && (n = mMicrophone.read(frame, size, frame.length - size)) > 0) {
                    size += n;
                }
                if (size > 0) {
                    for (AjxConsumer consumer : mConsumers) {
                        consumer.onAmrFeed(frame, size);
                    }
                }
                // A negative read ends the thread, after any partial frame was handed on.
                if (n < 0) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
