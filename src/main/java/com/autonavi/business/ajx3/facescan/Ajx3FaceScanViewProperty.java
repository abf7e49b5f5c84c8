package com.autonavi.business.ajx3.facescan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

/**
 * Attributes of a face-scan view: "cameraType", "samplingFrequency" and "autoScan" set its scan
 * options. It draws the oval that the face is to be held in.
 */
public class Ajx3FaceScanViewProperty extends BaseProperty<FrameLayout> {
    private final Ajx3FaceScanOptions mOptions;
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Ajx3FaceScanViewProperty(FrameLayout view, Ajx3FaceScanOptions options, IAjxContext context) {
        super(view, context);
        mOptions = options;
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setColor(0xffffffff);
        // The stroke is 2 dp wide.
        mGuidePaint.setStrokeWidth(2 * options.density);
    }

    @Override
    protected void updateAttribute(String key, Object value) {
        // Every key also goes on to the base property, so the common attributes still apply to
        // this view.
        mOptions.set(key, value);
        super.updateAttribute(key, value);
    }

    public void onDraw(Canvas canvas) {
        float w = mView.getWidth();
        float h = mView.getHeight();
        // Example: a 1000 px wide view gets an oval 600 px wide (rx 300) and 780 px tall (ry 390),
        // centred. The height of the view does not limit it.
        float rx = w * 0.3f;
        float ry = rx * 1.3f;
        canvas.drawOval(w / 2 - rx, h / 2 - ry, w / 2 + rx, h / 2 + ry, mGuidePaint);
    }
}
