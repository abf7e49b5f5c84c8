/*
 * Opens the camera for a web-page caller and returns the photo through a JSON callback. Once the
 * view exists, the launch arguments are read into fields and GPS is checked. If GPS is on, camera
 * permission is requested and the camera is started; if it is off, an alert offers the location
 * settings, and coming back from them retries. A successful capture closes the page and compresses
 * the photo on a background thread, saving it under a folder named after the business. A handler
 * then sends it either as base64 or as a file path with its size. The return type lives in a
 * static field, so every instance of this page shares it.
 */
package com.autonavi.services.photograph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.pages.dialog.NodeAlertDialogPage;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.AppIdUtil;
import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.os.ThreadExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchOnlyCameraPage extends AbstractBasePage<LaunchOnlyCameraPresenter> implements PageTheme.Transparent {
    /**
     * The compression task sends this message code, and handleMessage switches on the literal 1.
     */
    private static final int IMAGE_COMPRESSING_DONE = 1;
    private static final int MAX_LENGTH_DEFAULT_VALUE = 500;
    private static final int MAX_LENGTH_MAX_VALUE = 5000;
    private static final int MAX_LENGTH_MIN_VALUE = 10;
    /**
     * The camera is started with this code and onPageActivityResult matches on it.
     * onPageViewCreated passes the same value as the literal 4096.
     */
    private static final int REQUEST_CODE_CALL_AUTONAVI_CAMERA = 4096;
    /**
     * Static, so a value read by one instance is seen by all. Only "filepath", in any case,
     * selects the file-path reply; any other value, null or empty, selects base64.
     */
    private static String mReturnType = "imgbase64";
    private JSONObject mExample;
    /**
     * Set when arguments are read and on return from location settings, and cleared on every
     * pause.
     */
    private boolean isFromOnlyCameraAction = false;
    private String mBusinessName = "";
    private String mJsAction;
    private Callback<JSONObject> mJsCallback;
    /**
     * This limit is handed to both the decode step and the scale step of compressing;
     * getPrebuiltData sets it from the maxLength argument.
     */
    private int mMaxLength = MAX_LENGTH_DEFAULT_VALUE;
    private TextView mOpeningCamera;
    private String mTitleText = "";
    private String mTmpImagePath;
    /**
     * Built with no Looper argument, so it delivers on the looper of the thread that constructs
     * the page. The compression thread reports completion through it.
     */
    private final Handler mHandler = new MyHandler(this);
    /**
     * Where the compressed photo is saved; rebuilt in getPrebuiltData once the business name is
     * read.
     */
    private String CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "jyj" + File.separator + mBusinessName + File.separator;

    @Override
    protected LaunchOnlyCameraPresenter createPresenter() {
        return new LaunchOnlyCameraPresenter(this);
    }

    /**
     * When a page resumes after pausing, the flag is already false, so coming back from the camera
     * closes this page. It survives only the first resume after arguments were read or after the
     * return from the location settings.
     */
    public void onPageResume() {
        if (!this.isFromOnlyCameraAction) {
            finish();
        }
    }

    public void onPagePause() {
        this.isFromOnlyCameraAction = false;
    }

    public void onCreate(Context bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.launch_only_camera_fragment);
    }

    public void onPageViewCreated() {
        getPrebuiltData();
        // checkGpsAndDo3rdCamera does not read its requestCode; the camera always uses
        // REQUEST_CODE_CALL_AUTONAVI_CAMERA.
        checkGpsAndDo3rdCamera(this, 4096);
    }

    /**
     * A null pageContext does nothing. Otherwise GPS is either on, leading to the permission
     * check, or off, leading to the settings prompt.
     */
    public void checkGpsAndDo3rdCamera(IPageContext pageContext, int requestCode) {
        if (pageContext != null) {
            if (checkGpsStatus()) {
                // The camera starts only from this callback's run method, so it depends on
                // PermissionUtil invoking it.
                PermissionUtil.checkSelfPermission(getActivity(), new String[]{"android.permission.CAMERA"}, new PermissionUtil.PermissionRequestCallback() {

                    @Override
                    protected void run() {
                        LaunchOnlyCameraPage.this.actionTakePhotos();
                    }
                });
            } else if (!checkGpsStatus()) {
                showGpsSetting(pageContext);
            }
        }
    }

    public void showGpsSetting(final IPageContext pageContext) {
        if (pageContext != null) {
            final Activity activity = getActivity();
            // The XXXX placeholder in the title is replaced by the app name. The positive button
            // opens location settings.
            startAlertDialogPage(new NodeAlertDialogPage.Builder(activity).setTitle(getString(R.string.real_scene_gps_tip).replace("XXXX", AppIdUtil.getAppName())).setPositiveButton(R.string.audio_guide_set_gps, new NodeAlertDialogPage.NodeDialogFragmentOnClickListener() {

                @Override
                public void onClick(NodeAlertDialogPage hiNaviAlertDialog) {
                    try {
                        Intent mIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        // This is started from the activity with code 4098, which
                        // onPageActivityResult matches before looking at the result code, so any
                        // return retries.
                        activity.startActivityForResult(mIntent, 4098);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        ToastHelper.showToast(ResUtil.getString(R.string.life_common_dlg_open_setting_failed));
                    }
                }
            }));
        }
    }

    public boolean checkGpsStatus() {
        // True only when the system "gps" provider is enabled; other location providers are not
        // considered.
        return ((LocationManager) AMapAppGlobal.getApplication().getSystemService("location")).isProviderEnabled("gps");
    }

    /**
     * Holds the page weakly, so a pending message does not keep a closed page alive. A message
     * that arrives after the page is collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<LaunchOnlyCameraPage> weakRef;

        public MyHandler(LaunchOnlyCameraPage ct) {
            this.weakRef = new WeakReference<>(ct);
        }

        public void handleMessage(Message msg) {
            LaunchOnlyCameraPage ct = this.weakRef.get();
            if (ct != null) {
                switch (msg.what) {
                    case 1:
                        // For example, returnType "FilePath" lowercases to "filepath" and sends
                        // the path plus arg1/arg2 as width and height. Anything else reads
                        // mTmpImagePath back as base64.
                        if (TextUtils.isEmpty(LaunchOnlyCameraPage.mReturnType) || !LaunchOnlyCameraPage.mReturnType.toLowerCase().equals("filepath")) {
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
            // These objects are cast without checks, so a value of another type throws
            // ClassCastException here.
            this.mExample = (JSONObject) bundle.getObject("example");
            this.mJsAction = bundle.getString("_action");
            this.mJsCallback = (Callback) bundle.getObject("callback");
            this.mBusinessName = bundle.getString("businessName");
            // For example, businessName "shop" gives <external storage>/jyj/shop/.
            CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jyj" + File.separator + mBusinessName + File.separator;
            this.mTitleText = bundle.getString("titleText");
            mReturnType = bundle.getString("returnType");
            // Lets the first resume after this call pass without finishing the page.
            this.isFromOnlyCameraAction = true;
            String maxLength = bundle.getString("maxLength");
            if (!TextUtils.isEmpty(maxLength)) {
                // A non-numeric maxLength falls back to the default. The value is clamped
                // to [10, 5000], e.g. "3" becomes 10 and "8000" becomes 5000. Without the key, it
                // stays 500.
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

    private void actionTakePhotos() {
        try {
            // The same jyj/business folder as CAMERA_IMAGE_PATH, but relative, without the
            // external storage prefix.
            String cameraPath = "jyj" + File.separator + this.mBusinessName;
            // With an example, its JSON text is passed along. Both callbacks are empty; the result
            // arrives through onPageActivityResult instead.
            if (this.mExample != null) {
                GxdCamera.start3rdCameraWithParameter(cameraPath, getActivity(), REQUEST_CODE_CALL_AUTONAVI_CAMERA, new Callback<Object>() {

                    @Override
                    public void callback(Object o) {
                    }

                    @Override
                    public void error(Throwable throwable, boolean b) {
                    }
                }, this.mExample.toString());
            } else {
                GxdCamera.start3rdCamera(cameraPath, getActivity(), REQUEST_CODE_CALL_AUTONAVI_CAMERA, new Callback<Object>() {

                    @Override
                    public void callback(Object o) {
                    }

                    @Override
                    public void error(Throwable throwable, boolean b) {
                    }
                });
            }
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can take the camera request.
            ToastHelper.showLongToast("您设备上的照相机功能异常，请确认。");
        }
    }

    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes the page, and auto-repeat events are left unhandled.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return false;
        }
        finish();
        return true;
    }

    public void onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // 4098: back from the location settings that showGpsSetting opened; try the camera again.
        if (requestCode == 4098) {
            this.isFromOnlyCameraAction = true;
            checkGpsAndDo3rdCamera(this, REQUEST_CODE_CALL_AUTONAVI_CAMERA);
            return;
        }
        // Cancelled or failed captures send nothing to the callback.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_CALL_AUTONAVI_CAMERA:
                    // The page finishes before compressing starts. The weakly held handler sends
                    // the reply only if the page object is still reachable when compression ends.
                    finish();
                    onCameraResult(data);
                    return;
                default:
                    return;
            }
        }
    }

    private void onCameraResult(Intent data) {
        // A null map sends nothing; the photo path is read under "camera_pic_path".
        Map<String, Object> map = GxdCamera.on3rdCameraActivityResult(data);
        if (map != null) {
            compressing((String) map.get("camera_pic_path"), this.mMaxLength);
        }
    }

    private void compressing(final String imagePath, final int maxLength) {
        ThreadExecutor.post(new Runnable() {

            public void run() {
                // Runs on a background thread. An unreadable file sends nothing, as in the sibling
                // pages.
                Bitmap bmp = ImageUtil.decodeThumbBitmapForFile(imagePath, maxLength);
                if (bmp == null) {
                    return;
                }
                Logs.e("Aragorn", "bmp.width = " + bmp.getWidth() + ", bmp.height = " + bmp.getHeight());
                // captureScaleBitmap may return the same bitmap. The original is recycled only
                // when a new one came back, so the bitmap still in use is kept.
                Bitmap scaledBmp = ImageUtil.captureScaleBitmap(bmp, maxLength);
                if (scaledBmp != bmp) {
                    ImageUtil.recycleBitmap(bmp);
                }
                Logs.e("Aragorn", "scaledBmp.width = " + scaledBmp.getWidth() + ", scaledBmp.height = " + scaledBmp.getHeight());
                // The saved path goes into a field that the handler reads later on its own thread.
                // The file name comes from newFileName on the source path.
                LaunchOnlyCameraPage.this.mTmpImagePath = ImageUtil.saveBitToSD(LaunchOnlyCameraPage.this.CAMERA_IMAGE_PATH, scaledBmp, ImageUtil.newFileName(imagePath));
                Logs.e("Aragorn", "imagePath = " + imagePath);
                Logs.e("Aragorn", "mTmpImagePath = " + LaunchOnlyCameraPage.this.mTmpImagePath);
                // Width and height travel in arg1 and arg2 for the file-path reply.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = scaledBmp.getWidth();
                msg.arg2 = scaledBmp.getHeight();
                LaunchOnlyCameraPage.this.mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends _action echoed from the request, the base64 image, and source 2 (the gallery page uses
     * 0). Nothing is sent without a callback, and a JSONException is only printed.
     */
    private void readyToH5(String imgbase64) {
        if (this.mJsCallback != null) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("_action", this.mJsAction);
                jobj.put("imgbase64", imgbase64);
                jobj.put("source", 2);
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
                jobj.put("source", 2);
                jobj.put("w", width);
                jobj.put("h", height);
                this.mJsCallback.callback(jobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
