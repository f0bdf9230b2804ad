/*
 * Animates zoom linearly over a fixed 200 ms by reposting itself to the view's handler. Each run
 * derives the scale from elapsed time and calls zoomTo about the fixed point (x, y).
 * scaleIncrement is per millisecond.
 */
package com.qihoo.express.view;

final class ZoomAnimator implements Runnable {
    
    private final float startScale, scaleIncrement, x, y;
    private final float duration;
    final ZoomImageView view;
    private final long startTime;
    
    ZoomAnimator(final ZoomImageView view, final long startTime, final float startScale, final float scaleIncrement, final float x, final float y) {
        this.view = view;
        this.duration = 200F;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleIncrement = scaleIncrement;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        final float currentMs = Math.min(this.duration, now - this.startTime);
        // Example: start 1.0, increment 0.0025 per ms, 200 ms elapsed gives 1.5. The cap at
        // duration makes the last run land exactly on the end scale.
        final float target = this.startScale + (this.scaleIncrement * currentMs);
        this.view.zoomTo(target, this.x, this.y);
        if (currentMs < this.duration) {
            this.view.handler.post(this);
        }
    }
}
