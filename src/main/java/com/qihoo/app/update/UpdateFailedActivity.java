/*
 * Minimal screen whose whole content is one text view, built in code, that reads "Update failed";
 * no layout file is used.
 */
package com.qihoo.app.update;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UpdateFailedActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText("Update failed");
		setContentView(message);
	}
}
