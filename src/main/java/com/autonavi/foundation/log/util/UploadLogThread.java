package com.autonavi.foundation.log.util;

import android.content.Context;

import java.io.File;

/**
 * Uploads one log archive in the background, if it is still the file whose MD5 was taken.
 */
public class UploadLogThread extends Thread {

    private final File mFile;
    private final String mMd5;
    private final int mType;

    public UploadLogThread(Context context, File file, String md5, int type) {
        super("UploadLogThread");
        // Set in the constructor, on the caller's thread, so LogUtil has a context before run()
        // uploads.
        LogUtil.getInstance().setContext(context);
        mFile = file;
        mMd5 = md5;
        mType = type;
    }

    @Override
    public void run() {
        if (mFile == null || !mFile.exists()) {
            return;
        }
        // A null MD5 skips this check. A file changed or replaced since its MD5 was taken is not
        // uploaded.
        if (mMd5 != null && !mMd5.equals(LogUtil.getInstance().getMD5(mFile))) {
            return;
        }
        LogUtil.getInstance().uploadLogSync(mFile, mType, null);
    }
}
