package com.autonavi.services.photograph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.graphics.CameraUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackgroundExecutor;

public class LaunchOnlyGalleryPage extends AbstractBasePage<LaunchOnlyGalleryPresenter> implements PageTheme.Transparent {
    private static final int IMAGE_COMPRESSING_DONE = 1;
    private static final int MAX_LENGTH_DEFAULT_VALUE = 500;
    private static final int MAX_LENGTH_MAX_VALUE = 5000;
    private static final int MAX_LENGTH_MIN_VALUE = 10;
    /**
     * The gallery is started with this code, and onPageActivityResult matches on it.
     */
    private static final int REQUEST_CODE_LAUNCH_GALLERY = 4097;
    /**
     * Static, so the last value read by any instance applies. Only "filepath", in any case,
     * selects the file-path reply.
     */
    private static String mReturnType = "imgbase64";
    private String mBusinessName = "";
    private String mJsAction;
    private Callback<JSONObject> mJsCallback;
    /**
     * This limit goes to both the decode step and the scale step; getPrebuiltData sets it from
     * maxLength.
     */
    private int mMaxLength = MAX_LENGTH_DEFAULT_VALUE;
    private String mTitleText = "";
    private String mTmpImagePath;
    /**
     * Built with no Looper argument, so it delivers on the constructing thread's looper. The
     * compression task reports completion through it.
     */
    private final Handler mHandler = new MyHandler(this);
    /**
     * Where the compressed image is saved; rebuilt in getPrebuiltData once the business name is
     * read.
     */
    private String CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "jyj" + File.separator + mBusinessName + File.separator;

    @Override
    protected LaunchOnlyGalleryPresenter createPresenter() {
        return new LaunchOnlyGalleryPresenter(this);
    }

