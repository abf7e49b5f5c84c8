/*
 * Singleton that, while at least one listener is registered, subscribes to the telephony service
 * for signal strength and service state, and fans each change out to all listeners. Signal
 * strength is reported in dBm for slot 0, with Integer.MAX_VALUE when no value is known; service
 * changes report SIM readiness and in-service state. The first registration starts listening,
 * removing the last one stops it, and destroyInstance tears everything down.
 */
package com.autonavi.foundation.location.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the mobile signal of the SIM card and tells the listeners its strength in dBm and
 * whether the card is ready and in service. Listens only while someone is registered.
 */
public final class SignalStrengthsHandler {

    /** A SIM card, by its slot. */
    public static final class SimCard {
        public final int slotIndex;

        SimCard(int slotIndex) {
            this.slotIndex = slotIndex;
        }
    }

    public interface OnSignalStrengthsChangedListener {

        void onSignalStrengthsChanged(SimCard simCard, int dbm);

        void onSimStateChanged(boolean simReady, boolean inService);
    }

    private static SignalStrengthsHandler sInstance;

    private final TelephonyManager mTelephonyManager;
    /**
     * Only slot 0 is reported; every callback passes this same object.
     */
    private final SimCard mSimCard = new SimCard(0);
    private final List<OnSignalStrengthsChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private PhoneStateListener mPhoneStateListener;

    private SignalStrengthsHandler(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized SignalStrengthsHandler getInstance() {
        if (sInstance == null) {
            // Uses the application context, so the instance can outlive any activity.
            sInstance = new SignalStrengthsHandler(AMapAppGlobal.getApplication());
        }
        return sInstance;
    }

    /** Stops listening and forgets the listeners; the next getInstance starts afresh. */
    public static synchronized void destroyInstance() {
        if (sInstance != null) {
            // Clearing first means no listener is called while the subscription is being removed.
            sInstance.mListeners.clear();
            sInstance.listen(false);
            sInstance = null;
        }
    }

    /** Must be called on a thread with a Looper; the listeners are called there. */
    public void registerOnSignalStrengthsChangedListener(OnSignalStrengthsChangedListener listener) {
        // A listener already present is ignored; listen(true) is harmless when already listening
        // because it only acts when no PhoneStateListener exists.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            listen(true);
        }
    }

    public void unregisterOnSignalStrengthsChangedListener(OnSignalStrengthsChangedListener listener) {
        mListeners.remove(listener);
        // Runs even if the listener was never registered; an empty list then stops listening,
        // which does nothing when not listening.
        if (mListeners.isEmpty()) {
            listen(false);
        }
    }

    private synchronized void listen(boolean on) {
        if (mTelephonyManager == null) {
            return;
        }
        // Exactly one PhoneStateListener exists while listening; it is created lazily and nulled
        // when listening stops, so the next registration builds a fresh one.
        if (on && mPhoneStateListener == null) {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    int dbm = dbmOf(signalStrength);
                    // CopyOnWriteArrayList iterates over a snapshot, so a listener may unregister
                    // itself from inside this callback.
                    for (OnSignalStrengthsChangedListener l : mListeners) {
                        l.onSignalStrengthsChanged(mSimCard, dbm);
                    }
                }

                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    // SIM readiness is read fresh from TelephonyManager at each service change
                    // rather than cached.
                    boolean ready = mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                    boolean inService = serviceState.getState() == ServiceState.STATE_IN_SERVICE;
                    for (OnSignalStrengthsChangedListener l : mListeners) {
                        l.onSimStateChanged(ready, inService);
                    }
                }
            };
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        } else if (!on && mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
    }

    private static int dbmOf(SignalStrength signalStrength) {
        if (Build.VERSION.SDK_INT >= 29) {
            for (CellSignalStrength cell : signalStrength.getCellSignalStrengths()) {
                // Integer.MAX_VALUE marks an unavailable reading; the first cell with a real value
                // is taken.
                if (cell.getDbm() != Integer.MAX_VALUE) {
                    return cell.getDbm();
                }
            }
            return Integer.MAX_VALUE;
        }
        // Older platforms give GSM strength as an ASU level.
        int asu = signalStrength.getGsmSignalStrength();
        // 99 means the GSM level is unknown, reported as Integer.MAX_VALUE like other missing
        // readings.
        if (asu == 99) {
            return Integer.MAX_VALUE;
        }
        // Each ASU step is 2 dB from -113: asu 0 gives -113 dBm and asu 31 gives -51 dBm.
        return -113 + 2 * asu;
    }
}
