/*
 * Central entry point for the networking feature. It starts background tasks for access codes,
 * passwords, device registration, and profile or availability fetches, and it drives social
 * sign-in with Xing and LinkedIn. A social login begins in
 * loginToSocialNetworkAndReturnToApplication, which builds a callback URL carrying the app scheme,
 * event, target screen and service. It then creates an OAuth service and opens the provider's
 * login page. The matching signUpOrLoginWith... method later finishes the login using the service
 * kept in the field. The session token, login flags and LinkedIn state live in the app's shared
 * preferences, which the query methods read on each call.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.apis.XingApi;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.availability.FetchLoggedAttendeeMeetingsAvailabilityFromServerTask;
import com.meldavo.nativenetworking.communication.AccessCodeAuthorizationTask;
import com.meldavo.nativenetworking.communication.LinkedinSingupAndLoginTask;
import com.meldavo.nativenetworking.communication.NetworkingDeviceTask;
import com.meldavo.nativenetworking.communication.OpenLinkedinLoginPageTask;
import com.meldavo.nativenetworking.communication.OpenXingLoginPageTask;
import com.meldavo.nativenetworking.communication.RequestAccessCodeTask;
import com.meldavo.nativenetworking.communication.RequestPasswordTask;
import com.meldavo.nativenetworking.communication.XingSignUpOrLoginTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.editprofile.FetchLoggedAttendeeDetailsFromServerTask;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Hashtable;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Process-wide singleton, obtained through getInstance.
 */
public class NativeNetworkingManager {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static NativeNetworkingManager instance = null;

    /**
     * Set by loginToXingServer and read by signUpOrLoginWithXing, so the login step must run on
     * this instance first; until then it is null, and that null is handed to the task.
     */
    OAuth10aService  xingOAuthService;
    /**
     * Same pairing for LinkedIn: written by loginToLinkedinServer and consumed by
     * signUpOrLoginWithLinkedin.
     */
    OAuth20Service   linkedinOAuthService;

    /**
     * Context from the first getInstance call; used by every method that has no context parameter
     * of its own.
     */
    private Context context;

    private NativeNetworkingManager (Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; only the first caller's context is kept, and
     * later context arguments are ignored.
     */
    public static NativeNetworkingManager getInstance (Context context) {
        if (instance == null) {
            synchronized (NativeNetworkingManager.class) {
                if (instance == null) {
                    instance = new NativeNetworkingManager(context);
                }
            }
        }

        return instance;
    }

    public enum NetworkingAuthenticationService {
        LINKEDIN,
        XING
    }

    public enum NetworkingAuthenticationType {
        LOGIN,
        SIGNUP
    }

    /**
     * Each of these task methods builds a new task with the stored context and runs it at once;
     * results are handled inside the task and nothing is returned here.
     */
    public void performAccessCodeAuthorization (String accessCode) {
        AccessCodeAuthorizationTask task = new AccessCodeAuthorizationTask(context, accessCode);
        task.execute();
    }

    public void performRequestAccessCodeTask (String emailAddress) {
        RequestAccessCodeTask task = new RequestAccessCodeTask(context, emailAddress);
        task.execute();
    }

    public void performRequestPasswordTask (String emailAddress) {
        RequestPasswordTask task = new RequestPasswordTask(context, emailAddress);
        task.execute();
    }

    /**
     * Register and unregister share NetworkingDeviceTask and differ only in the action passed.
     */
    public void registerDeviceToNetworking () {
        NetworkingDeviceTask task = new NetworkingDeviceTask(context, NetworkingDeviceTask.ACTION.REGISTER);
        task.execute();
    }

    public void unregisterDeviceFromNetworking () {
        NetworkingDeviceTask task = new NetworkingDeviceTask(context, NetworkingDeviceTask.ACTION.UNREGISTER);
        task.execute();
    }

    /**
     * This method is starts the login process with the selected social network
     * @param service The social network service to login to
     * @param screen Authentication screen to display after the login process completes
     * @param redirectMeglink Meglink of the screen to display inside the fragment
     */
    public void loginToSocialNetworkAndReturnToApplication(Context context,
            NetworkingAuthenticationService service,
            NetworkingAuthenticationType screen,
            String redirectMeglink) {

        // Stays null when no current event is selected, and is then passed as the eventIdentifier
        // parameter unchanged.
        String eventIdentifier = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            eventIdentifier = currentEvent.getIdentifier();
        }

        // Any service other than these two leaves this null, and the method then does nothing.
        String serviceCallBackUrl = null;
        if (service.equals(NetworkingAuthenticationService.XING)) {
            serviceCallBackUrl = EventsManager.getInstance().getNetworkingXingCallBackUrl();
        } else if (service.equals(NetworkingAuthenticationService.LINKEDIN)){
            serviceCallBackUrl = EventsManager.getInstance().getNetworkingLinkedinCallBackUrl();
        }

        if (serviceCallBackUrl != null) {

            // The scheme is everything before the character that precedes the first slash, which
            // drops the colon: if the first slash is at index 6, characters 0 to 4 are kept. A
            // value starting with a slash gives an empty scheme, which is replaced by https.
            String scheme = serviceCallBackUrl.substring(0, serviceCallBackUrl.indexOf("/") - 1);
            if (TextUtils.isEmpty(scheme)) {
                scheme = "https";
            }

            // Skips the first slash and the character after it, so the authority is the rest of
            // the string including any path, e.g. from index 8 onward when the first slash is at
            // 6.
            String authority = serviceCallBackUrl.substring(serviceCallBackUrl.indexOf("/") + 2,
                    serviceCallBackUrl.length());

            String redirectString;
            // The meglink is URL-encoded here before appendQueryParameter encodes it again; an
            // empty or null meglink gives a null parameter value.
            if (!TextUtils.isEmpty(redirectMeglink)) {
                redirectString = URLEncoder.encode(redirectMeglink);
            } else {
                redirectString = null;
            }

            Uri.Builder builder = new Uri.Builder();
            // The callback receives these query values, with screen and service names lower-cased
            // (login, signup, xing, linkedin), to route back into the app.
            builder.scheme(scheme).authority(authority)
                    .appendQueryParameter("scheme", getApplicationScheme())
                    .appendQueryParameter("eventIdentifier", eventIdentifier)
                    .appendQueryParameter("redirectScreen", screen.name().toLowerCase())
                    .appendQueryParameter("redirectMeglink", redirectString)
                    .appendQueryParameter("service", service.name().toLowerCase());

            String callBackUrl = builder.build().toString();

            if (service.equals(NetworkingAuthenticationService.XING)) {
                loginToXingServer(context, callBackUrl);
            }

            else if (service.equals(NetworkingAuthenticationService.LINKEDIN)){
                loginToLinkedinServer(context, callBackUrl);
            }
        }
    }

