/*
 * Previews a photo whose path arrives in the intent extra "photo_path". onCreate wires the title
 * bar's cancel and confirm listeners, then shows a spinner dialog and starts a PhotoLoadThread
 * with the path. The thread and ChoosePhotoHandler are both handed this activity, and the dialog
 * is kept in progressDialog so it can be reached later. A missing intent or an empty path shows
 * the choose_photo_error toast and finishes the screen.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.express.R;

public class ChoosePhotoActivity extends Activity {
	private static final String TAG = "ChoosePhotoActivity";
	
	/**
	 * Message codes for ChoosePhotoHandler; the two values must stay distinct.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;
	
	
	ImageView leftButton;
	ImageView rightButton;
	TextView titleView;
	ImageView imageView;
	
	ProgressDialog progressDialog;
	ProgressDialog secondaryDialog;
	
	/**
	 * Set only when a non-empty path arrives; it stays null when the screen finishes on bad input.
	 */
	String photoPath = null;
	
	Handler handler = new ChoosePhotoHandler(this);
	
	/**
	 * Builds a new spinner dialog on each call, owned by this activity. The dialog is not shown
	 * until the caller calls show().
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.waitting_operation));
		pd.setOwnerActivity(this);
		return pd;
	}
	

	/**
	 * Runs the same check and load as onCreate. TextUtils.isEmpty treats null and "" alike, so
	 * both lead to the error toast.
	 */
	private void loadPhoto() {
		Intent intent = this.getIntent();
		if(intent != null) {
			// This local variable hides the field of the same name, so the field must be written
			// through this.photoPath.
			String photoPath = intent.getStringExtra("photo_path");
			if(!TextUtils.isEmpty(photoPath)) {
				this.photoPath = photoPath;
				progressDialog = createProgressDialog();
				progressDialog.show();
				new PhotoLoadThread(this,photoPath).start();
			}
			else {
				Toast.makeText(this, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		else {
			Toast.makeText(this, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_photo);
		
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.title_back_button);
		leftButton.setOnClickListener(new ChoosePhotoCancelListener(this));
		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new ChoosePhotoConfirmListener(this));
		
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.choose_photo_title);
		
		imageView = (ImageView) findViewById(R.id.choose_image_view);
		
		Intent intent = this.getIntent();
		if(intent != null) {
			String photoPath = intent.getStringExtra("photo_path");
			if(!TextUtils.isEmpty(photoPath)) {
				this.photoPath = photoPath;
				progressDialog = createProgressDialog();
				progressDialog.show();
				// The thread starts only after the dialog is shown, so the spinner is already up
				// when any result arrives.
				new PhotoLoadThread(this,photoPath).start();
			}
			else {
				Toast.makeText(this, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
		else {
			Toast.makeText(this, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
	}
}
