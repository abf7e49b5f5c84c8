/*
 * Runs a camera-based QR scanner page: the camera preview is drawn on a TextureView, frames are
 * decoded by a QRCodeScanActivityHandler, and decoded text is handed to the QRCodePresenter.
 * start() hides the map view, prepares the beep and calls startScan(). startScan opens the camera
 * at once if the preview surface already exists, or otherwise waits for onSurfaceTextureAvailable.
 * The page is itself the IQRCodeSanContext that the handler calls back into, and handleDecode
 * either forwards a non-empty result or asks the handler to restart preview and decoding. pause()
 * and a destroyed surface both quit the handler and close the camera driver, and destroy() shows
 * the map view again.
 */
package com.autonavi.minimap.auidebugger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.common.R;
import com.autonavi.minimap.qrcode.AjxCameraManager;
import com.autonavi.minimap.qrcode.CameraManager;
import com.autonavi.minimap.qrcode.IQRCodeFinderView;
import com.autonavi.minimap.qrcode.IQRCodeSanContext;
import com.autonavi.minimap.qrcode.QRCodeFinderView;
import com.autonavi.minimap.qrcode.QRCodeScanActivityHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

public class QrCodePage extends AbstractBasePage<QRCodePresenter> implements IQRCodeSanContext, TextureView.SurfaceTextureListener {
    private static final float BEEP_VOLUME = 0.1f;
    public static final int DEFAULT_FRAME_VALUE = -1;
    private static final String TAG = "QrCodePage";
    private static final long VIBRATE_DURATION = 200;
    private CameraManager cameraManager;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    /**
     * Decode loop for the current camera session; it is null before the camera opens and after
     * pauseScan, so getScanHandler can return null.
     */
    private QRCodeScanActivityHandler handler;
    /**
     * True once initCamera has run for the current preview surface; it is cleared when the surface
     * is destroyed so that a later surface can open the camera again.
     */
    private boolean hasSurface;
    private Handler mHandler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * Set in start() from the ringer mode; it gates both building the MediaPlayer and playing it.
     */
    private boolean playBeep;
    private boolean vibrate;
    private IQRCodeFinderView viewfinderView;
    /**
     * Framing rectangle handed to the camera manager when it is first obtained; all four values
     * stay at DEFAULT_FRAME_VALUE in this class.
     */
    private int framingLeft = DEFAULT_FRAME_VALUE;
    private int framingTop = DEFAULT_FRAME_VALUE;
    private int framingH = DEFAULT_FRAME_VALUE;
    private int framingW = DEFAULT_FRAME_VALUE;
    // Rewinds the beep so it can be replayed on the next scan
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override // android.media.MediaPlayer.OnCompletionListener
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override // com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage
    protected QRCodePresenter createPresenter() {
        return new QRCodePresenter(this);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.ajxdebug_qrcode);
    }

    public void pageCreated() {
        // The viewfinder has to be set before startScan runs, because startScan passes the camera
        // manager to it and initCamera casts it to QRCodeFinderView.
        this.viewfinderView = (IQRCodeFinderView) findViewById(R.id.viewfinder_view);
        ((TextView) findViewById(R.id.debug_title_back)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                QrCodePage.this.finish();
            }
        });
        this.hasSurface = false;
    }

    public void start() {
        requestScreenOrientation(1);
        startScan();
        this.decodeFormats = null;
        this.characterSet = null;
        if (getMapView() != null) {
            getMapView().setVisibility(View.GONE);
        }
        this.playBeep = true;
        // Ringer mode 2 is AudioManager's normal mode, so silent and vibrate modes turn the beep
        // off, while vibration below stays on in every mode.
        if (((AudioManager) getContext().getSystemService("audio")).getRingerMode() != 2) {
            this.playBeep = false;
        }
        // Runs after playBeep is decided, so no MediaPlayer is built when the phone is not in
        // normal ringer mode.
        initBeepSound();
        this.vibrate = true;
    }

    public void pause() {
        pauseScan();
    }

    public void destroy() {
        if (getMapView() != null) {
            getMapView().setVisibility(View.VISIBLE);
        }
    }

    private void initBeepSound() {
        // Builds the player at most once; the volume-key routing and the player both use stream
        // type 3, the music stream.
        if (this.playBeep && this.mediaPlayer == null) {
            ((Activity) getContext()).setVolumeControlStream(3);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor openRawResourceFd = getContext().getResources().openRawResourceFd(R.raw.qr_beep);
            try {
                this.mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                openRawResourceFd.close();
                this.mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare() is synchronous, so the beep is ready to start at the first decode.
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                // A null player makes playBeepSoundAndVibrate skip the sound while vibration still
                // happens.
                this.mediaPlayer = null;
            }
        }
    }

    protected void startScan() {
        // The shared AjxCameraManager instance is set up with the framing values and attached to
        // the viewfinder only on the first call.
        if (this.cameraManager == null) {
            this.cameraManager = AjxCameraManager.getInstance();
            this.cameraManager.setFramingLeft(this.framingLeft);
            this.cameraManager.setFramingTop(this.framingTop);
            this.cameraManager.setFramingWidth(this.framingW);
            this.cameraManager.setFramingHeight(this.framingH);
            this.viewfinderView.setCameraManager(this.cameraManager);
        }
        // Closes any driver left open and drops the handler, so initCamera builds a fresh handler
        // for the new session.
        this.cameraManager.closeDriver();
        this.handler = null;
        this.decodeFormats = null;
        this.characterSet = null;
        TextureView textureView = (TextureView) findViewById(R.id.preview_view);
        // If the TextureView already has its surface, the camera opens now; otherwise opening
        // waits for onSurfaceTextureAvailable.
        if (textureView.getSurfaceTexture() != null) {
            initCamera(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    public void pauseScan() {
        // Each step checks for null, so this can run before any camera was opened.
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
        if (this.cameraManager != null) {
            this.cameraManager.closeDriver();
        }
    }

    private void initCamera(SurfaceTexture surfaceTexture) {
        // Both checks throw rather than return, so callers must pass the surface texture and must
        // already have obtained the camera manager, as startScan does.
        if (surfaceTexture == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (this.cameraManager == null) {
            throw new IllegalStateException("CameraManager is null");
        }
        try {
            // A RuntimeException from openDriver shows a toast about camera permission and puts
            // the viewfinder into its camera-error state; a later successful open clears that
            // state.
            this.cameraManager.openDriver(surfaceTexture);
            // A handler is created only when none exists, using the decode formats and character
            // set that startScan has just reset to null.
            if (this.handler == null) {
                this.handler = new QRCodeScanActivityHandler(this, this.decodeFormats, this.decodeHints, this.characterSet, this.cameraManager);
            }
            ((QRCodeFinderView) getViewfinderView()).setCameraError(false);
        } catch (RuntimeException e) {
            ToastHelper.showToast("请开启摄像头权限后重试");
            ((QRCodeFinderView) getViewfinderView()).setCameraError(true);
        } catch (IOException e2) {
        }
    }

    /**
     * Called from handleDecode on every non-null result.
     */
    public void playBeepSoundAndVibrate() {
        if (this.playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
        // Vibrates for VIBRATE_DURATION, 200 ms, whenever vibrate is set, which start() always
        // does.
        if (this.vibrate) {
            ((Vibrator) getContext().getSystemService("vibrator")).vibrate(VIBRATE_DURATION);
        }
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public IQRCodeFinderView getViewfinderView() {
        return this.viewfinderView;
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public void setResultAndFinish(Intent intent) {
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public void startActivityFromContext(Intent intent) {
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public Context getScanContext() {
        return getContext();
    }

    /**
     * May return null before the camera opens or after pauseScan.
     */
    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public Handler getScanHandler() {
        return this.handler;
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public void handleDecode(Result result, Bitmap bitmap, float f) {
        // A null result means nothing was decoded, so the handler is told to resume preview and
        // decoding.
        if (result == null) {
            restartPreviewAndDecode();
            return;
        }
        // Feedback comes before the text is checked, so a result with empty text still beeps and
        // then scanning resumes. For example, text "abc" goes to the presenter, while text ""
        // restarts the scan.
        playBeepSoundAndVibrate();
        String text = result.getText();
        if (TextUtils.isEmpty(text)) {
            restartPreviewAndDecode();
        } else {
            this.mPresenter.handleDecode(text);
        }
    }

    private void restartPreviewAndDecode() {
        try {
            // With a null handler the message has no target and sendToTarget throws; the catch
            // keeps a decode that arrives after pauseScan from crashing the page.
            Message.obtain(this.handler, R.id.restart_preview).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.autonavi.minimap.qrcode.IQRCodeSanContext
    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // The hasSurface guard opens the camera only once per surface, even if this callback
        // repeats.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(surfaceTexture);
        }
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.hasSurface = false;
        pauseScan();
        // Returning true lets the TextureView release the SurfaceTexture itself after scanning has
        // been paused.
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
