/*
 * Connects the AMap navigation page to an AJX script layer. It logs navigation SDK events tagged
 * with the order id from DriverRouteManager, and it builds the page's custom views from the JSON
 * string given to init. The "topLeft", "center" and "bottom" objects of that JSON become a single
 * icon, an information bar with action icons, and a slide-to-confirm bar. Taps and completed
 * slides call the JsFunctionCallback with the id of the view involved. The constructor and init
 * must run before the SDK asks for any view, because the builders read param and the screen size,
 * and most public update methods return early until the view they change has been built.
 */
package com.autonavi.business.sctx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.ajx3.utils.CustomClickListener;
import com.autonavi.business.tts.PlaySoundUtils;
import com.autonavi.business.wing.AppLifecycleHandler;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;
import unnamed.ScreenUnits;

public class AjxNaviInfoCallback implements INaviInfoCallback {
    private String TAG = AjxNaviInfoCallback.class.getSimpleName();

    private Context mContext;
    private JsFunctionCallback mJsFunctionCallback;
    /**
     * Layout JSON from init; each view builder parses it afresh when the SDK asks for its view,
     * while updateNaviCenterParams parses its own argument and does not store it here.
     */
    private String param = "";
    /**
     * Outer container of the center view, replaced by a new instance on each showMiddleView call.
     */
    private LinearLayout linear;

    private int screenWidth;
    private int screenHeight;
    /**
     * Icon views of the center bar, index-aligned with idList and pathList after
     * setImgFromActions; middleChangeIcon relies on that alignment to pick the view for an id.
     */
    private List<ImageView> middleImageViewList = new ArrayList<ImageView>();
    /**
     * Action ids from center.actions; each id also becomes the tag of its icon and the value
     * passed to the JS callback when that icon is tapped.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Image paths matching idList by index, loaded through AjxFileUtils.getImage with the
     * manager's AJX context.
     */
    private List<String> pathList = new ArrayList<>();
    private LottieAnimationView lottieView;
    /**
     * Bottom-bar label: set from bottom.msg, replaced by setNaviBottomMessage, and faded out as
     * the slider moves right.
     */
    private TextView textView;
    private SeekBar seekBar;
    /**
     * Last accepted slider progress; onProgressChanged compares new values with it to undo jumps,
     * and the handler refreshes it on every animation step.
     */
    private int oldProgress = 0;
    /**
     * True while the handler is animating the slider; it stops onStopTrackingTouch from starting a
     * second animation and makes onProgressChanged accept only small steps.
     */
    private boolean isSlide = false;
    /**
     * Decided once per touch on the first progress change: whether the drag began close enough to
     * the thumb to be followed.
     */
    private boolean isCanProgressChange;
    private TextView mMiddleInfoTextView;
    /**
     * Rounded center row that holds the text and the icons; the icon add and remove methods all
     * work on this view.
     */
    private LinearLayout linearLayout;
    /**
     * Set when a touch starts so that the next progress change decides isCanProgressChange.
     */
    private boolean firstProgressChange;

    private DriverRouteManager mDriverRouteManager;

    /**
     * The manager supplies the order id for every log entry and the AJX context for images, and it
     * is told when the navigation page is entered or exited.
     */
    public AjxNaviInfoCallback(DriverRouteManager driverRouteManager) {
        this.mDriverRouteManager = driverRouteManager;
    }

