/*
 * Dialog built on the update_dialog layout, the same one DownloadActivity uses, so the title,
 * message, ok and cancel views share ids. The button setters make a button visible and wrap its
 * click so the dialog always closes first.
 */
package com.qihoo.app.update;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.express.R;

public final class UpdateDialog extends Dialog {

    private UpdateDialog(Context context) {
        super(context);
        setContentView(R.layout.update_dialog);
    }

    private void setMessage(int rid) {
        ((TextView) findViewById(R.id.message)).setText(rid);
    }

    /**
     * A textResId of 0 or less keeps the layout's text. A null listener only dismisses; otherwise
     * the listener runs after the dismiss.
     */
    private void setOkButton(int textResId, View.OnClickListener listener) {
        Button ok_btn = (Button) findViewById(R.id.ok);
        ok_btn.setVisibility(View.VISIBLE);
        if (textResId > 0) {
            ok_btn.setText(textResId);
        }
        if (listener != null) {
        	ok_btn.setOnClickListener(new DismissAndDelegateListener(this, listener));
        } else {
        	ok_btn.setOnClickListener(new DismissDialogListener(this));
        }
    }

    private void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    private void setCancelButton(final int textResId, View.OnClickListener listener) {
        Button cancel_btn = (Button) findViewById(R.id.cancel);
        cancel_btn.setVisibility(View.VISIBLE);
        if (textResId > 0) {
            cancel_btn.setText(textResId);
        }
        if (listener != null) {
        	cancel_btn.setOnClickListener(new DismissAndDelegateListener(this, listener));
        } else {
        	cancel_btn.setOnClickListener(new DismissDialogListener(this));
        }
    }
    
    /**
     * Consumes the search key; all other keys go through the normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Writes to the layout's own title view instead of the window title.
     */
    @Override
    public final void setTitle(int rid) {
        ((TextView) findViewById(R.id.title)).setText(rid);
    }

}
