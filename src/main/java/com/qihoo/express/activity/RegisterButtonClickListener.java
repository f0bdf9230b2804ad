/*
 * Register button handler: disables the button, shows the spinner and waiting text, then asks
 * DeviceRegistrar to register; RegisterHandler message 1 enables the button again on failure.
 */
package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.express.R;
import com.qihoo.express.api.DeviceRegistrar;

final class RegisterButtonClickListener implements android.view.View.OnClickListener {
    final RegisterDeviceActivity activity;

    RegisterButtonClickListener(RegisterDeviceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.registerButton.setEnabled(false);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.waitingTextView.setText(R.string.waitting_get_toid_info);
        DeviceRegistrar.getInstance().registerDevice();
    }
}
