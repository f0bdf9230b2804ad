/*
 * Edits the tokey. The field is filled with the application's current tokey and focused, with the
 * soft keyboard raised. showWarningDialog asks for confirmation and hands the new value to
 * TokeyDialogClickListener for OK, with EditTokeyDismissListener handling cancel. showProgress
 * provides one reused, non-cancelable waiting dialog.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

public class EditTokeyActivity extends Activity {
	
	/**
	 * Message codes for EditTokeyHandler; the two values must stay distinct.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;
	
	ImageView leftButton;
	ImageView rightButton;
	TextView titleView;
	EditText tokeyEdit;
	
	ProgressDialog progressDialog;
	
	Handler handler = new EditTokeyHandler(this);
	
	/**
	 * The dialog is created on the first call and reused after that, so repeated calls show the
	 * same dialog.
	 */
	void showProgress(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.waitting_operation));
			progressDialog.setCancelable(false);			
		}
		progressDialog.show();
	}
	/**
	 * Builds a new alert on each call. The dialog is not stored, so nothing in this class can
	 * dismiss it; only its buttons close it.
	 */
	void showWarningDialog(final String newTokey) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(R.string.edit_tokey_warning);

		dialog.setPositiveButton(R.string.ok, new TokeyDialogClickListener(this, newTokey));
		dialog.setNegativeButton(R.string.cancel, new EditTokeyDismissListener(this));
		dialog.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_toid);

		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.title_cancle_button);
		leftButton.setOnClickListener(new EditTokeyCancelListener(this));

		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new EditTokeySaveListener(this));

		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.edit_tokey_title);

		tokeyEdit = (EditText) findViewById(R.id.edit_toid_edit_text);
		tokeyEdit.setText(MyApplication.getInstance().getTokey());
		
		// Focus is requested before the keyboard toggle, so the keyboard opens for the tokey
		// field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tokeyEdit.requestFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
