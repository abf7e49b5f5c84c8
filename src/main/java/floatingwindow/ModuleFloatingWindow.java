package floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.autonavi.business.activity.NewMapActivity;

/**
 * The floating window: a small bubble over other apps that brings the driver back to the main screen.
 * It needs the overlay permission, which the user grants on the system settings page opened with request
 * code 1009; the answer arrives in onActivityResult, which shows the bubble once the permission is there.
 */
public class ModuleFloatingWindow {
    private static final int REQUEST_OVERLAY_PERMISSION = 1009;
    private static View sBubble;

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
        // resultCode is not looked at; the permission itself is checked. Before API 23 there is no
        // runtime grant, only the manifest permission.
        if (requestCode == REQUEST_OVERLAY_PERMISSION
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context))) {
            // The application context, so the bubble holds no activity once it leaves.
            show(context.getApplicationContext());
        }
    }

    private static void show(final Context context) {
        // Only one bubble: later results do nothing until a tap clears sBubble.
        if (sBubble != null) {
            return;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextView bubble = new TextView(context);
        bubble.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xCC333333);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding, padding, padding);
        // A tap removes the bubble and brings the main screen back to the front.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(v);
                sBubble = null;
                Intent main = new Intent(context, NewMapActivity.class);
                // NEW_TASK is needed to start from a non-activity context; REORDER_TO_FRONT brings
                // a running main screen forward instead of making a new one.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(main);
            }
        });
        // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(bubble, params);
        sBubble = bubble;
    }
}
