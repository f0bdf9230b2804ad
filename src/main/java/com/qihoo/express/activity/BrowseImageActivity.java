/*
 * Displays the image attached to an ExpressInfo passed in the intent under "message", in a
 * ScaleGallery sized to the screen. If the message has type 1, its local file is decoded at once,
 * as a GIF or a bitmap depending on its suffix, and the save and send buttons are enabled.
 * Otherwise a TransferInfo task is created if none exists and started through DownloadManager,
 * with two listeners registered first. For type 0, onDestroy removes those listeners and pauses
 * the task, so the registration and the transfer are tied to this screen's life.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.express.R;
import com.qihoo.express.download.DownloadManager;
import com.qihoo.express.download.StatusListener;
import com.qihoo.express.download.TaskObserver;
import com.qihoo.express.download.TransferInfo;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.LogUtil;
import com.qihoo.express.view.ScaleGallery;

public class BrowseImageActivity extends Activity {
	private static final String TAG = "BrowseImageActivity";
	
	/**
	 * Message codes for BrowseImageHandler; the two values must stay distinct.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_STATUS = 2;
		
	ImageView leftButton;
	ImageView rightButton;
	TextView titleView;
	ImageView sendButton;
	
	ScaleGallery imageGallery;
	
	ProgressBar progressBar;
	
	int screenWidth;
	int screenHeight;
	
	BrowseImageAdapter imageAdapter;
	
	ExpressInfo message;
	
	LinearLayout retryLayout;
	
	Handler handler = new BrowseImageHandler(this);
	
	/**
	 * Takes the text after the last dot and compares it case-sensitively: "a.gif" gives true and
	 * "a.GIF" gives false. With no dot, lastIndexOf returns -1, so the whole path is compared. A
	 * null path throws, and the exception is caught and logged, giving false.
	 */
	static boolean isGifFile(String path) {
		boolean result = false;
		try {
			String suffix = path.subSequence(path.lastIndexOf(".") + 1, path.length()).toString();
			result = "gif".equals(suffix);
		} catch (Exception e) {
			LogUtil.error(TAG, "file suffix :", e);
		}
		return result;
	}
	
	/**
	 * Both listeners are registered in onCreate and removed in onDestroy through these same
	 * references. Creating new instances there would leave the originals registered.
	 */
	private TaskObserver downloadListener = new BrowseImageProgressListener(this);
	private StatusListener progressListener = new BrowseImageCompleteListener(this);
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_image);
		
		//用以约束图片大小
		DisplayMetrics dm = new DisplayMetrics();
		// The pixel size of the screen is passed on to the gallery as its view size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new BrowseImageCloseClickListener(this));
		rightButton = (ImageView) findViewById(R.id.right_btn);
		// Save and send start disabled; within this class, only the local-file branch below
		// enables them.
		rightButton.setEnabled(false);
		rightButton.setOnClickListener(new SaveImageClickListener(this));		
		titleView = (TextView) findViewById(R.id.top_title);
		
		imageGallery = (ScaleGallery) findViewById(R.id.gallery_browse_image);
		imageGallery.setViewSize(screenWidth, screenHeight);
		imageAdapter = new BrowseImageAdapter(this, this);
		imageGallery.setAdapter(imageAdapter);
		
		sendButton = (ImageView) findViewById(R.id.send_btn);
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new SendImageClickListener(this));
		
		progressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
		
		message = (ExpressInfo)getIntent().getSerializableExtra("message");	
		// finish() only requests closing: onCreate still returns normally, and the retry layout
		// stays unbound.
		if( message == null)
			this.finish();
		else{
			titleView.setText(message.getFileName());
			retryLayout = (LinearLayout) findViewById(R.id.retry_btn);
			retryLayout.setOnClickListener(new RetryDownloadClickListener(this)); 
			//如果消息类型为1，则说明已经下载完成，不用后台计冲洗下载
			if( message.getMsgType() == 1 ){
				String localPath = message.getLocalPath();
				if (isGifFile(localPath))
					imageAdapter.loadGif(localPath);
				else
					imageAdapter.loadBitmap(localPath);
				rightButton.setEnabled(true);
				sendButton.setEnabled(true);
				retryLayout.setVisibility(View.GONE);
				imageAdapter.notifyDataSetChanged();
			}
			else{
				// A task already on the message is reused. Otherwise one is built from the
				// message's ID, file URL and save name and stored back on the message, so later
				// screens showing the same message find it.
				if( message.getTask() == null ){
					TransferInfo task = new TransferInfo(message.getMsgId(), message.getFileUrl(), message.getSaveName());
					message.setTask(task);
				}
					
				// The listeners are added before startTask, so events raised as soon as the task
				// starts can reach them.
				DownloadManager.addTaskListener(downloadListener);
				DownloadManager.addStatusListener(progressListener);
				DownloadManager.startTask(message.getTask());
			}
		}
		
				
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A type 1 message took the local branch and registered nothing, so only type 0 is undone
		// here.
		if(message != null  && message.getMsgType() == 0 ){
			DownloadManager.removeTaskListener(downloadListener);
			DownloadManager.removeStatusListener(progressListener);
			DownloadManager.pauseTask(message.getTask());
		}
	}

	

}
