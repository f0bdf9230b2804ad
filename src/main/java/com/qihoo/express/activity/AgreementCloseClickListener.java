/*
 * Click handler that closes the agreement screen by finishing the held agreement activity.
 */
package com.qihoo.express.activity;

import android.view.View;

final class AgreementCloseClickListener implements android.view.View.OnClickListener {

	final AgreementActivity activity;

	AgreementCloseClickListener(AgreementActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        activity.finish();
	}

}
