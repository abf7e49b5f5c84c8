/*
 * Shows an overlay page for taking or picking a photo, configured by page arguments and answering
 * through a JSON callback instead of a page result. getPrebuiltData reads the action name,
 * callback, business name (which also sets the save directory), caption, return type, an optional
 * example block and a clamped maxLength. initViews then uses these to show or hide the caption and
 * the sample area. A camera result (source 2) or gallery result (source 0) finishes the page and
 * is then compressed on a ThreadExecutor worker, which stores the saved path in mTmpImagePath and
 * posts the scaled width and height to MyHandler. The handler passes the callback either a file
 * path with coordinates and shot angle, or the image as a base64 string, depending on the static
 * mReturnType.
 */
package com.autonavi.services.photograph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.ae.route.model.GeoPoint;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.graphics.CameraUtil;
import com.autonavi.utils.os.ThreadExecutor;
import com.autonavi.utils.ui.NoDBClickUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchCameraAndGalleryPage extends AbstractBasePage<LaunchCameraAndGalleryPresenter>
        implements PageTheme.Transparent {

    /** 调用相机 */
    private static final int REQUEST_CODE_CALL_AUTONAVI_CAMERA = 0x1000;
    /** 打开相册. */
    private static final int REQUEST_CODE_LAUNCH_GALLERY = 0x1001;

    /**
     * Sent to the callback as "source": starts at 1 and is set to 2 for a camera result or 0 for a
     * gallery result before compression begins.
     */
    private int mFileType = 1;

    /**
     * Static, so it is shared by every instance and can be read by the static MyHandler; each
     * getPrebuiltData that finds arguments overwrites it.
     */
    private static String mReturnType = "imgbase64";

    /**
     * Starts empty and is replaced from the "businessName" argument; it names the camera's
     * relative "jyj" subdirectory.
     */
    private String mBusinessName = "";

    private String mTitleText = "";

    private View mContainer;
    private View mCameraItem;
    private TextView mCaption;
    private View mGalleryItem;
    private TextView mExampleTextTv;
    private TextView mExampleTitleTv;
    private ImageView mExampleIv;
    private View mSampleLayout;
    private View mCancelButton;

    /**
     * Stays 500 when no non-empty "maxLength" argument is given.
     */
    private int mMaxLength = MAX_LENGTH_DEFAULT_VALUE;

    /**
     * Inclusive bounds that getPrebuiltData clamps any parsed maxLength to: 10 up to 5000.
     */
    private static final int MAX_LENGTH_MAX_VALUE = 5000;

    private static final int MAX_LENGTH_MIN_VALUE = 10;

    private static final int MAX_LENGTH_DEFAULT_VALUE = 500;

    /**
     * Where the compressed image is saved; rebuilt in getPrebuiltData once the business name is
     * read.
     */
    private String CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            "jyj" + File.separator + mBusinessName + File.separator;

    /**
     * Written by the worker thread after saving and read by MyHandler; posting the message after
     * the write means the handler sees the new path.
     */
    private String mTmpImagePath;

    /**
     * Echoed back to the callback under "_action".
     */
    private String mJsAction;

    /**
     * Receives every result; when it is null, no result is reported at all.
     */
    private com.autonavi.common.Callback<JSONObject> mJsCallback;

    /**
     * Taken from the camera result's "shooted_orientation" and reported as "angle" only on the
     * file-path route.
     */
    private int mShootedOrientation;

    /**
     * Bound to the looper of the thread that constructs the page, so the worker's message is
     * handled there.
     */
    private final Handler mHandler = new MyHandler(this);

    private static final int IMAGE_COMPRESSING_DONE = 1;

    @Override
    protected LaunchCameraAndGalleryPresenter createPresenter() {
        return new LaunchCameraAndGalleryPresenter(this);
    }

    public void onCreate(Context context) {
        super.onCreate(context);
        this.setContentView(R.layout.launch_camera_and_gallery_fragment);
    }

    public void onPageViewCreated() {
        // Must run before initViews, which reads mTitleText, mExample and the example strings set
        // here.
        getPrebuiltData();

        initViews(getContentView());
    }

    private JSONObject mExample;

    private String mExamplePicName;

    private String mExampleContent;

    private String mExampleTitle;

    private void getPrebuiltData() {
        PageBundle bundle = getArguments();
        // Without arguments, every field keeps its initial value, including the empty business
        // name in CAMERA_IMAGE_PATH.
        if (bundle != null) {
            mJsAction = bundle.getString("_action");
            mJsCallback = (com.autonavi.common.Callback<JSONObject>) bundle.getObject("callback");
            mBusinessName = bundle.getString("businessName");
            // The save directory is rebuilt here because the field initialiser ran while
            // mBusinessName was still empty.
            CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jyj" + File.separator + mBusinessName + File.separator;
            mTitleText = bundle.getString("titleText");
            mReturnType = bundle.getString("returnType");
            mExample = (JSONObject) bundle.getObject("example");
            if (mExample != null) {
                // optString with "" defaults means a present example block never leaves these
                // strings null.
                mExamplePicName = mExample.optString("picName", "");
                mExampleContent = mExample.optString("text", "");
                mExampleTitle = mExample.optString("title", "");
            }
            // Clamp examples: "800" gives 800; "7" or "10" gives 10; "9000" or "5000" gives 5000;
            // "abc" fails to parse, falls back to 500 and stays 500.
            String maxLength = bundle.getString("maxLength");
            if (!TextUtils.isEmpty(maxLength)) {
                int length;
                try {
                    length = Integer.parseInt(maxLength);
                } catch (NumberFormatException e) {
                    length = MAX_LENGTH_DEFAULT_VALUE;
                }
                if (length <= MAX_LENGTH_MIN_VALUE) {
                    mMaxLength = MAX_LENGTH_MIN_VALUE;
                } else if (length >= MAX_LENGTH_MAX_VALUE) {
                    mMaxLength = MAX_LENGTH_MAX_VALUE;
                } else {
                    mMaxLength = length;
                }
            }
        }
    }

    private void initViews(View contentView) {
        mContainer = contentView.findViewById(R.id.launch_camera_container);
        mCameraItem = contentView.findViewById(R.id.camera_item);
        mGalleryItem = contentView.findViewById(R.id.gallery_item);
        mCaption = (TextView) contentView.findViewById(R.id.caption);
        mExampleTextTv = (TextView) contentView.findViewById(R.id.tvSampleText);
        mExampleTitleTv = (TextView) contentView.findViewById(R.id.tvSampleTitle);
        mExampleIv = (ImageView) contentView.findViewById(R.id.ivSamplePicture);
        // Local only; the divider is shown or hidden together with the caption.
        View mDivider = contentView.findViewById(R.id.divider_middle_1);
        mSampleLayout = contentView.findViewById(R.id.llSamplePicture);
        mCancelButton = contentView.findViewById(R.id.cancel_button);

        NoDBClickUtil.setOnClickListener(mContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchCameraAndGalleryPage.this.finish();
            }
        });

        // With a title, the caption and divider are shown and the camera item gets a plain white
        // background; otherwise both are hidden and the camera item uses bottom_dialog_bg.
        if (!TextUtils.isEmpty(mTitleText)) {
            mCaption.setText(mTitleText);
            mCaption.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            mCameraItem.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            mCaption.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mCameraItem.setBackgroundResource(R.drawable.bottom_dialog_bg);
        }
        if (mExample != null) {
            mSampleLayout.setVisibility(View.VISIBLE);
            mExampleTextTv.setText(mExampleContent);
            mExampleTitleTv.setText(mExampleTitle);
            // Looks up a drawable named "example_" + picName in the app package, e.g. picName
            // "front" finds example_front; getIdentifier returns 0 when there is no match, so the
            // image view keeps its layout image.
            int resId = getActivity().getResources().getIdentifier("example_" + mExamplePicName,
                    "drawable", getActivity().getPackageName());
            if (resId > 0) {
                mExampleIv.setImageResource(resId);
            }
        } else {
            mSampleLayout.setVisibility(View.GONE);
        }

        // The empty listener makes the caption clickable, so taps on it are consumed by the
        // caption itself.
        mCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        NoDBClickUtil.setOnClickListener(mCameraItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchCameraAndGalleryPage launchCameraAndGalleryPage = LaunchCameraAndGalleryPage.this;
                launchCameraAndGalleryPage.checkGpsAndDo3rdCamera(launchCameraAndGalleryPage, REQUEST_CODE_CALL_AUTONAVI_CAMERA);
            }
        });

        NoDBClickUtil.setOnClickListener(mGalleryItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchCameraAndGalleryPage.this.actionShowGallery();
            }
        });

        NoDBClickUtil.setOnClickListener(mCancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchCameraAndGalleryPage.this.finish();
            }
        });
    }

    /**
     * The callback bodies are empty; the photo comes back through onPageActivityResult under
     * REQUEST_CODE_CALL_AUTONAVI_CAMERA.
     */
    private void actionTakePhotos() {
        try {
            GxdCamera.start3rdCamera(
                    "jyj" + File.separator + mBusinessName, this.getActivity(),
                    REQUEST_CODE_CALL_AUTONAVI_CAMERA,
                    new com.autonavi.common.Callback<Object>() {

                        @Override
                        public void callback(Object o) {

                        }

                        @Override
                        public void error(Throwable throwable, boolean b) {

                        }
                    });
        } catch (ActivityNotFoundException e) {
            // When no camera activity can be started, a long toast is shown and the page stays
            // open.
            ToastHelper.showLongToast(
                    "您设备上的照相机功能异常，请确认。");
        }
    }

    protected void actionShowGallery() {
        try {
            startActivityForResult(getRealPhotoPickIntent(), REQUEST_CODE_LAUNCH_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showLongToast(
                    "您设备上的相册功能异常，请确认。");
        }
    }

    /**
     * Static, so it can build the plain image-picker intent without a page instance.
     */
    public static Intent getRealPhotoPickIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        return i;
    }

    /**
     * Like getRealPhotoPickIntent but adds crop-style extras: "crop" "no", a 1:1 aspect, an 80x80
     * output and return-data true; what a picker does with them is up to the picker.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "no");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Only the first back press finishes the page; repeats and other keys return false.
     */
    public boolean onPageKeyDown(int i, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == i && keyEvent.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    public void onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, such as a cancel, leaves the page open and calls no callback.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_CALL_AUTONAVI_CAMERA: {
                    // The page is finished before the image is processed; the answer arrives later
                    // through mJsCallback, not as a page result.
                    finish();
                    //调用多媒体相机的返回结果
                    mFileType = 2;
                    onCameraResult(data);
                    break;
                }
                case REQUEST_CODE_LAUNCH_GALLERY: {
                    finish();
                    //从图库读取图片的返回结果
                    mFileType = 0;
                    onGalleryResult(data);
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * A null result map does nothing; otherwise the path and orientation are read before
     * compressing with the clamped mMaxLength.
     */
    private void onCameraResult(Intent data) {
        Map<String, Object> resultMap = GxdCamera.on3rdCameraActivityResult(data);
        if (resultMap != null) {
            String imagePath = (String) resultMap.get("camera_pic_path");
            mShootedOrientation = (Integer) resultMap.get("shooted_orientation");
            compressing(imagePath, mMaxLength);
        }
    }

    /**
     * Null result data is ignored; otherwise the Uri is resolved to a file path by
     * CameraUtil.getImagePath.
     */
    private void onGalleryResult(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            compressing(CameraUtil.getImagePath(getActivity(), uri), mMaxLength);
        }
    }

    /**
     * No progress dialog is shown here, and when decoding returns null nothing is posted, so the
     * callback is never invoked for that image.
     */
    private void compressing(final String imagePath, final int maxLength) {
        ThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = ImageUtil.decodeThumbBitmapForFile(imagePath, maxLength);
                if (bmp != null) {
                    Logs.e("Aragorn", "bmp.width = " + bmp.getWidth() + ", bmp.height = " + bmp.getHeight());

                    // The original is recycled only when scaling produced a new bitmap, so the
                    // bitmap being saved is never recycled.
                    Bitmap scaledBmp = ImageUtil.captureScaleBitmap(bmp, maxLength);
                    if (scaledBmp != bmp) {
                        ImageUtil.recycleBitmap(bmp);
                    }

                    Logs.e("Aragorn", "scaledBmp.width = " + scaledBmp.getWidth() + ", scaledBmp.height = " + scaledBmp.getHeight());

                    mTmpImagePath = ImageUtil.saveBitToSD(
                            CAMERA_IMAGE_PATH, scaledBmp, ImageUtil.newFileName(imagePath));

                    Logs.e("Aragorn", "imagePath = " + imagePath);
                    Logs.e("Aragorn", "mTmpImagePath = " + mTmpImagePath);

                    Message msg = new Message();
                    msg.what = IMAGE_COMPRESSING_DONE;
                    // The scaled size travels in arg1 and arg2, so the handler can report "w" and
                    // "h" without holding the bitmap.
                    msg.arg1 = scaledBmp.getWidth();
                    msg.arg2 = scaledBmp.getHeight();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends "_action", "imgbase64" and "source"; if building the JSON throws, the exception is
     * printed and the callback is not called.
     */
    private void readyToH5(String str) {
        if (mJsCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_action", mJsAction);
                jsonObject.put("imgbase64", str);
                jsonObject.put("source", mFileType);
                mJsCallback.callback(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void readyToH5FilePath(String imagePath, int w, int h) {
        if (mJsCallback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("_action", mJsAction);
                if (!TextUtils.isEmpty(imagePath)) {
                    jsonObject.put("filepath", "file://" + imagePath);
                    try {
                        ExifInterface mExif = new ExifInterface(imagePath);
                        // The EXIF GPS tags are passed on as the raw attribute strings; only a
                        // missing or empty tag is replaced from LocationSDK.getLatestPosition(0).
                        String gpsLat = mExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String gpsLng = mExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        GeoPoint p = LocationSDK.getInstance().getLatestPosition(0);
                        if (gpsLat == null || "".equals(gpsLat)) {
                            // The fallback coordinates are turned into strings by concatenation,
                            // so "lat" and "lon" are always strings.
                            gpsLat = p.getLatitude() + "";
                        }
                        if (gpsLng == null || "".equals(gpsLng)) {
                            gpsLng = p.getLongitude() + "";
                        }
                        jsonObject.put("lat", gpsLat);
                        jsonObject.put("lon", gpsLng);
                        jsonObject.put("angle", mShootedOrientation);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                jsonObject.put("source", mFileType);
                jsonObject.put("w", w);
                jsonObject.put("h", h);
                mJsCallback.callback(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkGpsAndDo3rdCamera(IPageContext pageContext, final int requestCode) {
        // A null page context does nothing; only the CAMERA permission is checked before
        // actionTakePhotos runs.
        if (pageContext != null) {
            PermissionUtil.PermissionRequestCallback callback = new PermissionUtil.PermissionRequestCallback() {
                @Override
                protected void run() {
                    actionTakePhotos();
                }
            };
            PermissionUtil.checkSelfPermission(getActivity(), new String[]{"android.permission.CAMERA"}, callback);
        }
    }

    /**
     * Holds the page weakly, so a page that has been finished and collected drops the message and
     * no callback fires.
     */
    static class MyHandler extends Handler {
        private WeakReference<LaunchCameraAndGalleryPage> weakRef;

        public MyHandler(LaunchCameraAndGalleryPage page) {
            weakRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchCameraAndGalleryPage act = weakRef.get();
            if (act != null) {
                switch (msg.what) {
                    case IMAGE_COMPRESSING_DONE:
                        // The comparison ignores case, so "FilePath" also selects the file-path
                        // route; an empty or any other return type sends base64.
                        if (!TextUtils.isEmpty(mReturnType) && mReturnType.toLowerCase().equals("filepath")) {
                            act.readyToH5FilePath(act.mTmpImagePath, msg.arg1, msg.arg2);
                        } else {
                            // Encodes the saved, scaled copy at mTmpImagePath, not the original
                            // source file.
                            act.readyToH5(ImageUtil.getImageStrInBase64(act.mTmpImagePath));
                        }
                        break;
                }
            }
        }
    }
}
