/*
 * Shows the login screen, where a user signs in with email and password or, when the event enables
 * them, with Xing or LinkedIn, and then sends them on to the next screen. onCreateView inflates
 * the layout, binds the widgets, styles them and applies localized text, in that order. Email
 * login starts a task, and a social login stores an in-progress flag in shared preferences before
 * handing off, which onResume reads to continue the login on return. Outcomes arrive as broadcasts
 * that close the loading dialog and either navigate or show a message. A network-state broadcast
 * toggles the offline banner and the login buttons.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import android.view.View.OnClickListener;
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
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NativeNetworkingManager.NetworkingAuthenticationService;
import com.meldavo.nativenetworking.NativeNetworkingManager.NetworkingAuthenticationType;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingConstants.EmailAndPasswordResult;
import com.meldavo.nativenetworking.NetworkingConstants.LinkedinAccessTokenResult;
import com.meldavo.nativenetworking.NetworkingConstants.XingAccessTokenResult;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.net.URLDecoder;

/**
 * login fragment. After entering a valid E-mail and Password (or logging in
 * with Xing or Linkedin) the user will have access to all networking features.
 */

public class LoginFragment extends BaseFragment implements OnClickListener, TextWatcher {

    /**
     * Key under which newInstance stores the redirect link in the arguments bundle and
     * onCreateView reads it back.
     */
    private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";
    /**
     * Redirect link taken from the arguments; passed to social login, signup and password-resend,
     * and decoded and opened after a successful login when app-level login is off.
     */
    private String redirectMeglink;

    /**
     * Read once when the fragment instance is created; only the email login button background uses
     * this cached value, while setupLocalizations reads the primary color again for the two text
     * buttons.
     */
    int primaryColor = EventsManager.getInstance().getPrimaryColor();

    /**
     * Root of the inflated layout; every lookup in initializeGuiRelatedVariables goes through it,
     * so it must be assigned before that method runs.
     */
    private View view;

    /* Login with Xing gui variables */
    private MegButton btnLoginWithXing;
    private MegTextView txtVwLoginWithXingValidationMessage;

    /* Login with Linkedin gui variables */
    private MegButton btnLoginWithLinkedin;
    private MegTextView txtVwLoginWithLinkedinValidationMessage;

    /* "Or" label */
    private View orLayout;
    private MegTextView txtVwOr;

    /* Email, password, validation message, login button and "forgot password" button */
    private EditText edtTxtEmail;
    private EditText edtTxtPassword;
    private MegTextView txtVwLoginWithEmailPasswordValidationMessage;
    private MegButton btnLoginWithEmailAndPassword;
    private MegButton btnForgotPassword;

    /* "Dont have an account" message and "signUp" button */
    private MegTextView txtVwDontHaveAnAccount;
    private MegButton btnSignupHere;

    /* Loading dialog when is requesting the API service to validate e-mail and password */
    private MegProcessDialog megProgressDialog;

    /* Not connected message */
    private LinearLayout layoutNotConnected;
    private TextView txtVwNotConnected;

    /**
     * Puts the redirect link in the arguments bundle so onCreateView can read it; a null link is
     * stored as-is and is later treated as absent by the TextUtils.isEmpty check in
     * handleSuccessfulLogin.
     */
    public static LoginFragment newInstance(String redirectMeglink) {
        Bundle args = new Bundle();
        args.putString(REDIRECT_MEGLINK, redirectMeglink);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the Fragment.
        view = View.inflate(getActivity(), R.layout.nn_login_fragment, null);

        // Relies on the fragment having been built through newInstance, which is what sets the
        // arguments bundle.
        redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);

        // Order matters: the two setup methods use the fields assigned here, and
        // setupLocalizations runs last so its primary-color text on the forgot-password and signup
        // buttons replaces the resource colors set in setupGuiComponents.
        initializeGuiRelatedVariables();
        setupGuiComponents();
        setupLocalizations();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume, but the receiversRegistered guard turns repeats
        // into no-ops; the receivers stay registered through onPause until onDestroy.
        registerBroadcastReceivers();

