/*
 * Lets the user switch the permit code requirement on or off and change the code. When a code is
 * already stored, the edit box shows a mask instead of the code. submitPermitCode turns the
 * untouched mask back into the stored code and checks the length when the box is on. It then
 * DES-encrypts and Base64-encodes the code, shows a non-cancelable progress dialog and sends the
 * update through ApiClient.updatePermit. The PermitQueryCallback it passes carries the flag and
 * the plain code.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.api.ApiClient;
import com.qihoo.express.util.Base64Util;
import com.qihoo.express.util.DesCipher;

public class EditPermitCodeActivity extends Activity {
	static final private String MASK_PLACEHOLDER = "******";
	
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 2;
	
	ImageView leftButton;
	ImageView rightButton;
	TextView titleView;
	EditText permitEdit;
	
	CheckBox needPermitCheckBox;
	RelativeLayout inputLayout;
	
	ProgressDialog progressDialog;
	
	/**
	 * Message codes MSG_SUCCESS and MSG_FAILURE above are for this handler, which is handed this
	 * activity.
	 */
	Handler handler = new EditPermitCodeHandler(this);
	
	
	void submitPermitCode() {
		boolean needPermit = needPermitCheckBox.isChecked();
		String permitCode = permitEdit.getText().toString().trim();
		// If the mask is left untouched, the stored code is sent again. Any other text, even
		// "*****", counts as a new code.
		if (MASK_PLACEHOLDER.equals(permitCode)) {
			permitCode = MyApplication.getInstance().getPermitCode();
		}
		// With the box checked, an empty code shows the toast_edit_tokey toast and sends nothing.
		if(needPermitCheckBox.isChecked() && (TextUtils.isEmpty(permitCode) || !needPermitCheckBox.isChecked())){
			Toast.makeText(this, R.string.toast_edit_tokey, Toast.LENGTH_SHORT).show();
		}
		else if(permitCode.length() >= 4 && permitCode.length() <= 16 || !needPermitCheckBox.isChecked()){
			
			String encodedPwd = null;
			// An empty code is sent as a null encodedPwd, not as an encrypted empty string.
			if(!TextUtils.isEmpty(permitCode)){
				byte[] pd = DesCipher.encrypt(permitCode.getBytes());
				encodedPwd = Base64Util.encode(pd);
			}
			// The dialog is created once, then reused on every later submit.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(this.getString(R.string.waitting_operation));
				progressDialog.setCancelable(false);
			}
			
			progressDialog.show();
			// needPermit was read at the start, so the callback gets the box state at submit time
			// along with the plain code.
			ApiClient.updatePermit(needPermit, encodedPwd, new PermitQueryCallback(this, needPermit, permitCode));
		}	
		else{
			Toast.makeText(this, R.string.toast_edit_tokey_length, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Creates the same non-cancelable dialog submitPermitCode uses, once, and shows it.
	 */
	private void showProgress(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.waitting_operation));
			progressDialog.setCancelable(false);			
		}
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_permitcode);
		
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.title_cancle_button);
		leftButton.setOnClickListener(new EditPermitCancelListener(this));
		
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setOnClickListener(new EditPermitSaveListener(this));
		
		
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.edit_permit_title);
		
		permitEdit = (EditText) findViewById(R.id.edit_permit);
		// The mask appears only when a code is stored, so an empty field means no code is stored.
		if (!TextUtils.isEmpty(MyApplication.getInstance().getPermitCode())) {
			permitEdit.setText(MASK_PLACEHOLDER);
		}
		
		inputLayout = (RelativeLayout)findViewById(R.id.input_layout);
		
		needPermitCheckBox = (CheckBox)findViewById(R.id.needpermit_check_box);
		needPermitCheckBox.setOnCheckedChangeListener(new PermitCheckedListener(this));
		
		// The listener is attached first, so restoring the stored flag fires it only if the flag
		// differs from the box's state in the layout.
		needPermitCheckBox.setChecked(MyApplication.getInstance().isNeedPermit());
		// Visibility is also set here directly, so the input row matches the stored flag whether
		// or not the listener fired.
		if(needPermitCheckBox.isChecked()){
			inputLayout.setVisibility(View.VISIBLE);
		}
		else{
			inputLayout.setVisibility(View.GONE);
		}
		permitEdit.setOnFocusChangeListener(new PermitFocusListener(this));
		// The edit box's enabled state follows the stored flag, not the check box.
		if(MyApplication.getInstance().isNeedPermit()){
			permitEdit.setEnabled(true);
		}else{
			permitEdit.setEnabled(false);
		}
	}

}
