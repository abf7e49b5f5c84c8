/*
 * Shows an error page for a web view, styling its title bar and status bar from values in a shared
 * preference store and offering a refresh button. Refresh reopens the web view with the
 * WebViewPageConfig found under "h5_config" in this page's arguments, but only when the network is
 * connected. Every exit goes through onCustomFinish. That method first starts the back page given
 * to setOnBackIntent, if both its class and bundle were set, and then finishes this page. Custom
 * icons are loaded through the AJX context of the first Ajx3Page found in the page stack.
 */
package com.autonavi.business.webivew.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.views.immersionbar.ImmersionBar;
import com.autonavi.business.webivew.api.IWebViewService;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.presenter.NonePresenter;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.NetworkUtil;
import com.autonavi.foundation.utils.PropertyCollectUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;
import com.autonavi.widget.ui.TitleBar;

import java.util.ArrayList;

public final class WebErrorPage extends AbstractBasePage<NonePresenter> implements View.OnClickListener {

    private ImageView imgRefresh;
    /**
     * This is the back page set through setOnBackIntent. It and mBackIntentPageBundle must both be
     * non-null for onCustomFinish to start it.
     */
    private Class mBackIntentClass;
    private PageBundle mBackIntentPageBundle;
    private int mBackIntentRequestCode;

    @Override
    public final void onCreate(Context context) {
        super.onCreate(context);
        // initView needs the layout inflated first, since all of its findViewById lookups target
        // this content view.
        setContentView(R.layout.web_error_fragment);
        initView();
    }

    private void initView(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.title);
        titleBar.setWidgetVisibility(33, View.GONE);
        titleBar.setWidgetVisibility(2, View.GONE);
        // This page listens to both back buttons, so both of them lead to the non-refresh branch
        // of onClick.
        titleBar.setOnBackClickListener(this);
        titleBar.setOnExBackClickListener(this);
        imgRefresh = (ImageView) findViewById(R.id.btn_refresh);
        findViewById(R.id.web_error_text);
        findViewById(R.id.web_error_text).setOnClickListener(this);
        findViewById(R.id.refresh_btn).setOnClickListener(this);

        String navStartColor = PropertyCollectUtil.getInstance().getSharePreference().getStringValue("navStartColor", "#FFFFFF");
        String navEndColor = PropertyCollectUtil.getInstance().getSharePreference().getStringValue("navEndColor", "#FFFFFF");
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the stored
        // values must be valid color strings such as "#FFFFFF".
        int[] colors = {Color.parseColor(navStartColor), Color.parseColor(navEndColor)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        titleBar.setBackground(drawable);
        // On devices that support immersive mode, the statusBar view is sized to the real status
        // bar height and given the same gradient, so the title bar colors carry on into the status
        // bar area.
        if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()){
            View statusBar = findViewById(R.id.statusBar);
            int statusBarHeight = ImmersiveStatusBarUtil.getStatusBarHeight(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,statusBarHeight);
            statusBar.setLayoutParams(params);
            statusBar.setBackground(drawable);
            ImmersiveStatusBarUtil.setStatusBarLightMode(getActivity(), Color.parseColor("#00000000"));
        }
        String refreshIcon = PropertyCollectUtil.getInstance().getSharePreference().getStringValue("refreshIcon", "");
        // An empty preference keeps the layout's own icon. The icon is also left as it is when no
        // Ajx3Page is on the stack.
        if (!TextUtils.isEmpty(refreshIcon)){
            IAjxContext ajxContext = getTopPageAjxContext();
            if (ajxContext != null) {
                Bitmap image = AjxFileUtils.getImage(ajxContext, refreshIcon);
                imgRefresh.setImageBitmap(image);
            }
        }

        String backIcon = PropertyCollectUtil.getInstance().getSharePreference().getStringValue("navBackIcon", "");
        if (!TextUtils.isEmpty(backIcon)){
            IAjxContext ajxContext = getTopPageAjxContext();
            if (ajxContext != null) {
                Bitmap image = AjxFileUtils.getImage(ajxContext, backIcon);
                titleBar.getmBackImg().setImageBitmap(image);
            }
        }

        String navTitleColor = PropertyCollectUtil.getInstance().getSharePreference().getStringValue("navTitleColor", "#333333");
        titleBar.getmTitleTView().setTextColor(Color.parseColor(navTitleColor));

        String statusbarstyle = PropertyCollectUtil.getInstance().getSharePreference().getStringValue("statusbarstyle", "");
        // Only "lightContent" selects light status-bar text. "default", the empty fallback and any
        // other value all select dark text.
        if (!statusbarstyle.equals("default")){
            if (statusbarstyle.equals("lightContent")){
                ImmersionBar.with(getActivity()).statusBarDarkFont(false).init();
            }else{
                ImmersionBar.with(getActivity()).statusBarDarkFont(true).init();
            }
        }else{
            ImmersionBar.with(getActivity()).statusBarDarkFont(true).init();
        }
    }




    /**
     * Walks the page stack from index 0 and returns the AJX context of the first page that is an
     * Ajx3Page. It returns null when the stack is null, is empty, or holds no such page.
     */
    private IAjxContext getTopPageAjxContext(){
        ArrayList<IPageController> fragments= AMapPageUtil.getPagesStacks();
        if (fragments != null && !fragments.isEmpty()){
            for (int i = 0; i < fragments.size(); i++) {
                IPageContext fragment = AMapPageUtil.getStackFragment(i);
                if(fragment != null  && fragment instanceof Ajx3Page) {
                    return ((Ajx3Page) fragment).getAjxView().getAjxContext();
                }
            }
        }
        return null;
    }

    @Override
    public final void onClick(View v) {
        // Refresh needs both a connection and a stored "h5_config". If either is missing, a
        // network error toast is shown and the page stays open.
        if (v.getId() == R.id.refresh_btn){
            PageBundle pageBundle = getArguments();
            if (NetworkUtil.isNetworkConnected(getContext()) && pageBundle != null && pageBundle.getObject("h5_config") != null){
                // This page is finished, and any back page started, before the web view is
                // reopened from the current page context.
                onCustomFinish();
                WebViewPageConfig webViewPageConfig = (WebViewPageConfig) pageBundle.getObject("h5_config");
                IWebViewService iWebViewService = BundleServiceManager.getInstance().getBundleService(IWebViewService.class);
                if (iWebViewService != null){
                    iWebViewService.openWebViewPage(AMapPageUtil.getPageContext(),webViewPageConfig);
                }
            }else{
                ToastHelper.showToast(getString(R.string.net_error_message));
            }
        }else{
            onCustomFinish();
        }
    }

    @Override
    protected final void onHardwareBack() {
        // The hardware back key takes the same exit path as the on-screen back buttons.
        onCustomFinish();
    }

    @Override
    protected final NonePresenter createPresenter() {
        return new NonePresenter();
    }

    /**
     * Opens the configured back page, if any, and closes this page.
     */
    private  void onCustomFinish(){
        if(mBackIntentClass!=null && mBackIntentPageBundle!=null){
            startPageForResult(mBackIntentClass,mBackIntentPageBundle,mBackIntentRequestCode);
        }
        finish();
    }

    /**
     * This must be called before the page exits to take effect. The bundle and request code are
     * passed unchanged to startPageForResult.
     */
    public  final void setOnBackIntent(Class<? extends IPageContext> fragment,PageBundle bundle, int requestCode){
        this.mBackIntentClass=fragment;
        this.mBackIntentPageBundle=bundle;
        this.mBackIntentRequestCode=requestCode;
    }

}
