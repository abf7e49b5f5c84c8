/*
 * Connects an Ajx DOM node's attributes to a SwitchView and reports user toggles back to script as
 * a "switch" event. Every update enters through updateAttribute. Its first call applies the type A
 * preset, unless the node's "model" JSON names type A, B or C. After that, "on" and "disabled" set
 * the switch directly, and "model" is parsed as JSON into a preset type followed by per-key
 * overrides. Each preset sizes the thumb from the node's inner height; type C sizes the track
 * padding too. Presets also set flags that make onLayout recompute those sizes when the height
 * changes, and an explicit thumbSize or padding clears the matching flag.
 */
package com.autonavi.business.ajx3.views;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.platform.ackor.Parcel;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.util.StringUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Property binder for SwitchView; handles "on", "disabled" and "model" itself and passes every
 * other attribute to BaseProperty.
 */
public class Ajx3SwitchXProperty extends BaseProperty<SwitchView> {

    /**
     * Keys read from inside the JSON string of the "model" attribute, except "on" and "disabled",
     * which are plain node attributes.
     */
    private static final String PROPERTY_SWITCH_TYPE = "type";
    private static final String PROPERTY_SWITCH_SHOW_SHADOW = "showShadow";
    private static final String PROPERTY_SWITCH_ON = "on";
    private static final String PROPERTY_SWITCH_DISABLED = "disabled";
    private static final String PROPERTY_SWITCH_MODEL = "model";
    private static final String PROPERTY_SWITCH_ONCOLOR = "onColor";
    private static final String PROPERTY_SWITCH_OFFCOLOR = "offColor";
    private static final String PROPERTY_SWITCH_ONBORDERCORLOR = "onBorderColor";
    private static final String PROPERTY_SWITCH_OFFBORDERCORLOR = "offBorderColor";
    private static final String PROPERTY_SWITCH_ONBORDERWIDTH = "onBorderWidth";
    private static final String PROPERTY_SWITCH_OFFBORDERWIDTH = "offBorderWidth";
    private static final String PROPERTY_SWITCH_ONTHUMBCOLOR = "onThumbColor";
    private static final String PROPERTY_SWITCH_OFFTHUMBCOLOR = "offThumbColor";

    private static final String PROPERTY_SWITCH_THUMBSIZE = "thumbSize";
    private static final String PROPERTY_SWITCH_PADDING = "padding";


    private static final int DEFAULT_TRACK_ON_COLOR_TYPE_A = 0xff4182ff;
    private static final int DEFAULT_TRACK_OFF_COLOR_TYPE_A = 0x19000000;
    private static final int DEFAULT_THUMB_ON_COLOR_TYPE_A = 0xffffffff;
    private static final int DEFAULT_THUMB_OFF_COLOR_TYPE_A = 0xffffffff;
    /**
     * Converted from 6 dp when the class loads; presets A and C subtract it from the inner height
     * before halving it to get the thumb radius.
     */
    private static final float DEFAULT_THUMB_RADIUS_OFFSET_TYPE_A = DimensionUtils.dipToPixelFloat(6, 0);

    private static final int DEFAULT_TRACK_STROKE_ON_COLOR_TYPE_B = 0xffec3845;
    private static final int DEFAULT_TRACK_STROKE_OFF_COLOR_TYPE_B = 0xfff3f3f5;
    private static final float DEFAULT_TRACK_STROKE_WIDTH_TYPE_B = DimensionUtils.dipToPixelFloat(1, 0);
    private static final int DEFAULT_THUMB_ON_COLOR_TYPE_B = 0xffec3845;
    private static final int DEFAULT_THUMB_OFF_COLOR_TYPE_B = 0xfff3f3f5;

