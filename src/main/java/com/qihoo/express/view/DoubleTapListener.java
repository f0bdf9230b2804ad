/*
 * Toggles zoom on a double tap for the gallery's selected image. If the image is zoomed past its
 * fit scale, it animates back to the fit scale; otherwise it animates to scale 1.0. Both zooms
 * centre on the middle of the gallery's view size, and the selected view is recorded in
 * gallery.currentImage.
 */
package com.qihoo.express.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双击时在最小缩放比例与原始大小之间切换。
 */
final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    
    final ScaleGallery gallery;
    
    DoubleTapListener(final ScaleGallery gallery) {
        super();
        this.gallery = gallery;
    }
    
    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        final View view = this.gallery.getSelectedView();
        if (view instanceof ZoomImageView) {
            this.gallery.currentImage = (ZoomImageView)view;
            // Example: with fit scale 0.5 and current scale 0.5, the image animates up to 1.0.
            if (this.gallery.currentImage.getCurrentScale() > this.gallery.currentImage.getMinScale()) {            	
                this.gallery.currentImage.animateZoom(this.gallery.currentImage.getMinScale(), this.gallery.viewWidth/2, this.gallery.viewHeight/2);
            } else {            	
            
                this.gallery.currentImage.animateZoom(1.0f, this.gallery.viewWidth/2, this.gallery.viewHeight/2);
            }
        }
        // Returning true consumes the double tap.
        return true;
    }
}
