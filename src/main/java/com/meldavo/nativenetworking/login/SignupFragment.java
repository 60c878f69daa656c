/*
 * Runs the signup screen, which offers signup through Xing, through LinkedIn, or with an email and
 * password, and reacts to the broadcast that reports each attempt's result. onCreateView binds the
 * widgets, then styles them, then sets their localized text. onResume registers the receivers,
 * shows the offline banner and resumes a Xing or LinkedIn authorization when a shared-preference
 * flag marks one as started. A click starts a signup and shows the progress dialog.
 * broadcastReceiver later clears the in-progress flag, closes the dialog, and then opens the next
 * screen or shows an error. The network receiver and the text watcher keep the email submit button
 * enabled only while the device is online and both fields pass the local checks.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

/**
 * The fragment is the click listener for all of its buttons and the TextWatcher for both input
 * fields. onClick tells the buttons apart by comparing the view with each button field, and
 * afterTextChanged rechecks the form after an edit in either field.
 */
public class SignupFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    
    /**
     * Root of the inflated layout, set in onCreateView. Every findViewById in
     * initializeGuiRelatedVariables searches this view, so it must be assigned before that method
     * runs.
     */
    private View view;
    
    private MegButton btnSignUpWithXing;
    private MegTextView txtVwSignUpWithXingValidationMessage;
    
    private MegButton btnSignUpWithLinkedin;
    private MegTextView txtVwSignUpWithLinkedinValidationMessage;
    
    private View orLayout;
    private MegTextView txtVwOr;
    
    private EditText edtTxtEmail;
    private EditText edtTxtPassword;
    private MegTextView txtVwSignUpWithEmailPasswordValidationMessage;
    private MegButton btnSignupWithEmailAndPassword;
    
    private View alreadyHaveAnAccountLayout;
    private MegTextView txtVwAlreadyHaveAnAccount;
    private MegButton btnLoginHere;
    
    private LinearLayout layoutNotConnected;
    private TextView txtVwNotConnected;
    /**
     * Created as cancelable in initializeGuiRelatedVariables. It is shown when a signup starts and
     * is dismissed either by broadcastReceiver or in onPause.
     */
    private MegProcessDialog megProgressDialog;    
    
    // redirect MegLink passed on to the screens opened after signup
    private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";
    /**
     * Read from the arguments in onCreateView. It is passed on to the social login call, the login
     * screen, the access-code screen and the edit-profile screen, so every path out of signup
     * carries it.
     */
    private String redirectMeglink;
    
    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;
    
    /**
     * Read from EventsManager once, when the instance is created. It is the base color for the
     * selector behind the email submit button.
     */
    int primaryColor = EventsManager.getInstance().getPrimaryColor();
    
    /**
     * Stores the meglink in the arguments Bundle instead of a field, so the value is still there
     * when the fragment manager recreates the fragment through the empty constructor. A null
     * meglink is stored and later read back as null.
     */
    public static SignupFragment newInstance(String redirectMeglink) {
        Bundle creationParams = new Bundle();
        creationParams.putString(REDIRECT_MEGLINK, redirectMeglink);
 
        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setArguments(creationParams);
 
        return signupFragment;
    }
 
    // Mandatory empty constructor for the fragment manager to instantiate the
    // fragment e.g. upon screen orientation changes.
    public SignupFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The framework attaches the returned view to the container.
        view = View.inflate(getActivity(), R.layout.nn_signup_fragment, null);
        // Relies on the arguments Bundle that newInstance sets. A fragment built only with the
        // empty constructor has no arguments to read here.
        redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);
        // The order matters. The widgets must be bound before setupGuiComponents styles them and
        // before setupLocalizations sets their text, because both methods use the fields filled in
        // here.
        initializeGuiRelatedVariables();
        setupGuiComponents();
        setupLocalizations();
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
     
        // The title is only set when it is non-empty and app-level login is off. It is localized
        // through LocalizationManager using the title as a key.
        if (!TextUtils.isEmpty(getTitle())) {
        	if (!EventsManager.getInstance().isAppLevelLoginEnabled())
        	{
        		getActivity().setTitle(LocalizationManager.getString(getTitle()));
        	}
        }
        
        // Registration is guarded by receiversRegistered, so calling it on every resume does not
        // register the receivers twice.
        registerBroadcastReceivers();
        
        // The banner shows the network state at the moment of resume. Later changes arrive through
        // networkStateBroadcastReceiver.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {    
            layoutNotConnected.setVisibility(View.VISIBLE);            
        } else {
            layoutNotConnected.setVisibility(View.GONE);
        }
        
        // A missing key defaults to true. onPause writes false when it dismisses a visible dialog,
        // and broadcastReceiver writes false on any result. So after a pause with the dialog open,
        // the social flow below still resumes, but without showing the dialog again.
        boolean authorizationInProgress = ApplicationManager.getAppSharedPreferences(getActivity()).getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);
        // loginToXingServer sets this flag before authentication starts outside the screen. When
        // the user comes back, the flag makes onResume continue the signup through
        // signUpOrLoginWithXing with the SIGNUP type.
        if(isAuthorizingWithXing(getActivity()))
        {
	        if (!megProgressDialog.isLoadingDialogShowing()
	        		&& authorizationInProgress) {
		    	megProgressDialog.showLoadingDialog();
		    }	        
	        NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(getActivity(), getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP);
        }
        // Checked separately from the Xing flag, so if both flags are set, both flows are resumed
        // in the same onResume.
        if(isAuthorizingWithLinkedin(getActivity()))
        {
	        if (!megProgressDialog.isLoadingDialogShowing()
	        		&& authorizationInProgress) {
		    	megProgressDialog.showLoadingDialog();
		    }	  	        
	        NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(getActivity(), getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP);
        }
    }
 
    @Override
    public void onPause() {
        // Writing false here stops the next onResume from reopening the dialog. Dismissing the
        // dialog keeps it from outliving the visible screen.
        if (megProgressDialog.isLoadingDialogShowing()) {
        	ApplicationManager.getAppSharedPreferences(getActivity()).edit()
			.putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false)
			.commit();
        	megProgressDialog.dismissLoadingDialog();
        }
         
        // getView() is null when no view was created, in which case there is no window token to
        // hide the keyboard with.
        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
     
        super.onPause();
    }
     
    @Override
    public void onDestroy() {
        super.onDestroy();
         
        // The receivers are unregistered only here and not in onPause, so results broadcast while
        // the fragment is paused but not destroyed still reach it.
        unregisterBroadcastReceivers();
    }
    
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu,
        MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
         
        // The home item is added only when app-level login is disabled and isKMApp() returns
        // false.
        if (!EventsManager.getInstance().isAppLevelLoginEnabled())
        {
        	if (!EventsManager.getInstance().isKMApp()) {

        		addHomeMenuItem(menu);
        	}
        }
    }
     
    //Initializes variables 
    private void initializeGuiRelatedVariables() 
    {
    	//Xing
        btnSignUpWithXing = (MegButton)view.findViewById(R.id.btnSignUpWithXing);
        txtVwSignUpWithXingValidationMessage = (MegTextView)view.findViewById(R.id.txtVwSignUpWithXingValidationMessage);
        
        //Linkedin
        btnSignUpWithLinkedin = (MegButton)view.findViewById(R.id.btnSignUpWithLinkedin);
        txtVwSignUpWithLinkedinValidationMessage = (MegTextView)view.findViewById(R.id.txtVwSignUpWithLinkedinValidationMessage);
         
        //"Or" label in between social network signup and email/password authentication
        orLayout = view.findViewById(R.id.nn_or_layout);
        txtVwOr = (MegTextView)view.findViewById(R.id.txtVwOr);
        
        //Email & password
        edtTxtEmail = (MegEditText)view.findViewById(R.id.edtTxtEmail);
        edtTxtPassword = (MegEditText)view.findViewById(R.id.edtTxtPassword);
        txtVwSignUpWithEmailPasswordValidationMessage = (MegTextView)view.findViewById(R.id.txtVwSignUpWithEmailPasswordValidationMessage);
        btnSignupWithEmailAndPassword = (MegButton)view.findViewById(R.id.btnSignupWithEmailAndPassword);
        
        //"Already have an account?" label
        alreadyHaveAnAccountLayout = view.findViewById(R.id.alreadyHaveAnAccountLayout);
        txtVwAlreadyHaveAnAccount = (MegTextView)view.findViewById(R.id.txt_already_have_account);
        btnLoginHere = (MegButton)view.findViewById(R.id.btn_login_here);
         
        // not connected layout
        layoutNotConnected = (LinearLayout)view.findViewById(R.id.layout_not_connected);
        txtVwNotConnected = (TextView)layoutNotConnected.findViewById(R.id.txt_not_connected);
         
        // The dialog is built with the activity as its context. onResume and onPause use it
        // without a null check, which relies on onCreateView having run first.
        megProgressDialog = new MegProcessDialog(getActivity());
        megProgressDialog.setLoadingDialogCancelable(true);
    }
    
    //Does the GUI setup 
    private void setupGuiComponents() 
    {
    	//Xing 
        if (EventsManager.getInstance().isNetworkingXingEnabled())
        {
        	btnSignUpWithXing.setVisibility(View.VISIBLE);
        	btnSignUpWithXing.setTextColor(getResources().getColor(R.color.button_text));
	        btnSignUpWithXing.setBackgroundDrawable(
	            NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.sign_up_with_xing_button_background)));
	        btnSignUpWithXing.setOnClickListener(this);
	        if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity()))
	        {
	        	activateSignUpWithXingButton();
	        }
	        else 
	        {
	        	deactivateSignUpWithXingButton();	
	        }
        }
       
        //Linkedin
        if (EventsManager.getInstance().isNetworkingLinkedinEnabled())
        {
        	btnSignUpWithLinkedin.setVisibility(View.VISIBLE);        	
        	btnSignUpWithLinkedin.setTextColor(getResources().getColor(R.color.button_text));
        	btnSignUpWithLinkedin.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.sign_up_with_linkedin_button_background)));
        	btnSignUpWithLinkedin.setOnClickListener(this);
        	if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity()))
        	{
        		activateSignUpWithLinkedinButton();
        	}
        	else 
	        {
        		deactivateSignUpWithLinkedinButton();
	        }
        }      
        
        txtVwSignUpWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwSignUpWithXingValidationMessage.setVisibility(View.GONE);
        
        txtVwSignUpWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwSignUpWithLinkedinValidationMessage.setVisibility(View.GONE);
        
        // orLayout is made visible only when at least one social option is enabled. Otherwise it
        // keeps the visibility set in the layout.
        if (EventsManager.getInstance().isNetworkingXingEnabled() ||
        		EventsManager.getInstance().isNetworkingLinkedinEnabled())
        {
        	orLayout.setVisibility(View.VISIBLE);
        }
        
        txtVwOr.setTextColor(getResources().getColor(R.color.or_text));
        
        edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
        edtTxtEmail.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
        // LengthFilter(50) stops typing at 50 characters, which matches the <= 50 limit checked in
        // isEmailValid and isPasswordValid.
        edtTxtEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        edtTxtEmail.addTextChangedListener(this);
        // Combines the text class with the email-address variation, so the keyboard offers an
        // email layout.
        edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        
        edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
        edtTxtPassword.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
        edtTxtPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        edtTxtPassword.addTextChangedListener(this);
        
        txtVwSignUpWithEmailPasswordValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.GONE);
        
        btnSignupWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
        // The submit button starts disabled. afterTextChanged or handledNetworkStateChange enables
        // it once both fields pass the local checks while the device is online.
        deactivateSignUpWithEmailAndPasswordButton();
        btnSignupWithEmailAndPassword.setOnClickListener(this);
        btnSignupWithEmailAndPassword.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(primaryColor));
        
        //"Already have an account?" and login link, only for open events
        if (!EventsManager.getInstance().isNetworkingCloseEvent() )
        {
        	// For a closed networking event this block is skipped. The layout then keeps its XML
        	// visibility and btnLoginHere gets no click listener.
        	alreadyHaveAnAccountLayout.setVisibility(View.VISIBLE);
        	txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));
	        
	        btnLoginHere.setTextColor(getResources().getColor(R.color.login_here_button_text));
	        btnLoginHere.setOnClickListener(this);
        }       
    }
    
    //Does the layout setups for localization 
    private void setupLocalizations() 
    {
    	txtVwOr.setText(LocalizationManager.getString("option_separator_title"));
    	btnSignUpWithXing.setText(LocalizationManager.getString("button_label_sign_up_with_xing"));
    	btnSignUpWithLinkedin.setText(LocalizationManager.getString("button_label_sign_up_with_linkedin"));
    	edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
        edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_create_password"));
        btnSignupWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_signup"));
        txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));
        SpannableString btnloginHereText = new SpannableString(LocalizationManager.getString("button_label_login_here"));
        // The UnderlineSpan covers the whole text from 0 to its length, so the login button text
        // is drawn underlined like a link.
        btnloginHereText.setSpan(new UnderlineSpan(), 0, btnloginHereText.length(), 0);
        btnLoginHere.setText(btnloginHereText);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    }
  
    //Validation methods 
    private boolean isPasswordFieldEmpty() {
        // The text is trimmed before counting, so a field holding only spaces counts as empty. For
        // example, "   " gives a length of 0 and the method returns true.
        int characterCount = edtTxtPassword.getText().toString().trim().length();
        return characterCount == 0;
    }
     
    private boolean isEmailFieldEmpty() {
        int characterCount = edtTxtEmail.getText().toString().trim().length();
        return characterCount == 0;
    }
     
    private boolean isEmailValid() {
        // The length limit applies to the untrimmed text, while emptiness is judged on the trimmed
        // text. For example, " a " passes. These local checks only enable the button; onClick
        // applies the NetworkingUtils validators before sending anything.
        return edtTxtEmail.getText().length() <= 50 && !isEmailFieldEmpty();
    }
     
    private boolean isPasswordValid() {
        return edtTxtPassword.getText().length() <= 50 && !isPasswordFieldEmpty();
    }
    
    //Password/email validation displaying methods 
    private void displayEmailPasswordValidationMessage() 
    {
        // Each part is filled only when its NetworkingUtils validator fails. With both parts set,
        // each gets a "- " prefix and they are joined by a newline. A single failure is shown
        // without a prefix. If neither fails, the text is empty but the view is still made
        // visible.
        String validationMessage = "";
        
        String emailValidationMessage = "";
        String passwordValidationMessage = "";
        if (!NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString())) {
            emailValidationMessage = LocalizationManager.getString("validation_message_invalid_email");
        }
        if (!NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString())) {
            passwordValidationMessage = LocalizationManager.getString("validation_message_invalid_password");
        }
        
        if (emailValidationMessage.length() > 0 && passwordValidationMessage.length() > 0) {
            emailValidationMessage = "- " + emailValidationMessage;
            passwordValidationMessage = "- " + passwordValidationMessage;
            validationMessage = String.format("%s\n%s", emailValidationMessage, passwordValidationMessage);
        } else if (emailValidationMessage.length() > 0) {
            validationMessage = emailValidationMessage;
        } else if (passwordValidationMessage.length() > 0) {
            validationMessage = passwordValidationMessage;
        }
        
        txtVwSignUpWithEmailPasswordValidationMessage.setText(validationMessage);
        txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
    }
     
     
    /**
     * Shown when the email signup result is EmailTaken.
     */
    private void displaySignnupWithEmailPasswordFailedValidationMessage() 
    {
        String validationMessage = LocalizationManager.getString("validation_message_email_taken");
        txtVwSignUpWithEmailPasswordValidationMessage.setText(validationMessage);
        txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
    }
     
    /**
     * Shown as a long toast for a RequestFailed result from any of the three signup flows.
     */
    private void displayCommunicationFailureMessage() 
    {
        String errorMessage = LocalizationManager.getString("error_message_request_failed");
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Called before each signup attempt, so messages left from an earlier attempt disappear.
     */
    private void clearValidationMessages() 
    {
        txtVwSignUpWithXingValidationMessage.setVisibility(View.GONE);
        txtVwSignUpWithLinkedinValidationMessage.setVisibility(View.GONE);
        txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.GONE);
    }
    
    //Button activation, deactivation methods 
    private void activateSignUpWithEmailAndPasswordButton() 
    {
        // These helpers only switch the enabled state. Visibility is decided once, in
        // setupGuiComponents.
        btnSignupWithEmailAndPassword.setEnabled(true);
    }

    private void deactivateSignUpWithEmailAndPasswordButton() 
    {
        btnSignupWithEmailAndPassword.setEnabled(false);
    }
    
    private void activateSignUpWithXingButton() 
    {
        btnSignUpWithXing.setEnabled(true);
    }
     
    private void deactivateSignUpWithXingButton() 
    {
        btnSignUpWithXing.setEnabled(false);
    }
    
    private void activateSignUpWithLinkedinButton() 
    {
        btnSignUpWithLinkedin.setEnabled(true);
    }
     
    private void deactivateSignUpWithLinkedinButton() 
    {
        btnSignUpWithLinkedin.setEnabled(false);
    }
    
    // signup/login methods via social networks
    private void loginToXingServer() 
    {
     
        // set a flag for identifying that the login is in progress 
        // (to be able to resume it after authentication on Xing's web site is complete)
    	ApplicationManager.getAppSharedPreferences(getActivity()).edit()
				.putBoolean("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", true)
				.commit();
    	// commit() writes the flag synchronously, so it is stored before authentication leaves the
    	// screen. The call carries the SIGNUP type and redirectMeglink.
    	NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(
            getActivity(), NativeNetworkingManager.NetworkingAuthenticationService.XING, NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP, redirectMeglink);
    }
    
    private void loginToLinkedinServer() 
    {
     
        // set a flag for identifying that the login is in progress 
        // (to be able to resume it after authentication on LinkedIn's web site is complete)
    	ApplicationManager.getAppSharedPreferences(getActivity()).edit()
				.putBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", true)
				.commit();
    	// Same sequence as for Xing, using the LinkedIn flag and service.
    	NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(
            getActivity(), NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN, NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP, redirectMeglink);
    }
     
    private void signUpWithEmailAndPassword() 
    {    	
        // Both values are trimmed before sending, so leading and trailing spaces in the password
        // are dropped as well. broadcastReceiver handles the
        // BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED action for this flow.
        String email = edtTxtEmail.getText().toString().trim();
        String password = edtTxtPassword.getText().toString().trim();     
        new EmailAndPasswordSignUpOrLoginTask(getActivity(), email, password, NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP).execute();
    }
    
    //Handlers
    private void handledNetworkStateChange() 
    {     
        // Only Online and Offline are handled. Any other state leaves the banner and the buttons
        // as they are.
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            // Going online re-enables both social buttons. The email button is enabled only if the
            // current field contents pass the local checks.
            activateSignUpWithXingButton();
            activateSignUpWithLinkedinButton();
            
            if (isEmailValid() && isPasswordValid()) {
                activateSignUpWithEmailAndPasswordButton();
            } else {
                deactivateSignUpWithEmailAndPasswordButton();
            }
		} else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
		    layoutNotConnected.setVisibility(View.VISIBLE);
		    deactivateSignUpWithEmailAndPasswordButton();
		    deactivateSignUpWithXingButton();
		    deactivateSignUpWithLinkedinButton();
		}
    }
    
    //Checks if the user is currently authorizing with Xing 
    private static boolean isAuthorizingWithXing(Context context) 
    {
	    // A missing key defaults to false, so no pending Xing authorization is assumed.
	    // loginToXingServer sets the flag to true.
	    boolean isAuthorizingWithXing =
	    ApplicationManager.getAppSharedPreferences(context).getBoolean(
	    "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false);
	    return isAuthorizingWithXing;
    }
    
    //Checks if the user is currently authorizing with Linkedin 
    private static boolean isAuthorizingWithLinkedin(Context context) 
    {
	    boolean isAuthorizingWithLinkedin =
	    ApplicationManager.getAppSharedPreferences(context).getBoolean(
	    "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
	    return isAuthorizingWithLinkedin;
    }
    
    
    /**
     * The steps run in order. First it fetches the logged-in attendee's details and starts an
     * attendee sync. Then it navigates. Finally it registers the device with networking.
     */
    private void handleSuccessfulSignup(){
        FragmentActivity activity = getActivity();
    	NativeNetworkingManager.getInstance(activity).fetchLoggedAttendeeDetailsFromServer(false);
	    AttendeesSyncManager.getInstance(activity).sync();
        if(EventsManager.getInstance().isAppLevelLoginEnabled())
        {
        	// With app-level login on, it opens the events list or the default event. Otherwise it
        	// clears the back stack first, so Back does not return to signup, and then opens the
        	// edit-profile screen with the meetings flag, true and the redirect meglink.
        	FragmentUtils.openEventsListOrDefaultEvent(activity);
        }
        else
        {
        	boolean isNetworkingMeetingsEnabled = CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
        	FragmentUtils.clearFragmentBackStack(activity);
        	FragmentUtils.openEditProfileScreen(activity, isNetworkingMeetingsEnabled, true, redirectMeglink);
        }
        NativeNetworkingManager.getInstance(activity).registerDeviceToNetworking();
    }
    
    @Override
    public void onClick(View v) 
    {      
    	// The keyboard is hidden for both fields on every click, before the click is dispatched to
    	// a button.
    	InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
     
    	mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
    	mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);//Hide the keyboard before the sign up
    	if (v == btnSignUpWithXing) 
    	{
	        megProgressDialog.showLoadingDialog();
	        clearValidationMessages();
	        loginToXingServer();
    	} else if (v == btnSignUpWithLinkedin) 
    	{
    		megProgressDialog.showLoadingDialog();
            clearValidationMessages();
            loginToLinkedinServer();
    	} else if (v == btnSignupWithEmailAndPassword) 
    		{
    			// Uses the NetworkingUtils validators rather than the local length checks. If
    			// either fails, only the validation message is shown and no request is made.
    			if (NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString())
    					&& NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString())) 
    					{
    						megProgressDialog.showLoadingDialog();
    						clearValidationMessages();
    						signUpWithEmailAndPassword();
    					} else {
    							displayEmailPasswordValidationMessage();
    							}
    		} else if (v == btnLoginHere) 
    			{
    				// Before opening the login screen, it stores the signup-successful flag and
    				// clears the session token held by NativeNetworkingManager. The redirect
    				// meglink is passed on to the login screen.
    				ApplicationManager.getAppSharedPreferences(getActivity()).edit()
    				.putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true)
    				.commit();
    				NativeNetworkingManager networkingManager = NativeNetworkingManager.getInstance(getActivity()); 
    				networkingManager.setSessionToken(null);
    				FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
    			}
    }
     
    
    @Override
    public void afterTextChanged(Editable s) 
    {
		// Runs after an edit in either field, because both fields share this listener. While
		// offline the submit button stays disabled whatever the fields contain.
		if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
			if (isEmailValid() && isPasswordValid()) {
				activateSignUpWithEmailAndPasswordButton();
			} else {
				deactivateSignUpWithEmailAndPasswordButton();
			}
		} else {
			deactivateSignUpWithEmailAndPasswordButton();
		}
    }
 
    /**
     * Required by TextWatcher. Only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
 
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
     
    // *** signup broadcast filter and broadcast receiver begin ****
    private void registerBroadcastReceivers() 
    {
        // Prevents double registration when onResume runs again. unregisterBroadcastReceivers
        // resets the flag.
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        // One receiver handles all three result actions and tells them apart by the action string
        // in onReceive.
        registerAppInternalReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED"));
        registerAppInternalReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_XING_FINISHED"));
        registerAppInternalReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED"));
        registerAppInternalReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }
    
    private void registerAppInternalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU) the export flag can be passed. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }
     
    private void unregisterBroadcastReceivers() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged here. Both calls share one try, so if the first throws, the second
        // is skipped, and the flag is reset either way.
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
        receiversRegistered = false;
    }
     
    /**
     * Ignores the contents of the intent and reads the current state from NetworkStateManager
     * inside handledNetworkStateChange.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handledNetworkStateChange();
        }       
    };
     
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// For all three actions it clears the in-progress flag and closes the dialog before
        	// checking the result, so the screen is never left blocked whatever the outcome.
        	ApplicationManager.getAppSharedPreferences(getActivity()).edit()
            .putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false)
            .commit();
        	if (megProgressDialog.isLoadingDialogShowing()) {
                megProgressDialog.dismissLoadingDialog();
            }
             
            // The action selects which result enum the BROADCAST_PARAM_RESULT extra is cast to.
            // Any enum value without a case in the switch does nothing.
            if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED")) {
                NetworkingConstants.EmailAndPasswordResult result = (NetworkingConstants.EmailAndPasswordResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                switch (result) {
                case Succeeded:
                	handleSuccessfulSignup();
                    break;
         
                case EmailTaken:
                    displaySignnupWithEmailPasswordFailedValidationMessage();
                    break;
         
                // For an Invalid result it drops the session token, stores that authentication did
                // not succeed, and opens the access-code screen with the redirect meglink.
                case Invalid:
                	NativeNetworkingManager networkingManager = NativeNetworkingManager.getInstance(getActivity());
                    networkingManager.setSessionToken(null);
                    ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).commit();
                    FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink);
                    break;
         
                case RequestFailed:
                    displayCommunicationFailureMessage();
                    break;
                }
            } else if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_XING_FINISHED")) {
                NetworkingConstants.XingAccessTokenResult result = (NetworkingConstants.XingAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                  switch (result) {
                case Succeeded:
                    handleSuccessfulSignup();
                    break;
         
                case Invalid:
                	NativeNetworkingManager networkingManager1 = NativeNetworkingManager.getInstance(getActivity());
                    networkingManager1.setSessionToken(null);
                    ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).commit();
                    FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink);
                    break;
         
                case RequestFailed:
                    displayCommunicationFailureMessage();
                    break;
                }
            } else if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED")) {
                NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                  switch (result) {
                case Succeeded:
                    handleSuccessfulSignup();
                    break;
         
                case Invalid:
                	NativeNetworkingManager networkingManager2 = NativeNetworkingManager.getInstance(getActivity());
                    networkingManager2.setSessionToken(null);
                    ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).commit();
                    FragmentUtils.openAccessCodeScreen(getActivity(), redirectMeglink);
                    break;
         
                case RequestFailed:
                    displayCommunicationFailureMessage();
                    break;
                }
            }
        }
    };
    // *** signup broadcast filter and broadcast receiver end ****
}
