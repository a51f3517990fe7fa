/*
 * Answers touch events for a zoom model and holds a flag that callers read and set about resetting
 * the last touch point after a zoom.
 */
package com.dralaren.document.multitouch;

import android.view.MotionEvent;

import com.dralaren.document.models.ZoomModel;

public class MultiTouchZoomImpl implements MultiTouchZoom {
    private float lastZoomDistance;
    private boolean resetLastPointAfterZoom;
    private final ZoomModel zoomModel;

    public MultiTouchZoomImpl(ZoomModel model) {
        this.resetLastPointAfterZoom = false;
        this.zoomModel = model;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only move events are considered; down, up and every other action return false.
        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        // A move is reported as handled only while lastZoomDistance is nonzero.
        if (this.lastZoomDistance != 0.0f) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isResetLastPointAfterZoom() {
        return this.resetLastPointAfterZoom;
    }

    @Override
    public void setResetLastPointAfterZoom(boolean resetLastPointAfterZoom) {
        this.resetLastPointAfterZoom = resetLastPointAfterZoom;
    }
}