    /**
     * Processes response from Xing server after the user logs in
     * @param parameters Parameters returned from Xing server
     * @param type Authentication type
     */
    public void signUpOrLoginWithXing(Context context, Hashtable<String, String> parameters, NetworkingAuthenticationType type) {
        // The in-progress flag is cleared first, even when parameters is null, so an abandoned or
        // failed login does not leave it set.
        SharedPreferences prefs = ApplicationManager.getAppSharedPreferences(context);

        prefs.edit().putBoolean("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false).commit();

        if (parameters != null) {

            // The verifier returned by the provider; null if the key is absent, and it is passed
            // to the task unchanged.
            String verifierString = parameters.get("oauth_verifier");

            // The token and secret of the pending request are read back from preferences because
            // the exchange needs the same request token the login page used.
            Token requestToken = recreateXingRequestTokenFromSharedPreferences();

            XingSignUpOrLoginTask signUpTask = new XingSignUpOrLoginTask(context, xingOAuthService, requestToken, verifierString, type);

            // Uses xingOAuthService from the earlier login on this instance.
            signUpTask.execute(new String[]{});
        }
    }

    /**
     * Processes response from Linkedin server after the user logs in
     * @param parameters Parameters returned from Linkedin server
     * @param type Authentication type
     */
    public void signUpOrLoginWithLinkedin(Context context, Hashtable<String, String> parameters, NetworkingAuthenticationType type) {
        SharedPreferences prefs = ApplicationManager.getAppSharedPreferences(context);

        // Cleared before parameters are checked, mirroring the Xing path.
        prefs.edit().putBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false).commit();

        if (parameters != null) {

            // Authorization code from the callback, which the task exchanges through
            // linkedinOAuthService.
            String authorizationCode = parameters.get("authorizationCode");

            LinkedinSingupAndLoginTask signUpTask = new LinkedinSingupAndLoginTask(context, linkedinOAuthService, authorizationCode, type);
            signUpTask.execute(new String[]{});
        }
    }

    /**
     * Reads only the stored login flag; userIsLogged also requires a session token.
     */
    public boolean isUserLoggedIn () {
        boolean successfulLogin = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", false);
        return successfulLogin;
    }

