/*
 * Buffers incoming AMR bytes into one fixed-size slice and hands each full slice to JS as a
 * binary-center handle. onAmrFeed appends chunks until the next one would not fit. notifyJs then
 * ships the buffered bytes and calls the file consumer's onCreateFile, and the buffer restarts
 * with that chunk. stop ships whatever remains with the end flag set. setAmrConsumer must be
 * called before the first flush, because notifyJs calls the file consumer on every flush. The
 * handle helpers let JS save or free the slice data afterwards.
 */
package com.autonavi.business.audio;

import android.text.TextUtils;

import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.io.File;

/**
 * 每秒缓存50帧，缓存满一个分片后通知js callback
 */
public class AmrAjxConsumer implements AmrSupporter.AjxConsumer, AmrSupporter.OnOffSwitcher {

    private static final boolean DEBUG = false;
    private static final String TAG = "AudioRecorder";

    static final int AMR_FRAME_SIZE = 32;//100pfs情况下，帧的大小

    /**
     * Static, so every constructor overwrites the value shared by all instances; timeSegment 30
     * gives 1500 frames here.
     */
    private static int mBufferRate = 50;//缓存的帧数，满了再发送给jsCallback

    private int mBufferSize;
    private byte[] mBuffer;

    private int mTimeSegment;//分片的时间，最少10s，最多60s

    private AmrSupporter.AmrConsumer mFileConsumer;
    /**
     * 100pfs的情况下 帧大小是32B，缓存满后通知一次js(JsFunctionCallback)
     */
    private JsFunctionCallback mJsFunctionCallback;

    private boolean mIsRunning = true;

    /**
     * Clamps the slice to 10–60 seconds: 5 becomes 10 and 90 becomes 60. The buffer holds
     * mTimeSegment * 50 frames of 32 bytes each, so 10 s gives 500 frames and 16000 bytes.
     */
    public AmrAjxConsumer(int timeSegment, JsFunctionCallback jsFunctionCallback) {
        if (timeSegment > 60) {
            mTimeSegment = 60;
        } else if (timeSegment < 10) {
            mTimeSegment = 10;
        } else {
            mTimeSegment = timeSegment;
        }
        mJsFunctionCallback = jsFunctionCallback;
        mBufferRate = mTimeSegment * 50;
        mBuffer = new byte[mBufferRate * AMR_FRAME_SIZE];
    }

    @Override
    public void onAmrFeed(byte[] data, int natural) {
        // Only the first natural bytes of data are used. Each chunk must fit in the whole buffer,
        // since after a flush it is copied to offset 0.
        byte[] da = new byte[natural];
        System.arraycopy(data, 0, da, 0, natural);
        // When the chunk would overflow the buffer, the buffered bytes are sent first and the chunk
        // becomes the start of the next slice.
        if (mBufferRate * AMR_FRAME_SIZE - mBufferSize >= natural) { //还可以缓存
            System.arraycopy(da, 0, mBuffer, mBufferSize, natural);
            mBufferSize += natural;
        } else {
            notifyJs(mBuffer, mBufferSize, false);
            if (!mIsRunning) {
                mIsRunning = false;
            }

            //从0开始重新计数
            System.arraycopy(da, 0, mBuffer, 0, natural);
            mBufferSize = natural;
        }
        if (!mIsRunning) {
            mIsRunning = false;
        }
    }

    /**
     * Copies just copyToSize bytes into a new array, so the registered data stays independent of
     * mBuffer, which is reused for the next slice.
     */
    private void notifyJs(byte[] data, int copyToSize, boolean end) {
        byte[] cacheData = new byte[copyToSize];
        System.arraycopy(data, 0, cacheData, 0, copyToSize);
        int handle = CAjxBLBinaryCenter.addBinaryDataS(cacheData);
        if (mJsFunctionCallback != null) {
            mJsFunctionCallback.callback(handle, end);
        }
        mFileConsumer.onCreateFile();
    }

    /**
     * 设置文件消费者，每次通知js后调用其onCreateFile
     */
    public void setAmrConsumer(AmrSupporter.AmrConsumer amrConsumer) {
        mFileConsumer = amrConsumer;
    }

    /**
     * 将handle对应的数据写入临时文件，并回调文件路径
     */
    public void saveBinaryToFile(int handle, JsFunctionCallback jsFunctionCallback) {
        // Handles below 2000 are ignored, and no callback is made for them or for handles with no
        // stored bytes.
        if (handle >= 2000) {
            byte[] dataBytes = CAjxBLBinaryCenter.getBinaryDataBytes(handle);
            if (dataBytes != null) {
                // The file name is the current time in milliseconds, inside a temp folder under
                // the files directory.
                String filePath = FileUtil.getFilesDir() + "/temp/" + System.currentTimeMillis();
                FileUtil.writeDatasToFile(filePath, dataBytes);
                if (jsFunctionCallback != null) {
                    jsFunctionCallback.callback(filePath);
                }
            }
        }
    }

    /**
     * 释放handle对应的二进制数据
     */
    public void deleteBinaryByHandle(int handle) {
        if (handle >= 2000) {
            CAjxBLBinaryCenter.removeBinaryDataS(handle);
        }
    }

    public void deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        mIsRunning = true;
    }

    @Override
    public void stop() {
        // mBufferSize never goes negative, so stop always flushes with end = true, even when the
        // slice is empty.
        if (mBufferSize >= 0) {
            notifyJs(mBuffer, mBufferSize, true);
            mBufferSize = 0;
        }
        mIsRunning = false;
    }

}