    private static final int DEFAULT_TRACK_ON_COLOR_TYPE_C = 0xff514d4b;
    private static final int DEFAULT_TRACK_OFF_COLOR_TYPE_C = 0xff13161f;
    private static final int DEFAULT_THUMB_ON_COLOR_TYPE_C = 0xffca9e70;
    private static final int DEFAULT_THUMB_OFF_COLOR_TYPE_C = 0xff373c4d;
    private static final float DEFAULT_THUMB_RADIUS_OFFSET_TYPE_C = DimensionUtils.dipToPixelFloat(6, 0);


    private static final String EVENT_SWITCH = "switch";

    /**
     * Preset names accepted as the model's "type"; any other string leaves the current style
     * unchanged.
     */
    private static final String PROPERTY_SWITCH_TYPE_A = "A";
    private static final String PROPERTY_SWITCH_TYPE_B = "B";
    private static final String PROPERTY_SWITCH_TYPE_C = "C";

    /**
     * True while onLayout should recompute the thumb radius from the height; every preset sets it,
     * and an explicit thumbSize clears it.
     */
    private boolean mThumbRadiusFlag;
    /**
     * True while onLayout should recompute the track padding; only type C sets it, and an explicit
     * padding clears it.
     */
    private boolean mTrackPaddingFlag;
    /**
     * Last preset applied, or null before any preset, in which case the height handlers do
     * nothing.
     */
    private String mCurrentStyle;
    /**
     * Holds the layout params height recorded by getInnerHeight, not the laid-out height.
     */
    private int mCurrentHeight = 0;
    /**
     * Makes initStyleAIfNeeded choose a default at most once per instance.
     */
    private boolean isInited = false;

