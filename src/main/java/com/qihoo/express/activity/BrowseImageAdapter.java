/*
 * Adapter for a one-page gallery that shows one image, either as a zoomable still bitmap or as an
 * animated GIF. The load methods set the shared fields isGif, bitmap and path, and getView reads
 * them. Whichever of loadBitmap, setBitmapFromDrawable or loadGif ran last therefore decides the
 * page type. Until a bitmap is set, a still page shows the loading drawable.
 */
package com.qihoo.express.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.express.R;
import com.qihoo.express.util.BitmapUtils;
import com.qihoo.express.util.LogUtil;
import com.qihoo.express.view.ZoomImageView;
import com.qihoo.express.view.gifview.GifView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class BrowseImageAdapter extends BaseAdapter {
	/**
	 * True after loadGif and false after either bitmap setter; getView branches on it.
	 */
	boolean isGif;
	String path;
	/**
	 * Holds the stream opened for the most recently built GIF view.
	 */
	InputStream stream;
	Bitmap bitmap;
	Context context;
	final BrowseImageActivity activity;

	BrowseImageAdapter(final BrowseImageActivity activity, final Context c) {
		this.isGif = false;
		this.path = null;
		this.stream = null;
		this.bitmap = null;
		this.activity = activity;
		this.bitmap = null;
		this.context = c;
	}
	
	/**
	 * Precondition: drawable must be a BitmapDrawable, or the cast throws ClassCastException.
	 */
	public final void setBitmapFromDrawable(final Drawable drawable) {
		this.bitmap = ((BitmapDrawable)drawable).getBitmap();
		this.isGif = false;
	}
	
	/**
	 * Any exception while decoding, such as a missing file, swaps in the error drawable, so the
	 * page still has a bitmap to show.
	 */
	public final void loadBitmap(final String path) {
		try {
			this.bitmap = BitmapUtils.loadScreenSizedBitmap(path);
			this.isGif = false;
		}
		catch (Exception e) {
			this.setBitmapFromDrawable(this.activity.getResources().getDrawable(R.drawable.load_image_error));
		}
	}
	
	/** Shows the GIF file; each view built reads it from a stream of its own. */
	public final void loadGif(final String path) {
		this.path = path;
		this.isGif = true;
	}
	
	/**
	 * There is only ever one page, so position is always 0.
	 */
	@Override
	public final int getCount() {
		return 1;
	}
	
	@Override
	public final Object getItem(final int position) {
		return position;
	}
	
	@Override
	public final long getItemId(final int position) {
		return position;
	}
	
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A new view is built on every call, and convertView is not reused.
		View pageView = null;
		if (this.isGif) {
			pageView = new GifView(this.activity);
			final GifView v = (GifView)pageView;
			// The decoder reads and closes its stream, so each view gets a new one.
			try {
				// If the file can't be opened, the error is logged and an empty GifView is still
				// returned.
				this.stream = new FileInputStream(this.path);
				v.setSourceStream(this.stream);
			} catch (IOException e) {
				LogUtil.error("BrowseImageAdapter", "gif :", e);
			}
			pageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else {
			// The view is sized from the activity's screen width and height.
			pageView = new ZoomImageView(this.activity, this.activity.screenWidth, this.activity.screenHeight);
			pageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Null means nothing has been loaded yet, so the loading drawable is shown, scaled
			// down only if it is larger than the view.
			if (this.bitmap == null) {
				((ImageView)pageView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				((ImageView)pageView).setImageDrawable(this.activity.getResources().getDrawable(R.drawable.load_image));
			}
			else {
				((ImageView)pageView).setImageBitmap(this.bitmap);
			}

		}

		return pageView;
	}
}
