package com.autonavi.business.audio;

import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.io.File;

import devices.microphone.Microphone;

/**
 * The app's one recording: the microphone's AMR frames go to the script in slices and, at the
 * same time, into files of the temp folder (one file a slice) that getRecordTmpFile collects.
 */
public class AmrAudioRecordManager {
    /**
     * A single instance, and start returns while a recording runs, so only one recording runs at a
     * time across the app.
     */
    private static final AmrAudioRecordManager INSTANCE = new AmrAudioRecordManager();

    private AmrSupporter mSupporter;
    private AmrAjxConsumer mAjxConsumer;

    public static AmrAudioRecordManager getInstance() {
        return INSTANCE;
    }

    /** Starts recording in slices of sliceSeconds; does nothing while a recording runs. */
    public synchronized void start(int sliceSeconds, JsFunctionCallback callback) {
        if (isRecording()) {
            return;
        }
        mAjxConsumer = new AmrAjxConsumer(sliceSeconds, callback);
        AmrSupporter.AmrConsumer fileConsumer = new AmrSupporter.AmrConsumer(
                new File(FileUtil.getAppSDCardFileDir(), "temp"));
        mAjxConsumer.setAmrConsumer(fileConsumer);
        mSupporter = new AmrSupporter(Microphone.getInstance());
        // The script's consumer goes first, so each file ends where a slice ends.
        mSupporter.addConsumer(mAjxConsumer);
        mSupporter.addConsumer(fileConsumer);
        mSupporter.start();
    }

    /** Stops the recording; the script gets the last slice with end set. */
    public synchronized void stop() {
        // mAjxConsumer stays after stop, so saveBinaryToFile and deleteBinaryByHandle still reach
        // the last recording's slices.
        if (mSupporter != null) {
            mSupporter.stop();
            mSupporter = null;
        }
    }

    public synchronized boolean isRecording() {
        return mSupporter != null && mSupporter.isRunning();
    }

    public synchronized void saveBinaryToFile(int handle, JsFunctionCallback callback) {
        consumer().saveBinaryToFile(handle, callback);
    }

    public synchronized void deleteBinaryByHandle(int handle) {
        consumer().deleteBinaryByHandle(handle);
    }

    /**
     * Before any recording, a consumer with slice 0 and no callback is made, so the handle calls
     * never meet null.
     */
    private AmrAjxConsumer consumer() {
        if (mAjxConsumer == null) {
            mAjxConsumer = new AmrAjxConsumer(0, null);
        }
        return mAjxConsumer;
    }
}
