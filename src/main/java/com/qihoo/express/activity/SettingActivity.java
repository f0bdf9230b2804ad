/*
 * Settings screen: each row of the layout gets its own click listener that opens a sub-screen or
 * starts an action, and the current tokey is shown in a formatted text. showDeleteAllDialog asks
 * for confirmation with a ConfirmClearListener on its OK button, and deleteAllMessages clears the
 * stored messages, sends a broadcast and shows a toast.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.util.LogUtil;

public class SettingActivity extends Activity {

	/**
	 * Log tag under which deleteAllMessages reports its errors.
	 */
	static String TAG = SettingActivity.class.getSimpleName();

	ImageView leftButton;
	ImageView rightButton;
	TextView titleText;
	TextView toidTextView;
	RelativeLayout editToidLayout;
	RelativeLayout editPermitcodeLayout;
	RelativeLayout callingFriendsLayout;
	RelativeLayout feedbackLayout;
	RelativeLayout aboutLayout;
	RelativeLayout deleteAllMessagesLayout;
	RelativeLayout licensingAgreementLayout;
	RelativeLayout guideLayout;
	
	/**
	 * 设置界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// initViews needs the layout set first, since every findViewById call in it reads the
		// setting layout.
		initViews();
	}

	/**
	 * 初始界面组件
	 */
	private void initViews() {

		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new SettingCloseClickListener(this));

		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new SettingNoopClickListener(this));

		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText(R.string.setting);

		toidTextView = (TextView) findViewById(R.id.toid_text_view);
		// R.string.toid is a format string; the current tokey from MyApplication fills its
		// placeholder.
		toidTextView.setText(String.format(getResources().getString(
				R.string.toid), MyApplication.getInstance().getTokey()));

		editToidLayout = (RelativeLayout) findViewById(R.id.edit_toid_layout);
		editToidLayout.setOnClickListener(new EditTokeyOpenClickListener(this));

		editPermitcodeLayout = (RelativeLayout) findViewById(R.id.edit_permitcode_layout);
		editPermitcodeLayout.setOnClickListener(new EditPermitCodeOpenClickListener(this));
		
		callingFriendsLayout = (RelativeLayout) findViewById(R.id.calling_friends_layout);
		callingFriendsLayout.setOnClickListener(new ShareSmsClickListener(this));

		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedbackLayout.setOnClickListener(new FeedbackOpenClickListener(this));

		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(new AboutOpenClickListener(this));

		deleteAllMessagesLayout = (RelativeLayout) findViewById(R.id.delete_all_messages_layout);
		deleteAllMessagesLayout.setOnClickListener(new DeleteAllClickListener(this));

		licensingAgreementLayout = (RelativeLayout) findViewById(R.id.licensing_agreement_layout);
		licensingAgreementLayout.setOnClickListener(new AgreementOpenClickListener(this));

		guideLayout = (RelativeLayout) findViewById(R.id.guide_layout);
		guideLayout.setOnClickListener(new GuideOpenClickListener(this));
	}

	protected void onResume() {
		super.onResume();

		// The tokey is formatted again on each resume, so a value saved while another screen was
		// on top appears when the user returns here.
		toidTextView.setText(String.format(getResources().getString(R.string.toid), MyApplication.getInstance().getTokey()));
	}

	/**
	 * 显示删除全部询盘确认对话框
	 */
	void showDeleteAllDialog() {
		// OK goes to ConfirmClearListener and Cancel to DismissDialogListener, both bound to this
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.delete_all_warning);
		builder.setPositiveButton(R.string.ok, new ConfirmClearListener(this));
		builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
		builder.create().show();
	}

	/**
	 * 删除全部询盘历史记录
	 */
	void deleteAllMessages() {
		try {
			// Called with true here, unlike the false passed after a server deletion; the
			// broadcast and toast follow only if this call returns without throwing.
			MessageDao.getInstance().clearMessages(true);
			// Sent only after the clear returned; any receiver registered for this action learns
			// that all messages were removed.
			Intent intent = new Intent("com.qihoo.express.delete.all.message.broadcast");
			sendBroadcast(intent);
			Toast.makeText(this, R.string.setting_del_all_messages_successed_tips, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any failure is only logged under TAG, so neither the broadcast nor the success toast
			// happens.
			LogUtil.error(TAG, e.toString());
		}
	}
}
