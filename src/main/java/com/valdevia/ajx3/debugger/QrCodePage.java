/*
 * Runs a camera QR code scanner page. resume obtains a shared camera manager, applies the framing
 * values and opens the camera on the preview TextureView, either at once or when its surface
 * becomes available through the listener callbacks. Opening the camera creates a
 * QRCodeScanActivityHandler; decoding results arrive in handleDecode. handleDecode either asks the
 * handler to restart the preview, or beeps, vibrates and posts the decoded text to the presenter's
 * handler. pauseCamera and surface destruction stop the handler and close the camera driver.
 * scanHandler, cameraManager and hasSurface are shared across these paths.
 */
package com.valdevia.ajx3.debugger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;
import com.valdevia.pages.fragmentcontainer.page.AbstractBasePage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ajx3.AjxCameraManager;
import com.google.zxing.ajx3.CameraManager;
import com.google.zxing.ajx3.IQRCodeFinderView;
import com.google.zxing.ajx3.IQRCodeSanContext;
import com.google.zxing.ajx3.QRCodeFinderView;
import com.google.zxing.ajx3.QRCodeScanActivityHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import unnamed.QrCodePresenter;
import unnamed.QrCodePresenter$1;
import unnamed.ToastUtil;

public class QrCodePage extends AbstractBasePage<QrCodePresenter>
        implements TextureView.SurfaceTextureListener, IQRCodeSanContext{
    private CameraManager cameraManager;
    private QRCodeScanActivityHandler scanHandler;
    private IQRCodeFinderView viewfinderView;
    /**
     * Set when the surface callback first opens the camera and cleared when the surface is
     * destroyed, so repeated availability callbacks open it only once.
     */
    private boolean hasSurface;
    /**
     * Passed to the scan handler when it is created; resume resets formats and character set to
     * null before the camera opens.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private Handler handler = new Handler();
    /**
     * These framing values are handed to the camera manager once, when resume first obtains it;
     * nothing in this class changes them from -1.
     */
    private int framingLeft = -1;
    private int framingTop = -1;
    private int framingHeight = -1;
    private int framingWidth = -1;
    /**
     * Rewinds the beep after each play so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    protected final QrCodePresenter createPresenter() {
        return new QrCodePresenter(this);
    }


    @Override
    public final void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.ajxdebug_qrcode);
        View statusBar = findViewById(R.id.statusBar);
        boolean isSupport = ImmersiveStatusBarUtil.isDeviceSupportImmersive();
        if (isSupport) {
            // With immersive support, the status bar placeholder is sized to the real status bar
            // height and given a solid background.
            int statusbarHeight = ImmersiveStatusBarUtil.getStatusBarHeight(this.context);
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusbarHeight));
            statusBar.setBackgroundColor(Color.parseColor("#3B3B3B"));
        }
    }

    public final void initViews() {
        viewfinderView = (IQRCodeFinderView) findViewById(R.id.viewfinder_view);
        TextView back = (TextView) findViewById(R.id.debug_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starting false lets the first onSurfaceTextureAvailable open the camera.
        hasSurface = false;
    }

    public final void resume() {
        requestScreenOrientation(1);
        // The camera manager is fetched and configured only on the first resume; later resumes
        // reuse it.
        if (cameraManager == null) {
            cameraManager = AjxCameraManager.getInstance();
            cameraManager.setFramingLeft(framingLeft);
            cameraManager.setFramingTop(framingTop);
            cameraManager.setFramingWidth(framingWidth);
            cameraManager.setFramingHeight(framingHeight);
            viewfinderView.setCameraManager(cameraManager);
        }
        // Closing the driver and dropping the handler here means initCamera opens the camera
        // afresh and builds a new scan handler.
        cameraManager.closeDriver();
        scanHandler = null;
        decodeFormats = null;
        characterSet = null;
        TextureView textureView = (TextureView) findViewById(R.id.preview_view);
        // If the texture already has a surface, the camera opens now; otherwise opening waits for
        // onSurfaceTextureAvailable.
        if (textureView.getSurfaceTexture() != null) {
            initCamera(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
        decodeFormats = null;
        characterSet = null;
        if (null != getPageContainer()) getPageContainer().loadingView.setVisibility(View.GONE);
        playBeep = true;
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The beep is off whenever the ringer is in silent or vibrate mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The media player is built only once and kept across later resumes.
        if (playBeep && mediaPlayer == null) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.qr_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading or preparing the sound fails, the player is cleared so
                // playBeepAndVibrate skips the beep.
                mediaPlayer = null;
            }
        }
        vibrate = true;
    }

    /**
     * Stops the scan handler before closing the driver, and clears it so the next initCamera
     * builds a new one.
     */
    public final void pauseCamera() {
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
    }

    private void initCamera(SurfaceTexture surface) {
        // Needs a surface and the camera manager set up by resume; if either is missing it throws
        // instead of opening the camera.
        if (surface == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager == null) {
            throw new IllegalStateException("CameraManager is null");
        }
        try {
            cameraManager.openDriver(surface);
            // A handler kept from an earlier open is reused rather than replaced.
            if (scanHandler == null) {
                scanHandler = new QRCodeScanActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            ((QRCodeFinderView) getViewfinderView()).setCameraError(false);
        } catch (IOException ioe) {
        } catch (RuntimeException e) {
            // The camera could not be opened, e.g. without camera permission
            ToastUtil.show("请开启摄像头权限后重试");
            ((QRCodeFinderView) getViewfinderView()).setCameraError(true);
        }
    }
    /**
     * The beep plays only when enabled and the player loaded; the vibration lasts 200 ms.
     */
    public final void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    @Override
    public IQRCodeFinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Context getScanContext() {
        return context;
    }

    @Override
    public Handler getScanHandler() {
        return scanHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * A barcode has been decoded: give an indication of success and hand its text to the presenter.
     *
     * @param rawResult The contents of the barcode.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        if (rawResult == null) {
            // Scan failed, resume scanning
            restartPreview();
        } else {
            playBeepAndVibrate();
            String code = rawResult.getText();
            // Empty decoded text is handled like a failed scan, so scanning resumes.
            if (TextUtils.isEmpty(code)) {
                restartPreview();
            } else {
                QrCodePresenter presenter = this.presenter;
                // The decoded text reaches the presenter by posting a task to the presenter's
                // handler instead of a direct call.
                presenter.handler.post(new QrCodePresenter$1(presenter, code));
            }
        }
    }

    private void restartPreview() {
        // Message.obtain with a null scanHandler gives a message with no target, so sendToTarget
        // throws; the catch logs that instead of letting it propagate.
        try {
            // Continue capturing
            Message message = Message.obtain(scanHandler, R.id.restart_preview);
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void setResultAndFinish(Intent data) {

    }

    @Override
    public void startActivityFromContext(Intent intent) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opens the camera only on the first availability after initViews or after a destroy.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the flag lets the next availability callback reopen the camera.
        hasSurface = false;
        pauseCamera();
        // Returning true tells TextureView it may release the surface texture, which happens after
        // the camera has been paused.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
