/*
 * Shows the guide pages in a Gallery filled by GuideGalleryAdapter, with a start button wired to
 * GuideStartListener. The version code is saved through the application as soon as the screen is
 * created.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

public class GuideActivity extends Activity {
	Gallery guideGallery;
	ImageView startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guideGallery = (Gallery) findViewById(R.id.guide_gallery);
		guideGallery.setAdapter(new GuideGalleryAdapter(this, this));
		startButton = (ImageView) findViewById(R.id.start_button);
		startButton.setOnClickListener(new GuideStartListener(this));
		
		MyApplication.getInstance().saveVersionCode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so Back never leaves the guide; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
