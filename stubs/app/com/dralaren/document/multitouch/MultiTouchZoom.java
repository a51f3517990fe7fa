// Stand-in for the document viewer's pinch-zoom interface
// (com.dralaren.document.multitouch.MultiTouchZoom), with the methods MultiTouchZoomImpl implements.
package com.dralaren.document.multitouch;

import android.view.MotionEvent;

public interface MultiTouchZoom {

	boolean onTouchEvent(MotionEvent ev);

	boolean isResetLastPointAfterZoom();

	void setResetLastPointAfterZoom(boolean resetLastPointAfterZoom);
}
