/* Stand-in for the process-guard library (com.marswin89.marsdaemon): a plain sticky service the app starts so
 * that the system restarts it; it keeps no second process alive. */
package com.marswin89.marsdaemon.proc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GuardService extends Service {
    /** Starts the guard service. */
    public static void a(Context context) {
        context.startService(new Intent(context, GuardService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
