/*
 * Wraps a ProgressDialog that shows the localized connecting_with_server message and cannot be
 * closed by a touch outside it.
 */
package com.meldavo.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.meldavo.LocalizationManager;

public class MegProcessDialog {

	ProgressDialog progress;

	public MegProcessDialog(Context context) {
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setMessage(LocalizationManager
					.getString("connecting_with_server"));
			progress.setCanceledOnTouchOutside(false);
		}

	}

	public void setLoadingDialogCancelable(boolean value) {
		progress.setCancelable(value);
	}

	public void showLoadingDialog() {
		progress.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing when the dialog is not showing.
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	public boolean isLoadingDialogShowing() {
		return progress.isShowing();
	}
}
