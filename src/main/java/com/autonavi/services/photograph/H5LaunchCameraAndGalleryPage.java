/*
 * Shows an overlay page (PageTheme.Transparent) that lets the user either take a photo through
 * GxdCamera or pick an image with the system content picker. The page then hands back a shrunken
 * copy of that image as a page result. A camera tap first goes through a CAMERA permission check,
 * while a gallery tap sends an ACTION_GET_CONTENT intent. onPageActivityResult passes the chosen
 * path to compressing, which shows a progress dialog, decodes, scales and saves the image on a
 * ThreadExecutor worker, and then posts a message to MyHandler. The handler dismisses the dialog
 * and finishes the page, setting an OK result holding "image_uri" only when saving succeeded.
 */
package com.autonavi.services.photograph;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.foundation.utils.PermissionUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.foundation.widgets.ProgressDlg;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.graphics.CameraUtil;
import com.autonavi.utils.os.ThreadExecutor;
import com.autonavi.utils.ui.NoDBClickUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class H5LaunchCameraAndGalleryPage
        extends AbstractBasePage<H5LaunchCameraAndGalleryPresenter>
        implements PageTheme.Transparent {

    /** 调用相机 */
    private static final int REQUEST_CODE_CALL_AUTONAVI_CAMERA = 0x1000;
    /** 打开相册. */
    private static final int REQUEST_CODE_LAUNCH_GALLERY = 0x1001;
    /**
     * Fixed business name, used both as the camera's relative "jyj" subdirectory and inside
     * CAMERA_IMAGE_PATH; it must stay declared before CAMERA_IMAGE_PATH, because field
     * initialisers run in order and a later declaration would concatenate "null" into the path.
     */
    private String mBusinessName = "h5_image";
    /**
     * Directory for the compressed copy, computed once at construction, e.g. <external
     * root>/jyj/h5_image/.
     */
    private String CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            "jyj" + File.separator + mBusinessName + File.separator;
    private View mContainer;
    private View mCameraItem;
    private View mGalleryItem;
    private View mCancelButton;

    private ProgressDlg mProgressDialog;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the page; messages from the worker are therefore handled there, not on the
     * worker.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Message codes shared by the worker in compressing and MyHandler.handleMessage.
     */
    private static final int IMAGE_COMPRESSING_DONE = 1;
    private static final int IMAGE_COMPRESSING_FAILED = 2;

    @Override
    protected H5LaunchCameraAndGalleryPresenter createPresenter() {
        return new H5LaunchCameraAndGalleryPresenter(this);
    }

    public void onCreate(Context context) {
        super.onCreate(context);
        // Only the layout is set here; the views are looked up later in onPageViewCreated.
        this.setContentView(R.layout.h5_launch_camera_and_gallery_fragment);
    }

    public void onPageViewCreated() {
        initViews(getContentView());
    }

    private void initViews(View contentView) {
        mContainer = contentView.findViewById(R.id.launch_camera_container);
        mCameraItem = contentView.findViewById(R.id.camera_item);
        mGalleryItem = contentView.findViewById(R.id.gallery_item);

        contentView.findViewById(R.id.divider_middle_1);
        mCancelButton = contentView.findViewById(R.id.cancel_button);

        // Tapping the container finishes the page without setting any result.
        NoDBClickUtil.setOnClickListener(mContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5LaunchCameraAndGalleryPage.this.finish();
            }
        });

        NoDBClickUtil.setOnClickListener(mCameraItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is reached only through the CAMERA permission check in
                // checkGpsAndDo3rdCamera.
                H5LaunchCameraAndGalleryPage.this.checkGpsAndDo3rdCamera(H5LaunchCameraAndGalleryPage.this);
            }
        });

        NoDBClickUtil.setOnClickListener(mGalleryItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5LaunchCameraAndGalleryPage.this.actionShowGallery();
            }
        });

        NoDBClickUtil.setOnClickListener(mCancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5LaunchCameraAndGalleryPage.this.finish();
            }
        });
    }

    /**
     * Both callback bodies are empty, so the photo is picked up in onPageActivityResult under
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

    private void actionShowGallery() {
        try {
            startActivityForResult(
                    getRealPhotoPickIntent(), REQUEST_CODE_LAUNCH_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showLongToast(
                    "您设备上的相册功能异常，请确认。");
        }
    }

    private Intent getRealPhotoPickIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        return i;
    }

    /**
     * Only the first back press (repeat count 0) finishes the page; held-key repeats and other
     * keys return false and are left to default handling.
     */
    public boolean onPageKeyDown(int i, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == i && keyEvent.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    public void onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but OK, such as the user cancelling, closes the page with no result.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_CALL_AUTONAVI_CAMERA: {
                    //调用多媒体相机的返回结果
                    Map<String, Object> resultMap = GxdCamera.on3rdCameraActivityResult(data);
                    if (resultMap == null) {
                        break;
                    }
                    String mTmpImagePath = (String) resultMap.get("camera_pic_path");
                    // This page always compresses with the fixed limit of 3000, whatever the
                    // source.
                    compressing(mTmpImagePath, MAX_LENGTH_MAX_VALUE);
                    break;
                }
                case REQUEST_CODE_LAUNCH_GALLERY: {
                    //从图库读取图片的返回结果
                    String imagesPath = uri2FilePath(data.getData(), REQUEST_CODE_LAUNCH_GALLERY);
                    compressing(imagesPath, MAX_LENGTH_MAX_VALUE);
                    break;
                }
                default:
                    break;
            }

        } else {
            finish();
        }
    }

    /**
     * Resolves a gallery Uri; an unknown request code gives null.
     */
    private String uri2FilePath(Uri uri, int requestCode) {
        String imagePath = null;
        if (requestCode == REQUEST_CODE_LAUNCH_GALLERY) {
            imagePath = CameraUtil.getImagePath(getActivity(), uri);
        }
        return imagePath;
    }

    /**
     * The only length limit this page uses; it is passed both to decoding and to scaling.
     */
    private static final int MAX_LENGTH_MAX_VALUE = 3000;

    private void compressing(final String imagePath, final int maxLength) {
        // The dialog is shown on the calling thread before the worker is posted, so it is visible
        // for the whole decode-and-save step.
        showProgressDialog("上传中...");

        ThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = ImageUtil.decodeThumbBitmapForFile(imagePath, maxLength);
                // If decoding fails a failure message is sent, so the progress dialog is dismissed
                // and the page closes with no result.
                if (bmp != null) {
                    Logs.e("Aragorn", "bmp.width = " + bmp.getWidth() + ", bmp.height = " + bmp.getHeight());

                    // captureScaleBitmap may return the same instance; the original is recycled
                    // only when a new bitmap came back, since recycling the shared one would
                    // destroy the bitmap about to be saved.
                    Bitmap scaledBmp = ImageUtil.captureScaleBitmap(bmp, maxLength);
                    if (scaledBmp != bmp) {
                        ImageUtil.recycleBitmap(bmp);
                    }

                    Logs.e("Aragorn", "scaledBmp.width = " + scaledBmp.getWidth()
                            + ", scaledBmp.height = " + scaledBmp.getHeight());

                    // The file name is derived from the source path by ImageUtil.newFileName and
                    // written under CAMERA_IMAGE_PATH; the returned path travels to the handler in
                    // msg.obj.
                    String mTmpImagePath = ImageUtil.saveBitToSD(
                            CAMERA_IMAGE_PATH, scaledBmp, ImageUtil.newFileName(imagePath));

                    Logs.e("Aragorn", "imagePath = " + imagePath);
                    Logs.e("Aragorn", "mTmpImagePath = " + mTmpImagePath);

                    Message msg = new Message();
                    msg.what = IMAGE_COMPRESSING_DONE;
                    msg.obj = mTmpImagePath;
                    mHandler.sendMessage(msg);
                } else {
                    // Reporting failure lets the handler close the dialog and the page, instead of
                    // leaving the non-cancellable dialog up.
                    mHandler.sendEmptyMessage(IMAGE_COMPRESSING_FAILED);
                }
            }
        });
    }

    public void checkGpsAndDo3rdCamera(IPageContext pageContext) {
        // A null page context does nothing; only the CAMERA permission is checked, and
        // actionTakePhotos runs from the callback handed to PermissionUtil.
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
     * Reuses an existing dialog and only updates its message; any exception while building or
     * showing it is printed and swallowed, so compression still goes ahead.
     */
    private void showProgressDialog(String msg) {
        try {
            if (mProgressDialog == null) {
                // The dialog is attached to AMapAppGlobal.getTopActivity() and made
                // non-cancellable, so it stays until dismissProgressDialog runs.
                mProgressDialog = new ProgressDlg(AMapAppGlobal.getTopActivity(), msg);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }

            mProgressDialog.setMessage(msg);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Static, with only a weak reference to the page, so pending messages do not keep the page
     * alive; if the page has been collected, the message is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<H5LaunchCameraAndGalleryPage> weakRef;

        public MyHandler(H5LaunchCameraAndGalleryPage page) {
            weakRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            H5LaunchCameraAndGalleryPage act = weakRef.get();
            if (act != null) {
                switch (msg.what) {
                    case IMAGE_COMPRESSING_DONE:
                        act.dismissProgressDialog();
                        String imagePath = (String) msg.obj;
                        PageBundle bundle = new PageBundle();
                        bundle.putObject("image_uri", Uri.fromFile(new File(imagePath)));
                        // The result is set before finish so that the caller receives it when the
                        // page closes.
                        act.setResult(Page.ResultType.OK, bundle);
                        act.finish();
                        break;
                    case IMAGE_COMPRESSING_FAILED:
                        act.dismissProgressDialog();
                        act.finish();
                        break;
                }
            }
        }
    }

}
