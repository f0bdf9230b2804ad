package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.express.R;
import com.qihoo.express.api.ResultHolder;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.LogUtil;

/**
 * 更新上传后的询盘UI
 */
final class UploadResultRunnable implements Runnable {

	final MessageUploadCallback owner;

	private final ResultHolder result;

	private final String tag;

	UploadResultRunnable(MessageUploadCallback owner, ResultHolder result, String tag) {
		this.owner = owner;
		this.result = result;
		this.tag = tag;
	}

	/**
	 * result and its extra must be non-null. The extra is the message whose upload this result is
	 * for.
	 */
	public final void run() {
		ExpressInfo message = (ExpressInfo) result.getExtra(); // 取消息上传任务对应用消息
		// The holder is looked up by the getTask() value before copyFrom and setContent below
		// change it.
		MessageViewHolder holder = owner.activity.findHolderByTransfer(message.getTask());

		if (result.getData() != null) {
			ExpressInfo info = (ExpressInfo) result.getData();

			if (info.isSuccess()) {
				// On success: the local status becomes 3, the server fields are copied in, the change is
				// saved, the list is refreshed and the upload overlay is hidden.
				message.setLocalStatus(3);
				message.copyFrom(info);
				message.setContent(owner.activity.getString(R.string.upload_message));
				MessageDao.getInstance().update(message);

				owner.activity.adapter.notifyDataSetChanged();

				if (holder != null)
					holder.uploadThumbLayout.setVisibility(View.GONE);

				LogUtil.debug("MessageListActivity", "upload result:"
						+ tag);
				return;
			}
		}

		// On failure, local status 5 is saved only while the row can still be found. Status 5 makes
		// a tap retry the upload.
		if (holder != null) {
			message.setLocalStatus(5);
			MessageDao.getInstance().update(message);
			owner.activity.markUploadFailed(message.getTask());
		}
	}

}
