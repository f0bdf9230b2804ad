/*
 * Shows the licensing agreement by loading an HTML page bundled in the app's assets into a
 * WebView, under a title bar with a visible left button and a hidden right button. onCreate
 * inflates the agreement layout and then does all the view wiring itself. The view lookups must
 * come after setContentView, because findViewById only searches the layout that call inflated.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.express.R;

public class AgreementActivity extends Activity {
	public static final String FIRST_FLAG = "first";
	
	ImageView rightButton;
	ImageView leftButton;
	TextView titleView;
	CheckBox agreeCheckBox;
	WebView protocolWebView;
	
	boolean agreed;
	
	/**
	 * Performs the same wiring as onCreate. It must only run after
	 * setContentView(R.layout.agreement), or every findViewById here returns null and the first
	 * setter throws.
	 */
	private void initViews(){
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new AgreementCloseClickListener(this));
		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.licensing_agreement_title);
		
		
		protocolWebView = (WebView)findViewById(R.id.protocol_webview);
		protocolWebView.loadUrl("file:///android_asset/agreement.htm");
		WebSettings settings = protocolWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new AgreementCloseClickListener(this));
		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.licensing_agreement_title);
		
		
		protocolWebView = (WebView)findViewById(R.id.protocol_webview);
		protocolWebView.loadUrl("file:///android_asset/agreement.htm");
		WebSettings settings = protocolWebView.getSettings();
		// With zoom controls off and the SINGLE_COLUMN layout, the page is fitted to the screen
		// width, so the agreement is read by scrolling vertically.
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
	}
	
	

	
	
}
