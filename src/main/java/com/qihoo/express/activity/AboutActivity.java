/*
 * Builds the about screen from the about layout: a title bar whose left button gets the
 * back-button drawable and whose right button is hidden, a text view holding the application's
 * version name, and a check-update row. Each clickable view gets a listener object that is handed
 * this activity, so every click's behavior lives in those listener classes.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

public class AboutActivity extends Activity {
	ImageView leftButton;
	ImageView rightButton;
	TextView titleView;
	TextView versionView;
	RelativeLayout checkUpdateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.title_back_button);
		leftButton.setOnClickListener(new AboutCloseListener(this));
		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		// The hidden button still gets a listener, so making it visible later needs no more
		// wiring.
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new AboutNoopClickListener(this));
		
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.about);
		
		versionView = (TextView)findViewById(R.id.version_text_view);
		// The version text is set once, when the screen is created, and is not refreshed while the
		// screen stays open.
		versionView.setText(MyApplication.getInstance().getVersionName());
		
		checkUpdateLayout = (RelativeLayout)findViewById(R.id.check_update);
		checkUpdateLayout.setOnClickListener(new UpdateClickListener(this));
	}

	
}
