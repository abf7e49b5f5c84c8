/*
 * Shows styled toasts from any thread through a static facade over one ToastImpl, which init must
 * create first, otherwise every call throws IllegalStateException. Each request is posted to the
 * main looper, where a new SafeToast is built from the common_toast layout with the requested
 * duration, gravity (centered when none is given) and an optional text size in dp. Before showing,
 * it cancels the previous toast, which is held through a SoftReference, so a new toast replaces
 * the old one while that reference is still set; each shown message is logged to OfflineActionLog.
 */
package com.autonavi.foundation.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.minimap.common.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.OfflineActionLog;

/**
 * Toast帮助类，使项目中的Toast风格统一，外界使用时，需要先调用init方法进行初始化
 * <p>
 * <pre>
 * 初始化Toast:
 * ToastHelper.init(getApplication());
 * </pre>
 */
public class ToastHelper {

    /**
     * Set only by init; calling init again replaces it, so the previous instance's last toast is
     * no longer tracked for cancel.
     */
    private static ToastImpl toastImpl;

    public static void init(Application application) {
        toastImpl = new ToastImpl(application);
    }

    /**
     * Guards every public entry point so that use before init fails fast with a clear message
     * instead of a null dereference.
     */
    private static void assertInit() {
        if (toastImpl == null) {
            throw new IllegalStateException("ToastHelper need be init first..");
        }
    }

    public static void cancel() {
        assertInit();
        toastImpl.cancel();
    }

    /**
     * 短显示，文本
     */
    public static void showToast(CharSequence msg) {
        assertInit();
        toastImpl.showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 文本，指定显示时长
     */
    public static void showToast(CharSequence msg, int duration) {
        assertInit();
        toastImpl.showToast(msg, duration);
    }

    /**
     * 短显示，指定文本显示位置
     */
    public static void showToast(CharSequence msg, int gravity, int xOffset, int yOffset) {
        assertInit();
        // Passing 0 as the last argument keeps the layout's own text size.
        toastImpl.showToast(msg, Toast.LENGTH_SHORT, gravity, xOffset, yOffset, 0);
    }

    /**
     * 长显示，文本
     */
    public static void showLongToast(CharSequence msg) {
        assertInit();
        toastImpl.showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * 长显示，指定文本显示位置
     */
    public static void showLongToast(CharSequence msg, int gravity, int xOffset, int yOffset) {
        assertInit();
        toastImpl.showToast(msg, Toast.LENGTH_LONG, gravity, xOffset, yOffset, 0);
    }

    /**
     * 长显示，指定文本显示位置；slowDurationGear大于0时作为文字大小（dp）
     *
     * @param msg
     * @param gravity
     * @param xOffset
     * @param yOffset
     * @param slowDurationGear
     */
    @Deprecated
    public static void showLongToast(CharSequence msg, int gravity, int xOffset, int yOffset, int slowDurationGear) {
        assertInit();
        // Despite its name, slowDurationGear only sets the text size when above 0; the duration is
        // always LENGTH_LONG.
        toastImpl.showToast(msg, Toast.LENGTH_LONG, gravity, xOffset, yOffset, slowDurationGear);
    }

    /**
     * toast的具体实现
     */
    static class ToastImpl {

        private Application app;
        private LayoutInflater inflater;
        /**
         * Shared main-thread handler, so toasts are built and shown on the UI thread whatever
         * thread calls showToast.
         */
        private static Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Soft reference to the last shown toast; once it is cleared, cancel has nothing to act
         * on.
         */
        private SoftReference<Toast> softRefToast;

        /**
         * 位置数据bean
         */
        static class GravityBean {
            int gravity;
            int xoffset;
            int yoffset;

            public GravityBean(int gravity, int xoffset, int yoffset) {
                this.gravity = gravity;
                this.xoffset = xoffset;
                this.yoffset = yoffset;
            }
        }

        ToastImpl(Application app) {
            this.app = app;
            this.inflater = LayoutInflater.from(app);
        }

        void cancel() {
            // Does nothing when no toast has been shown yet or the reference has been cleared;
            // exceptions from cancelling are printed and swallowed.
            if (softRefToast != null && softRefToast.get() != null) {
                try {
                    softRefToast.get().cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void showToast(CharSequence msg, int duration) {
            // A null gravity bean makes the posted task center the toast.
            showToast(msg, duration, null, 0);
        }

        void showToast(CharSequence msg, int duration, int gravity, int xOffset, int yOffset, int slowDurationGear) {
            showToast(msg, duration, new GravityBean(gravity, xOffset, yOffset), slowDurationGear);
        }


        /**
         * All work happens in the posted runnable, so the message and options are captured as
         * finals and applied later on the main thread.
         */
        void showToast(final CharSequence msg, final int duration, final GravityBean gravity, final int slowDurationGear) {
            // 运行在UI线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final SafeToast toast = new SafeToast(app);
                    toast.setDuration(duration);
                    if (gravity != null) {
                        toast.setGravity(gravity.gravity, gravity.xoffset, gravity.yoffset);
                    } else {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    // 设置自定义view
                    View contentView = inflater.inflate(R.layout.common_toast, null);
                    /*
                     *初始化common_toast
                     */
                    TextView textToast = contentView.findViewById(R.id.text_toast);
                    toast.setView(contentView);
                    textToast.setText(msg);

                    // slowDurationGear大于0时，以dp为单位设置文字大小
                    if (slowDurationGear > 0) {
                        // For example, a value of 18 sets the text to 18dp; 0 or below keeps the
                        // layout's size.
                        textToast.setTextSize(TypedValue.COMPLEX_UNIT_DIP, slowDurationGear);
                    }

                    // Cancelling the old toast, recording the new one and showing it are done
                    // together under the instance lock, so the stored reference always points at
                    // the toast just shown.
                    synchronized (ToastImpl.this) {
                        cancel();
                        softRefToast = new SoftReference<>(toast);
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put("action", "ToastHelper.showToast");
                        // Logs the message text with the action name before showing, once per
                        // displayed toast.
                        hashMap.put("msg", msg.toString());
                        OfflineActionLog.a("native", "toast", hashMap);
                        toast.show();
                    }
                }
            });

        }
    }
}
