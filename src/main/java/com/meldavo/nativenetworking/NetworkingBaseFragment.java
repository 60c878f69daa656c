/*
 * Base for networking screens. It shows a not-connected banner based on the cached network state.
 * It reacts to request errors and to a missing session token by logging the user out, then either
 * opening the login or access code screen or restarting the app when app-level login is on.
 */
package com.meldavo.nativenetworking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.utils.FragmentUtils;

/**
 * This is base class for MeldaVo Networking fragments
 */
public abstract class NetworkingBaseFragment extends BaseFragment {


    /**
     * Reads the cached state from NetworkStateManager, so Unknown (before any update) shows the
     * banner just as Offline does; the view must contain both not-connected ids, or findViewById
     * returns null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		/*
         * Use of own screen that will be displayed when there is no internet connection
		 * 
		 * Check if we have internet connection and display information accordingly
		 */
        NetworkState currentNetworkState = NetworkStateManager.getInstance()
                .getCurrentNetworkState();

        boolean isOnline = currentNetworkState == NetworkState.Online;
        View noInternetLayout = view.findViewById(R.id.layout_not_connected);
        noInternetLayout.setVisibility(isOnline ? View.GONE : View.VISIBLE);

        TextView txtVwNotConnected = (TextView) view.findViewById(R.id.txt_not_connected);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    }

    /**
     * The session token is checked every time the menu is built, so a screen opened without a
     * token redirects right away.
     */
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        checkSessionTokenExists();
    }

    /**
     * Update the "No internet connection" layout visibility
     */
    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        // The view may already be gone when the change arrives, in which case nothing is updated.
        if (getView() != null) {
            View noInternetLayout = getView().findViewById(R.id.layout_not_connected);
            noInternetLayout.setVisibility(currentStateOnline ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        // A reply that arrives after the screen has left its activity (e.g. after a sign-out) is not handled.
        if (getActivity() == null) {
            return;
        }

        NetworkResponse networkResponse = volleyError.networkResponse;

        // A response means the server answered: 403 logs the attendee out fully, 401 treats the
        // session as invalid, and other statuses get no further handling here.
        if (networkResponse != null) {
            if (networkResponse.statusCode == 403) {
                attendeeNotActivated();
            } else if (networkResponse.statusCode == 401) {
                sessionTokenInvalid();
            }
        } else if (volleyError.getMessage() != null
                && volleyError.getMessage().contains("No authentication challenges found")) {
            // Without a response, a message containing this text is handled the same way as a 401.
            sessionTokenInvalid();
        } else {
            // Any other failure only rechecks that a token is stored.
            checkSessionTokenExists();
        }
    }

    /**
     * Null and empty tokens both count as missing; starts the logout flow when the token is
     * missing and returns whether one exists.
     */
    protected boolean checkSessionTokenExists() {
        String sessionToken = NativeNetworkingManager.getInstance(getActivity()).getSessionToken();
        boolean hasSessionToken = !TextUtils.isEmpty(sessionToken);

        if (!hasSessionToken) {
            sessionTokenInvalid();
        }

        return hasSessionToken;
    }

    /**
     * Logs out, then either restarts the app or opens login with this screen's own meglink,
     * falling back to the attendee collection when the screen has none.
     */
    private void sessionTokenInvalid() {
        NetworkingUtils.logoutUser(getActivity());

        // Check if Application Level Login is enabled
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(getActivity());

        } else {
            String loginRedirect;

            if (TextUtils.isEmpty(getRedirectMeglink())) {
                loginRedirect = "meglink://attendees/collection";
            } else {
                loginRedirect = getRedirectMeglink();
            }

            FragmentUtils.openLoginScreen(getActivity(), loginRedirect);
        }
    }

    /**
     * Uses logoutUserCompletely instead of logoutUser, and opens the access code screen rather
     * than login.
     */
    private void attendeeNotActivated() {
        NetworkingUtils.logoutUserCompletely(getActivity());

        // Check if Application Level Login is enabled
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(getActivity());

        } else {
            FragmentUtils.openAccessCodeScreen(getActivity(), "meglink://attendees/collection");
        }
    }

}