    /**
     * Stores the callback, context and layout JSON, and records the default display size that
     * later dimensions derive from. On a 1080 by 2340 display the center row gets a minimum height
     * of 2340/14 = 167 px, the bottom bar 2340/12 = 195 px, and the slider a right padding of
     * 1080/10 = 108 px.
     */
    public void init(JsFunctionCallback jsFunctionCallback, Context context, String param) {
        mJsFunctionCallback = jsFunctionCallback;
        mContext = context;
        this.param = param;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        screenWidth = wm.getDefaultDisplay().getWidth();

        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public void onInitNaviFailure() {
        // Builds a map of the callback name and the current order id and passes it to
        // OfflineActionLog with the "sdk" and "sdk_callback" keys; the other logging callbacks
        // below follow the same pattern.
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onInitNaviFailure");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onArriveDestination(boolean arrive) {
        Map map = new HashMap();
        // The arrival flag is appended to the action text, and after logging the route activity is
        // closed so the page leaves navigation on arrival.
        map.put("action", "AjxNaviInfoCallback.onArriveDestination：" + arrive);
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    @Override
    public void onStartNavi(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onStartNavi");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onCalculateRouteSuccess");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onCalculateRouteFailure");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
        // After logging, the user sees the navi_net_fail toast; errorInfo itself is not inspected.
        ToastHelper.showToast(ResUtil.getString(R.string.navi_net_fail));
    }

    @Override
    public void onStopSpeaking() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onStopSpeaking");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public void onReCalculateRoute(int i) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onReCalculateRoute");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public void onExitPage(int type) {
        // The manager is told about the exit and its countdown is stopped first, so both happen
        // whatever the log step below does.
        mDriverRouteManager.onExitNaviPage();
        mDriverRouteManager.stopCountdown();
        try {
            JSONObject map = new JSONObject();
            map.put("orderId", mDriverRouteManager.getOrderId());
            map.put("type", type);
            OfflineActionLog.a("sdk", "sdk_exit_navi", map.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For every exit type other than 2, voice guidance is stopped, PlaySoundUtils is cleared
        // and a second "exit_navi_by_hand" entry is logged; type 2 gets only the "sdk_exit_navi"
        // entry.
        if (type != 2) {
            AMapNavi.getInstance(AMapAppGlobal.getApplication()).stopSpeak();
            PlaySoundUtils.getInstance().clear();
            try {
                JSONObject map = new JSONObject();
                map.put("orderId", mDriverRouteManager.getOrderId());
                map.put("type", type);
                OfflineActionLog.a("sdk", "exit_navi_by_hand", map.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStrategyChanged(int i) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onStrategyChanged");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public View getCustomNaviBottomView() {
        // The SDK's bottom slot receives the slide-to-confirm bar built from the "bottom" JSON
        // object.
        return showBottomView();
    }

    @Override
    public View getCustomNaviView() {
        // Entering the page is reported before the center view is built, so the manager learns of
        // it each time the SDK requests this view.
        mDriverRouteManager.onEnterNaviPage();
        return showMiddleView();
    }

    @Override
    public void onArrivedWayPoint(int i) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onArrivedWayPoint");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public void onMapTypeChanged(int i) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "AjxNaviInfoCallback.onMapTypeChanged");
        map.put("orderId", mDriverRouteManager.getOrderId());
        OfflineActionLog.a("sdk", "sdk_callback", map);
    }

    @Override
    public View getCustomMiddleView() {
        // This slot is filled from the "topLeft" JSON object, not from a "middle" one.
        return showLeftView();
    }

    @Override
    public void onNaviDirectionChanged(int i) {

    }

    @Override
    public void onDayAndNightModeChanged(int i) {

    }

    @Override
    public void onBroadcastModeChanged(int i) {
        // Broadcast mode changes are forwarded to the manager unchanged.
        mDriverRouteManager.onBroadcastModeChanged(i);
    }

    @Override
    public void onScaleAutoChanged(boolean b) {

    }

    @SuppressLint("Range")
    private View showLeftView() {

        // id and path stay null when "topLeft" lacks those keys; a JSONException from parsing is
        // printed and the view is still built with whatever was read.
        String id = null;
        String path = null;
        try {
            JSONObject jsonObject = new JSONObject(this.param);
            JSONObject param = jsonObject.optJSONObject("topLeft");
            if (param.has("id")) {
                id = param.optString("id");
            }
            if (param.has("sliderIcon")) {
                path = param.optString("sliderIcon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final LinearLayout linear = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(linearParams);
        // Registering even an empty listener makes the container clickable, so taps that land on
        // it but not on the image are consumed here instead of reaching views behind it.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ImageView imageView = new ImageView(mContext);
        // The id is kept as the view tag so the click handler can report it.
        imageView.setTag(id);
        imageView.setImageBitmap(AjxFileUtils.getImage(mDriverRouteManager.getAjxContext(), path));
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ScreenUnits.a(AppLifecycleHandler.getTopActivity(), 41), ScreenUnits.a(AppLifecycleHandler.getTopActivity(), 41));
        imgParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imgParams);

        imageView.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Taps report the tag, which is the topLeft id or null, only when a JS callback
                // has been set.
                if (mJsFunctionCallback != null) {
                    mJsFunctionCallback.callback(imageView.getTag());
                }
            }
        });
        linear.addView(imageView);
        return linear;
    }

    @SuppressLint("Range")
    private View showMiddleView() {
        // Every value starts empty, so a missing optional key leaves that part blank instead of
        // failing.
        String desc1 = "";
        String desc1FontColor = "";
        String desc2 = "";
        String desc2FontColor = "";
        String bgColor = "";
        try {
            JSONObject jsonObject = new JSONObject(this.param);
            JSONObject param = jsonObject.optJSONObject("center");
            desc1 = param.optString("desc1");
            desc1FontColor = param.optString("desc1FontColor");
            // A text color not written as "#..." is looked up with getSaasColorConfig; the first
            // four characters of the result are dropped and "#" is prepended to get a string for
            // Color.parseColor.
            if (!desc1FontColor.startsWith("#")) {
                desc1FontColor = "#" + Ajx.getInstance().getSaasColorConfig(desc1FontColor).substring(4);
            }
            // desc2 and its color are both optional; the second font span is appended below only
            // when both are non-empty.
            if (param.has("desc2")) {
                desc2 = param.optString("desc2");
            }
            if (param.has("desc2FontColor")) {
                desc2FontColor = param.optString("desc2FontColor");
                if (!desc2FontColor.startsWith("#")) {
                    desc2FontColor = "#" + Ajx.getInstance().getSaasColorConfig(desc2FontColor).substring(4);
                }
            }
            bgColor = param.optString("bgColor");
            if (!bgColor.startsWith("#")) {
                // For the background the config value loses only its first two characters before
                // "#" is prepended, unlike the text colors above.
                bgColor = "#" + Ajx.getInstance().getSaasColorConfig(bgColor).substring(2);
            }
            // With an "actions" array the id and path lists are rebuilt in array order, and
            // missing "id" or "path" keys become empty strings through optString. Without the
            // array only idList is cleared, which is enough because setImgFromActions loops over
            // idList alone.
            if (param.has("actions")) {
                JSONArray jsonArray = param.optJSONArray("actions");
                if (idList.size() > 0) {
                    idList.clear();
                }
                if (pathList.size() > 0) {
                    pathList.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws for a non-object element; that ends the loop with the
                    // lists partly filled, and the catch below lets the build continue.
                    JSONObject action = jsonArray.getJSONObject(i);
                    String id = action.optString("id");
                    String path = action.optString("path");
                    idList.add(id);
                    pathList.add(path);
                }
            } else {
                if (idList != null) {
                    idList.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        linear = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        linear.setMinimumHeight(1000);
        linear.setMinimumWidth(1000);
        // The empty listener makes the full-size outer container absorb taps around the row.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(linearParams);
        // The row is at least a fourteenth of the screen height tall and gets horizontal padding
        // of 30 px and vertical padding of 10 px.
        linearLayout.setMinimumHeight(screenHeight / 14);
        linearLayout.setMinimumWidth(1000);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(30, 10, 30, 10);
        int color = android.graphics.Color.parseColor(bgColor);
        int bgC = android.graphics.Color.parseColor(bgColor);
        // The parsed background color fills a GradientDrawable with a 15 px corner radius, which
        // gives the row its rounded corners.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(bgC);
        myGrad.setCornerRadius(15);
        myGrad.setStroke(0, color);
        linearLayout.setBackgroundDrawable(myGrad);

        final TextView textView = new TextView(mContext);
        // Width 0 with weight 1 lets the text take all row width the icons added after it leave
        // free; single line with an end ellipsis truncates long text instead of wrapping.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textParams);
        StringBuilder sb = new StringBuilder();
        // The text is built as HTML font spans so that desc1 and desc2 can have different colors
        // in one TextView.
        sb.append("<font color='").append(desc1FontColor).append("'>").append(desc1).append("</font>");
        if (!TextUtils.isEmpty(desc2FontColor) && !TextUtils.isEmpty(desc2)) {
            sb.append("<font color='").append(desc2FontColor).append("'>").append(desc2).append("</font>");
        }
        textView.setText(Html.fromHtml(sb.toString()));
        textView.setTextSize(15);
        textView.getPaint().setFakeBoldText(true);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);
        // Kept so updateNaviCenterParams can restyle this text later without rebuilding the view.
        mMiddleInfoTextView = textView;
        // Icons are appended after the text, one per idList entry.
        setImgFromActions();
        linear.addView(linearLayout);
        return linear;
    }

    /**
     * Swaps the image of the center icon whose id equals the "id" in param for the image at its
     * "path". Only the first match changes and an unknown id changes nothing; with a null
     * ajxContext only pathList is updated. For example, with ids ["call", "chat"] and param
     * {"id":"chat","path":"p"}, index 1 gets path "p" and middleImageViewList.get(1) is reloaded.
     */
    public void middleChangeIcon(IAjxContext ajxContext, String param) {
        if (param == null) {
            return;
        }
        if (idList.size() > 0) {
            try {
                JSONObject action = new JSONObject(param);
                String id = action.optString("id");
                String path = action.optString("path");
                for (int i = 0; i < idList.size(); i++) {
                    if (id.equals(idList.get(i))) {
                        idList.set(i, id);
                        pathList.set(i, path);
                        if (ajxContext != null) {
                            middleImageViewList.get(i).setImageBitmap(AjxFileUtils.getImage(ajxContext, pathList.get(i)));
                        }
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void resetNaviCustomView(String data) {
        // Acts only when data equals the bottom bar's id tag, and data must be non-null because
        // equals is called on it.
        if (seekBar != null && data.equals(seekBar.getTag())) {
            if (lottieView != null) {
                lottieView.pauseAnimation();
                lottieView.setVisibility(View.GONE);
            }
            if (seekBar != null && textView != null) {
                // The slider reappears at 50, and message 2 walks it back to 0 in steps of 2 (25
                // messages) while the label fades back in. isSlide is set so that user releases
                // are ignored until message 2 clears it at 0.
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setProgress(50);
                oldProgress = seekBar.getProgress();
                textView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(2);
                isSlide = true;
            }
        }
    }

    public void setNaviCustomView(String data) {
        // Same tag check as resetNaviCustomView; switches the bar to its loading state by playing
        // the looping animation and hiding the slider and label.
        if (seekBar != null && data.equals(seekBar.getTag())) {
            if (lottieView != null) {
                lottieView.playAnimation();
                lottieView.setVisibility(View.VISIBLE);
            }
            if (seekBar != null && textView != null) {
                seekBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        }
    }

    public void setNaviBottomMessage(String message) {
        // Replaces the label text; the call is ignored before the bottom view exists.
        if (textView != null) {
            textView.setText(message);
        }
    }

    /**
     * Restyles the existing center view from a new JSON string with the same "center" shape. It
     * does nothing until showMiddleView has built mMiddleInfoTextView.
     */
    public void updateNaviCenterParams(String param) {
        if (mMiddleInfoTextView == null) {
            return;
        }
        String desc1 = "";
        String desc1FontColor = "";
        String desc2 = "";
        String desc2FontColor = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONObject centerParam = jsonObject.optJSONObject("center");
            desc1 = centerParam.optString("desc1");
            desc1FontColor = centerParam.optString("desc1FontColor");
            if (!desc1FontColor.startsWith("#")) {
                desc1FontColor = "#" + Ajx.getInstance().getSaasColorConfig(desc1FontColor).substring(4);
            }
            if (centerParam.has("desc2")) {
                desc2 = centerParam.optString("desc2");
            }
            if (centerParam.has("desc2FontColor")) {
                desc2FontColor = centerParam.optString("desc2FontColor");
                if (!desc2FontColor.startsWith("#")) {
                    desc2FontColor = "#" + Ajx.getInstance().getSaasColorConfig(desc2FontColor).substring(4);
                }
            }
            String bgColor = centerParam.optString("bgColor");
            if (!bgColor.startsWith("#")) {
                bgColor = "#" + Ajx.getInstance().getSaasColorConfig(bgColor).substring(2);
            }
            if (centerParam.has("actions")) {
                JSONArray jsonArray = centerParam.optJSONArray("actions");
                // Old icons are removed by id before the ids are replaced, because removeOldImage
                // matches view tags against the current idList.
                if (idList.size() > 0) {
                    removeOldImage();
                    idList.clear();
                }
                if (pathList.size() > 0) {
                    pathList.clear();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject action = jsonArray.getJSONObject(i);
                    String id = action.optString("id");
                    String path = action.optString("path");
                    idList.add(id);
                    pathList.add(path);
                }
            } else {
                // Here the ids are emptied without removing their views; the idList.size() == 0
                // branch below removes the old icon views instead.
                if (idList != null) {
                    idList.clear();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        textParams.gravity = Gravity.CENTER_VERTICAL;
        mMiddleInfoTextView.setLayoutParams(textParams);
        final StringBuilder sb = new StringBuilder();
        sb.append("<font color='").append(desc1FontColor).append("'>").append(desc1).append("</font>");
        if (!TextUtils.isEmpty(desc2FontColor) && !TextUtils.isEmpty(desc2)) {
            sb.append("<font color='").append(desc2FontColor).append("'>").append(desc2).append("</font>");
        }
        mMiddleInfoTextView.setText(Html.fromHtml(sb.toString()));
        mMiddleInfoTextView.setTextSize(15);
        mMiddleInfoTextView.getPaint().setFakeBoldText(true);
        mMiddleInfoTextView.setSingleLine();
        mMiddleInfoTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Centered gravity is set only when there are no icons; otherwise the text keeps the
        // gravity it already had.
        if (idList.size() == 0) {
            mMiddleInfoTextView.setGravity(Gravity.CENTER);
        }
        // With no new icons, every view in middleImageViewList is taken out of the row, which also
        // covers ids that were cleared without removeOldImage.
        if (idList.size() == 0) {
            for (int i = middleImageViewList.size() - 1; i >= 0; i--) {
                linearLayout.removeView(middleImageViewList.get(i));
            }
        }
        // Rebuilds middleImageViewList from the new lists and appends those icons after the text.
        setImgFromActions();
        // Asks for a redraw of the row after its children were swapped.
        linearLayout.postInvalidate();
    }

    /**
     * For each id in idList, removes every icon view in the row whose tag equals it, walking both
     * lists from the end. The views stay in middleImageViewList until the next setImgFromActions
     * clears that list.
     */
    private void removeOldImage() {
        for (int m = idList.size() - 1; m >= 0; m--) {
            for (int n = middleImageViewList.size() - 1; n >= 0; n--) {
                if (middleImageViewList.get(n).getTag().equals(idList.get(m))) {
                    linearLayout.removeView(middleImageViewList.get(n));
                }

            }
        }

    }

    /**
     * Clears middleImageViewList and creates one ImageView per idList index, tagged with the id
     * and loaded from pathList at the same index, so pathList must be at least as long as idList.
     * Each icon fills the row height and sits 30 px to the right of the element before it. Views
     * already in the row are not removed here, so callers remove them first.
     */
    private void setImgFromActions() {
        if (middleImageViewList.size() > 0) {
            middleImageViewList.clear();
        }
        for (int i = 0; i < idList.size(); i++) {
            final ImageView imageView = new ImageView(mContext);
            imageView.setTag(idList.get(i));
            imageView.setImageBitmap(AjxFileUtils.getImage(mDriverRouteManager.getAjxContext(), pathList.get(i)));
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imgParams.setMargins(30, 0, 0, 0);
            imgParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(imgParams);
            middleImageViewList.add(imageView);

            imageView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // A tap reports that icon's id to the JS callback.
                    if (mJsFunctionCallback != null) {
                        mJsFunctionCallback.callback(imageView.getTag());
                    }
                }
            });
            linearLayout.addView(imageView);
        }
    }

    @SuppressLint("Range")
    private View showBottomView() {
        // Values start empty; both colors from the "bottom" object lose the first two characters
        // of their config value when they are not given as "#...".
        String id = "";
        String msg = "";
        String msgFontColor = "";
        String bgColor = "";
        String sliderIcon = "";
        try {
            JSONObject jsonObject = new JSONObject(this.param);
            JSONObject param = jsonObject.optJSONObject("bottom");
            id = param.optString("id");
            msg = param.optString("msg");
            msgFontColor = param.optString("msgFontColor");
            if (!msgFontColor.startsWith("#")) {
                msgFontColor = "#" + Ajx.getInstance().getSaasColorConfig(msgFontColor).substring(2);
            }
            bgColor = param.optString("bgColor");
            if (!bgColor.startsWith("#")) {
                bgColor = "#" + Ajx.getInstance().getSaasColorConfig(bgColor).substring(2);
            }
            sliderIcon = param.optString("sliderIcon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The RelativeLayout is a twelfth of the screen height tall. Label, loading animation and
        // slider are all centered and added in that order, so the slider is drawn on top and
        // receives touches.
        RelativeLayout rootLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screenHeight / 12);
        rootLayout.setMinimumHeight(1000);
        rootLayout.setMinimumWidth(1000);
        rootLayout.setLayoutParams(rootLayoutParam);
        rootLayout.setBackgroundColor(android.graphics.Color.parseColor(bgColor));
        textView = new TextView(mContext);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textParams);
        textView.setText(msg);
        textView.setTextSize(20);
        textView.setTextColor(android.graphics.Color.parseColor(msgFontColor));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rootLayout.addView(textView);
        // The loading animation loops and starts hidden; setNaviCustomView and handler message 0
        // reveal it.
        lottieView = new LottieAnimationView(mContext);
        RelativeLayout.LayoutParams lottieViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lottieViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        lottieView.setLayoutParams(lottieViewParam);
        lottieView.setAnimation("lottie/ajx/common/loading-white.json");
        lottieView.loop(true);
        lottieView.setVisibility(View.GONE);
        rootLayout.addView(lottieView);
        seekBar = new SeekBar(mContext);
        RelativeLayout.LayoutParams seekBarParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        seekBarParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekBar.setLayoutParams(seekBarParam);
        // 25 px of left padding and a tenth of the screen width on the right limit how far the
        // thumb can travel.
        seekBar.setPadding(25, 0, screenWidth / 10, 0);
        // The tag holds the bottom id; the reset and set methods compare against it, and it is
        // sent to the JS callback when a slide completes.
        seekBar.setTag(id);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        // A transparent drawable used as both progress and background leaves only the thumb
        // visible over the label.
        Drawable colorBackgroundProgressDrawable = new ColorDrawable();
        colorBackgroundProgressDrawable.setAlpha(0);
        seekBar.setProgressDrawable(colorBackgroundProgressDrawable);
        seekBar.setBackground(colorBackgroundProgressDrawable);
        seekBar.setThumb(getThumbDrawable(sliderIcon));
        // A thumb offset of 0 keeps the thumb inside the padded track instead of letting it
        // overhang the ends.
        seekBar.setThumbOffset(0);
        // Stretch the track to the full bar height through ProgressBar's private height fields
        try {
            // Two getSuperclass calls go from SeekBar through AbsSeekBar to ProgressBar, where
            // these fields are declared; if the lookup or set fails the exception is printed and
            // the default height stays.
            Field field = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(seekBar, screenHeight / 12);
            Field field2 = seekBar.getClass().getSuperclass().getSuperclass().getDeclaredField("mMinHeight");
            field2.setAccessible(true);
            field2.set(seekBar, screenHeight / 12);
        } catch (Exception e) {
            e.printStackTrace();
        }


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // During a user drag, the first change decides whether the drag is followed: the
                // progress must lie within 9 of oldProgress. With oldProgress 0, grabbing the
                // thumb at 5 is followed, but tapping the track at 60 resets every change to 0 for
                // the whole touch. oldProgress is not updated in this branch, so the check
                // compares with the start of the drag.
                if (!isSlide) {
                    if (firstProgressChange) {
                        firstProgressChange = false;
                        isCanProgressChange = progress < oldProgress + 10 && progress > oldProgress - 10;
                    }
                    if (isCanProgressChange) {
                        seekBar.setProgress(progress);
                    } else {
                        seekBar.setProgress(oldProgress);
                    }
                    // The label fades linearly and reaches zero alpha at progress 75, the same
                    // point that decides completion on release.
                    textView.setAlpha(1F - (float) seekBar.getProgress() / 75);
                } else {
                    // While animating, any change more than 4 away from oldProgress is undone; the
                    // handler's steps of 2 pass, and larger user jumps do not.
                    if (progress < oldProgress + 5 && progress > oldProgress - 5) {
                        seekBar.setProgress(progress);
                    } else {
                        seekBar.setProgress(oldProgress);
                    }
                    oldProgress = seekBar.getProgress();
                    textView.setAlpha(1F - (float) seekBar.getProgress() / 75);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the first-change check for this touch.
                firstProgressChange = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release is ignored while an animation runs. Otherwise, beyond 75 message 0
                // completes the slide and anything else makes message 1 slide back. A release at
                // 80 takes 10 steps of 2 to reach 100 and fire the callback; a release at 40 takes
                // 20 steps back to 0.
                if (!isSlide) {
                    isSlide = true;
                    if (seekBar.getProgress() > 75) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    // Records the release point so the small-step check in onProgressChanged
                    // starts from it.
                    oldProgress = seekBar.getProgress();
                }
            }
        });
        rootLayout.addView(seekBar);
        return rootLayout;
    }

    /**
     * Loads the thumb image from the AJX path and scales it into a square whose two sides both
     * come from the same ScreenUnits.a call.
     */
    private BitmapDrawable getThumbDrawable(String path) {
        Bitmap thumbBitmap = AjxFileUtils.getImage(mDriverRouteManager.getAjxContext(), path);
        BitmapDrawable thumbBitmapDrawable;
        if (screenWidth > 900) {
            thumbBitmapDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(
                    thumbBitmap, ScreenUnits.a(AppLifecycleHandler.getTopActivity(), 130),
                    ScreenUnits.a(AppLifecycleHandler.getTopActivity(), 130), true));
        } else {
            thumbBitmapDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(
                    thumbBitmap, ScreenUnits.a(AppLifecycleHandler.getTopActivity(), 130),
                    ScreenUnits.a(AppLifecycleHandler.getTopActivity(), 130), true));
        }
        // A scaled bitmap without density information gets the display's density as target, so the
        // drawable reports its size in screen pixels.
        if (thumbBitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            thumbBitmapDrawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
        }
        return thumbBitmapDrawable;
    }

    // 0: slide forward to the end and fire the callback; 1 and 2: slide back to the start
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper. Each step reposts the same message with no delay, so an
            // animation advances one 2-point step per message until it ends.
            switch (msg.what) {
                case 0:
                    // Steps forward by 2 and clamps at 100, so 99 becomes 100 instead of 101. At
                    // 100 the bar switches to loading, reports its tag to the JS callback and
                    // clears isSlide.
                    if (seekBar.getProgress() < 100) {
                        if (seekBar.getProgress() + 2 > 100) {
                            seekBar.setProgress(100);
                        } else {
                            seekBar.setProgress(seekBar.getProgress() + 2);
                        }
                        textView.setAlpha(1F - (float) seekBar.getProgress() / 75);
                        oldProgress = seekBar.getProgress();
                        handler.sendEmptyMessage(0);
                    } else {
                        seekBar.setVisibility(View.GONE);
                        // Progress returns to 0 while the slider is hidden, so the bar starts from
                        // the left when it is shown again.
                        seekBar.setProgress(0);
                        textView.setVisibility(View.GONE);
                        lottieView.setVisibility(View.VISIBLE);
                        lottieView.playAnimation();
                        if (mJsFunctionCallback != null) {
                            mJsFunctionCallback.callback(seekBar.getTag());
                        }
                        isSlide = false;
                    }
                    break;
                case 1:
                    // Steps back by 2 and clamps at 0, fading the label with the same 75 divisor
                    // as dragging; at 0 isSlide is cleared so the next release is handled.
                    if (seekBar.getProgress() > 0) {
                        if (seekBar.getProgress() - 2 < 0) {
                            seekBar.setProgress(0);
                        } else {
                            seekBar.setProgress(seekBar.getProgress() - 2);
                        }
                        textView.setAlpha(1F - (float) seekBar.getProgress() / 75);
                        oldProgress = seekBar.getProgress();
                        handler.sendEmptyMessage(1);
                    } else {
                        isSlide = false;
                    }
                    break;
                case 2:
                    // Same walk back as message 1, but with a divisor of 50 to match the reset
                    // start at 50: label alpha is 0 at 50, 0.5 at 25 and 1 at 0.
                    if (seekBar.getProgress() > 0) {
                        if (seekBar.getProgress() - 2 < 0) {
                            seekBar.setProgress(0);
                        } else {
                            seekBar.setProgress(seekBar.getProgress() - 2);
                        }
                        textView.setAlpha(1F - (float) seekBar.getProgress() / 50);
                        oldProgress = seekBar.getProgress();
                        handler.sendEmptyMessage(2);
                    } else {
                        isSlide = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