    public boolean isUserSignedUp () {
        boolean successfulSignUp = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false);
        return successfulSignUp;
    }

    public  boolean isUserAuthenicated () {
        boolean successfulAuthentication = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false);
        return successfulAuthentication;
    }

    /**
     * Skipped silently when userIsLogged is false.
     */
    public void fetchLoggedAttendeeDetailsFromServer (boolean taskTriggeredByEditProfile) {
        if (userIsLogged ()) {
            FetchLoggedAttendeeDetailsFromServerTask task = new FetchLoggedAttendeeDetailsFromServerTask(EventsManager.getInstance().getLoggedAttendee(), context, taskTriggeredByEditProfile);
            task.execute();
        }
    }

    public void fetchLoggedAttendeeAvailableMeetingTimesFromServer () {
        if (userIsLogged ()) {
            FetchLoggedAttendeeMeetingsAvailabilityFromServerTask task = new FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(context);
            task.execute();
        }
    }

    /**
     * Logged in means a stored session token plus either the sign-up or the login flag; a token
     * alone, or a flag alone, gives false. An empty token counts as present here, unlike in
     * checkSessionTokenExists in NetworkingBaseFragment.
     */
    public boolean userIsLogged () {
        String sessionToken = getSessionToken();

        boolean successfulSignUp = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false);
        boolean successfulLogin = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", false);

        return sessionToken != null && (successfulSignUp || successfulLogin);
    }

    /**
     * Compares by UUID; returns false when either attendee is null.
     */
    public boolean isLoggedAttendee (Attendee attendee) {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        return attendee != null && loggedAttendee != null && loggedAttendee.getUuid().equals(attendee.getUuid());
    }


    /**
     * Both helpers call equals on the argument, so a null type throws.
     */
    public static boolean isSignUpAuthenticationType (NetworkingAuthenticationType authenticationType) {
        return authenticationType.equals(NetworkingAuthenticationType.SIGNUP);
    }

    public static boolean isLoginAuthenticationType (NetworkingAuthenticationType authenticationType) {
        return authenticationType.equals(NetworkingAuthenticationType.LOGIN);
    }

    /**
     * A new OAuth 1.0a service is built for every login, using the keys from EventsManager and the
     * given callback, and it replaces any earlier one.
     */
    private void loginToXingServer(Context context, String callbackUrl) {
        xingOAuthService = new ServiceBuilder()
                .apiKey(EventsManager.getInstance().getXingConsumerKey())
                .apiSecret(EventsManager.getInstance().getXingConsumerSecretKey())
                .callback(callbackUrl)
                .build(XingApi.instance());

        OpenXingLoginPageTask loginPageTask = new OpenXingLoginPageTask(context, xingOAuthService);

        loginPageTask.execute();
    }

    private void loginToLinkedinServer(Context context, String callbackUrl) {
        // The stored state is reused across logins; a new one is generated only when none is
        // stored or the stored one is empty.
        String linkedinState = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCE_LINKEDIN_STATE", null);

        if (TextUtils.isEmpty(linkedinState)) {
            // OAuth state must be unpredictable, so use a cryptographically secure source
            linkedinState = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
            ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREFERENCE_LINKEDIN_STATE", linkedinState).commit();
        }

        // Built fresh each time with basic-profile scope, the stored state and the callback.
        linkedinOAuthService = new ServiceBuilder()
                .apiKey(EventsManager.getInstance().getLinkedinConsumerKey())
                .scope("r_basicprofile")
                .state(linkedinState)
                .apiSecret(EventsManager.getInstance().getLinkedinConsumerSecretKey())
                .callback(callbackUrl)
                .build(LinkedInApi20.instance());

        OpenLinkedinLoginPageTask loginPageTask = new OpenLinkedinLoginPageTask(context, linkedinOAuthService);
        loginPageTask.execute();
    }

    /**
     * Either part may be null if nothing is stored under its key.
     */
    private Token recreateXingRequestTokenFromSharedPreferences() {

        String requestTokenToken = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN", null);
        String requestTokenSecret = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET", null);

        Token requestToken = new Token(requestTokenToken, requestTokenSecret);

        return requestToken;
    }

    /**
     * Prefixes the application name with meg and a hyphen, e.g. the name demo gives meg-demo.
     */
    public String getApplicationScheme() {
        String applicationName = NetworkingUtils.getApplicationName();
        String appScheme = String.format("%s-%s", "meg", applicationName);

        return appScheme;
    }

    public String getSessionToken() {
        return ApplicationManager.getAppSharedPreferences(context)
                .getString("SHARED_PREFERENCE_KEY_SESSION_TOKEN", null);
    }

    /**
     * Written synchronously with commit; storing null leaves getSessionToken returning null, which
     * userIsLogged treats as logged out.
     */
    public void setSessionToken(String sessionToken) {
        ApplicationManager.getAppSharedPreferences(context)
                .edit().putString("SHARED_PREFERENCE_KEY_SESSION_TOKEN", sessionToken).commit();
    }

    public String getApiHost() {
        return EventsManager.getInstance().getNetworkApiHost();
    }

    public String getApiKey() {
        return EventsManager.getInstance().getNetworkApiKey();
    }
}
