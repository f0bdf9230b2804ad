/*
 * Shows a bitmap through a matrix made of baseMatrix followed by suppMatrix. All zooms and pans
 * change suppMatrix, and getDisplayMatrix composes the two into a reused displayMatrix before
 * setImageMatrix. baseMatrix is never changed here, so the current scale is the X scale of
 * suppMatrix. setImageBitmap computes fitScale from the size given at construction, zooms to it
 * and centres the image. ZoomAnimator and FlingAnimator animate through this view's handler.
 * zoomTo clamps the scale, then fitInBounds either centres the image or closes gaps at its edges.
 */
package com.qihoo.express.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

public final class ZoomImageView extends ImageView {

    int viewWidth;
    int viewHeight;
    
    /**
     * This width and height feed fitScale and centring. fitInBounds instead uses the measured
     * getWidth and getHeight.
     */
    public ZoomImageView(Context context, int w,int h) {
		super(context);
		this.viewHeight = h;
		this.viewWidth = w;
		this.setScaleType(ScaleType.MATRIX);
	}
	
	/**
	 * zoomTo caps scale at MAX_SCALE and uses the smaller of MIN_SCALE and fitScale as the lower
	 * limit.
	 */
	final float MAX_SCALE = 4.0F;
	final float MIN_SCALE = 0.8F;
    /**
     * The Handler binds to the constructing thread's Looper, so animator runs execute on that
     * thread.
     */
    protected Handler handler = new Handler();
 
	protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array overwritten by every matrix scale read.
	 */
	private final float[] matrixValues = new float[9];
	
    protected Bitmap bitmap = null;
    
    /**
     * 用于计算最大缩放比例的目标尺寸
     */
    int targetWidth = -1;
    /**
     * getMaxScale divides the bitmap's size by these.
     */
    int targetHeight = -1;

    /**
     * Zoom-out uses the inverse factor 0.8, so one step in and one out return the same scale: 1.25
     * * 0.8 = 1.
     */
    static final float ZOOM_STEP = 1.25f;

    /**
     * FlingAnimator reads and updates this to turn total offsets into per-frame steps.
     */
    float lastFlingOffset = 0f;
    
  //获取图片宽高

    private int bitmapWidth;	
    private int bitmapHeight;

    public final int getBitmapWidth() {
		return bitmapWidth;
	}
    
    /**
     * Increment is per millisecond. For example, from 0.5 to 1.0 over 200 ms it is 0.0025.
     */
    protected final void animateZoom(final float endScale, final float x, final float y) {

        final float duration = 200f;
        final float scaleIncrement = (endScale - this.getCurrentScale()) / duration;
        final float currentScale = this.getCurrentScale();
        final long startTime = System.currentTimeMillis();
        this.handler.post(new ZoomAnimator(this, startTime, currentScale, scaleIncrement, x, y));
    }

    public final int getBitmapHeight() {
		return bitmapHeight;
	}

	/**
	 * Maps the bitmap rectangle through the display matrix, then corrects each axis separately. A
	 * smaller image is centred; a larger one is shifted to close a gap at the top or left, or else
	 * at the bottom or right. Example: view height 800, image height 600 with top 50 gives deltaY
	 * = 100 - 50 = 50.
	 */
	public final void fitInBounds() {
        if (this.bitmap == null) {
            return;
        }
        final Matrix currentMatrix = this.getDisplayMatrix();
        final RectF bounds = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        currentMatrix.mapRect(bounds);
        final float height = bounds.height();
        final float width = bounds.width();
        float deltaX = 0F;
        float deltaY = 0F;
        final int viewHeight = this.getHeight();
        if (height < viewHeight) {
            deltaY = (viewHeight - height) / 2F - bounds.top;
        } else if (bounds.top > 0F) {
            deltaY = -bounds.top;
        } else if (bounds.bottom < viewHeight) {
            deltaY = this.getHeight() - bounds.bottom;
        }
        final int viewWidth = this.getWidth();
        if (width < viewWidth) {
            deltaX = (viewWidth - width) / 2F - bounds.left;
        } else if (bounds.left > 0F) {
            deltaX = -bounds.left;
        } else if (bounds.right < viewWidth) {
            deltaX = viewWidth - bounds.right;
        }
        this.translate(deltaX, deltaY);
        this.setImageMatrix(this.getDisplayMatrix());
    }
    
    private void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	private float fitScale;

    /**
     * Same read as getSupportScale: the matrix's X scale.
     */
    private float getMatrixScale(final Matrix matrix) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    private void setViewSize(int w, int h) {
        this.viewHeight = h;
        this.viewWidth = w;
    }

