/*
 * Moves a ZoomImageView vertically at constant speed for a set duration, reposting itself to the
 * view's handler each frame. Each run computes the total offset so far and translates only by the
 * difference from view.lastFlingOffset. That field must therefore be 0 when the fling starts.
 */
package com.qihoo.express.view;

final class FlingAnimator implements Runnable {

    private final float distancePerMs;
    final ZoomImageView view;
    private final float duration;
    private final long startTime;

    FlingAnimator(final ZoomImageView view, final float duration, final long startTime, final float distancePerMs) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.distancePerMs = distancePerMs;
    }

    @Override
    public final void run() {
        final long now = System.currentTimeMillis();
        // Elapsed time is capped at the duration. For example, speed 0.5 px/ms, duration 300 and
        // 400 ms elapsed give a target of 150, and the posting then stops.
        final float currentMs = Math.min(this.duration, now - this.startTime);
        final float target = (this.distancePerMs * currentMs);
        this.view.translate(0, (target - this.view.lastFlingOffset));
        this.view.lastFlingOffset = target;
        if (currentMs < this.duration) {
            this.view.handler.post(this);
        }
    }
}
