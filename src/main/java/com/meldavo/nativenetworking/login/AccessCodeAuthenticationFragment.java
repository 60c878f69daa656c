/*
 * Screen where the user enters an access code, submits it and is routed by the result. Typing
 * enables the submit button only while the trimmed code is non-empty, the raw text is at most 50
 * characters and the device is online. A click shows a progress dialog that cannot be cancelled
 * and hands the code to NativeNetworkingManager. The outcome arrives later as a broadcast whose
 * enum extra picks the signup screen, the login screen, an inline message or a toast. A second
 * broadcast on network changes toggles an offline banner and the button, and both receivers stay
 * registered from the first onResume until onDestroy.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

public class AccessCodeAuthenticationFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

	/**
	 * Bundle key for the meglink given to newInstance, which is forwarded to whichever screen
	 * opens next.
	 */
	private static String REDIRECT_MEGLINK_KEY = "redirect_meglink_key";

	private MegTextView txtVwEnterAccessCodePrompt;
	private MegEditText edtTxtAccessCode;
	private MegTextView txtVwValidationMessage;
	private MegButton btnAuthenticate;
	private MegButton btnRequestNewAccessCode;
	private MegTextView txtVwAlreadyHaveAnAccount;
	private MegButton btnLoginHere;
	private LinearLayout layoutNotConnected;
	private TextView txtVwNotConnected;

	private View view;

	private MegProcessDialog megProgressDialog;

	private String redirectMeglink;

	/**
	 * Read once when the fragment object is built; used for the submit button's background
	 * selector.
	 */
	int primaryColor = EventsManager.getInstance().getPrimaryColor();

	/**
	 * The meglink travels in the arguments bundle and is read back in onCreateView, so it survives
	 * the system recreating the fragment.
	 */
	public static AccessCodeAuthenticationFragment newInstance(String meglink) {
		AccessCodeAuthenticationFragment accessCodeAuthenticationFragment = new AccessCodeAuthenticationFragment();
		Bundle args = new Bundle();
		args.putString(REDIRECT_MEGLINK_KEY, meglink);

		accessCodeAuthenticationFragment.setArguments(args);

		return accessCodeAuthenticationFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.nn_access_code_authentication_fragment, null);

		redirectMeglink = getArguments().getString(REDIRECT_MEGLINK_KEY);

		// Order matters: the views must be found before styling, and setupLocalizations runs last
		// so its primary-color text overrides colors set in setupGuiComponents.
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restore the localized title unless app level login is enabled.
		if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
			// getTitle() is used as a localization key, and the localized string becomes the
			// activity title.
			getActivity().setTitle(LocalizationManager.getString(getTitle()));
		}

		// Left registered through pauses; onDestroy removes them.
		registerBroadcastReceivers();

		// Only the Offline state shows the banner here and any other state hides it, whereas the
		// broadcast handler leaves the view unchanged for states other than Online and Offline.
		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
		} else {
			layoutNotConnected.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hide the keyboard.
		if (edtTxtAccessCode != null) {
			Utils.hideKeyBoard(getActivity(), edtTxtAccessCode.getWindowToken());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering here rather than in onPause means result and network broadcasts that
		// arrive while paused are still handled.
		unregisterBroadcastReceivers();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The home item is added only when both checks are false.
		if (!EventsManager.getInstance().isAppLevelLoginEnabled() && !EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	private void initializeGuiRelatedVariables() {
		txtVwEnterAccessCodePrompt = (MegTextView) view.findViewById(R.id.txt_enter_access_code_prompt);

		edtTxtAccessCode = (MegEditText) view.findViewById(R.id.edt_txt_access_code);

		txtVwValidationMessage = (MegTextView) view.findViewById(R.id.txt_validation_message);

		btnAuthenticate = (MegButton) view.findViewById(R.id.btn_authenticate);

		btnRequestNewAccessCode = (MegButton) view.findViewById(R.id.btn_request_new_access_code);

		txtVwAlreadyHaveAnAccount = (MegTextView) view.findViewById(R.id.txt_already_have_account);

		btnLoginHere = (MegButton) view.findViewById(R.id.btn_login_here);

		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		// Looked up inside the banner layout, not the root view.
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

		megProgressDialog = new MegProcessDialog(getActivity());
		// Not cancelable, so the dialog stays up until the result broadcast dismisses it.
		megProgressDialog.setLoadingDialogCancelable(false);
	}

	private void setupGuiComponents() {
		txtVwEnterAccessCodePrompt.setTextColor(getResources().getColor(R.color.enter_access_code_prompt_text));

		edtTxtAccessCode.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtAccessCode.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
		// Every edit reaches afterTextChanged, which is what enables the button.
		edtTxtAccessCode.addTextChangedListener(this);

		btnAuthenticate.setTextColor(getResources().getColor(R.color.button_text));
		// Starts disabled because the field is empty; afterTextChanged or a network change enables
		// it later.
		deactivateAuthenticateButton();
		btnAuthenticate.setOnClickListener(this);
		btnAuthenticate.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(primaryColor));

		txtVwValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwValidationMessage.setVisibility(View.GONE);

		btnRequestNewAccessCode.setTextColor(getResources().getColor(R.color.request_new_access_code_button_text));
		btnRequestNewAccessCode.setOnClickListener(this);

		txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));

		btnLoginHere.setTextColor(getResources().getColor(R.color.login_here_button_text));
		btnLoginHere.setOnClickListener(this);
	}

	private void setupLocalizations() {
		txtVwEnterAccessCodePrompt.setText(LocalizationManager.getString("label_enter_access_code"));

		edtTxtAccessCode.setHint(LocalizationManager.getString("input_field_hint_access_code"));

		btnAuthenticate.setText(LocalizationManager.getString("button_label_submit_access_code"));

		btnRequestNewAccessCode.setText(LocalizationManager.getString("button_label_request_new_access_code"));
		// Overrides the text color set in setupGuiComponents, because this method runs afterward.
		btnRequestNewAccessCode.setTextColor(EventsManager.getInstance().getPrimaryColor());

		txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));

		btnLoginHere.setText(LocalizationManager.getString("button_label_open_login"));
		btnLoginHere.setTextColor(EventsManager.getInstance().getPrimaryColor());

		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	}

	private void displayAuthenticationFailureValidationMessage() {
		String accessCodeVerificationFailedMessage = LocalizationManager.getString("validation_message_access_code_invalid");

		txtVwValidationMessage.setText(accessCodeVerificationFailedMessage);
		// Stays visible until the next submit clears it in onClick.
		txtVwValidationMessage.setVisibility(View.VISIBLE);
	}

	private void displayCommunicationFailureMessage() {
		String communicationFailureMessage = LocalizationManager.getString("error_message_request_failed");

		Toast.makeText(getActivity(), communicationFailureMessage, Toast.LENGTH_LONG).show();
	}

	protected void displayAccountAlreadyActivatedMessage() {
		String accountActivatedMessage = LocalizationManager.getString("account_already_activated");

		Toast.makeText(getActivity(), accountActivatedMessage, Toast.LENGTH_SHORT).show();
	}

	private void clearValidationMessages() {
		txtVwValidationMessage.setVisibility(View.GONE);
	}

	private void activateAuthenicateButton() {
		btnAuthenticate.setEnabled(true);
	}

	private void deactivateAuthenticateButton() {
		btnAuthenticate.setEnabled(false);
	}

	private boolean isAccessCodeFieldEmpty() {
		// Trimmed, so a field holding only spaces counts as empty.
		int characterCount = edtTxtAccessCode.getText().toString().trim().length();

		if (characterCount == 0) {
			return true;
		}

		return false;
	}

	private boolean isAccessCodeValid() {
		// The limit uses untrimmed length while the emptiness check trims. For example, " abc "
		// passes at 5 characters, but 48 letters plus 3 spaces (51) fails even though it trims to
		// 48.
		if (edtTxtAccessCode.getText().length() > 50) {
			return false;
		}

		if (isAccessCodeFieldEmpty()) {
			return false;
		}

		return true;
	}

	private void performAccessCodeAuthentication() {
		// The trimmed code is sent, and the result comes back as a broadcast rather than a return
		// value.
		String accessCode = edtTxtAccessCode.getText().toString().trim();

		NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager.getInstance(getActivity());

		nativeNetworkingManager.performAccessCodeAuthorization(accessCode);
	}

	// //////////////////////////////////////////////////////////
	// Network connectivity changes
	// //////////////////////////////////////////////////////////
	private void handledNetworkStateChange() {
		// Called from the network broadcast; states other than Online and Offline change nothing.
		NetworkStateManager.NetworkState networkState = NetworkStateManager.getInstance().getCurrentNetworkState();

		if (networkState == NetworkStateManager.NetworkState.Online) {
			layoutNotConnected.setVisibility(View.GONE);

			// Coming online reapplies the same text rule as afterTextChanged, so a valid code
			// typed while offline becomes submittable.
			if (isAccessCodeValid()) {
				activateAuthenicateButton();
			} else {
				deactivateAuthenticateButton();
			}
		} else if (networkState == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateAuthenticateButton();
		}
	}

	// //////////////////////////////////////////////////////////
	// Click listener
	// //////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		// Hide the keyboard.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs for every click, before dispatching on the view.
		mgr.hideSoftInputFromWindow(edtTxtAccessCode.getWindowToken(), 0);

		if (v == btnAuthenticate) {
			// The result receiver dismisses this dialog for every outcome.
			megProgressDialog.showLoadingDialog();

			// An old validation message is hidden so only the new outcome is shown.
			clearValidationMessages();

			performAccessCodeAuthentication();
		} else if (v == btnLoginHere) {
			// Both flags are written and committed before the login screen opens.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true).commit();
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).commit();

			FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
		} else if (v == btnRequestNewAccessCode) {
			FragmentUtils.openAccessCodeResendScreen(getActivity(), redirectMeglink);
		}
	}

	// //////////////////////////////////////////////////////////
	// TextWatcher
	// //////////////////////////////////////////////////////////
	@Override
	public void afterTextChanged(Editable s) {
		// Connectivity is checked here through isConnectedToNetwork, not the state getter used in
		// onResume and the network handler.
		if (isAccessCodeValid() && NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
			activateAuthenicateButton();
		} else {
			deactivateAuthenticateButton();
		}
	}

	/**
	 * Required by TextWatcher; only afterTextChanged acts.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// //////////////////////////////////////////////////////////
	// Broadcasts
	// //////////////////////////////////////////////////////////
	private void registerBroadcastReceivers() {
		// The early return stops a receiver from being registered twice on repeated resumes.
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED"));
		getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	public void unregisterBroadcastReceivers() {
		// Context.unregisterReceiver throws for a receiver that is not registered, as when
		// onDestroy runs without a prior onResume; the exception is logged.
		try {
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}

			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
		// Reset even after a failure, so a later resume registers again.
		receiversRegistered = false;
	}

	// Tells whether the receivers are currently registered with the activity
	private boolean receiversRegistered = false;

	/**
	 * Refreshes the banner and the button on every network state broadcast.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handledNetworkStateChange();
		}
	};

	/**
	 * Registered only for the authentication-finished action, which it checks again before
	 * handling.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED")) {
				// Dismissed before branching, so every result clears the dialog, including values
				// that fall to default.
				megProgressDialog.dismissLoadingDialog();

				NetworkingConstants.AccessCodeAuthenticationResult accessCodeVerificationResult = (NetworkingConstants.AccessCodeAuthenticationResult) intent
						.getSerializableExtra("BROADCAST_PARAM_RESULT");

				// Succeeded opens signup, AlreadyActivated shows a toast and then opens login,
				// Failed shows the inline message, and RequestFailed shows a toast.
				switch (accessCodeVerificationResult) {
				case Succeeded:
					FragmentUtils.openSignupScreen(getActivity(), redirectMeglink);
					break;
				case AlreadyActivated:
					displayAccountAlreadyActivatedMessage();
					FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
					break;
				case Failed:
					displayAuthenticationFailureValidationMessage();
					break;
				case RequestFailed:
					displayCommunicationFailureMessage();
					break;
				default:
					break;
				}
			}
		}
	};
}
