/*
 * Shows a screen where the user enters an email address and asks the server to resend either an
 * access code or a password, depending on ResendCredentialsType. newInstance stores the type and
 * redirect link, and onCreateView restores them, inflates the layout, finds the widgets, styles
 * them and sets localized text, in that order. Each edit to the email field and each network-state
 * broadcast decide whether the submit button is enabled. A click shows a loading dialog and starts
 * the request through NativeNetworkingManager. A "finished" broadcast then dismisses the dialog
 * and, on success, replaces this fragment with the access-code or login screen. The receivers are
 * registered only between onResume and onPause.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingConstants.AccessCodeResendResult;
import com.meldavo.nativenetworking.NetworkingConstants.PasswordResendResult;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

/**
 * Serves as its own click listener for the submit button and its own text watcher for the email
 * field.
 */
public class ResendCredentialsFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
	
	/* GUI Related Variables */
	private View view;
	private MegTextView txtVwEnterEmailPrompt;
	private MegEditText edtTxtEmail;
	private MegTextView txtVwValidationMessage;
	private MegButton btnResendCredentials;
	private LinearLayout layoutNotConnected;
	private TextView txtVwNotConnected;
	
	/**
	 * Selects the prompt color, the texts, which request is sent, and where a successful result
	 * leads. setupGuiComponents and setupLocalizations call equals on it, so it must be set before
	 * they run.
	 */
	private ResendCredentialsType type;
	/**
	 * Read once in the constructor and used only to build the submit button's background selector.
	 */
	int primaryColor;
	
	/**
	 * Created in initializeGuiRelatedVariables, shown on each submit click and dismissed by either
	 * finished broadcast.
	 */
	private MegProcessDialog megProgressDialog;

	/**
	 * Only passed on to the next screen after a successful resend.
	 */
	private String redirectMeglink;
	
	public static enum ResendCredentialsType {
		ACCESS_CODE,
		PASSWORD
	};
	
	/**
	 * Both fields are set here and also saved in the arguments Bundle, so a fragment recreated
	 * through the no-argument constructor reads them back in onCreateView.
	 */
	public static ResendCredentialsFragment newInstance(ResendCredentialsType type, String redirectMeglink) {
		ResendCredentialsFragment fragment = new ResendCredentialsFragment();
		fragment.type = type;
		fragment.redirectMeglink = redirectMeglink;
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putString("redirectMeglink", redirectMeglink);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The no-argument constructor is also the path for recreation, where the fields are filled
	 * from the arguments in onCreateView.
	 */
	public ResendCredentialsFragment() {
		super();
		primaryColor = EventsManager.getInstance().getPrimaryColor();
	}
	
	/* BEGIN BASEFRAGMENT AND FRAGMENT DEFAULTS */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment built by newInstance already has type set and keeps its fields. A recreated
		// one reads both values back using the same keys newInstance wrote.
		if(type == null && getArguments() != null) {
			type = (ResendCredentialsType) getArguments().getSerializable("type");
			redirectMeglink = getArguments().getString("redirectMeglink");
		}
		// The widget lookups must run before styling and localization, because both of those use
		// the fields that the lookups fill.
		view = View.inflate(getActivity(), R.layout.nn_resend_credentials_fragment, null);
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerBroadcastReceivers();
				
		// The title is changed only when getTitle is non-empty and app-level login is off.
		if(!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
			getActivity().setTitle(LocalizationManager.getString(getTitle()));
		}
		
		// Network broadcasts are not delivered while the fragment is paused, so the offline banner
		// is synced to the current state on every resume.
		if(NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
		} else {
			layoutNotConnected.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		// The keyboard is closed before the receivers are removed and the fragment leaves the
		// screen.
		if(edtTxtEmail != null)
			Utils.hideKeyBoard(getActivity(), edtTxtEmail.getWindowToken());
		unregisterBroadcastReceivers();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The home item is added only when app-level login is off and this is not the KM app.
		if (!EventsManager.getInstance().isAppLevelLoginEnabled() && !EventsManager.getInstance().isKMApp())
			addHomeMenuItem(menu);
	}
	/* END BASEFRAGMENT AND FRAGMENT DEFAULTS */
	
	private void initializeGuiRelatedVariables() {
		txtVwEnterEmailPrompt = (MegTextView)view.findViewById(R.id.txtVwEnterEmailPrompt);
		
		edtTxtEmail = (MegEditText)view.findViewById(R.id.edtTxtEmail);
		
		txtVwValidationMessage = (MegTextView)view.findViewById(R.id.txtVwValidationMessage);
		
		btnResendCredentials = (MegButton)view.findViewById(R.id.btnResendCredentials);
		
		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		// The message text is looked up inside the not-connected layout rather than the whole
		// view.
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
		
		megProgressDialog = new MegProcessDialog(getActivity());
		// A user cannot dismiss the dialog while a request is pending.
		megProgressDialog.setLoadingDialogCancelable(false);
	}
	
	private void setupGuiComponents() {
		if(type.equals(ResendCredentialsType.ACCESS_CODE)) {
			txtVwEnterEmailPrompt.setTextColor(getResources()
					.getColor(R.color.enter_access_code_prompt_text));
		} else if(type.equals(ResendCredentialsType.PASSWORD)) {
			txtVwEnterEmailPrompt.setTextColor(getResources()
					.getColor(R.color.enter_password_prompt_text));
		}
		
		edtTxtEmail.setTextColor(getResources()
				.getColor(R.color.input_field_text));
		edtTxtEmail.setHintTextColor(getResources()
				.getColor(R.color.input_field_hint_text));
		// Input is capped at 50 characters.
		edtTxtEmail.setFilters(new InputFilter[] { 
				new InputFilter.LengthFilter(50) });
		// Registering this fragment means every edit runs afterTextChanged, which re-checks the
		// button state.
		edtTxtEmail.addTextChangedListener(this);
		edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		btnResendCredentials.setTextColor(getResources()
				.getColor(R.color.button_text));
		// The button starts disabled. Only afterTextChanged or handledNetworkStateChange can
		// enable it.
		deactivateResendCredentialsButton();
		btnResendCredentials.setOnClickListener(this);
		btnResendCredentials.setBackgroundDrawable(NetworkingUtils
				.getNetworkingButtonSelector(primaryColor));
		
		txtVwValidationMessage.setTextColor(getResources()
				.getColor(R.color.validation_message_text));
		// Hidden until an EmailNotFound result shows it. The next submit click hides it again.
		txtVwValidationMessage.setVisibility(View.GONE);
	}
	
	private void setupLocalizations() {
		if(type.equals(ResendCredentialsType.ACCESS_CODE)) {
			txtVwEnterEmailPrompt.setText(
					LocalizationManager.getString("label_enter_access_code_resend"));
			btnResendCredentials.setText(
					LocalizationManager.getString("button_label_submit_access_code_resend"));
		} else if(type.equals(ResendCredentialsType.PASSWORD)) {
			txtVwEnterEmailPrompt.setText(
					LocalizationManager.getString("label_enter_password_resend"));
			btnResendCredentials.setText(
					LocalizationManager.getString("button_label_submit_password_resend"));
		}
		edtTxtEmail.setHint(
				LocalizationManager.getString("input_field_hint_email"));
		
		// The not-connected text is set the same way for both types.
		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	}
	
	/**
	 * Unlike the success and failure toasts, this message is shown inline under the field and
	 * stays until the next click.
	 */
	private void displayEmailFailureValidationMessage() {
		String validationMessage = 
				LocalizationManager.getString("validation_message_invalid_email");
		txtVwValidationMessage.setText(validationMessage);
		txtVwValidationMessage.setVisibility(View.VISIBLE);
	}
	
	private void displayAccessCodeResendSuccessfulMessage() {
		String successMessage = LocalizationManager.getString("request_access_code_success");
		
		Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
	}
	
	private void displayPasswordResendSuccessfulMessage() {
		String successMessage = LocalizationManager.getString("request_password_success");
		
		Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
	}
	
	private void displayCommunicationFailureMessage() {
		String errorMessage = LocalizationManager.getString("error_message_request_failed");
		
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}
	
	private void clearValidationMessages() {
		txtVwValidationMessage.setVisibility(View.GONE);
	}
	
	private void activateResendCredentialsButton() {
		btnResendCredentials.setEnabled(true);
	}
	
	private void deactivateResendCredentialsButton() {
		btnResendCredentials.setEnabled(false);
	}
	
	private void performAccessCodeResendTask() {
		// Surrounding spaces are removed before the address is sent. The validity checks elsewhere
		// test the untrimmed text.
		String emailText = edtTxtEmail.getText().toString().trim();
		
		NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager.getInstance(getActivity());
		nativeNetworkingManager.performRequestAccessCodeTask(emailText);
	}
	
	private void performPasswordResendTask() {
		String emailText = edtTxtEmail.getText().toString().trim();
		
		NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager.getInstance(getActivity());
		nativeNetworkingManager.performRequestPasswordTask(emailText);
	}
	
	/**
	 * Runs on each network-state broadcast. When online, it hides the banner and enables the
	 * button only for a valid email. When offline, it shows the banner and disables the button.
	 * Any other state leaves the view unchanged.
	 */
	private void handledNetworkStateChange() {
		NetworkState currentNetworkState = NetworkStateManager.getInstance()
				.getCurrentNetworkState();
		
		if(currentNetworkState == NetworkState.Online) {
			layoutNotConnected.setVisibility(View.GONE);
			
			if(NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()))
				activateResendCredentialsButton();
			else
				deactivateResendCredentialsButton();
		} else if(currentNetworkState == NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateResendCredentialsButton();
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for any click, before the source of the click is checked.
		InputMethodManager mgr =
                (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
		
        // Only the submit button starts a request. The loading dialog stays up until a matching
        // finished broadcast arrives.
        if(v == btnResendCredentials) {
        	megProgressDialog.showLoadingDialog();
        	clearValidationMessages();
        	if(type.equals(ResendCredentialsType.ACCESS_CODE))
        		performAccessCodeResendTask();
        	else if(type.equals(ResendCredentialsType.PASSWORD))
        		performPasswordResendTask();
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both conditions must hold. For example, a valid address typed while disconnected leaves
		// the button disabled until a network broadcast reports Online.
		if(NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()) 
				&& NetworkStateManager.getInstance().isConnectedToNetwork(getActivity()))
			activateResendCredentialsButton();
		else
			deactivateResendCredentialsButton();
	}

	/**
	 * Required by TextWatcher. All checks happen in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Delegates every network-state broadcast to handledNetworkStateChange, which updates the
	 * banner and the button together.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handledNetworkStateChange();
		}
	};
	
	private void registerBroadcastReceivers() {
		// Receivers are registered on every onResume and unregistered in onPause, so
		// registration and removal are paired per resume.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
				"BROADCAST_ACCESS_CODE_RESEND_FINISHED"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
				"BROADCAST_PASSWORD_RESEND_FINISHED"));
		getActivity().registerReceiver(networkStateBroadcastReceiver,
				new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	/**
	 * Unregistering a receiver that is not registered throws. The catch logs the error so that
	 * onPause still reaches super.onPause.
	 */
	private void unregisterBroadcastReceivers() {
		try {
			if(networkStateBroadcastReceiver != null)
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			if(broadcastReceiver != null)
				getActivity().unregisterReceiver(broadcastReceiver);
		} catch(Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	/**
	 * Handles both finished actions. The action decides which result enum the
	 * BROADCAST_PARAM_RESULT extra is cast to.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BROADCAST_ACCESS_CODE_RESEND_FINISHED")) {
				// The dialog is dismissed first, whatever the outcome, so the screen is usable
				// again after a failure.
				megProgressDialog.dismissLoadingDialog();
				AccessCodeResendResult result = (AccessCodeResendResult) 
						intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch(result) {
				case Succeeded:
					displayAccessCodeResendSuccessfulMessage();
					FragmentActivity activity = getActivity();
					// This fragment is removed from the stack before the access-code screen opens,
					// so going back does not return to the resend form. The redirect link is
					// passed on.
					FragmentUtils.removeLastFragmentFromStack(activity);
					FragmentUtils.openAccessCodeScreen(activity, redirectMeglink);
					break;
				// Failure outcomes leave the user on this screen with the entered text and the
				// button state unchanged.
				case EmailNotFound:
					displayEmailFailureValidationMessage();
					break;
				case RequestFailed:
					displayCommunicationFailureMessage();
					break;
				}
			} else if(intent.getAction().equals("BROADCAST_PASSWORD_RESEND_FINISHED")) {
				// The dialog is dismissed before the result is read, the same as in the
				// access-code branch.
				megProgressDialog.dismissLoadingDialog();
				PasswordResendResult result = (PasswordResendResult) 
						intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch(result) {
				case Succeeded:
					displayPasswordResendSuccessfulMessage();
					FragmentActivity loginActivity = getActivity();
					// A successful password resend replaces this fragment with the login screen
					// and carries the same redirect link.
					FragmentUtils.removeLastFragmentFromStack(loginActivity);
					FragmentUtils.openLoginScreen(loginActivity, redirectMeglink);
					break;
				case EmailNotFound:
					displayEmailFailureValidationMessage();
					break;
				case RequestFailed:
					displayCommunicationFailureMessage();
					break;
				}
			}
		}
	};
}
