// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.videochat.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

/** A video view; a plain surface view that keeps its settings and renders nothing. */
public class QBRTCSurfaceView extends SurfaceView implements VideoRenderer.Callbacks {

    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;

    public QBRTCSurfaceView(Context c) {
        super(c);
    }

    public QBRTCSurfaceView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void setScalingType(RendererCommon.ScalingType t) {
        scalingType = t;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
