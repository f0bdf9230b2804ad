/*
 * Click handler that closes the settings screen by finishing the held settings activity.
 */
package com.qihoo.express.activity;

import android.view.View;

final class SettingCloseClickListener implements android.view.View.OnClickListener {
    final SettingActivity activity;

    SettingCloseClickListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }

}