    // 沿竖直方向在给定时长内平移给定距离
    private void startFling(float distance, float duration) {
        // Must be reset before posting, because FlingAnimator translates by the difference from
        // this value.
        this.lastFlingOffset = 0F;
        final long startTime = System.currentTimeMillis();
        // Speed is distance over duration. For example, 300 px over 150 ms gives 2 px/ms.
        this.handler.post(new FlingAnimator(this, duration, startTime, distance / duration));
    }

    private void setBitmapSize(int w, int h) {
        this.bitmapWidth = w;
        this.bitmapHeight = h;
    }

    private void panBy(float dx, float dy) {
        this.translate(dx, dy);
        this.setImageMatrix(this.getDisplayMatrix());
    }

    // 先把给定点移到控件中心，再以中心缩放
    private void zoomToPoint(float scale, float x, float y) {
        // Translates so (x, y) lands at the view centre, then scales about that centre.
        final float centerX = this.getWidth() / 2F;
        final float centerY = this.getHeight() / 2F;
        this.translate(centerX - x, centerY - y);
        this.setImageMatrix(this.getDisplayMatrix());
        this.zoomTo(scale, centerX, centerY);
    }

    private void updateFitScale() {
        // The smaller ratio makes the whole bitmap fit. For example, view 480x800 and bitmap
        // 960x800 give min(0.5, 1.0) = 0.5.
        this.fitScale = Math.min((float)this.viewWidth / this.bitmapWidth, (float)this.viewHeight / this.bitmapHeight);
    }

    private void useMatrixScaleType() {
        this.setScaleType(ScaleType.MATRIX);
    }

    private void center() {
        // The shift is relative, so the result is centred only if the image starts at the origin.
        final float scaledImageWidth = this.bitmapWidth * this.getCurrentScale();
        final float scaledImageHeight = this.bitmapHeight * this.getCurrentScale();
        final float spaceX = this.viewWidth - scaledImageWidth;
        final float spaceY = this.viewHeight - scaledImageHeight;
        this.translate(spaceX > 0F ? spaceX / 2F : 0F, spaceY > 0F ? spaceY / 2F : 0F);
        this.setImageMatrix(this.getDisplayMatrix());
    }

    private float getMaxScale() {
        // The larger bitmap-to-target ratio times MAX_SCALE, or 1 when no bitmap is set.
        return this.bitmap == null ? 1f : Math.max((float)this.bitmap.getWidth() / this.targetWidth, (float)this.bitmap.getHeight() / this.targetHeight) * this.MAX_SCALE;
    }

    private void resetZoom() {
        this.zoomTo(1.0F, this.getWidth() / 2.0F, this.getHeight() / 2.0F);
    }

    private void zoomIn() {
        // No step happens at or above MAX_SCALE, at or below MIN_SCALE, or without a bitmap. The
        // step is ×1.25 about the view centre.
        if (!(this.getCurrentScale() >= this.MAX_SCALE) && !(this.getCurrentScale() <= this.MIN_SCALE) && this.bitmap != null) {
            final float centerX = this.getWidth() / 2F;
            final float centerY = this.getHeight() / 2F;
            this.suppMatrix.postScale(ZOOM_STEP, ZOOM_STEP, centerX, centerY);
            this.setImageMatrix(this.getDisplayMatrix());
        }
    }

    private void zoomOut() {
        if (this.bitmap != null) {
            final float centerX = this.getWidth() / 2F;
            final float centerY = this.getHeight() / 2F;
            final Matrix next = new Matrix(this.suppMatrix);
            next.postScale(0.8F, 0.8F, centerX, centerY);
            // Tries ×0.8 on a copy first. If that would go below 1.0, setScale resets suppMatrix
            // to identity, clearing any pan. For example, 1.1 * 0.8 = 0.88 resets to 1.0.
            if (this.getSupportScale(next) < 1.0F) {
                this.suppMatrix.setScale(1.0F, 1.0F, centerX, centerY);
            } else {
                this.suppMatrix.postScale(0.8F, 0.8F, centerX, centerY);
            }
            this.setImageMatrix(this.getDisplayMatrix());
            this.fitInBounds();
        }
    }

