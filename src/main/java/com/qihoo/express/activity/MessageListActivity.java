/*
 * Shows the list of express messages, uploads photos the user picks and downloads attachments.
 * Messages come from MessageDao and from ApiClient sync into MessageListAdapter. bindItemView
 * records each row holder against its TransferInfo in transferHolders, so DownloadManager progress
 * and status callbacks can reach the row that is on screen. A photo taken with the camera or
 * picked from the gallery goes through onActivityResult to ChoosePhotoActivity; its result stores
 * photoPath and starts LoadMessageThread. When an upload finishes, handleUploadStatus decrypts the
 * reply, updates the stored message and sends it with ApiClient.sendMsg. Listeners and receivers
 * registered in onCreate must be removed in onDestroy, which also aborts every DownloadManager
 * task.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.quickaction.ActionItem;
import com.qihoo.quickaction.ActionMenu;
import com.qihoo.quickaction.OnActionItemClickListener;
import com.qihoo.app.update.UpdateHelper;
import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.api.ApiClient;
import com.qihoo.express.api.DeviceRegistrar;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.download.BitmapCallback;
import com.qihoo.express.download.DownloadManager;
import com.qihoo.express.download.StatusListener;
import com.qihoo.express.download.TaskObserver;
import com.qihoo.express.download.TaskType;
import com.qihoo.express.download.TransferInfo;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.model.FileInfo;
import com.qihoo.express.service.MQTTPushService;
import com.qihoo.express.util.BitmapUtils;
import com.qihoo.express.util.DesCipher;
import com.qihoo.express.util.FileUtils;
import com.qihoo.express.util.LogUtil;
import com.qihoo.express.util.Md5Utils;
import com.qihoo.express.util.TimeUtils;
import com.qihoo.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemLongClickListener, BitmapCallback {
	private static final String TAG = "MessageListActivity";
	/** send choose */
	private static final int MENU_SEND_CHOOSE_ID = 1000;
	/**
	 * Context menu item ids matched in onContextItemSelected; each one acts on selectedMessage
	 * rather than on menu info.
	 */
	static final int MENU_DELETE_ID = 1001;
	static final int MENU_SMS_ID = 1002;
	/** email */
	static final int MENU_EMAIL_ID = 1003;
	/**　copy　*/
	static final int MENU_COPY_ID = 1004;
	
	/**
	 * Ids given to ActionItem entries in initViews: copy, send and delete go to menuListener,
	 * while camera and gallery go to ImagePickListener.
	 */
	static final int ACTION_DELETE = 0x01;
	static final int ACTION_SEND = 0x02;
	static final int ACTION_COPY = 0x03;
	static final int ACTION_CAMERA = 0x04;
	static final int ACTION_GALLERY = 0x05;
	private static final int ACTION_CODE_SIX = 0x06;
	private static final int ACTION_CODE_SEVEN = 0x07;
	private static final int ACTION_CODE_EIGHT = 0x08;
	private static final int ACTION_CODE_NINE = 0x09;	
	
	/**
	 * Request codes for startActivityForResult; onActivityResult reacts only to
	 * REQUEST_CAPTURE_PHOTO, REQUEST_GALLERY_PHOTO and REQUEST_CHOOSE_PHOTO with RESULT_OK.
	 */
	public static final int REQUEST_PICK_PHOTO = 0x01;
	public static final int REQUEST_CAMERA = 0x02;
	public static final int REQUEST_CROP = 0x03;
	public static final int REQUEST_CAPTURE_PHOTO = 0x04;
	public static final int REQUEST_GALLERY_PHOTO = 0x05;
	public static final int REQUEST_CHOOSE_PHOTO = 0x06;
	
	/**
	 * Static so the path outlives the activity result round trip; a camera capture result reads it
	 * as it stands, so it must be set before the camera is launched.
	 */
	public static String photoPath = null;
	/**
	 * Placeholder decoded once by getDefaultBitmap and shared by every row, and every instance,
	 * whose thumbnails cannot be loaded.
	 */
	public static Bitmap defaultBitmap = null;
	
	ImageView leftButton;
	ImageView rightButton;
	TextView titleView;
	/**
	 * Kept so showDeleteDialog does not open a second dialog while one is showing.
	 */
	AlertDialog deleteDialog;
	/**
	 * messageActionMenu offers copy, send and delete; failedActionMenu offers only delete;
	 * addActionMenu offers camera and gallery upload.
	 */
	ActionMenu messageActionMenu;
	ActionMenu failedActionMenu;
	ActionMenu addActionMenu;
	PullToRefreshListView listView;
	LinearLayout tipsLayout;
	TextView tipsText;
	
	MessageListAdapter adapter;
	PushArrivedReceiver pushReceiver;
	ListClearReceiver deleteAllReceiver;
	NotificationManager notificationManager;
	ProgressDialog progressDialog;
	
	/**
	 * Initial list handed to MessageListAdapter in initViews; later changes go through
	 * adapter.setItems.
	 */
	public List<ExpressInfo> messages = new ArrayList<ExpressInfo>();	
	// binding item views with upload/download status
	HashMap<MessageViewHolder, TransferInfo> transferHolders = new HashMap<MessageViewHolder, TransferInfo>(); 
	int pageSize = 5;	
	int counter = 0;
	/**
	 * Guards the delayed first refresh in onCreate.
	 */
	boolean firstLoad = true;
	/**
	 * Set when an operate icon is tapped; read by onContextItemSelected.
	 */
	ExpressInfo selectedMessage = null;
	
	/**
	 * Built once per activity; downloadListener and uploadListener must be the same objects in
	 * onCreate and onDestroy so that removal matches registration.
	 */
	OnActionItemClickListener menuListener = new MessageItemActionListener(this);
	View.OnCreateContextMenuListener contextMenuListener = new MessageContextMenuListener(this);
	Handler handler = new MessageListHandler(this);
	private TaskObserver downloadListener = new MessageProgressListener(this);
	private StatusListener uploadListener = new MessageCompleteListener(this);
	
	/**
	 * Integer percent of a transfer, multiplied before dividing so small ratios are kept:
	 * currentLen 512 of totalLen 2048 gives 51200 / 2048 = 25. A null task or a zero totalLen
	 * gives 0.
	 */
	private static int progressPercent(TransferInfo info) {
		int progress = 0;
		if (info != null && info.totalLen > 0) {
			progress = (int) (info.currentLen * 100 / info.totalLen);
		}
		return progress;
	}
	
	/**
	 * Wraps an ACTION_GET_CONTENT request for any image type in a chooser titled
	 * choose_photo_title.
	 */
	public final Intent createPickPhotoIntent() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		innerIntent.setType("image/*");
		return Intent.createChooser(innerIntent, getString(R.string.choose_photo_title));
	}	
	
	/**
	 * Copies the file into the cache, writes a JPEG thumbnail, builds a local message, inserts it
	 * into MessageDao and keeps the returned row id. Returns null for an empty path, a missing
	 * file or any exception along the way.
	 */
	ExpressInfo createMessageFromFile(String filePath) {
		ExpressInfo msg = null;
		if (!TextUtils.isEmpty(filePath)) {
			File origin = new File(filePath);
			if (origin.exists()) {
				try {
					String temp = String.valueOf(System.currentTimeMillis());
					// The suffix keeps the dot, so "/sdcard/a.jpg" gives ".jpg". A path with no
					// dot makes lastIndexOf return -1; substring then throws, and the catch
					// returns null.
					String suffix = filePath.substring(filePath.lastIndexOf("."), filePath.length());
					String sha1 = Md5Utils.md5Hex(temp);
					String name = sha1 + suffix;
					String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.express/cache/" + name;
					FileUtils.copyFile(filePath, cachePath);
					// A local id is "-" followed by the current millis.
					String msgId = "-" + System.currentTimeMillis();
					String toId = MyApplication.getInstance().getToId();
					String tips = getString(R.string.local_upload_title);
					long fileSize = origin.length();
					// Creation time is stored in seconds, not millis.
					String createTime = String.valueOf(System.currentTimeMillis() / 1000);
					String extraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.express/cache/thumb_" + name;
					// The thumbnail is loaded with type 3 and saved as JPEG beside the cached
					// copy, named with a thumb_ prefix.
					BitmapUtils.saveBitmapAsJpeg(extraPath, BitmapUtils.loadBitmapByType(filePath, 3));
					// msgType 1 with localStatus 1 sends the row into the upload branch of
					// bindItemView, and onClick offers only failedActionMenu until the status
					// becomes 3.
					msg = new ExpressInfo(msgId, toId, tips, null, 1, null, null, name, null, null, null, null, fileSize, 0, createTime, createTime);
					msg.setDeleted(false);
					msg.setRetained(1);
					msg.setMsgType(1);
					msg.setLocalPath(cachePath);
					msg.setLocalStatus(1);
					msg.setLocalThumb(extraPath);
					// The row id is what showDeleteDialog and removeMessage use to find this
					// message.
					long result = MessageDao.getInstance().insert(msg);
					msg.setRowId(result);
				} catch (Exception e) {
					LogUtil.error(TAG, "add message error:", e);
					msg = null;
				}
			}
		}
		return msg;
	}
	
	/**
	 * status -1 shows a failure toast; 0 shows the no-new-messages text; any other value shows the
	 * new-messages text. Both texts fade in over 500 ms and fade out over 500 ms after a 500 ms
	 * offset.
	 */
	void showTips(int status) {
		try {
			if (status == -1) {
				Toast.makeText(this, R.string.get_new_msg_fail, Toast.LENGTH_SHORT).show();
			} else {
				if (status == 0) {
					tipsText.setText(getString(R.string.no_new_msg_count));
				} else {
					tipsText.setText(getString(R.string.new_msg_tips));
				}
				// fade the tips in, then out
				tipsLayout.setVisibility(View.VISIBLE);
				AlphaAnimation showAnim = new AlphaAnimation(0.0f, 1.0f);
				showAnim.setDuration(500);
				AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
				hideAnim.setDuration(500);
				hideAnim.setStartOffset(500);
				tipsLayout.startAnimation(showAnim);
				// hideAnim is handed to the fade-in listener, and the fade-out carries
				// HideAfterFadeListener, so the two run in order instead of together.
				showAnim.setAnimationListener(new ChainedFadeListener(this, hideAnim));
				hideAnim.setAnimationListener(new HideAfterFadeListener(this));
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "showTips:", e);
		}
	}
	
	/**
	 * Opens only when no delete dialog is showing; the row id goes to DeleteMessageDialogListener
	 * for the OK button.
	 */
	void showDeleteDialog(final long id) {
		if (deleteDialog == null || !deleteDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.delete_warning);
			builder.setPositiveButton(R.string.ok, new DeleteMessageDialogListener(this, id));
			builder.setNegativeButton(R.string.cancel, new MessageDismissListener(this));
			deleteDialog = builder.create();
			deleteDialog.show();
		}
	}
	
	/**
	 * Downloads show the cancel button and bar progress; uploads show a text percent, e.g. 300 of
	 * 1200 bytes gives "25 %". From 100 on the text shows waitting_operation instead.
	 */
	void updateTransferState(TransferInfo task, MessageViewHolder holder) {
		if (task.type == TaskType.Download) {
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.downloadProgress.setProgress(progressPercent(task));
		} else {
			holder.uploadProgressText.setVisibility(View.VISIBLE);
			holder.uploadProgressBar.setVisibility(View.VISIBLE);
			holder.uploadProgressImage.setVisibility(View.GONE);
			int progress = progressPercent(task);
			if (progress >= 100) {
				holder.uploadProgressText.setText(getString(R.string.waitting_operation));
			} else {
				holder.uploadProgressText.setText(progress + " %");
			}
			LogUtil.debug(TAG, "currentLen / totalLen :" + task.currentLen + "/" + task.totalLen + "(" + progress +")");
		}		
	}
	
	/**
	 * New messages go before the current ones, their uploads start, and the list scrolls to the
	 * top.
	 */
	public void addMessages(final List<ExpressInfo> msgs) {
		List<ExpressInfo> result = new ArrayList<ExpressInfo>();
		result.addAll(msgs);
		result.addAll(adapter.getItems());
		// Uploads start before the adapter refreshes, so each message already has its TransferInfo
		// when bindItemView puts its holder into transferHolders.
		startUploadAll(msgs);
		adapter.setItems(result);
		adapter.notifyDataSetChanged();
		listView.scrollToTop();
	}
	
	/**
	 * Runs only when the local file exists. The upload task is created once and reused afterwards;
	 * task.tag holds the message, which handleUploadStatus and markUploadFailed cast back to
	 * ExpressInfo.
	 */
	public static void startUpload(ExpressInfo msg) {
		File file = new File(msg.getLocalPath());
		if (file.exists()) {
			if (msg.getTask() == null) {
				TransferInfo task = new TransferInfo(msg.getMsgId(), "http://upload.courier.example/msg/upload/", msg.getFileName());
				task.type = TaskType.Upload;
				task.file = file;
				task.tag = msg;
				// Task and message both get status 1, the value bindItemView and markUploadFailed
				// treat as a transfer in progress.
				task.status = 1;
				msg.setLocalStatus(1);
				msg.setTask(task);
			}
			// Resumed for both new and existing tasks, so a retry reuses the same TransferInfo and
			// findHolderByTransfer still matches it.
			DownloadManager.resumeTask(msg.getTask());
		}
	}
	
	private static void startUploadAll(List<ExpressInfo> msgList) {
		for (ExpressInfo msg : msgList) {
			startUpload(msg);
		}
	}
	
	/**
	 * Changes the list in place; every message id must be found by queryByMsgId, since its result
	 * is dereferenced straight away.
	 */
	static void restoreMessageIds(List<ExpressInfo> msgList) {
		// take over the row id of each message, looked up by its message id
		for (int i = 0; i < msgList.size(); i++) {
			ExpressInfo msg = msgList.get(i);
			msg.setRowId(MessageDao.getInstance().queryByMsgId(msg.getMsgId()).getRowId());
		}
	}
	
	/**
	 * Copies the content, then on a new line the download_url label and the short URL when one
	 * exists. It uses the older android.text.ClipboardManager.
	 */
	public void copyMessageText(ExpressInfo msg) {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(msg.getContent());
		if (!TextUtils.isEmpty(msg.getFileShortUrl())) {
			sbuf.append("\n");
			sbuf.append(getString(R.string.download_url));
			sbuf.append(msg.getFileShortUrl());
		}
		cm.setText(sbuf.toString());
	}
	
	/**
	 * Fills one row holder from msg. The holder is put into transferHolders when msg has a task
	 * and removed otherwise, so a recycled holder never stays linked to the previous message's
	 * transfer.
	 */
	void bindItemView(ExpressInfo msg, MessageViewHolder holder) {
		if (msg.getTask() != null) {
			// check if there is any uploading or downloading task existing
			transferHolders.put(holder, msg.getTask());
		} else {
			transferHolders.remove(holder);
		}
		holder.titleView.setText(msg.getTitle());
		holder.timeView.setText(TimeUtils.formatTime(msg.getCreateTime()));
		holder.contentView.setText(msg.getContent());
		
		try {
			// Formatting the size can throw; the row then shows only the file name.
			holder.fileNameView.setText(msg.getFileName() + " (" + FileUtils.formatSize(Long.valueOf(msg.getFileSize())) + ")");
		} catch (Exception e) {
			holder.fileNameView.setText(msg.getFileName());
		}
		// holder.message is read again below to fetch the transfer task.
		holder.message = msg;
		// Tags carry the message so onClick can recover it from the tapped view.
		holder.operateIcon.setTag(msg);
		holder.operateIcon.setOnClickListener(this);
		
		if (TextUtils.isEmpty(msg.getContent())) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
		}
		holder.thumbView.setOnLongClickListener(this);
		// msgType 0 uses only the file thumbnail and never shows the upload overlay.
		if (msg.getMsgType() == 0) {
			holder.thumbView.setTag(msg.getFileThumb());
			holder.uploadThumbLayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(msg.getFileThumb())) {
				holder.thumbView.setVisibility(View.GONE);
				holder.thumbView.setImageDrawable(null);
			} else {
				holder.thumbView.setVisibility(View.VISIBLE);
				// A null bitmap shows default_image for now. The view tag holds the same key
				// passed to loadBitmap, and onBitmapLoaded later forwards that key with the bitmap
				// to handler.
				Bitmap bitmap = DownloadManager.loadBitmap(msg.getFileThumb(),this);
				if (bitmap == null) {
					holder.thumbView.setImageResource(R.drawable.default_image);
				} else {
					holder.thumbView.setImageBitmap(bitmap);
				}
				holder.thumbView.setOnClickListener(new OpenImageClickListener(this, msg));
			}
		} else {
			holder.thumbView.setVisibility(View.VISIBLE);
			// over thumb
			holder.thumbView.setTag(msg.getLocalThumb());
			Bitmap bitmap = DownloadManager.loadBitmap(msg.getLocalThumb(), this);
			if (bitmap == null) {
				holder.thumbView.setTag(msg.getFileThumb());
				bitmap = DownloadManager.loadBitmap(msg.getFileThumb(), this);
				if (bitmap == null) {
					bitmap = getDefaultBitmap();
				}
			}
			holder.thumbView.setImageBitmap(bitmap);
			// local status 3: upload complete, 5: upload failed
			if (msg.getLocalStatus() != 3) {
				// The overlay takes the bitmap's size; match-parent is used only if even the
				// default bitmap failed to decode.
				RelativeLayout.LayoutParams params = null;
				if (bitmap != null) {
					params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				} else {
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				}				
				holder.uploadThumbLayout.setLayoutParams(params);
				holder.uploadThumbLayout.setVisibility(View.VISIBLE);
				// Status 5 hides the bar and shows the failure text with the image; any other
				// status below 3 shows the bar and percent.
				if (msg.getLocalStatus() == 5) {
					holder.uploadProgressBar.setVisibility(View.GONE);
					holder.uploadProgressText.setVisibility(View.VISIBLE);
					holder.uploadProgressText.setText(getString(R.string.upload_fail_tips));
					holder.uploadProgressImage.setVisibility(View.VISIBLE);
				} else {
					holder.uploadProgressBar.setVisibility(View.VISIBLE);
					holder.uploadProgressText.setVisibility(View.VISIBLE);
					// progressPercent returns 0 when the message has no task, so such rows show "0
					// %".
					int progress = progressPercent(msg.getTask());
					if (progress >= 100) {
						holder.uploadProgressText.setText(getString(R.string.waitting_operation));
					} else {
						holder.uploadProgressText.setText(progress + " %");
					}
					holder.uploadProgressImage.setVisibility(View.GONE);
				}
			} else {
				holder.uploadThumbLayout.setVisibility(View.GONE);
			}
			holder.thumbView.setOnClickListener(new OpenMessageClickListener(this, msg));
		}
		holder.attachLayout.setTag(msg);
		holder.attachLayout.setOnClickListener(this);
		
		// The attachment row shows only when a file URL exists and the name is not an image type:
		// "a.pdf" shows it, "a.jpg" hides it.
		if (!TextUtils.isEmpty(msg.getFileUrl())) {
			if (!TextUtils.isEmpty(msg.getFileName()) && FileUtils.matchesExtension(FileUtils.imageTypes, msg.getFileName())) {
				holder.attachLayout.setVisibility(View.GONE);
			}else {
				holder.attachLayout.setVisibility(View.VISIBLE);
			}
			holder.fileTypeIcon.setImageResource(FileUtils.getFileIcon(msg.getFileExtension()));
		} else {
			holder.attachLayout.setVisibility(View.GONE);
		}	
		
		// Same task as msg.getTask(), since holder.message was set to msg above.
		TransferInfo transferInfo = holder.message.getTask();
		
		holder.cancelButton.setTag(msg);
		holder.cancelButton.setOnClickListener(this);
		// Status 1 shows the download bar and cancel button; every other state hides both.
		if(transferInfo != null && transferInfo.status == 1) {
			holder.downloadProgress.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.downloadProgress.setProgress(progressPercent(transferInfo));
		} else {
			holder.downloadProgress.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reloads active messages from MessageDao. With upload true, every message still at
	 * localStatus 1 becomes 5 in memory only; the change is not written back here.
	 */
	void refreshMessages(boolean upload) {
		MessageDao accessor = MessageDao.getInstance();
		List<ExpressInfo> items = accessor.queryActive();
		if (upload) {
			for (ExpressInfo item : items) {
				if (item.getLocalStatus() == 1) {
					item.setLocalStatus(5);
				}
			}
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Spinner dialog showing waitting_operation, owned by this activity.
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.waitting_operation));
		dialog.setOwnerActivity(this);
		return dialog;
	}
	
	/**
	 * find the item view holder bound to the given transfer task
	 * @param task
	 * @return the holder, or null if none is bound
	 */
	MessageViewHolder findHolderByTransfer(TransferInfo task) {
		// Linear scan that returns the first holder whose task equals the given one. Values are
		// never null because bindItemView only puts non-null tasks.
		for (Map.Entry<MessageViewHolder, TransferInfo> item : transferHolders.entrySet()) {
			if (item.getValue().equals(task)) {
				return item.getKey();
			}
		}
		return null;
	}
	
	/**
	 * Must run after setContentView, because it looks up views by id. It also creates the adapter
	 * that later callbacks use.
	 */
	private void initViews() {		
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setBackgroundResource(R.drawable.title_setting_button);
		leftButton.setOnClickListener(new OpenSettingsClickListener(this));
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setBackgroundResource(R.drawable.title_add_button);
		rightButton.setOnClickListener(new ActionClickListener(this));
		titleView = (TextView) findViewById(R.id.top_title);
		
		listView = (PullToRefreshListView) findViewById(android.R.id.list);
		adapter = new MessageListAdapter(this, messages);
		((ListView)listView.getRefreshableView()).setAdapter(adapter);
		listView.setOnRefreshListener(new PullRefreshListener(this));
		listView.setOnCreateContextMenuListener(contextMenuListener);
		
		ActionItem copyItem = new ActionItem(ACTION_COPY, getResources().getString(R.string.copy), 
				getResources().getDrawable(R.drawable.copy));
		ActionItem forwardItem = new ActionItem(ACTION_SEND, getResources().getString(R.string.send), 
				getResources().getDrawable(R.drawable.forward));
		ActionItem deleteItem = new ActionItem(ACTION_DELETE, getResources().getString(R.string.delete), 
				getResources().getDrawable(R.drawable.delete));
		
		messageActionMenu = new ActionMenu(this, 0);
		messageActionMenu.addItem(copyItem, R.layout.action_item_horizontal_2);
		messageActionMenu.addItem(forwardItem, R.layout.action_item_horizontal_2);
		messageActionMenu.addItem(deleteItem, R.layout.action_item_horizontal_2);
		messageActionMenu.setActionListener(menuListener);
		
		failedActionMenu = new ActionMenu(this, 0);
		// The same deleteItem instance is added to both message menus.
		failedActionMenu.addItem(deleteItem, R.layout.action_item_horizontal_2);
		failedActionMenu.setActionListener(menuListener);
		
		ActionItem cameraItem = new ActionItem(ACTION_CAMERA, getResources().getString(R.string.camera_upload), 
				getResources().getDrawable(R.drawable.camera));
		ActionItem photosItem = new ActionItem(ACTION_GALLERY, getResources().getString(R.string.gallery_upload), 
				getResources().getDrawable(R.drawable.photos));
		
		addActionMenu = new ActionMenu(this, 1);
		addActionMenu.addItem(cameraItem, -1);
		addActionMenu.addItem(photosItem, -1);
		addActionMenu.setActionListener(new ImagePickListener(this));
		
		tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
		tipsText = (TextView) findViewById(R.id.tips_text_view);
	}
	
	/**
	 * Image names are skipped. Status 1 shows progress; status 3 hides it and opens the file;
	 * status 5 hides it and toasts the name; other statuses only hide.
	 */
	void handleDownloadStatus(TransferInfo task, MessageViewHolder holder) {
		if(FileUtils.matchesExtension(FileUtils.imageTypes, task.name)) {
			LogUtil.debug(TAG, "img no callback");
		} else if(task.status == 1) {
			holder.downloadProgress.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
		} else {
			holder.downloadProgress.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.GONE);
			if(task.status == 3) {
				LogUtil.debug(TAG, task.name + " is downloaded");
				FileUtils.openFile(this,task.name);
			}	else if(task.status == 5) {
				Toast.makeText(this, getString(R.string.file_download_fail, task.name), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Drops the first adapter row with this row id, then deletes the id from MessageDao. The
	 * database delete runs even if no row matched.
	 */
	void removeMessage(long id) {
		List<ExpressInfo> items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getRowId() == id) {
				items.remove(i);
				break;
			}
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		MessageDao.getInstance().removeById(id);
	}
	
	/**
	 * The task status is first copied to the message, stored and redrawn. On 3 the reply is
	 * decrypted with DesCipher and parsed as FileInfo. On success the message takes the file info,
	 * is stored again, its row shows waiting, and ApiClient.sendMsg sends it with the reply
	 * string.
	 */
	void handleUploadStatus(TransferInfo task) {
		ExpressInfo msg = (ExpressInfo) task.tag;
		msg.setLocalStatus(task.status);
		MessageDao.getInstance().update(msg);
		adapter.notifyDataSetChanged();
		LogUtil.debug(TAG, "upload status:" + task.status);
		if (task.status == 3) {
			try {
				byte[] buffer = task.responseBody;
				String responseStr = new String(DesCipher.decrypt(buffer));
				LogUtil.debug(TAG, "upload image:" + responseStr);
				FileInfo info = FileInfo.parse(responseStr);				
				ExpressInfo express = (ExpressInfo) task.tag;
				if (info.isSuccess()) {
					express.updateFromFileInfo(info);
					MessageDao.getInstance().update(express);
					// Empty unless a permit is needed; then the MD5 hex of the permit code is
					// sent.
					String permitCode = "";
					if (MyApplication.getInstance().isNeedPermit()) {
						permitCode = Md5Utils.md5Hex(MyApplication.getInstance().getPermitCode());
					}
					MessageViewHolder holder = findHolderByTransfer(task);
					if (holder != null) {
						holder.uploadThumbLayout.setVisibility(View.VISIBLE);
						holder.uploadProgressBar.setVisibility(View.VISIBLE);
						holder.uploadProgressText.setText(getString(R.string.waitting_operation));
					}
					ApiClient.sendMsg(MyApplication.getInstance().getToId(), 
							permitCode, express, new MessageUploadCallback(this, responseStr));
				} else {
					// A parse that reports failure, or any exception, forces status 5 before
					// markUploadFailed so the row shows the failure state.
					task.status = 5;
					markUploadFailed(task);
				}
			} catch (Exception e) {
				task.status = 5;
				markUploadFailed(task);
				LogUtil.error(TAG, e.toString());
			}
		} else {
			// Other statuses go through markUploadFailed: 1 keeps the message at 1, while any
			// other value, such as 2, stores 5.
			markUploadFailed(task);
		}
	}

	/**
	 * The body is built like copyMessageText and sent as the sms_body extra.
	 */
	void sendSms(ExpressInfo msg) {
		Uri smsToUri = Uri.parse("smsto");
		Intent mIntent = new Intent( android.content.Intent.ACTION_VIEW, smsToUri);
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(msg.getContent());
		if (!TextUtils.isEmpty(msg.getFileShortUrl())) {
			sbuf.append("\n");
			sbuf.append(getString(R.string.download_url) + msg.getFileShortUrl());
		}
		mIntent.putExtra( "sms_body", sbuf.toString());
		// Intent.setType clears the Uri given to the constructor, so the intent resolves by the
		// mms-sms type alone.
		mIntent.setType( "vnd.android-dir/mms-sms");
		startActivity(mIntent);
	}
	
	/**
	 * Any exception, including when no mail activity is found, ends in the setting_email_error
	 * toast.
	 */
	void sendEmail(ExpressInfo msg) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
	        StringBuilder sbuf = new StringBuilder();
			sbuf.append(msg.getContent());
			if (!TextUtils.isEmpty(msg.getFileShortUrl())) {
				sbuf.append("\n");
				sbuf.append(getString(R.string.download_url) + msg.getFileShortUrl());
			}
			String subject = getString(R.string.send_email_subject);
			emailIntent.setType("plain/text");
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sbuf.toString());
	        startActivity(emailIntent);
		} catch (Exception e) {
			LogUtil.error(TAG, "ActivityNotFoundException:", e);
			Toast.makeText(this, R.string.setting_email_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the pull-to-refresh indicator, then asks for messages after the stored last id;
	 * MessageListRequestCallback handles the reply.
	 */
	void syncMessages() {
		listView.setRefreshing();
		ApiClient.getNewMsg(MyApplication.getInstance().getLastId(), 
				new MessageListRequestCallback(this));
	}

	private void uploadImage(TransferInfo task) {
		try {
			byte[] buffer = task.responseBody;
			String responseStr = new String(DesCipher.decrypt(buffer));
			LogUtil.debug(TAG, "upload image:" + responseStr);
			FileInfo info = FileInfo.parse(responseStr);				
			ExpressInfo express = (ExpressInfo) task.tag;
			if (info.isSuccess()) {
				express.updateFromFileInfo(info);
				MessageDao.getInstance().update(express);
				String permitCode = "";
				if (MyApplication.getInstance().isNeedPermit()) {
					permitCode = Md5Utils.md5Hex(MyApplication.getInstance().getPermitCode());
				}
				MessageViewHolder holder = findHolderByTransfer(task);
				if (holder != null) {
					holder.uploadThumbLayout.setVisibility(View.VISIBLE);
					holder.uploadProgressBar.setVisibility(View.VISIBLE);
					holder.uploadProgressText.setText(getString(R.string.waitting_operation));
				}
				ApiClient.sendMsg(MyApplication.getInstance().getToId(), 
						permitCode, express, new MessageUploadCallback(this, responseStr));
			} else {
				task.status = 5;
				markUploadFailed(task);
			}
		} catch (Exception e) {
			task.status = 5;
			markUploadFailed(task);
			LogUtil.error(TAG, e.toString());
		}
	}
	
	/**
	 * Maps the task status onto the message: 1 stays 1 and anything else becomes 5; task.status
	 * itself is unchanged. The result is always stored. The visible row changes only for status 5,
	 * which shows failure, or status 1, which shows the bar with empty text; status 2, for
	 * example, updates only the database.
	 */
	void markUploadFailed(TransferInfo task) {
		if (task != null) {
			ExpressInfo msg = (ExpressInfo) task.tag;
			msg.setLocalStatus(task.status == 1 ? 1 : 5);
			MessageDao.getInstance().update(msg);
			MessageViewHolder holder = findHolderByTransfer(task);
			if (holder != null) {
				if (task.status == 5) {
					holder.uploadThumbLayout.setVisibility(View.VISIBLE);
					holder.uploadProgressImage.setVisibility(View.VISIBLE);
					holder.uploadProgressBar.setVisibility(View.GONE);
					holder.uploadProgressText.setVisibility(View.VISIBLE);
					holder.uploadProgressText.setText(R.string.upload_fail_tips);
				} else if (task.status == 1) {
					holder.uploadThumbLayout.setVisibility(View.VISIBLE);
					holder.uploadProgressImage.setVisibility(View.GONE);
					holder.uploadProgressBar.setVisibility(View.VISIBLE);
					holder.uploadProgressText.setVisibility(View.VISIBLE);
					holder.uploadProgressText.setText("");
				}
			}
		}
	}
	
	/**
	 * Two choices, SMS then email; the chosen index goes to MessageOptionDialogListener with msg.
	 */
	void showSendTypeDialog(ExpressInfo msg) {
    	CharSequence[] items = new CharSequence[] {
        		getString(R.string.choose_send_type_sms),
        		getString(R.string.choose_send_type_email)
        	};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_send_type);
		builder.setItems(items, new MessageOptionDialogListener(this, msg));        	
		AlertDialog dialog = builder.create();
		dialog.show();
    }
	
	void batchUpload(List<ExpressInfo> msgList) {
		if (msgList != null && !msgList.isEmpty()) {
			ApiClient.delMultiMsg(msgList, new DeleteMessagesCallback(this, msgList));
		}
	}
	
	private void batchDownload(List<ExpressInfo> msgList) {
		if (msgList != null && !msgList.isEmpty()) {
			ApiClient.delMultiMsg(msgList, new DeleteMessagesCallback(this, msgList));
		}
	}
	
	/**
	 * Decodes default_image once into the static field. A failure on close is ignored, since
	 * decoding has already finished.
	 */
	private Bitmap getDefaultBitmap() {
		if (defaultBitmap == null) {
			InputStream in = getResources().openRawResource(R.drawable.default_image);
			defaultBitmap = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return defaultBitmap;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; the message comes from the view tag set in bindItemView.
		switch (v.getId()) {
			case R.id.operate_icon:
				selectedMessage = (ExpressInfo) v.getTag();
				if (selectedMessage != null) {
					// A local message that has not reached status 3 offers only delete.
					if (selectedMessage.getMsgType() == 1 && selectedMessage.getLocalStatus() != 3) {
						failedActionMenu.show(v);
					} else {
						messageActionMenu.show(v);
					}
				}
				break;
			case R.id.attach_layout:
				if (v != null && v.getTag() != null) {
					ExpressInfo msg = (ExpressInfo) v.getTag();
					// The first tap creates a download task from the file URL and save name; later
					// taps restart the same task.
					if (msg.getTask() == null) {
						msg.setTask(new TransferInfo(msg.getMsgId(), msg.getFileUrl(), msg.getSaveName()));
					} 
					DownloadManager.startTask(msg.getTask());
					
				}
				break;
			case R.id.cancel_download_button:
				if (v != null && v.getTag() != null) {
					ExpressInfo msg = (ExpressInfo) v.getTag();
					// A task is created if none exists, so pauseTask always receives one.
					if (msg.getTask() == null) {
						msg.setTask(new TransferInfo(msg.getMsgId(), msg.getFileUrl(), msg.getSaveName()));
					} 
					DownloadManager.pauseTask(msg.getTask());
					
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "onActivityResult");
        // A camera capture previews the file at photoPath in ChoosePhotoActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAPTURE_PHOTO) {
            // display preview images
        	Intent previewIntent = new Intent(this, ChoosePhotoActivity.class);
			previewIntent.putExtra("photo_path", photoPath);
			startActivityForResult(previewIntent, REQUEST_CHOOSE_PHOTO);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GALLERY_PHOTO) {
        	LogUtil.debug(TAG, String.valueOf(data));
        	if (data != null && data.getData() != null) {
        		try {
        			String[] proj={MediaStore.Images.Media.DATA};
        			// Resolves the picked content Uri to a file path through the DATA column;
        			// managedQuery ties the cursor to this activity. Any failure clears photoPath
        			// and shows a toast.
        			Cursor cursor = managedQuery(data.getData(), proj, null, null, null); 
            		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            		//将光标移至开头 ，这个很重要，不小心很容易引起越界
            		cursor.moveToFirst();
            		//最后根据索引值获取图片路径
            		photoPath = cursor.getString(column_index);
            		Intent previewIntent = new Intent(this, ChoosePhotoActivity.class);
        			previewIntent.putExtra("photo_path", photoPath);
        			startActivityForResult(previewIntent, REQUEST_CHOOSE_PHOTO);
        		} catch (Exception e) {
        			LogUtil.error(TAG, "choose photo error:", e);
        			photoPath = null;
                	Toast.makeText(this, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
        		}
        	} else {
        		Toast.makeText(this, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
        		LogUtil.error(TAG, "file is not exists:" + photoPath);
        	}
            
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_PHOTO) {
        	// The chosen path arrives as the photo_path extra; a spinner stays up while
        	// LoadMessageThread runs and is kept in progressDialog.
        	progressDialog = createProgressDialog();
        	progressDialog.show();
        	photoPath = data.getStringExtra("photo_path");
        	new LoadMessageThread(this).start();
        }
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Acts on selectedMessage and does nothing when none is set. Returns false whatever item
		// was chosen.
		ExpressInfo msg = selectedMessage;
		if (msg != null) {
			switch (item.getItemId()) {
				case MENU_DELETE_ID:
					showDeleteDialog(msg.getRowId());
					break;
				case MENU_SMS_ID:
					sendSms(msg);
					break;
	        	case MENU_SEND_CHOOSE_ID:
	        		showSendTypeDialog(msg);
					break;
	        	case MENU_EMAIL_ID:
	        		sendEmail(msg);
	        		break;
	        	case MENU_COPY_ID:
	        		copyMessageText(msg);
	    			Toast.makeText(this, R.string.copy_tips, Toast.LENGTH_SHORT).show();
	        		break;
	        	default:
					break;
			}
		}
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Returns false, so the long press is not consumed.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so the long press is not consumed; the thumbnail long-click listener set
		// in bindItemView therefore has no effect of its own.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and the adapter come first, because the DownloadManager listeners and receivers
		// registered next update rows through them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		initViews();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		DownloadManager.addTaskListener(downloadListener);
		DownloadManager.addStatusListener(uploadListener);
		pushReceiver = new PushArrivedReceiver(this);
		IntentFilter pushFilter = new IntentFilter();
		pushFilter.addAction("com.qihoo.express.push.message.broadcast");
		this.registerReceiver(pushReceiver, pushFilter);
		deleteAllReceiver = new ListClearReceiver(this);
		IntentFilter deleteFilter = new IntentFilter();
		deleteFilter.addAction("com.qihoo.express.delete.all.message.broadcast");
		this.registerReceiver(deleteAllReceiver, deleteFilter);
		// register push token
		DeviceRegistrar.getInstance().updatePushToken();
		// The first refresh runs 300 ms later through handler, once per activity instance.
		if (firstLoad) { // avoid refreshing many times.
			handler.postDelayed(new MessageListRefresher(this), 300);
			firstLoad = false;
		}
		UpdateHelper.check(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes each registration made in onCreate, then aborts every DownloadManager task,
		// including uploads still running.
		DownloadManager.removeTaskListener(downloadListener);
		DownloadManager.removeStatusListener(uploadListener);
		this.unregisterReceiver(this.pushReceiver);
		this.unregisterReceiver(deleteAllReceiver);
		// stop all tasks
		DownloadManager.abortAll();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title is rebuilt on every resume from the toid string and the current token key.
		titleView.setText(String.format(getString(
				R.string.toid), MyApplication.getInstance().getTokey()));
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch cancels the push notification posted under MQTTPushService.NOTIFICATION_ID.
		notificationManager.cancel(MQTTPushService.NOTIFICATION_ID);
	}

	@Override
	public void onBitmapLoaded(String tag, Bitmap btm) {
		// Passes the tag and bitmap to handler as message 2 instead of touching views here.
		handler.obtainMessage(2, new Pair(tag, btm)).sendToTarget();
	}
}
