/*
 * Close-button handler that lets the web activity run its onCloseClicked hook before finishing it.
 */
package com.cyrevik.androidsdk;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final WebActivity activity;

    CloseClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onCloseClicked();
        this.activity.finish();
    }
}
