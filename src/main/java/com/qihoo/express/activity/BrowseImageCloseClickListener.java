/*
 * Click handler that closes the image browser by finishing the held browse activity.
 */
package com.qihoo.express.activity;

import android.view.View;

final class BrowseImageCloseClickListener implements android.view.View.OnClickListener {
    final BrowseImageActivity activity;

    BrowseImageCloseClickListener(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }

}
