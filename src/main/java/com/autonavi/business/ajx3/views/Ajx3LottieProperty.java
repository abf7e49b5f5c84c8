package com.autonavi.business.ajx3.views;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.ajx3.util.PathUtils;
import com.autonavi.minimap.ajx3.util.StringUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Attributes of a Lottie element: "src" is the animation file (a file:// path, a web url or a path
 * in a script bundle), "loop" repeats it, "autoplay" (on unless "false") plays it once loaded.
 */
public class Ajx3LottieProperty extends BaseProperty<Ajx3Lottie> {
    /**
     * Autoplay is on until an "autoplay" attribute turns it off.
     */
    private boolean mAutoPlay = true;

    public Ajx3LottieProperty(Ajx3Lottie view, IAjxContext context) {
        super(view, context);
    }

    @Override
    protected void updateAttribute(String key, Object value) {
        switch (key) {
            case "src":
                if (value instanceof String) {
                    loadAnimation((String) value);
                }
                break;
            case "loop":
                // Loop is on only for Boolean.TRUE or a string that StringUtils.parseBoolean
                // accepts; any other value, null included, turns it off.
                mView.loop(Boolean.TRUE.equals(value) || value instanceof String && StringUtils.parseBoolean((String) value));
                break;
            case "autoplay":
                // Only Boolean.FALSE or the exact string "false" turns autoplay off; "0" or null
                // keeps it on.
                mAutoPlay = !(Boolean.FALSE.equals(value) || "false".equals(value));
                break;
            default:
                break;
        }
        // Every key, handled or not, also goes to the base property.
        super.updateAttribute(key, value);
    }

    private void loadAnimation(String src) {
        String url = PathUtils.preProcessUrl(src);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            mView.setAnimationFromUrl(url);
            // For web urls, play is started here without the isActive check that local files get.
            if (mAutoPlay) {
                mView.playAnimation();
            }
            return;
        }
        byte[] data;
        if (url.startsWith("file://")) {
            try {
                data = Files.readAllBytes(new File(url.substring("file://".length())).toPath());
            } catch (IOException e) {
                data = null;
            }
        } else {
            // The bundle name taken from the url picks which patch index of the context the data
            // is read from.
            data = AjxFileInfo.getFileDataByPath(url, mAjxContext.getPatchIndex(AjxFileInfo.getBundleName(url)));
        }
        if (data == null) {
            // An unreadable source leaves the view's current animation as it is.
            return;
        }
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(
                new String(data, StandardCharsets.UTF_8), url);
        if (result.getValue() == null) {
            // JSON that Lottie cannot parse gives no value, and the view keeps what it had.
            return;
        }
        mView.setComposition(result.getValue());
        // A loaded animation starts only while the view is active, even with autoplay on.
        if (mAutoPlay && mView.isActive()) {
            mView.playAnimation();
        }
    }

    /** The page is gone: the animation stops for good. */
    public void onPageDestroy() {
        mView.cancelAnimation();
    }
}
