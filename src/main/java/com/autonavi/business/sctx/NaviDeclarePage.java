/*
 * Shows a declaration page with a confirm and a cancel button, and reports the user's choice
 * through two callbacks that the caller passes in the page arguments. Confirm runs the agree
 * callback and closes the page. Cancel and the hardware back key both run the cancel callback and
 * close the page. If the page opens with no arguments, it finishes at once and wires no buttons.
 * It also styles the confirm button and, on immersive devices, sizes a spacer view to the status
 * bar height.
 */
package com.autonavi.business.sctx;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;

public class NaviDeclarePage extends AbstractBasePage<NaviDeclarePresenter> {

    /**
     * The caller stores Listener objects in the PageBundle under these two keys; the values are
     * cast to Listener, so any other type under a key would throw ClassCastException.
     */
    public static final String BUNDLE_KEY_AGREE_LISTENER = "bundle_key_agree_listener";
    public static final String BUNDLE_KEY_CANCEL_LISTENER = "bundle_key_cancel_listener";
    private Listener agreeListener;
    private Listener cancelListener;

    @Override
    protected NaviDeclarePresenter createPresenter() {
        return new NaviDeclarePresenter(this);
    }

    @Override
    public void onCreate(Context bundleContext) {
        super.onCreate(bundleContext);
        setContentView(R.layout.navi_declare);
        handleBundleArgus();
    }

    private void handleBundleArgus() {
        PageBundle pageBundle = getArguments();
        // With no arguments there are no callbacks to report to, so the page closes before any
        // click handler or status bar styling is set up.
        if (pageBundle == null) {
            finish();
        } else {
            agreeListener = (Listener) pageBundle.get(BUNDLE_KEY_AGREE_LISTENER);
            cancelListener = (Listener) pageBundle.get(BUNDLE_KEY_CANCEL_LISTENER);
            String btnBg = "#DF0029";
            String textColor = "#FFFFFF";
            // Both colors are fixed non-empty literals here, so this check always passes and the
            // confirm button is always styled.
            if (!TextUtils.isEmpty(btnBg) && !TextUtils.isEmpty(textColor)) {
                TextView confirmTv = (TextView) findViewById(R.id.confirm);
                int colorInt = Color.parseColor(btnBg);
                // The pressed selector pairs two round-rect drawables of the same red that differ
                // only in the second argument (225 versus 255), so the pressed and normal states
                // look slightly different.
                confirmTv.setBackground(ImageUtil.generatePressedSelector(ImageUtil.createRoundRectDrawable(colorInt, 225), ImageUtil.createRoundRectDrawable(colorInt, 255)));
                confirmTv.setTextColor(Color.parseColor(textColor));
            }
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A key missing from the bundle leaves its listener null; the page still
                    // finishes, so the choice is simply not reported.
                    if (agreeListener != null) {
                        agreeListener.onActionHappen();
                    }
                    finish();
                }
            });

            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onActionHappen();
                    }
                    finish();
                }
            });

            View bgView = findViewById(R.id.statusBar);
            // On devices without immersive support the spacer keeps its layout-defined size and
            // color.
            if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
                int statusHeight = ImmersiveStatusBarUtil.getStatusBarHeight(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusHeight);
                bgView.setLayoutParams(layoutParams);
                String statusBgColor = "#eff1f3";
                bgView.setBackgroundColor(Color.parseColor(statusBgColor));
                // The argument is fully transparent black, parsed from an eight-digit ARGB string.
                ImmersiveStatusBarUtil.setStatusBarLightMode(getActivity(), Color.parseColor("#00000000"));

            }
        }
    }

    @Override
    protected void onHardwareBack() {
        // Back is treated exactly like the cancel button, so the caller gets the cancel callback
        // however the user leaves the page.
        if (cancelListener != null) {
            cancelListener.onActionHappen();
        }
        finish();
    }


    /**
     * The callback the caller supplies for each button; it takes no arguments and is invoked at
     * most once before the page finishes.
     */
    public interface Listener {
        void onActionHappen();
    }

}
