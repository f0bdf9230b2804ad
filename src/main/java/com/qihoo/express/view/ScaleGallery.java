/*
 * A Gallery of ZoomImageViews in which a horizontal drag first pans an enlarged image and only
 * scrolls the gallery once the image edge has reached the frame. Double taps go through a
 * GestureDetector with DoubleTapListener, and pinches through PinchZoomListener set as the
 * gallery's own touch listener. These listeners and onScroll all store the selected view in
 * currentImage. When the finger lifts, the image is snapped back into bounds. viewWidth and
 * viewHeight start at 0 and must be set through setViewSize for the pan logic to work.
 */
package com.qihoo.express.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class ScaleGallery extends Gallery {

    private GestureDetector gestureDetector;
    ZoomImageView currentImage;
    int viewWidth , viewHeight;
    
	public ScaleGallery(Context context) {
		this(context, null);
	}

	public ScaleGallery(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public ScaleGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The detector only sees events that onTouchEvent feeds it, which happens before any other
		// handling.
		this.gestureDetector = new GestureDetector(new DoubleTapListener(this));
		this.setOnTouchListener(new PinchZoomListener(this));
	}

	//图片超出显示框时先平移图片，图片边缘到达显示框边缘后再由Gallery滚动。
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View view = this.getSelectedView();
		if (view instanceof ZoomImageView) {
			currentImage = (ZoomImageView) view;
			final float[] values = new float[9];
			// Matrix.MTRANS_X of the image matrix is the left edge of the drawn image in view
			// coordinates.
			currentImage.getImageMatrix().getValues(values);
			// Size is bitmap size times the support scale. For example, an 800 px wide bitmap at
			// scale 0.5 measures 400.
			float currentImageWidth = currentImage.getBitmapWidth() * currentImage.getCurrentScale();
			float currentImageHeight = currentImage.getBitmapHeight() * currentImage.getCurrentScale();
			// Casting truncates, so a width of 480.9 does not count as exceeding a 480 px frame.
			if((int)currentImageWidth > viewWidth || (int)currentImageHeight > viewHeight){//判断图片是否超出显示框
				float currentLeftPos = values[Matrix.MTRANS_X] ;
				float currentRightPos = values[Matrix.MTRANS_X] + currentImageWidth;
	            Rect visibleRect = new Rect();
	            // getGlobalVisibleRect gives the on-screen part of the image view. A left edge
	            // above 0 means the gallery has already shifted this item, so the gallery keeps
	            // scrolling.
	            currentImage.getGlobalVisibleRect(visibleRect);
				// Gallery passes distance as previous position minus current position, so a
				// positive value means the finger moved left.
				if(distanceX > 0 ){//向左滑
					if(visibleRect.left > 0 ){//已是屏幕最左边，父View拦截移动事件
						super.onScroll(e1, e2, distanceX, distanceY);
					} else{
						if(currentRightPos < viewWidth){//图片最右边在屏幕内了，父View拦截移动事件
							super.onScroll(e1, e2, distanceX, distanceY);
						} else{
							//平移距离为正数，当前图片向左平移
							currentImage.translate(-distanceX, -distanceY);
						}
					}
				} else if(distanceX < 0) {//向右滑
					if(visibleRect.right < viewWidth) {//图片可见区域右边缘在屏幕内了，父View拦截移动事件
						super.onScroll(e1, e2, distanceX, distanceY);
					} else{
						if(currentLeftPos > 0 ){//图片最左边在屏幕内了，父View拦截移动事件
							super.onScroll(e1, e2, distanceX, distanceY);
						} else{
							//平移距离为负数，当前图片向右平移
							currentImage.translate(-distanceX, -distanceY);
						}
					}
				}
			} else{//图片未超出显示框，由Gallery滚动
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Always returns false, whether the image panned or the gallery scrolled.
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event reaches the detector first, so double taps are seen even when the gallery
		// consumes the event.
		this.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {

        case MotionEvent.ACTION_UP:
            // if the user raises his finger, fit the image inside its bounds.
            final View view = this.getSelectedView();
            if (view instanceof ZoomImageView) {
                this.currentImage = (ZoomImageView) view;
                this.currentImage.fitInBounds();
            }
        }
        // Gallery's own handling drives scrolling and calls back into onScroll.
        return super.onTouchEvent(event);
    }
	
	/**
	 * Returns position - 1, or -1 before the first item. With wrap set, it returns the last
	 * position instead.
	 */
	private int getPreviousPosition(int position) {
        int previous = position - 1;
        if (previous < 0) {
            previous = -1;
            if (this.wrap) {
                previous = this.getLastPosition();
            }
        }
        return previous;
    }
	
	private GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }
	
	private boolean wrap = false;
	private int getItemCount() {
        return this.getAdapter() == null ? 0 : this.getAdapter().getCount();
    }
	
	/**
	 * Past the end it returns last position + 1, or 0 with wrap. For example, 5 items and position
	 * 4 give 5.
	 */
	private int getNextPosition(int position) {
        int next = position + 1;
        if (next > this.getLastPosition()) {
            next = this.getLastPosition() + 1;
            if (this.wrap) {
                next = 0;
            }
        }
        return next;
    }

    private static int getInitialPosition() {
        return 0;
    }
    /**
     * An empty adapter gives 0, the same as a single item.
     */
    private int getLastPosition() {
        return this.getItemCount() == 0 ? 0 : this.getItemCount() - 1;
    }
    
    /* 
     * 设置图片显示框的大小。
     */
    public final void setViewSize(final int w, final int h) {
        // These sizes feed onScroll's overflow checks and DoubleTapListener's zoom centre.
        this.viewHeight = h;
        this.viewWidth = w;
    }
}
