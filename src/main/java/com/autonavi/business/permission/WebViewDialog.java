package com.autonavi.business.permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen dialog that shows a web page (the user or privacy agreement) with a close bar on
 * top.
 */
public class WebViewDialog extends Dialog {
    private final WebView mWebView;

    /**
     * @param cancelable  whether the back key closes the dialog
     * @param url         page to show
     * @param notchScreen whether the screen has a notch; the close bar then sits below it
     */
    public WebViewDialog(Activity activity, boolean cancelable, String url, boolean notchScreen) {
        // The theme makes the dialog full screen without a title bar.
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setCancelable(cancelable);
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (notchScreen) {
            // 32dp keeps the close bar under the notch, e.g. 96 px at density 3.
            root.setPadding(0, (int) (32 * density), 0, 0);
        }
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextSize(16);
        close.setTextColor(Color.parseColor("#1A66FF"));
        close.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // 16dp at the sides and 8dp at top and bottom. At density 2.5 that is 40 px and 20 px.
        int pad = (int) (16 * density);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(activity);
        // Links open inside the dialog rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1, so the web view fills what the close bar leaves.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Set after setContentView so the dialog spans the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        // Cancel with the back key also ends here, so any running load is stopped whichever way
        // the dialog closes.
        mWebView.stopLoading();
        super.dismiss();
    }
}
