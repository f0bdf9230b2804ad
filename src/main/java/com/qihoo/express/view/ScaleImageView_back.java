/*
 * An ImageView that, in its constructors, installs a MatrixTouchListener built with itself passed
 * twice. The XML inflation constructors are public, and the context-only one is private.
 */
package com.qihoo.express.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView_back extends ImageView{

	private ScaleImageView_back(Context context) {
		super(context);
		setOnTouchListener(new MatrixTouchListener(this,this));
	}
	
	public ScaleImageView_back(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleImageView_back(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(new MatrixTouchListener(this,this));
	}
	
}
