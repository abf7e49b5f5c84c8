/*
 * A Lottie animation view used as an Ajx widget. Binding, size, style and attribute calls are
 * passed to an Ajx3LottieProperty. The page lifecycle pauses and resumes the animation, and
 * destroy is passed to the property. An active flag follows the latest lifecycle or window
 * attach/detach event and is readable through isActive.
 */
package com.autonavi.business.ajx3.views;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.autonavi.minimap.ajx3.IPageLifeCircleView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

@SuppressLint("ViewConstructor")
public class Ajx3Lottie extends LottieAnimationView implements IPageLifeCircleView,
        ViewExtension {
    /**
     * Protected, so subclasses can reach the same property object that getProperty returns.
     */
    protected Ajx3LottieProperty mAttribute;
    /**
     * Set true on construction, resume and attach, and false on stop and detach. The value
     * reflects whichever of these events came last.
     */
    private boolean mIsActive = false;

    public Ajx3Lottie(@NonNull IAjxContext context) {
        super(context.getNativeContext());
        mAttribute = new Ajx3LottieProperty(this, context);
        mIsActive = true;

    }

    @Override
    public BaseProperty getProperty() {
        return mAttribute;
    }

    @Override
    public void bind(AjxDomNode node) {
        mAttribute.bind(node);
    }

    @Override
    public void bindStrictly(long domNodeRef) {
        mAttribute.bindStrictly(domNodeRef);
    }

    @Override
    public void updateDiffProperty() {
        mAttribute.updateDiffProperty();
    }

    @Override
    public void setSize(String key, float value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mAttribute.updateSize(key, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public float getSize(String key) {
        return mAttribute.getSize(key);
    }

    @Override
    public void setStyle(int index, int hash, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mAttribute.updateStyle(index, hash, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public Object getStyle(int index) {
        return mAttribute.getStyle(index);
    }

    @Override
    public void setAttribute(String tag, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mAttribute.updateAttribute(tag, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public Object getAttribute(String attrTag) {
        return mAttribute.getAttribute(attrTag);
    }

    @Override
    public void onPageResume() {
        // Resuming continues from the frame where onPageStop paused, instead of restarting the
        // animation.
        resumeAnimation();
        mIsActive = true;
    }

    @Override
    public void onPageStop() {
        pauseAnimation();
        mIsActive = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsActive = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsActive = false;
    }

    /**
     * Reports the flag only, not whether an animation is actually playing.
     */
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void onPageDestroy() {
        mAttribute.onPageDestroy();
    }
}
