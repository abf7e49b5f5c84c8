package com.autonavi.business.ajx3.modules;

import com.autonavi.business.ajx3.views.Ajx3Facescan;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;

/**
 * Lets scripts ask the face-scan view on their page to take a sample; the view that is shown
 * registers itself as the listener.
 */
@AjxModule("facescan")
public class ModuleFacescan extends AbstractModule {
    /**
     * One listener per module instance; the view that registers last receives every takeSample.
     */
    private Ajx3Facescan.TakeSampleListener mTakeSampleListener;

    public ModuleFacescan(IAjxContext context) {
        super(context);
    }

    public void setTakeSampleListener(Ajx3Facescan.TakeSampleListener listener) {
        mTakeSampleListener = listener;
    }

    /**
     * @param nodeId the face-scan view the script means
     */
    @AjxMethod("takeSample")
    public void takeSample(String nodeId) {
        // With no view registered, the call does nothing and the script gets no answer.
        if (mTakeSampleListener != null) {
            mTakeSampleListener.takeSample(nodeId);
        }
    }
}
