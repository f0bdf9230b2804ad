/*
 * Draws an on/off slide switch from background bitmaps and a slider bitmap, measured to exactly
 * the background's size. A touch down inside the background starts a drag, moves update touchX,
 * and release sets checked by whether the finger is past half the width. Every handled event
 * invalidates the view, so onDraw repositions the slider. While dragging, the slider follows the
 * finger; otherwise it snaps to rightRect or leftRect according to checked.
 */
package com.qihoo.express.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.express.R;

/**
 * 自定义开关控件
 */
public class SlipSwitchView extends View implements View.OnTouchListener {

	/**
	 * Stays true from a handled ACTION_DOWN until ACTION_UP and selects the finger-following
	 * slider position in onDraw.
	 */
	private boolean dragging = false;// 设置滑动控制的标志为false

	private Bitmap bkgOff;// 底层关状态时的背景对象
	private Bitmap bkgOn;// 底层开状态时的背景对象

	private Bitmap slipBitmap;// 绘制移动滑动按钮的图片对象

	private boolean checked = false;// 设置开关状态的变量
	private boolean hasListener = false;

	/* 声明一个监听器的对象 */
	private ChangeListener changeListener;

	/**
	 * touchX keeps its last value after release and still chooses the background in onDraw.
	 */
	private float downX ,touchX; //touchX也是当前移动的距离

	private Rect rightRect, leftRect;
	
	/**
	 * @param context
	 */
	private SlipSwitchView(Context context) {
		super(context);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public SlipSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOnTouchListener(this);
		loadBitmaps();
	}

	private void setChangeListener(ChangeListener listener) {
		changeListener = listener;
		hasListener = true;
	}

	private void setChecked(boolean toCheck) {
		checked = toCheck;
	}
	
	private void loadBitmaps() {
		bkgOn = BitmapFactory
				.decodeResource(getResources(), R.drawable.bkg_switch);// 背景图片
		bkgOff = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_switch);// 背景图片
		slipBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_slip);// 滑块图片
		// A slider-sized box flush with the background's right edge. For example, background 100
		// and slider 40 give left 60.
		rightRect = new Rect(bkgOff.getWidth() - slipBitmap.getWidth(), 0,
				bkgOff.getWidth(), slipBitmap.getHeight());
		leftRect = new Rect(0, 0, slipBitmap.getWidth(), slipBitmap.getHeight());
	}

	private void setCheckedAndRedraw(boolean check) {
		checked = check;
		invalidate();
	}

	private boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {// 重写View的onDraw方法
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;
		// 如果位置小于背景的一半则为关状态，否则为开状态
		if (touchX < bkgOn.getWidth() / 2) {
			// 关状态的背景图
			canvas.drawBitmap(bkgOff, matrix, paint);
		} else {
			// 打开状态的背景图
			canvas.drawBitmap(bkgOn, matrix, paint);
		}

		if (dragging) {
			if (touchX > bkgOn.getWidth()) {
				x = bkgOn.getWidth() - slipBitmap.getWidth();
			} else {
				// Centres the slider under the finger. For example, touchX 50 and slider 40 give x
				// = 30.
				x = touchX - slipBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {// 如果开关状态是开
				x = rightRect.left;
			} else {
				x = leftRect.left;
			}
		}
		// Clamps to [0, background width - slider width]. For example, touchX 10 with slider 40
		// gives -10, which becomes 0.
		if (x < 0) {
			x = 0;
		} else if (x > bkgOn.getWidth() - slipBitmap.getWidth()) {
			x = bkgOn.getWidth() - slipBitmap.getWidth();
		}

		canvas.drawBitmap(slipBitmap, x, 0, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs, so parent constraints never change the size.
		setMeasuredDimension(bkgOn.getWidth(), bkgOn.getHeight());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 设置向下的拖动标志为true
			// A press outside the background returns false without starting a drag or redrawing.
			if (event.getX() > bkgOn.getWidth() || event.getY() > bkgOn.getHeight()) {
				return false;
			}
			dragging = true;// 设置按下焦点为活动
			downX = event.getX();// 获取按下时的坐标x
			touchX = downX;
			break;

		case MotionEvent.ACTION_UP:
			dragging = false;	
			// 松开位置过半则为开状态，否则为关状态
			if(event.getX() >= bkgOn.getWidth()/2){
				checked = true;
			} else{
				checked = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:// 处理拖动事件
			touchX = event.getX();// 获取滑动的坐标x*
			break;
		}
		invalidate();// 重画控件
		// Returning true consumes the events, so moves and the release keep arriving here.
		return true;
	}
	
}
