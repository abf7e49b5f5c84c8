/* Stand-in for the real-person identity SDK: registers or checks the user's face against a verify token
 * that the server issued. There is no camera and no check here, so it passes nobody by itself. Host entry:
 * RPVerify.setHostResult(audit, code) sets the outcome that the next check hands back; without one the
 * check ends as not done (AUDIT_NOT). A check before init, or without a token, ends in AUDIT_EXCEPTION. */
package com.realperson.sdk;

import android.content.Context;
import android.text.TextUtils;

public final class RPVerify {
    public static final int AUDIT_EXCEPTION = 0;
    public static final int AUDIT_PASS = 1;
    public static final int AUDIT_FAIL = 2;
    public static final int AUDIT_NOT = -1;

    /** Hears how one check ended. */
    public interface RPCompletedListener {
        void onAuditResult(int audit, String code);
    }

    private static Context sContext;
    private static Integer sHostAudit;
    private static String sHostCode;

    private RPVerify() {
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setHostResult(int audit, String code) {
        sHostAudit = audit;
        sHostCode = code;
    }

    public static void start(String verifyToken, RPCompletedListener listener) {
        int audit;
        String code;
        synchronized (RPVerify.class) {
            if (sContext == null || TextUtils.isEmpty(verifyToken)) {
                audit = AUDIT_EXCEPTION;
                code = sContext == null ? "-10" : "-20";
            } else if (sHostAudit == null) {
                audit = AUDIT_NOT;
                code = "-1";
            } else {
                audit = sHostAudit;
                code = sHostCode;
                sHostAudit = null;
                sHostCode = null;
            }
        }
        listener.onAuditResult(audit, code);
    }
}