    public void onCreate(Context bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.launch_gallery_fragment);
    }

    public void onPageViewCreated() {
        getPrebuiltData();
        actionShowGallery();
    }

    /**
     * Holds the page weakly; a message that arrives after the page is collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<LaunchOnlyGalleryPage> weakRef;

        public MyHandler(LaunchOnlyGalleryPage ct) {
            this.weakRef = new WeakReference<>(ct);
        }

        public void handleMessage(Message msg) {
            LaunchOnlyGalleryPage ct = this.weakRef.get();
            if (ct != null) {
                switch (msg.what) {
                    case 1:
                        // For example, "FilePath" sends the path with arg1/arg2 as width and
                        // height; null, empty or any other value sends base64 read from
                        // mTmpImagePath.
                        if (TextUtils.isEmpty(LaunchOnlyGalleryPage.mReturnType) || !LaunchOnlyGalleryPage.mReturnType.toLowerCase().equals("filepath")) {
                            ct.readyToH5(ImageUtil.getImageStrInBase64(ct.mTmpImagePath));
                            return;
                        } else {
                            ct.readyToH5FilePath(ct.mTmpImagePath, msg.arg1, msg.arg2);
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    private void getPrebuiltData() {
        PageBundle bundle = getArguments();
        if (bundle != null) {
            this.mJsAction = bundle.getString("_action");
            // Cast without checks, so a callback of another type throws ClassCastException here.
            this.mJsCallback = (Callback) bundle.getObject("callback");
            this.mBusinessName = bundle.getString("businessName");
            // For example, businessName "shop" gives <external storage>/jyj/shop/.
            CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jyj" + File.separator + mBusinessName + File.separator;
            this.mTitleText = bundle.getString("titleText");
            mReturnType = bundle.getString("returnType");
            String maxLength = bundle.getString("maxLength");
            if (!TextUtils.isEmpty(maxLength)) {
                // A non-numeric maxLength falls back to the default. The value is clamped to
                // [10, 5000] and defaults to 500.
                int mLength;
                try {
                    mLength = Integer.parseInt(maxLength);
                } catch (NumberFormatException e) {
                    mLength = MAX_LENGTH_DEFAULT_VALUE;
                }
                if (mLength <= MAX_LENGTH_MIN_VALUE) {
                    this.mMaxLength = MAX_LENGTH_MIN_VALUE;
                } else if (mLength >= MAX_LENGTH_MAX_VALUE) {
                    this.mMaxLength = MAX_LENGTH_MAX_VALUE;
                } else {
                    this.mMaxLength = mLength;
                }
            }
        }
    }

    protected void actionShowGallery() {
        try {
            // The plain GET_CONTENT intent from getRealPhotoPickIntent is used, without extras.
            startActivityForResult(getRealPhotoPickIntent(), REQUEST_CODE_LAUNCH_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showLongToast("您设备上的相册功能异常，请确认。");
        }
    }

    public static Intent getRealPhotoPickIntent() {
        Intent intentGalery = new Intent("android.intent.action.GET_CONTENT");
        intentGalery.setType("image/*");
        return intentGalery;
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setType("image/*");
        intent.putExtra("crop", "no");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }

    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key; only the first press closes the page, and repeats are left unhandled.
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return false;
        }
        finish();
        return true;
    }

    public void onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick does nothing further.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_LAUNCH_GALLERY:
                    // The page finishes first. The weakly held handler replies only if the page
                    // object is still reachable when compression ends.
                    finish();
                    onGalleryResult(data);
                    return;
                default:
                    return;
            }
        }
    }

    private void onGalleryResult(Intent data) {
        if (data != null) {
            // The content Uri from the result is turned into a file path by CameraUtil; null data
            // sends nothing.
            compressing(CameraUtil.getImagePath(getActivity(), data.getData()), this.mMaxLength);
        }
    }

    private void compressing(final String imagePath, final int maxLength) {
        BackgroundExecutor.a(new Runnable() {

            public void run() {
                // An image that cannot be decoded yields null, and nothing is sent.
                Bitmap bmp = ImageUtil.decodeThumbBitmapForFile(imagePath, maxLength);
                if (bmp != null) {
                    Logs.e("Aragorn", "bmp.width = " + bmp.getWidth() + ", bmp.height = " + bmp.getHeight());
                    Bitmap scaledBmp = ImageUtil.captureScaleBitmap(bmp, maxLength);
                    // The original is recycled only when scaling produced a new bitmap, so the
                    // bitmap still in use is kept.
                    if (scaledBmp != bmp) {
                        ImageUtil.recycleBitmap(bmp);
                    }
                    Logs.e("Aragorn", "scaledBmp.width = " + scaledBmp.getWidth() + ", scaledBmp.height = " + scaledBmp.getHeight());
                    // The saved path is stored in a field that the handler reads later; the file
                    // name comes from newFileName on the source path.
                    LaunchOnlyGalleryPage.this.mTmpImagePath = ImageUtil.saveBitToSD(LaunchOnlyGalleryPage.this.CAMERA_IMAGE_PATH, scaledBmp, ImageUtil.newFileName(imagePath));
                    Logs.e("Aragorn", "imagePath = " + imagePath);
                    Logs.e("Aragorn", "mTmpImagePath = " + LaunchOnlyGalleryPage.this.mTmpImagePath);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = scaledBmp.getWidth();
                    msg.arg2 = scaledBmp.getHeight();
                    LaunchOnlyGalleryPage.this.mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends _action, the base64 image and source 0 (the camera page uses 2); nothing is sent
     * without a callback.
     */
    private void readyToH5(String imgbase64) {
        if (this.mJsCallback != null) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("_action", this.mJsAction);
                jobj.put("imgbase64", imgbase64);
                jobj.put("source", 0);
                this.mJsCallback.callback(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void readyToH5FilePath(String imagePath, int width, int height) {
        if (this.mJsCallback != null) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("_action", this.mJsAction);
                jobj.put("filepath", "file://" + imagePath);
                jobj.put("source", 0);
                jobj.put("w", width);
                jobj.put("h", height);
                this.mJsCallback.callback(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
