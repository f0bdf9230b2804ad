/*
 * Callback for the permit code request. It saves the new setting locally only after the server
 * reports success, then signals the screen's handler with message 1 or 2.
 */
package com.qihoo.express.activity;

import com.qihoo.express.MyApplication;
import com.qihoo.express.api.ResultCallbackAdapter;
import com.qihoo.express.api.ResultHolder;
import com.qihoo.express.model.BaseResult;

final class PermitQueryCallback extends ResultCallbackAdapter {
	private final String permitCode;
	private final boolean needPermit;
	final EditPermitCodeActivity activity;
	
	PermitQueryCallback(final EditPermitCodeActivity activity, final boolean needPermit, final String permitCode) {
		this.activity = activity;
		this.needPermit = needPermit;
		this.permitCode = permitCode;
	}
	
	@Override
	public final void onResult(final ResultHolder data) {
		// A null holder, null data or a non-success result all count as failure. On success the
		// needPermit flag is always stored, but the code is stored only when a permit is needed.
		if (data != null && data.getData() != null &&
			((BaseResult)data.getData()).isSuccess()) {
			MyApplication.getInstance().setNeedPermit(this.needPermit);
			if (this.needPermit) {
				MyApplication.getInstance().savePermitCode(this.permitCode);
			}
			this.activity.handler.sendEmptyMessage(1);
		}
		else {
			this.activity.handler.sendEmptyMessage(2);
		}
	}
}
