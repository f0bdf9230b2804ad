package com.qihoo.express.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

/**
 * Feeds the guide screen's Gallery with three fixed start images. The display size is read once in
 * the constructor from the application's window manager, and each view getView builds is an
 * ImageView stretched with FIT_XY to that full width and height.
 */
public final class GuideGalleryAdapter extends BaseAdapter {

	final GuideActivity activity;

	// Gallery 控件、图片序列
	private Integer[] imageIds = { R.drawable.start01, R.drawable.start02,
			R.drawable.start03 };

	private Context context;

	DisplayMetrics metrics = null;

	public GuideGalleryAdapter(GuideActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		metrics = new DisplayMetrics();
		MyApplication.getInstance().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
	}

	public final int getCount() {
		return imageIds.length;
	}

	/**
	 * Item and id are both the position itself, since the data set is the fixed image array and
	 * needs no other key.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * A new ImageView is built on each call and convertView is not reused, so each request for a
	 * position creates a fresh view.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView = new ImageView(context);
		imgView.setImageResource(imageIds[position]);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setPadding(0, 0, 0, 0);
		imgView.setLayoutParams(new Gallery.LayoutParams(metrics.widthPixels,
				metrics.heightPixels));
		return imgView;
	}

}
