/*
 * Collects feedback through a contact field and a content field, under a title bar whose left and
 * right buttons are both shown. The left button goes to FeedBackCloseListener and the right to
 * FeedBackSubmitListener, each handed this activity. The two edit fields have package visibility,
 * so classes in this package can read them. When the screen opens, focus and the soft keyboard go
 * to the content field.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.express.R;

public class FeedBackActivity extends Activity {
	private ImageView leftButton = null;
	private ImageView rightButton = null;
	EditText contactEdit = null;
	EditText contentEdit = null;
	private TextView titleView = null;
	
	/**
	 * Does the same wiring as onCreate, and must only run after setContentView.
	 */
	private void initViews(){
		leftButton = (ImageView) findViewById(R.id.left_btn);		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.feedback);
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		
		contactEdit = (EditText)findViewById(R.id.feedback_contact_edit);
		contentEdit = (EditText)findViewById(R.id.feedback_content_edit);
		
		leftButton.setOnClickListener(new FeedBackCloseListener(this));
		rightButton.setOnClickListener(new FeedBackSubmitListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws an
		// AndroidRuntimeException if it is called after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		
		leftButton = (ImageView) findViewById(R.id.left_btn);		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.feedback);
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		
		contactEdit = (EditText)findViewById(R.id.feedback_contact_edit);
		contentEdit = (EditText)findViewById(R.id.feedback_content_edit);
		
		leftButton.setOnClickListener(new FeedBackCloseListener(this));
		rightButton.setOnClickListener(new FeedBackSubmitListener(this));
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		contentEdit.requestFocus();
		// toggleSoftInput flips the keyboard's state, so the keyboard opens here only if it was
		// hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
}