    /**
     * Same guards and ×1.25 step as zoomIn.
     */
    private void stepZoomIn() {
        if (!(this.getCurrentScale() >= this.MAX_SCALE) && !(this.getCurrentScale() <= this.MIN_SCALE) && this.bitmap != null) {
            final float centerX = this.getWidth() / 2F;
            final float centerY = this.getHeight() / 2F;
            this.suppMatrix.postScale(ZOOM_STEP, ZOOM_STEP, centerX, centerY);
            this.setImageMatrix(this.getDisplayMatrix());
        }
    }

    /**
     * Same trial-then-reset rule as zoomOut, followed by a bounds fix.
     */
    private void stepZoomOut() {
        if (this.bitmap != null) {
            final float centerX = this.getWidth() / 2F;
            final float centerY = this.getHeight() / 2F;
            final Matrix next = new Matrix(this.suppMatrix);
            next.postScale(0.8F, 0.8F, centerX, centerY);
            if (this.getSupportScale(next) < 1.0F) {
                this.suppMatrix.setScale(1.0F, 1.0F, centerX, centerY);
            } else {
                this.suppMatrix.postScale(0.8F, 0.8F, centerX, centerY);
            }
            this.setImageMatrix(this.getDisplayMatrix());
            this.fitInBounds();
        }
    }

    /**
     * 0 until a bitmap has been set.
     */
    public final float getMinScale() {
        return this.fitScale;
    }

    protected final float getCurrentScale() {
        return this.getSupportScale(this.suppMatrix);
    }

    private float getSupportScale(final Matrix matrix) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Returns the shared instance, overwritten on every call. postConcat applies suppMatrix after
     * baseMatrix.
     */
    private Matrix getDisplayMatrix() {
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.suppMatrix);
        return this.displayMatrix;
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        // startTracking lets onKeyUp see isTracking(). Only the first, non-repeated back press is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public final void translate(float aPanX, float aPanY) {
    	this.suppMatrix.postTranslate(aPanX, aPanY);
        this.setImageMatrix(this.getDisplayMatrix());
    }
    
    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        // Back resets to scale 1 only when zoomed above 1. Otherwise the key passes on, for
        // example to close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && this.getCurrentScale() > 1.0f) {
            this.zoomTo(1.0f, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Clamps to [min(MIN_SCALE, fitScale), MAX_SCALE] and scales relative to the current scale.
     * For example, current 2 and request 5 clamp to 4, giving factor 2 about (aCenterX, aCenterY).
     * With fitScale 0.5 the floor is 0.5; with fitScale 1.2 it is 0.8.
     */
    protected final void zoomTo(final float aScale, final float aCenterX, final float aCenterY) {
        
        float newScale = aScale;
        if (newScale > this.MAX_SCALE) {
            newScale = this.MAX_SCALE;
        } else if (newScale < Math.min(this.MIN_SCALE, this.fitScale)) {
            newScale = Math.min(this.MIN_SCALE, this.fitScale);
        }
        final float current = this.getCurrentScale();
        
        final float scaleFactor = newScale / current;
        this.suppMatrix.postScale(scaleFactor, scaleFactor, aCenterX, aCenterY);
        this.fitInBounds();
    }

    private void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	@Override
	public final void setImageBitmap(final Bitmap aBitmap) {
        super.setImageBitmap(aBitmap);
        this.bitmap = aBitmap;
        
		// Bitmap sizes must be stored before fitScale is computed from them.
		setBitmapHeight(aBitmap.getHeight());
		setBitmapWidth(aBitmap.getWidth());

        this.fitScale = Math.min((float)this.viewWidth / this.bitmapWidth, (float)this.viewHeight / this.bitmapHeight);
        // Zooming about the origin keeps the translation predictable before the explicit centring
        // below.
        this.zoomTo(this.fitScale, 0, 0);
		final float scaledImageWidth = this.bitmapWidth * this.getCurrentScale();
		final float scaledImageHeight = this.bitmapHeight * this.getCurrentScale();
	    // center the image, from where zoomTo's fitInBounds left it
        this.suppMatrix.getValues(this.matrixValues);
	    // The target offset is half the free space, minus the current translation, so the result
	    // is absolute. For example, view width 480, scaled width 400 and translation 10 give 40 -
	    // 10 = 30.
	    float deltaX = (this.viewWidth-scaledImageWidth > 0 ? (this.viewWidth-scaledImageWidth)/2:0) - this.matrixValues[Matrix.MTRANS_X];
        float deltaY = (this.viewHeight-scaledImageHeight> 0 ? (this.viewHeight-scaledImageHeight)/2:0) - this.matrixValues[Matrix.MTRANS_Y];
        this.translate(deltaX, deltaY);
        this.setImageMatrix(this.getDisplayMatrix());
    }
}
