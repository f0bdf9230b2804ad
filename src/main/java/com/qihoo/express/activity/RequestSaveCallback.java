/*
 * Handles the server reply to saving a new tokey. On a successful BaseResult the key is stored
 * through MyApplication.saveTokey and the owner's handler gets message 1; otherwise the handler
 * gets message 2 carrying the BaseResult, or null when the reply had no data.
 */
package com.qihoo.express.activity;

import com.qihoo.express.MyApplication;
import com.qihoo.express.api.ResultCallbackAdapter;
import com.qihoo.express.api.ResultHolder;
import com.qihoo.express.model.BaseResult;

final class RequestSaveCallback extends ResultCallbackAdapter {

	private final String key;
	final TokeyDialogClickListener owner;

	RequestSaveCallback(TokeyDialogClickListener owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	public final void onResult(ResultHolder result) {
		BaseResult br = null;
		if (result != null && result.getData() != null) {
			br = (BaseResult) result.getData();
			if (br.isSuccess()) {
				MyApplication.getInstance().saveTokey(key);
				owner.activity.handler.sendEmptyMessage(1);
				return;
			}
		}
		owner.activity.handler.obtainMessage(2, br).sendToTarget();
	}

}
