/*
 * Shows a password prompt that guards event startup, checking the typed text against the event
 * password from CurrentEventConfigurationProvider under its case-sensitivity flag. When the
 * password matches and the host is MainActivity, the dialog closes and the entered text is saved
 * under "startupAuthenticate" in the event's shared preferences. The static authenticationRequired
 * check compares that saved value with the configured password to decide whether the prompt is
 * needed again. A failed check clears the field and shows an invalid-password alert, and Cancel
 * finishes the hosting activity.
 */
package com.meldavo.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.MegButton;

@TargetApi(11)
public class AuthenticationDialog extends AlertDialog implements View.OnClickListener {
	private EditText edtTxtAuthenticationDialogPassword;
	private Context mContext;
	
	public AuthenticationDialog(Context context) {
		// The Holo dialog theme exists from API 11 on, which matches the @TargetApi(11)
		// annotation.
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mContext = context;
		View view = View.inflate(context, R.layout.authentication_dialog, null);
		setTitle(LocalizationManager.getString("password"));
		edtTxtAuthenticationDialogPassword = (EditText) view.findViewById(R.id.edtTxtAuthenticationDialogPassword);
		edtTxtAuthenticationDialogPassword.setTextColor(context.getResources().getColor(android.R.color.white));
		MegButton btnAuthenticationDialogVerify = (MegButton) view.findViewById(R.id.btnAuthenticationDialogVerify);
		btnAuthenticationDialogVerify.setText(LocalizationManager.getString("ok"));
		btnAuthenticationDialogVerify.setOnClickListener(this);
		MegButton btnAuthenticationDialogCancel = (MegButton) view.findViewById(R.id.btnAuthenticationDialogCancel);
		btnAuthenticationDialogCancel.setText(LocalizationManager.getString("cancel"));
		btnAuthenticationDialogCancel.setOnClickListener(this);
		setView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAuthenticationDialogVerify) {
			// Both conditions must hold to accept the password; otherwise the else branch shows
			// the invalid-password alert.
			if (verifyPassword() && mContext instanceof MainActivity) {
				dismiss();
				String pwdEntered = edtTxtAuthenticationDialogPassword.getText().toString();
				// This stored value is what authenticationRequired reads, so the prompt is skipped
				// on later startups until the configured password changes.
				EventsManager.getEventSharedPreferences(mContext).edit().putString("startupAuthenticate", pwdEntered).commit();
			} else {
				ContextThemeWrapper con = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
				AlertDialog dialog = alertDialogBuilder
					.setMessage(LocalizationManager.getString("invalid_password_message"))
					.setPositiveButton(LocalizationManager.getString("ok"), null)
					.create();
				// Clears the field so the user types the password again instead of editing the
				// rejected one.
				setPassword("");
				dialog.show();
			}
		} else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
			((MainActivity)mContext).finish();
		}
	}
	
	private boolean verifyPassword() {
		String pwdEntered = edtTxtAuthenticationDialogPassword.getText().toString();
		// Uses the same case rule as authenticationRequired, so a password accepted here also
		// passes that later check.
		return (CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled()) ? 
				pwdEntered.equals(CurrentEventConfigurationProvider.getEventPasswordValue()) : 
				pwdEntered.equalsIgnoreCase(CurrentEventConfigurationProvider.getEventPasswordValue());
	}
	
	public String getPassword() {
		return edtTxtAuthenticationDialogPassword.getText().toString();
	}
	
	public void setPassword(String text) {
		edtTxtAuthenticationDialogPassword.setText(text);
	}
	
	/**
	 * Returns true only when the password is enabled, non-empty, and differs from the stored one.
	 * Example: configured "Expo", case-insensitive, stored "expo" gives equalsIgnoreCase true, so
	 * no prompt is needed. With nothing stored, the stored value is null, the comparison is false,
	 * and the prompt is required.
	 */
	public static boolean authenticationRequired(Context context) {
		boolean authenticationRequired = false;
		boolean isPasswordEnabled = CurrentEventConfigurationProvider.isEventPasswordEnabled();
		if (isPasswordEnabled) {
			String password = CurrentEventConfigurationProvider.getEventPasswordValue();
			if (!TextUtils.isEmpty(password)) {
				String storedPassword = EventsManager.getEventSharedPreferences(context).getString("startupAuthenticate", null);
				if (CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled()) {
					authenticationRequired = !password.equals(storedPassword);
				} else {
					authenticationRequired = !password.equalsIgnoreCase(storedPassword);
				}
			}
		}
		
		return authenticationRequired;
	}

}