        // The title is set only when a title key exists and app-level login is off; getTitle
        // returns a localization key that is resolved here.
        if (!TextUtils.isEmpty(getTitle())
                && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        // Banner reflects the state cached by NetworkStateManager at resume time; later changes
        // arrive through networkStateBroadcastReceiver.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
        } else {
            layoutNotConnected.setVisibility(View.GONE);
        }

        // Defaults to true, so if the key was never written the dialog is shown for a pending
        // social login; onPause writes false when it dismisses the dialog, so on the next resume
        // the dialog is not brought back even though the pending login call below still runs.
        boolean authorizationInProgress = ApplicationManager.getAppSharedPreferences(getActivity())
                .getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);

        // loginToServiceServer sets the Xing and LinkedIn flags to true before leaving for the
        // provider; on return these blocks continue the pending login. The two checks are
        // independent, so with both flags set both calls are made.
        if (isLogingInWithXing(getActivity())) {
            if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress){
                megProgressDialog.showLoadingDialog();
            }

            NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(
                    getActivity(), getMegLinkParameters(), NetworkingAuthenticationType.LOGIN);
        }

        if (isLogingInWithLinkedin(getActivity())) {
            if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress){
                megProgressDialog.showLoadingDialog();
            }

            NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(
                    getActivity(), getMegLinkParameters(), NetworkingAuthenticationType.LOGIN);
        }
    }

    @Override
    public void onPause() {
        // Writing false records that the dialog was torn down while authentication was pending;
        // onResume reads the same key to decide whether to show it again.
        if (megProgressDialog.isLoadingDialogShowing()) {
            ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(
                    "SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).commit();
            megProgressDialog.dismissLoadingDialog();
        }
        // getView is null when no view was created, so the keyboard is hidden only when a window
        // token can be obtained.
        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called on every destroy; unregisterBroadcastReceivers logs any exception from
        // unregistering and resets receiversRegistered afterwards.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The home item is added only when neither app-level login nor the KM app flag is set.
        if (!EventsManager.getInstance().isAppLevelLoginEnabled()
                && !EventsManager.getInstance().isKMApp())
            addHomeMenuItem(menu);
    }

    /**
     * Initialize the gui related variables
     */
    private void initializeGuiRelatedVariables() {
        // Each lookup is cast to the widget type, so the layout must declare matching view classes
        // or a ClassCastException is thrown here.
        btnLoginWithXing = (MegButton) view.findViewById(R.id.btnLoginWithXing);
        txtVwLoginWithXingValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithXingValidationMessage);

        btnLoginWithLinkedin = (MegButton) view.findViewById(R.id.btnLoginWithLinkedin);
        txtVwLoginWithLinkedinValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithLinkedinValidationMessage);

        orLayout = view.findViewById(R.id.nn_or_layout);
        txtVwOr = (MegTextView) view.findViewById(R.id.txtVwOr);

        edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmail);
        edtTxtPassword = (MegEditText) view.findViewById(R.id.edtTxtPassword);
        txtVwLoginWithEmailPasswordValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage);
        btnLoginWithEmailAndPassword = (MegButton) view.findViewById(R.id.btnLoginWithEmailAndPassword);
        btnForgotPassword = (MegButton) view.findViewById(R.id.btnForgotPassword);

        txtVwDontHaveAnAccount = (MegTextView) view.findViewById(R.id.txtVwDontHaveAnAccount);
        btnSignupHere = (MegButton) view.findViewById(R.id.btnSignupHere);

        layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
        // Looked up inside the banner layout rather than the root view.
        txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

        // A new dialog is built each time the view is created; it is cancelable, and it is
        // dismissed by onPause or by the result receiver.
        megProgressDialog = new MegProcessDialog(getActivity());
        megProgressDialog.setLoadingDialogCancelable(true);
    }

    /**
     * Perform all the user interaction setup
     */
    private void setupGuiComponents() {
        // The Xing button is shown, styled and wired only when the event enables it; otherwise its
        // visibility stays as laid out. Its enabled state follows a live connectivity check at
        // setup time.
        if (EventsManager.getInstance().isNetworkingXingEnabled()) {
            btnLoginWithXing.setVisibility(View.VISIBLE);
            btnLoginWithXing.setTextColor(getResources().getColor(R.color.button_text));

            Drawable xingButtonSelector = NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.login_with_xing_button_background));
            btnLoginWithXing.setBackgroundDrawable(xingButtonSelector);

            btnLoginWithXing.setOnClickListener(this);

            if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
                activateLoginWithXingButton();
            } else {
                deactivateLoginWithXingButton();
            }
        }

        // Same handling as Xing for LinkedIn, with its own background color.
        if (EventsManager.getInstance().isNetworkingLinkedinEnabled()) {
            btnLoginWithLinkedin.setVisibility(View.VISIBLE);
            btnLoginWithLinkedin.setTextColor(getResources().getColor(R.color.button_text));

            Drawable linkedinButtonSelector = NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.login_with_linkedin_button_background));
            btnLoginWithLinkedin.setBackgroundDrawable(linkedinButtonSelector);

            btnLoginWithLinkedin.setOnClickListener(this);

            if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
                activateLoginWithLinkedinButton();
            } else {
                deactivateLoginWithLinkedinButton();
            }
        }

        // Validation messages start hidden; the display methods reveal them and
        // clearValidationMessages hides them again at each new attempt.
        txtVwLoginWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);

        txtVwLoginWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);

        // The separator is only ever made visible here, never hidden, so with no social provider
        // enabled it keeps its layout visibility.
        if (EventsManager.getInstance().isNetworkingXingEnabled()
                || EventsManager.getInstance().isNetworkingLinkedinEnabled()) {
            orLayout.setVisibility(View.VISIBLE);
        }

        txtVwOr.setTextColor(getResources().getColor(R.color.or_text));

        edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
        edtTxtEmail.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
        // Caps input at 50 characters, matching the length tests in isEmailValid and
        // isPasswordValid.
        edtTxtEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                50) });
        // The fragment is the watcher for both fields, so afterTextChanged re-evaluates the login
        // button after every edit to either one.
        edtTxtEmail.addTextChangedListener(this);

        // Single-line email address input
        edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
        edtTxtPassword.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
        edtTxtPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                50) });
        edtTxtPassword.addTextChangedListener(this);

        txtVwLoginWithEmailPasswordValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);

        btnLoginWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
        // The button starts disabled and is enabled only by afterTextChanged or an Online network
        // broadcast.
        deactivateLoginWithEmailAndPasswordButton();
        btnLoginWithEmailAndPassword.setOnClickListener(this);

        // Background is derived from the event primary color cached in primaryColor.
        Drawable networkingButtonSelector = NetworkingUtils.getNetworkingButtonSelector(primaryColor);
        btnLoginWithEmailAndPassword.setBackgroundDrawable(networkingButtonSelector);

        btnForgotPassword.setTextColor(getResources().getColor(R.color.forgot_password_button_text));
        btnForgotPassword.setOnClickListener(this);

        txtVwDontHaveAnAccount.setTextColor(getResources().getColor(R.color.dont_have_an_account_text));

        btnSignupHere.setTextColor(getResources().getColor(R.color.signup_here_button_text));
        btnSignupHere.setOnClickListener(this);
    }

    private void setupLocalizations() {
        txtVwOr.setText(LocalizationManager.getString("option_separator_title"));
        btnLoginWithXing.setText(LocalizationManager.getString("button_label_login_with_xing"));
        btnLoginWithLinkedin.setText(LocalizationManager.getString("button_label_login_with_linkedin"));
        edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
        edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_password"));
        btnLoginWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_login"));
        btnForgotPassword.setText(LocalizationManager.getString("button_label_forgot_password"));
        // Replaces the resource color applied in setupGuiComponents with the event primary color;
        // the signup button below gets the same treatment.
        btnForgotPassword.setTextColor(EventsManager.getInstance().getPrimaryColor());
        txtVwDontHaveAnAccount.setText(LocalizationManager.getString("label_dont_have_account"));
        btnSignupHere.setText(LocalizationManager.getString("button_label_open_signup"));
        btnSignupHere.setTextColor(EventsManager.getInstance().getPrimaryColor());

        // not connected
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    }

    /**
     * Each display method loads a localized message and makes its view visible; the message stays
     * until clearValidationMessages runs on the next login click.
     */
    private void displayLoginWithEmailPasswordFailedValidationMessage() {
        String validationMessage = LocalizationManager.getString("validation_message_invalid_credentials");
        txtVwLoginWithEmailPasswordValidationMessage.setText(validationMessage);
        txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
    }

    private void displayLoginWithXingFailedValidationMessage() {
        String validationMessage = LocalizationManager.getString("validation_message_invalid_xing_credentials");
        txtVwLoginWithXingValidationMessage.setText(validationMessage);
        txtVwLoginWithXingValidationMessage.setVisibility(View.VISIBLE);
    }

    private void displayLoginWithLinkedinFailedValidationMessage() {
        String validationMessage = LocalizationManager.getString("validation_message_invalid_linkedin_credentials");
        txtVwLoginWithLinkedinValidationMessage.setText(validationMessage);
        txtVwLoginWithLinkedinValidationMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Communication failures are shown as a long toast rather than inline, because they apply to
     * all three login methods.
     */
    private void displayCommunicationFailureMessage() {
        String errorMessage = LocalizationManager.getString("error_message_request_failed");
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs before each login attempt so a message from an earlier attempt does not linger next to
     * the new result.
     */
    private void clearValidationMessages() {
        txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);
        txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);
        txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);
    }

    /**
     * Enables the "login" button
     */
    private void activateLoginWithEmailAndPasswordButton() {
        btnLoginWithEmailAndPassword.setEnabled(true);
    }

    private void deactivateLoginWithEmailAndPasswordButton() {
        btnLoginWithEmailAndPassword.setEnabled(false);
    }

    /**
     * These helpers only change the enabled state; the network handler calls them even for a
     * provider whose button stays hidden, which has no visible effect.
     */
    private void activateLoginWithXingButton() {
        btnLoginWithXing.setEnabled(true);
    }

    private void deactivateLoginWithXingButton() {
        btnLoginWithXing.setEnabled(false);
    }

    private void activateLoginWithLinkedinButton() {
        btnLoginWithLinkedin.setEnabled(true);
    }

    private void deactivateLoginWithLinkedinButton() {
        btnLoginWithLinkedin.setEnabled(false);
    }

    /**
     * Return if the password field is empty
     */
    private boolean isPasswordFieldEmpty() {
        // Trimmed before counting, so whitespace-only input counts as empty: "   " trims to length
        // 0 and returns true.
        int characterCount = edtTxtPassword.getText().toString().trim().length();
        return characterCount == 0;
    }

    /**
     * Return if the email field is empty
     */
    private boolean isEmailFieldEmpty() {
        int characterCount = edtTxtEmail.getText().toString().trim().length();
        return characterCount == 0;
    }

    /**
     * Return if the email is filled in and is valid
     */
    private boolean isEmailValid() {
        // The length test uses the untrimmed text and emptiness the trimmed text; with the
        // 50-character filter in place the length test holds, so validity comes down to having
        // non-blank text. There is no format check: " x " is valid and "   " is not.
        return edtTxtEmail.getText().length() <= 50
                && !isEmailFieldEmpty();
    }

    /**
     * Return if the password is filled in and is valid
     */
    private boolean isPasswordValid() {
        // Same rule as the email: "ab" is valid, while a password of only spaces is not.
        return edtTxtPassword.getText().length() <= 50
                && !isPasswordFieldEmpty();
    }

    /**
     * Access the service server to login with the given social network.
     */
    private void loginToServiceServer(String preference, NetworkingAuthenticationService authenticationService) {
        // commit writes synchronously, so the flag is stored before control passes to the provider
        // flow and onResume can read it on return.
        ApplicationManager.getAppSharedPreferences(getActivity())
                .edit()
                .putBoolean(preference, true).commit();

        // Always LOGIN here; the signup screen is reached through btnSignupHere instead.
        NetworkingAuthenticationType authenticationType = NetworkingAuthenticationType.LOGIN;
        NativeNetworkingManager.getInstance(getActivity())
                .loginToSocialNetworkAndReturnToApplication(getActivity(), authenticationService,
                        authenticationType, redirectMeglink);
    }

    /**
     * Loads the email and password to the base web server to
     * see if there is already an "attendee record" with this information.
     */
    private void loginWithEmailAndPassword() {
        // Both values are trimmed before sending, so "  secret " is submitted as "secret"; this
        // matches the trimmed emptiness checks.
        String email = edtTxtEmail.getText().toString().trim();
        String password = edtTxtPassword.getText().toString().trim();
        // Nothing is returned here; this screen learns the outcome only from the
        // BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED broadcast handled in broadcastReceiver.
        new EmailAndPasswordSignUpOrLoginTask(getActivity(), email, password, NetworkingAuthenticationType.LOGIN)
                .execute();
    }

    private void handledNetworkStateChange() {
        // Online hides the banner, enables both provider buttons and enables the email button only
        // if both fields are valid; Offline shows the banner and disables all three; any other
        // state leaves the screen unchanged.
        NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            activateLoginWithXingButton();
            activateLoginWithLinkedinButton();
            if (isEmailValid() && isPasswordValid()) {
                activateLoginWithEmailAndPasswordButton();
            } else {
                deactivateLoginWithEmailAndPasswordButton();
            }
        } else if (currentNetworkState == NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            deactivateLoginWithEmailAndPasswordButton();
            deactivateLoginWithXingButton();
            deactivateLoginWithLinkedinButton();
        }
    }

    /**
     * Reads the flag that loginToServiceServer sets before leaving for Xing; the default of false
     * means no pending Xing login.
     */
    private static boolean isLogingInWithXing(Context context) {
        boolean isLogingInWithXing = ApplicationManager.getAppSharedPreferences(context).getBoolean(
                "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false);
        return isLogingInWithXing;
    }

    private static boolean isLogingInWithLinkedin(Context context) {
        boolean isLogingInWithLinkedin = ApplicationManager.getAppSharedPreferences(context).getBoolean(
                "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
        return isLogingInWithLinkedin;
    }

    private void handleSuccessfulLogin() {
        // Captured once so every step below uses the same activity.
        FragmentActivity activity = getActivity();
        // Fetch attendee details into database before opening any networking screen
        NativeNetworkingManager.getInstance(activity).fetchLoggedAttendeeDetailsFromServer(false);
        AttendeesSyncManager.getInstance(activity).sync();

        // Example: app-level login on opens the events list or default event; otherwise a
        // non-empty link such as "a%20b" is decoded and opened; otherwise, for a null or empty
        // link, the back stack is cleared and the attendee list opens.
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            FragmentUtils.openEventsListOrDefaultEvent(activity);
        } else if (!TextUtils.isEmpty(redirectMeglink)) {
            // the redirect link may be URL-encoded, so decode it before opening
            String unescapedMeglink = URLDecoder.decode(redirectMeglink);
            // The one-argument URLDecoder.decode uses the platform default charset and turns "%20"
            // and "+" into spaces; the decoded link is passed as both of the first two arguments.
            FragmentLauncher.handleNetworkingFragment(activity, unescapedMeglink, unescapedMeglink, "", true);
        } else {
            FragmentUtils.clearFragmentBackStack(activity);
            FragmentUtils.openAttendeesListScreen(activity);
        }

        // Refresh the device registration after authentication
        NativeNetworkingManager.getInstance(activity).registerDeviceToNetworking();
    }

    @Override
    public void onClick(View v) {
        // Hide the keyboard on any click
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hidden for both fields because either one may hold focus when a button is pressed.
        mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);

        // Each login button shows the dialog first and clears old messages, then starts the login;
        // the result receiver or onPause dismisses the dialog.
        if (v == btnLoginWithXing) {
            megProgressDialog.showLoadingDialog();
            clearValidationMessages();

            // This key matches the one read by isLogingInWithXing, which is what lets onResume
            // resume the Xing login.
            String preference = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
            loginToServiceServer(preference, NetworkingAuthenticationService.XING);

        } else if (v == btnLoginWithLinkedin) {
            megProgressDialog.showLoadingDialog();
            clearValidationMessages();

            String preference = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
            loginToServiceServer(preference, NetworkingAuthenticationService.LINKEDIN);
        } else if (v == btnLoginWithEmailAndPassword) {
            megProgressDialog.showLoadingDialog();
            clearValidationMessages();
            loginWithEmailAndPassword();
        } else if (v == btnSignupHere) {
            // The authentication-success flag is reset only when there is no session token, so an
            // existing session keeps it; the signup-success flag is reset on every tap before the
            // signup screen opens.
            if (TextUtils.isEmpty(NativeNetworkingManager.getInstance(getActivity()).getSessionToken())) {
                ApplicationManager.getAppSharedPreferences(getActivity()).edit()
                        .putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).commit();
            }
            ApplicationManager.getAppSharedPreferences(getActivity()).edit()
                    .putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false).commit();
            FragmentUtils.openSignupScreen(getActivity(), redirectMeglink);
        } else if (v == btnForgotPassword) {
            // The redirect link is passed on to the password-resend screen as it is to signup.
            FragmentUtils.openPasswordResendScreen(getActivity(), redirectMeglink);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checked after every edit: the button needs live connectivity and both fields valid, so
        // typing while offline leaves it disabled.
        if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity()) && isEmailValid() && isPasswordValid()) {
            activateLoginWithEmailAndPasswordButton();
        } else {
            deactivateLoginWithEmailAndPasswordButton();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not implemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not implemented
    }

    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;

    /**
     * Updates the screen when the network state changes
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only for BROADCAST_NETWORK_STATE_CHANGED; all the screen updates happen
            // in handledNetworkStateChange.
            handledNetworkStateChange();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each finished broadcast first clears the in-progress flag and closes the dialog, so
            // success and failure both end the wait before any dispatch.
            ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(
                    "SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).commit();
            if (megProgressDialog.isLoadingDialogShowing()) {
                megProgressDialog.dismissLoadingDialog();
            }

            // Each action carries its own result enum under the same extra key; Succeeded goes to
            // handleSuccessfulLogin, Invalid shows that method's inline message, RequestFailed
            // shows the toast, and other values are ignored.
            if (intent.getAction().equals("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED")) {
                EmailAndPasswordResult result = (EmailAndPasswordResult) intent
                        .getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result) {
                    case Succeeded:
                        handleSuccessfulLogin();
                        break;
                    case Invalid:
                        displayLoginWithEmailPasswordFailedValidationMessage();
                        break;
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals("BROADCAST_LOGIN_WITH_XING_FINISHED")) {
                XingAccessTokenResult result = (XingAccessTokenResult) intent
                        .getSerializableExtra("BROADCAST_PARAM_RESULT");
                switch (result) {
                    case Succeeded:
                        handleSuccessfulLogin();
                        break;
                    case Invalid:
                        displayLoginWithXingFailedValidationMessage();
                        break;
                    case RequestFailed:
                        displayCommunicationFailureMessage();
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED")) {
                LinkedinAccessTokenResult result = (LinkedinAccessTokenResult) intent
                        .getSerializableExtra("BROADCAST_PARAM_RESULT");
                switch (result) {
                    case Succeeded:
                        handleSuccessfulLogin();
                        break;
                    case Invalid:
                        displayLoginWithLinkedinFailedValidationMessage();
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

    /**
     * The guard stops a repeated onResume from registering again; broadcastReceiver is registered
     * with three separate filters, and unregisterReceiver removes all of them.
     */
    private void registerBroadcastReceivers() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED"));

        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_LOGIN_WITH_XING_FINISHED"));
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED"));

        getActivity().registerReceiver(networkStateBroadcastReceiver,
                new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    private void unregisterBroadcastReceivers() {
        // An exception from unregistering is logged rather than thrown, and receiversRegistered is
        // reset whether or not unregistering succeeded.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }

            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
        } catch(Exception e){
                LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        receiversRegistered = false;
    }
}