    public Ajx3SwitchXProperty(@NonNull SwitchView view, @NonNull IAjxContext ajxContext) {
        super(view, ajxContext);
        view.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private SwitchView.OnCheckedChangeListener mOnCheckedChangeListener = new SwitchView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View v, boolean isChecked) {

            // Stores the new state as the "on" attribute through the base class, then fires the
            // "switch" JS event with the node id and a parcel holding "on" and "true" or "false".
            updateAttribute(PROPERTY_SWITCH_ON, isChecked, false, true, false, false);
            long ndoeId = mAjxContext.getDomTree().getNodeId(mView);
            Parcel params = new Parcel();
            params.writeInt(2);
            params.writeString(PROPERTY_SWITCH_ON);
            params.writeString(String.valueOf(isChecked));
            mAjxContext.invokeJsEvent(EVENT_SWITCH, ndoeId, params, null);
        }
    };

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // height changed
        if (changed && mCurrentHeight != (b - t)) {
            // padding 长/宽变化时，需要变更padding
            if (mTrackPaddingFlag) {
                // Runs only on a changed layout whose b - t differs from mCurrentHeight; only type
                // C has padding to recompute here.
                handleHeightChangeForTrackPadding();
            }
            if (mThumbRadiusFlag) {
                // Skipped once an explicit thumbSize has cleared the flag, so a layout pass never
                // overwrites that size.
                handleHeightChangeForThumbRadius();
            }
        }
    }

    private void handleHeightChangeForTrackPadding() {

        if (mCurrentStyle == null) {
            return;
        }

        switch (mCurrentStyle) {
            case PROPERTY_SWITCH_TYPE_A:
                break;
            case PROPERTY_SWITCH_TYPE_B:
                break;
            case PROPERTY_SWITCH_TYPE_C:
                // Same quarter-height padding on every side as the type C preset, e.g. an inner
                // height of 40 px gives 10 px.
                final float height = getInnerHeight() / 4;
                mView.setTrackPadding(height, height, height, height);
                break;
            default:
                break;
        }
    }

    private void handleHeightChangeForThumbRadius() {
        if (mCurrentStyle == null) {
            return;
        }

        // Uses the same formulas as the presets, so a height change yields the radius the preset
        // would have set.
        final float height = getInnerHeight();

        float radius;
        switch (mCurrentStyle) {
            case PROPERTY_SWITCH_TYPE_A:
                radius = (height - DEFAULT_THUMB_RADIUS_OFFSET_TYPE_A) * 0.5f;
                mView.setThumbRadius((radius < 0) ? 0 : radius);
                break;
            case PROPERTY_SWITCH_TYPE_B:
                // Type B's thumb radius is a quarter of the inner height, e.g. 40 px gives 10 px.
                radius = height * 0.5f * 0.5f;
                mView.setThumbRadius((radius < 0) ? 0 : radius);
                break;
            case PROPERTY_SWITCH_TYPE_C:
                radius = (height - DEFAULT_THUMB_RADIUS_OFFSET_TYPE_C) * 0.5f;
                mView.setThumbRadius((radius < 0) ? 0 : radius);
                break;
            default:
                break;
        }
    }

    private void initStyleAIfNeeded() {
        if (!isInited) {
            isInited = true;
            boolean usingStyleA = true;

            // Reads the raw model attribute straight from the node so the default can be chosen
            // before any attribute is handled.
            Object value = mNode.getAttributeValue(PROPERTY_SWITCH_MODEL);
            if (value != null && value instanceof String) {
                try {
                    JSONObject jsonobj = new JSONObject((String) value);

                    if (jsonobj.has(PROPERTY_SWITCH_TYPE)) {
                        String typeString = jsonobj.getString(PROPERTY_SWITCH_TYPE);

                        if (typeString != null) {
                            switch (typeString) {
                                case PROPERTY_SWITCH_TYPE_A:
                                case PROPERTY_SWITCH_TYPE_B:
                                case PROPERTY_SWITCH_TYPE_C:
                                    // A named type, A included, is left for updateModel to apply
                                    // with the rest of the model.
                                    usingStyleA = false;
                                    break;
                                default:
                                    usingStyleA = true;
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // Type A is applied when there is no model string, the JSON fails to parse, the type
            // key is missing, or the type is not A, B or C.
            if (usingStyleA) {
                updateSwitchTypeA();
            }
        }
    }

    @Override
    protected void updateAttribute(String id, Object value) {
        // Called before every attribute so the default preset is in place before the first value
        // lands; after the first call it does nothing.
        initStyleAIfNeeded();

        switch (id) {
            case PROPERTY_SWITCH_ON:
                updateSwitchStatus(value);
                break;
            case PROPERTY_SWITCH_DISABLED:
                updateDisabled(value);
                break;
            case PROPERTY_SWITCH_MODEL:
                updateModel(value);
                break;
            default:
                // Any other attribute, layout and common view attributes included, is handled by
                // BaseProperty.
                super.updateAttribute(id, value);
                break;
        }
    }

    private void updateSwitchStatus(Object value) {
        // 默认值从View中获取
        boolean isChecked = mView.isChecked();
        if (value instanceof Boolean) {
            isChecked = (Boolean) value;
        } else if (value instanceof String) {
            // Boolean.valueOf is true only for "true", in any letter case, so "1" or "yes" turns
            // the switch off; values that are neither Boolean nor String keep the current state.
            isChecked = Boolean.valueOf((String) value);
        }

        // setChecked is called only when the state actually changes.
        if (mView.isChecked() != isChecked) {
            mView.setChecked(isChecked);
        }
    }


    private void updateDisabled(Object value) {
        // Only string values are applied; any other type leaves the enabled state as it is.
        if (value instanceof String) {
            boolean isDisabled = StringUtils.parseBoolean((String) value);
            if (isDisabled) {
                mView.setEnabled(false);
            } else {
                mView.setEnabled(true);
            }
        }
    }

    private void updateModel(Object value) {
        if (value instanceof String) {

            try {
                JSONObject jsonobj = new JSONObject((String) value);

                if (jsonobj.has(PROPERTY_SWITCH_TYPE)) {
                    // The type is applied first because a preset resets colors, strokes, padding
                    // and radius; if it ran after "onColor" it would overwrite it, and JSONObject
                    // key order is not fixed.
                    updateModelAttribute(PROPERTY_SWITCH_TYPE, jsonobj.opt(PROPERTY_SWITCH_TYPE));
                    // Removed so the loop below does not apply the preset a second time after the
                    // overrides.
                    jsonobj.remove(PROPERTY_SWITCH_TYPE);
                }

                Iterator<String> keysIterator = jsonobj.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    // Empty keys are skipped; unknown keys fall through updateModelAttribute
                    // without effect.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    updateModelAttribute(key, jsonobj.opt(key));
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
    }

    private void updateModelAttribute(String id, Object value) {
        // Every value must be a JSON string; a number such as thumbSize: 20 is dropped silently.
        switch (id) {
            case PROPERTY_SWITCH_TYPE:
                if (value instanceof String) {
                    updateSwitchType((String) value);
                }
                break;
            case PROPERTY_SWITCH_SHOW_SHADOW:
                if (value instanceof String) {
                    updateShowShadow((String) value);
                }
                break;
            case PROPERTY_SWITCH_ONCOLOR:
                if (value instanceof String) {
                    updateOnColor((String) value);
                }
                break;
            case PROPERTY_SWITCH_OFFCOLOR:
                if (value instanceof String) {
                    updateOffColor((String) value);
                }
                break;
            case PROPERTY_SWITCH_ONTHUMBCOLOR:
                if (value instanceof String) {
                    updateThumbOnColor((String) value);
                }
                break;
            case PROPERTY_SWITCH_OFFTHUMBCOLOR:
                if (value instanceof String) {
                    updateThumbOffColor((String) value);
                }
                break;
            case PROPERTY_SWITCH_THUMBSIZE:
                if (value instanceof String) {
                    updateThumbSize((String) value);
                    // Clearing the flag after the explicit size keeps later height changes from
                    // replacing it, until a new preset sets the flag again.
                    mThumbRadiusFlag = false;
                }
                break;
            case PROPERTY_SWITCH_PADDING:
                if (value instanceof String) {
                    updateTrackPaddings((String) value);
                    // Same for padding: an explicit value stops the type C quarter-height padding
                    // from being recomputed on layout.
                    mTrackPaddingFlag = false;
                }
                break;
            case PROPERTY_SWITCH_ONBORDERCORLOR:
                if (value instanceof String) {
                    updateOnBorderColor((String) value);
                }
                break;
            case PROPERTY_SWITCH_OFFBORDERCORLOR:
                if (value instanceof String) {
                    updateOffBorderColor((String) value);
                }
                break;
            case PROPERTY_SWITCH_ONBORDERWIDTH:
                if (value instanceof String) {
                    updateOnBorderWidth((String) value);
                }
                break;
            case PROPERTY_SWITCH_OFFBORDERWIDTH:
                if (value instanceof String) {
                    updateOffBorderWidth((String) value);
                }
                break;
            default:
                break;
        }
    }

    private void updateSwitchType(String type) {

        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case PROPERTY_SWITCH_TYPE_A:
                    updateSwitchTypeA();
                    break;
                case PROPERTY_SWITCH_TYPE_B:
                    updateSwitchTypeB();
                    break;
                case PROPERTY_SWITCH_TYPE_C:
                    updateSwitchTypeC();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateShowShadow(String value) {
        boolean showShadow = StringUtils.parseBoolean(value);
        mView.showShadow(showShadow);
    }

    private void updateOnColor(String value) {
        int onColor = StringUtils.parseColor(value);
        mView.setTrackOnColor(onColor);
    }

    private void updateOffColor(String value) {
        int offColor = StringUtils.parseColor(value);
        mView.setTrackOffColor(offColor);
    }

    private void updateOnBorderColor(String value) {
        int onBorderColor = StringUtils.parseColor(value);
        mView.setTrackStrokeOnColor(onBorderColor);
    }

    private void updateOffBorderColor(String value) {
        int offBorderColor = StringUtils.parseColor(value);
        mView.setTrackStrokeOffColor(offBorderColor);
    }

    private void updateThumbOnColor(String value) {
        int thumbOnColor = StringUtils.parseColor(value);
        mView.setThumbOnColor(thumbOnColor);
    }

    private void updateThumbOffColor(String value) {
        int thumbOffColor = StringUtils.parseColor(value);
        mView.setThumbOffColor(thumbOffColor);
    }

    private void updateOnBorderWidth(String value) {

        final int suffixLength = "px".length();

        String newValue = null;
        if (value != null) {
            value = value.trim();
        }
        // A trailing "px" is stripped before conversion, e.g. " 2px " becomes "2"; a null value is
        // passed on as null.
        if (value != null && value.endsWith("px")) {
            newValue = value.substring(0, value.length() - suffixLength);
        } else {
            newValue = value;
        }

        int onBorderWidth = StringUtils.parseStandUnit2Px(mView.getContext(), newValue);
        mView.setTrackStrokeOnWidth(onBorderWidth);
    }

    private void updateOffBorderWidth(String value) {
        final int suffixLength = "px".length();

        String newValue = null;

        if (value != null) {
            value = value.trim();
        }

        if (value != null && value.endsWith("px")) {
            newValue = value.substring(0, value.length() - suffixLength);
        } else {
            newValue = value;
        }
        int offBorderWidth = StringUtils.parseStandUnit2Px(mView.getContext(), newValue);
        mView.setTrackStrokeOffWidth(offBorderWidth);
    }

    private void updateThumbSize(String value) {
        final int suffixLength = "px".length();
        String newValue = null;
        if (value != null) {
            value = value.trim();
        }
        if (value != null && value.endsWith("px")) {
            newValue = value.substring(0, value.length() - suffixLength);
        } else {
            newValue = value;
        }
        int thumbSize = StringUtils.parseStandUnit2Px(mView.getContext(), newValue);
        // The parsed size is taken as a diameter, so 20 gives a thumb radius of 10.
        mView.setThumbRadius(thumbSize * 0.5f);
    }

    private void updateTrackPaddings(String newValue) {
        newValue = newValue.trim();
        // Splits on commas into four ints, with 0 as the default argument.
        final int[] paddings = StringUtils.parse4Int(newValue, ',', 0);
        // Any result other than four values leaves the padding unchanged.
        if (paddings != null && paddings.length == 4) {
            float[] padding = new float[4];
            for (int i = 0; i < padding.length; i++) {
                padding[i] = DimensionUtils.standardUnitToPixelPrecise(paddings[i]);
            }
            // Elements are passed in the order 0, 3, 1, 2, e.g. "1,2,3,4" passes the converted
            // values of 1, 4, 2 and 3.
            mView.setTrackPadding(padding[0], padding[3], padding[1], padding[2]);
        }

    }

    /**
     * 设置切换类型type为a的样式
     */
    private void updateSwitchTypeA() {
        //track 颜色
        mView.setTrackColor(DEFAULT_TRACK_ON_COLOR_TYPE_A, DEFAULT_TRACK_OFF_COLOR_TYPE_A);
        //track padding
        mView.setTrackPadding(0, 0, 0, 0);

        //track描边
        mView.setTrackStroke(0, 0, 0);

        //设置thumb颜色
        mView.setThumbColor(DEFAULT_THUMB_ON_COLOR_TYPE_A, DEFAULT_THUMB_OFF_COLOR_TYPE_A);

        //thumb描边
        mView.setThumbStroke(0, 0, 0);
        //半径
        float radius = (getInnerHeight() - DEFAULT_THUMB_RADIUS_OFFSET_TYPE_A) * 0.5f;
        // Clamps to zero when the inner height is below the offset; e.g. with an 18 px offset and
        // an inner height of 60 px, the radius is 21.
        radius = (radius < 0) ? 0 : radius;
        mView.setThumbRadius(radius);

        // Only the radius follows height changes for type A; its padding stays zero.
        mThumbRadiusFlag = true;
        mTrackPaddingFlag = false;

        mCurrentStyle = PROPERTY_SWITCH_TYPE_A;
    }

    /**
     * 设置切换type为b的样式
     */
    private void updateSwitchTypeB() {
        //track 颜色
        mView.setTrackColor(0, 0);
        //track padding
        mView.setTrackPadding(0, 0, 0, 0);

        //track描边
        mView.setTrackStroke(DEFAULT_TRACK_STROKE_WIDTH_TYPE_B, DEFAULT_TRACK_STROKE_ON_COLOR_TYPE_B, DEFAULT_TRACK_STROKE_OFF_COLOR_TYPE_B);

        //设置thumb颜色
        mView.setThumbColor(DEFAULT_THUMB_ON_COLOR_TYPE_B, DEFAULT_THUMB_OFF_COLOR_TYPE_B);

        //thumb描边
        mView.setThumbStroke(0, 0, 0);
        //半径
        float radius = (getInnerHeight() * 0.5f) * 0.5f;
        // Clamps to zero, matching the other presets.
        radius = (radius < 0) ? 0 : radius;
        mView.setThumbRadius(radius);

        // Type B draws only a track stroke, with both fill colors set to 0, and like A keeps zero
        // padding.
        mThumbRadiusFlag = true;
        mTrackPaddingFlag = false;

        mCurrentStyle = PROPERTY_SWITCH_TYPE_B;
    }

    /**
     * 设置切换type为c的样式
     */
    private void updateSwitchTypeC() {
        // Measured once so the padding and the radius come from the same height.
        float height = getInnerHeight();
        // Quarter-height inset on all sides, e.g. 40 px gives 10 px.
        float offset = height / 4;
        //track 颜色
        mView.setTrackColor(DEFAULT_TRACK_ON_COLOR_TYPE_C, DEFAULT_TRACK_OFF_COLOR_TYPE_C);
        //track padding
        mView.setTrackPadding(offset, offset, offset, offset);

        //track描边
        mView.setTrackStroke(0, 0, 0);

        //设置thumb颜色
        mView.setThumbColor(DEFAULT_THUMB_ON_COLOR_TYPE_C, DEFAULT_THUMB_OFF_COLOR_TYPE_C);

        //thumb描边
        mView.setThumbStroke(0, 0, 0);
        //半径
        float radius = (height - DEFAULT_THUMB_RADIUS_OFFSET_TYPE_C) * 0.5f;
        radius = (radius < 0) ? 0 : radius;
        mView.setThumbRadius(radius);

        mThumbRadiusFlag = true;
        // Type C is the only preset whose padding follows height changes.
        mTrackPaddingFlag = true;

        mCurrentStyle = PROPERTY_SWITCH_TYPE_C;
    }

    private float getInnerHeight() {
        // border width style value
        Object styleValue = mNode.getStyleValue(1056964650, 0);
        // Elements 0 and 2 of a four-float style rect are subtracted as top and bottom from the
        // node height, each converted from standard units to pixels; any other style value
        // subtracts nothing.
        float topPadding = 0;
        float bottomPadding = 0;
        if (styleValue instanceof float[]) {
            float[] rect = (float[]) styleValue;
            topPadding = DimensionUtils.standardUnitToPixelPrecise(rect[0]);
            bottomPadding = DimensionUtils.standardUnitToPixelPrecise(rect[2]);
        }
        // 获取高度
        float height = DimensionUtils.standardUnitToPixel(mNode.getHeight());
        ViewGroup.LayoutParams layoutParams = this.getView().getLayoutParams();
        // Records the layout params height as a side effect; onLayout compares this value with b -
        // t.
        mCurrentHeight = layoutParams.height;
        return height - topPadding - bottomPadding;
    }
}
