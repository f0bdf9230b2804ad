/*
 * Turns two-finger drags on the gallery's selected image into zoom. On ACTION_DOWN it records the
 * starting scale and clears the baseline distance. The first two-pointer move stores the finger
 * distance as the baseline, and later moves scale the starting scale by the ratio of the current
 * distance to that baseline. It returns false so the gallery still handles every event.
 */
package com.qihoo.express.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch-zoom等触屏操作
 */
final class PinchZoomListener implements View.OnTouchListener {
    
    float startScale;
    float initialDistance;
    final ScaleGallery gallery;
    
    PinchZoomListener(final ScaleGallery gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final View view = this.gallery.getSelectedView();
        if (view instanceof ZoomImageView) {
            this.gallery.currentImage = (ZoomImageView)view;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.initialDistance = 0f;
                this.startScale = this.gallery.currentImage.getCurrentScale();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                final float xDistance = event.getX(0) - event.getX(1);//假定有2个动作点
                final float yDistance = event.getY(0) - event.getY(1);
                final float distance = (float)Math.sqrt((xDistance * xDistance) + (yDistance * yDistance));
                if (this.initialDistance != 0f) {
                	//以第一个触点为缩放中心
                    this.gallery.currentImage.zoomTo(this.startScale * (distance / this.initialDistance), xDistance + event.getX(1), yDistance + event.getY(1));
                } else {
                    this.initialDistance = distance;
                }
            }
        }
        return false;
    }
}
