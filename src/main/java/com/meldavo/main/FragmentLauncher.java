/*
 * Turns a meglink string into the screen or outside action it names, and pushes the chosen
 * fragment onto the activity's back stack. A meglink can be an in-app link, a web URL, a mailto or
 * tel link, or a PDF reference. handleMeglink is the entry point: it saves favorites, closes the
 * drawer, handles the events-list link and checks access and event membership. It then sends
 * networking links to handleNetworkingFragment and all other links to getFragmentFromMeglink. That
 * method sorts links by prefix and substring, then strips the scheme and event prefix and uses the
 * first and last path segments to pick a list, collection, general, message or detail builder.
 * Builders that start an outside action, show a dialog or find nothing return null, so nothing is
 * pushed, and some builders write static fields on MapUtils as a side effect.
 */
package com.meldavo.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.beacons.BeaconsSettingsFragment;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesListViewFragment;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.FavoritesTabViewFragment;
import com.meldavo.fragments.ContactMEGFragment;
import com.meldavo.fragments.MoreTabFragment;
import com.meldavo.fragments.MoreTabSpinnerFragment;
import com.meldavo.fragments.SerokiFragment;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.fragments.WelcomeVideoFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.menu.MenuFragment;
import com.meldavo.message.InboxFragment;
import com.meldavo.message.MessageDetailViewFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginFragment;
import com.meldavo.nativenetworking.login.ResendCredentialsFragment;
import com.meldavo.nativenetworking.login.SignupFragment;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

import java.util.Hashtable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Has only static members, so it keeps no state of its own; the routing state it reads lives in
 * singleton managers and in MapUtils statics.
 */
public class FragmentLauncher {
    
    /**
     * These keys must match the keys callers used when filling the Bundle passed to the Bundle
     * overload of handleMeglink.
     */
    public static String LAUNCH_FRAGMENT_BUNDLE_TITLE = "title";
    public static String LAUNCH_FRAGMENT_BUNDLE_MEGLINK = "meglink";
    public static String LAUNCH_FRAGMENT_BUNDLE_POSITION = "position"; 
    public static String LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER = "list_query_provider";

    /**
     * Used when fragments are started by external activities (other fragments/main tab bar, events list, etc.)
     * Bundle parameters:
     *  - LAUNCH_FRAGMENT_BUNDLE_TITLE: title of the new fragment
     *  - LAUNCH_FRAGMENT_BUNDLE_MEGLINK: meglink used to load the new fragment
     *  - LAUNCH_FRAGMENT_BUNDLE_POSITION: position in the list item that was clicked
     *  - LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER: ListQueryProvider for the list item that was clicked
     * @param mainActivity
     * @param fragmentParameters
     */
    public static void handleMeglink(FragmentActivity mainActivity, Bundle fragmentParameters) {
        // A null Bundle does nothing at all; otherwise the meglink entry must be present, because
        // the overload below dereferences it at once.
        if (fragmentParameters != null) {
            String title = fragmentParameters.getString(LAUNCH_FRAGMENT_BUNDLE_TITLE);
            String meglink = fragmentParameters.getString(LAUNCH_FRAGMENT_BUNDLE_MEGLINK);
            // Bundle.getInt gives 0 when the key is missing, so a Bundle without a position
            // behaves like a click on the first item.
            int position = fragmentParameters.getInt(LAUNCH_FRAGMENT_BUNDLE_POSITION);
            // Bundle.get gives null when the key is absent; a value stored under this key must be
            // a ListQueryProvider, or the cast throws.
            ListQueryProvider listQueryProvider = (ListQueryProvider) fragmentParameters.get(LAUNCH_FRAGMENT_BUNDLE_LIST_QUERY_PROVIDER);
            handleMeglink(mainActivity, title, meglink, position, listQueryProvider);
        }
    }


    public static void handleMeglink(FragmentActivity mainActivity, String title, String meglink, int position, ListQueryProvider listQueryProvider) {
        // save the favorites/ notes to file
        FavoritesManager.getInstance(mainActivity).storeFavoritesAndNotesToDisk();
        Utils.closeNavigationDrawer(mainActivity);

    	if (meglink.equalsIgnoreCase("meglink://events") || meglink.equalsIgnoreCase("meglink://events/")) {
            // With an app-level events list, the whole application restarts to show it; otherwise
            // only this activity finishes.
            if (EventsManager.getInstance().isAppEventsListEnabled() == true) {
                // restart the application to show the events list
                MultiEventsApplication.getInstance().restartApplication(mainActivity);
            } else {
                mainActivity.finish();
            }
        } else if (DatabaseUtils.isMeglinkAccessible(mainActivity, meglink) == true){
            // Links of the current event are routed here; links of another event go to a broadcast
            // that opens the events list.
            if (FragmentUtils.isMeglinkFromCurrentEvent(meglink) == true) {
                if ((meglink.contains("networking") || meglink.contains("attendee"))
                                    && ((meglink.startsWith("meg-") == false && meglink.startsWith("http") == false))) {
                    handleNetworkingFragment(mainActivity, meglink, meglink, title, true);
                } else {
                    BaseFragment targetFragment = getFragmentFromMeglink(mainActivity, title, meglink, position, listQueryProvider);
                    // A null result means an outside action already ran or no builder matched, so
                    // the back stack is left as it is.
                    if (targetFragment != null) {
                        addFragmentToBackStack(mainActivity, targetFragment, meglink);
                    }
                }
            } else {
                // open meglink in new event
                FragmentUtils.sendBroadcastToLaunchEventsList(mainActivity, meglink);
            }
        }
        
    }


    /**
     * Returns the fragment it pushed, or null. The checks are substring tests and the first match
     * wins, so a link containing both "logout" and "inbox" only shows the logout dialog.
     */
    public static BaseFragment handleNetworkingFragment(FragmentActivity activity, String meglink, String redirectMeglink, String title, boolean replaceLastNetworkingFragment) {
        BaseFragment fragment = null;
        Utils.closeNavigationDrawer(activity);

        if (meglink.contains("logout")) {
            MegDialogManager dialogManager = new MegDialogManager(activity);
            dialogManager.showLogoutDialog(activity);
        } else if (meglink.contains("my_profile")) {
            FragmentUtils.openMyProfileScreen(activity);
        } else if (meglink.contains("access_code_resend")) {
            fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.ACCESS_CODE, redirectMeglink);
            fragment.setTitle(title);
        } else if (meglink.contains("password_resend")) {
            fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.PASSWORD, redirectMeglink);
            fragment.setTitle(title);
        } else {
            // getLoginNetworkingFragment returns null once the user is authenticated, signed up
            // and holds a session token. That null is what lets the logged-in block below run.
            fragment = getLoginNetworkingFragment(activity, title, redirectMeglink);
        }

        // The logout and my_profile branches also leave fragment null, so for a logged-in user
        // they fall into this block too. The permissions update check runs first.
        if (fragment == null && NativeNetworkingManager.getInstance(activity).isUserLoggedIn()) {
            PermissionsManager.getInstance(activity).checkForPermissionsUpdates();
            // On the events list activity no fragment is built. If app-level login is enabled, it
            // opens the events list or the default event.
            if (activity instanceof EventsListActivity) {
                if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
                    FragmentUtils.openEventsListOrDefaultEvent(activity);
                }
            } else if (activity instanceof MainActivity) {
                // The order matters: a link containing both "conversation" and "meetings" opens
                // the conversation, because that test comes first.
                if (meglink.contains("conversation")) {
                    Bundle args = new Bundle();
                    Uri meglinkUri = Uri.parse(meglink);
                    // getQueryParameter gives null when the parameter is missing.
                    String attendeeUuid = meglinkUri.getQueryParameter("attendee_uuid");

                    Attendee remoteParticipant = AttendeeQueries.getInstance(activity).retrieveAttendeeWithDetails(attendeeUuid);
                    // The arguments hold the UUID read back from the loaded attendee, not the raw
                    // query value.
                    args.putString("REMOTE_PARTICIPANT_UUID", remoteParticipant.getUuid());
                    ConversationFragment messagingFragment = new ConversationFragment();
                    messagingFragment.setRemoteParticipant(remoteParticipant);
                    messagingFragment.setArguments(args);

                    fragment = messagingFragment;
                } else if (meglink.contains("inbox")) {
                    fragment = new InboxFragment();
                } else if (meglink.contains("meetings")) {
                    Uri meglinkUri = Uri.parse(meglink);
                    String meetingUuid = meglinkUri.getQueryParameter("meeting_uuid");

                    // "...meetings?meeting_uuid=abc" opens the detail view for abc; without that
                    // parameter, or with it empty, the meetings list opens.
                    if (TextUtils.isEmpty(meetingUuid) == false) {
                        fragment = new MeetingDetailViewFragment();
                        fragment.getParameters().putString("meetingUuid", meetingUuid);
                    } else {
                        fragment = new MeetingsListFragment();
                        fragment.setTitle(title);
                    }
                } else if (meglink.contains("edit_profile")) {
                    Uri meglinkUri = Uri.parse(meglink);
                    String showAttendeesListString = meglinkUri.getQueryParameter("showAttendeesList");
                    String isNetworkingMeetingsEnabledString = meglinkUri.getQueryParameter("isNetworkingMeetingsEnabled");

                    // Boolean.parseBoolean is true only for "true" in any case, so a missing
                    // parameter (null) gives false.
                    boolean showAttendeesList = Boolean.parseBoolean(showAttendeesListString);
                    boolean isNetworkingMeetingsEnabled = Boolean.parseBoolean(isNetworkingMeetingsEnabledString);

                    fragment = EditProfileFragment.newInstance(showAttendeesList, isNetworkingMeetingsEnabled, redirectMeglink);
                } else if (meglink.contains("availability")) {
                    Uri meglinkUri = Uri.parse(meglink);
                    String showAttendeesListString = meglinkUri.getQueryParameter("showAttendeesList");

                    boolean showAttendeesList = Boolean.parseBoolean(showAttendeesListString);

                    fragment = AttendeeMeetingsAvailabilityFragment.newInstance(showAttendeesList, redirectMeglink);
                } else if (meglink.contains("attendees/") && meglink.contains("attendees/collection") == false) {
                    fragment = AttendeeDetailViewFragment.getInstance(meglink);
                } else if (meglink.contains("attendees/") && meglink.contains("attendees/collection")) {
                    AttendeesListFragment attendeesListFragment = new AttendeesListFragment();
                    attendeesListFragment.setTitle(title);
                    fragment = attendeesListFragment;
                }
            }
        }

        if (fragment != null) {
            // This reads the fragment now in fragment_container and casts it to BaseFragment
            // before comparing.
            BaseFragment lastFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The push is skipped when the container already holds a fragment equal to the new
            // one, as decided by BaseFragment.equals.
            if (lastFragment == null || lastFragment.equals(fragment) == false) {
                // Removing the previous networking fragment first makes the new networking screen
                // take its place instead of stacking on top of it.
                if (replaceLastNetworkingFragment == true) {
                    FragmentUtils.removeLastNetworkingFragmentFromStack(activity);
                }

                fragment.setRedirectMeglink(redirectMeglink);
                // Parameters are parsed from the routed meglink, not from the redirect link; a
                // null result leaves the fragment's parameters untouched.
                Hashtable<String, String> parameters = MeglinkUtils.getMegLinkParameters(meglink);
                if (parameters != null) {
                    fragment.setMegLinkParameters(parameters);
                }
                // The back-stack entry is tagged with the routed meglink, while the redirect is
                // kept separately on the fragment.
                addFragmentToBackStack(activity, fragment, meglink);
            }
        }

        return fragment;
    }


    public static void addFragmentToBackStack(FragmentActivity mainActivity, BaseFragment targetFragment, String meglink) {
        // A null meglink leaves whatever meglink the fragment already holds; title updates are
        // enabled in every case.
        if (meglink != null) {
            targetFragment.setFragmentMegLink(meglink);
        }
        targetFragment.setTitleUpdateAllowed(true);
        BaseFragment.pushFragmentToBackStack(mainActivity.getSupportFragmentManager(), targetFragment, meglink, mainActivity);
    }


    public static void launchEntityDetailViewFromUuid(Context context, String uuid, DatabaseEntityAliases alias) {
    	String meglink;
        if (TextUtils.isEmpty(uuid) || alias == null) {
            return;
        }

        meglink = "meglink://" + alias + "/" + uuid;

        // Passes no title, position 0 and no list provider, so builders that read these get
        // defaults.
        FragmentLauncher.handleMeglink((FragmentActivity)context, null, meglink,0, null);
    }
    
	/**
	 * Returns the fragment to push, or null when the link was handled some other way or matched
	 * nothing. The order of tests decides the outcome, because many checks are plain substring
	 * matches.
	 */
	public static BaseFragment getFragmentFromMeglink(FragmentActivity activity, String title, String meglink, int position, ListQueryProvider listQueryProvider) {
        //check for direct network login requests
        try {
            // Any exception while parsing is printed and routing simply continues; for example, a
            // null meglink fails here and then returns null below.
            Uri meglinkUri = Uri.parse(meglink);
            String serviceName = meglinkUri.getQueryParameter("service");
            if (TextUtils.isEmpty(serviceName) == false) {
                handleNetworkingMeglink(activity, meglinkUri, serviceName);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseFragment targetFragment = null;

        if (TextUtils.isEmpty(meglink) == false) {
            // The analytics entry is logged before the link is classified, so links that end in
            // outside actions or null are logged too.
            LoggingUtils.logInAnalytics("switched_to_screen|" + meglink);

            //if the meglink is mailto or tel, launch external application
            if (meglink.startsWith("mailto:") || meglink.startsWith("tel:")) {
                // mailto and tel links open in an outside app through ACTION_VIEW. A failure, such
                // as no app to handle the link, is only printed, and null is returned either way.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(meglink));
                    activity.startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            // Any link containing ".pdf" or ending in ".PDF" is downloaded instead of shown, and
            // no fragment is pushed.
            if (meglink.contains(".pdf") || meglink.endsWith(".pdf") || meglink.endsWith(".PDF")) {
                FragmentUtils.downloadPdfDocument(activity, "", meglink, meglink);
				return null;
            }
            
            // This test comes before the web check, so even an http URL containing "home_screen"
            // opens the home screen.
            if (meglink.contains("home_screen")) {
            	targetFragment = new HomeScreenFragment();
            }
            else if (meglink.startsWith("http") || meglink.startsWith("https") || meglink.startsWith("www")) {
                // Web URLs containing "seroki" open SerokiFragment unless they also contain
                // "linkedin" or "xing"; all other web URLs open in a webview.
                if (meglink.contains("seroki") && !meglink.contains("linkedin") && !meglink.contains("xing")) {
                    targetFragment = SerokiFragment.newInstance(meglink);
                } else {
                    targetFragment = WebviewFragment.newInstance(title, meglink, null);
                    targetFragment.setTitleUpdateAllowed(true);
                }
            }
            else if(meglink.contains("seroki")){
                 targetFragment = SerokiFragment.newInstance(meglink);
            }
            else if (meglink.contains("ibeacons")) {
                // When the beacon service is unavailable, the result stays null and nothing opens.
                if (BeaconsManager.getInstance(activity).isBeaconServiceAvailable()) {
                    targetFragment = BeaconsSettingsFragment.newInstance();
                }
            }
            else if (meglink.contains("licenses")) {
                targetFragment = new LicenseFragment();
			}
            else if (meglink.contains("favorites_navigation|")) {
                String mapUuid = meglink.substring(meglink.lastIndexOf("|")+1, meglink.length());
            	targetFragment = MapParentViewFragment.openMapAndStartFavoritesNavigation(activity, mapUuid);
            }
            else if (meglink.contains("navigation?")) {
                String startPOIUuid = meglink.substring(meglink.indexOf("=")+1, meglink.indexOf("&"));
                String endPOIUuid = meglink.substring(meglink.lastIndexOf("=")+1, meglink.length() );
            	targetFragment = MapParentViewFragment.openMapAndStartNavigation(startPOIUuid, endPOIUuid);
            	
            } else if (meglink.contains("favorites") || meglink.contains("Only")) {
                // open my favorites list
                targetFragment = getFavoritesFragment(meglink);
            } else {
                // The unstripped link is kept for builders that need the full meglink, such as the
                // list, collection and detail builders.
                String originalMeglink = meglink;
                if (meglink.contains("meglink") || meglink.contains("meg-")) {
	                // Remove the scheme prefix up to and including the second slash, e.g. "meglink://"
	                String mainTabPrefix = meglink.substring(0, meglink.indexOf("/") + 2);
	                meglink = meglink.replace(mainTabPrefix, "");
                }
                
                // With current event identifier "e1", "events/e1/products/xyz" becomes
                // "products/xyz". Without a current event, the prefix stays.
                if (meglink.contains("events")) {
                    // Replace based event prefix, like in the following example:
                    // events + /event_identifier + /products + /xxx-yyyy-zzzz
                    Event event = EventsManager.getInstance().getCurrentEvent();
                    if (event != null) {
                    	meglink = meglink.replace("events/" + event.getIdentifier() + "/", "");
                    }
                }

                // The first part runs up to the first slash and the second part follows the last
                // one, so "lists/abc" gives "lists" and "abc", and any middle segments are
                // ignored.
                String firstPart = meglink.substring(0, meglink.indexOf("/"));
                String secondPart = meglink.substring(meglink.lastIndexOf("/") + 1);
                if (firstPart.equals("lists")) {
                    targetFragment = getFlexibleListFragment(activity, originalMeglink, secondPart, title);
                } else if (firstPart.equals("message") && secondPart.equals("collection")) {
                    targetFragment = new InboxFragment();
                } else if (secondPart.equals("collection")) {
                    // Any "<type>/collection" link, except message, resolves its type segment to
                    // an alias and opens the matching list.
                    DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(firstPart);
                	targetFragment = getFragmentFromCollectionMeglink(activity, null, originalMeglink, databaseEntityAlias, title);
                } else if (firstPart.equals("general")) {
                	targetFragment = getFragmentFromGeneralMeglink(activity, secondPart, title);
                } else if (meglink.contains("message")) {
                	String uuid = secondPart;
                	
                	targetFragment = new MessageDetailViewFragment(uuid);
                } else {
                	// Everything else is a detail link and is handed over unstripped, because the
                	// detail builder parses alias and uuid itself.
                	targetFragment = getFragmentFromDetailMeglink(activity, originalMeglink, listQueryProvider, title);
                }
            } 
        }

        return targetFragment;
	}

    /**
     * The last webview networking fragment is removed before the service is checked, so this
     * happens even for services that are then ignored.
     */
    private static void handleNetworkingMeglink(FragmentActivity activity, Uri meglinkUri, String serviceName) {
        FragmentUtils.removeLastWebviewNetworkingFragmentFromStack(activity);
        String meglink = MeglinkUtils.reconstructMeglinkWithParametersFromUri(meglinkUri);

        String eventIdentifier = meglinkUri.getQueryParameter("eventIdentifier");
        // Only the XING and LINKEDIN service names, matched without case, go further; any other
        // service name leaves nothing more done.
        if (serviceName != null
                && (serviceName.equalsIgnoreCase(NativeNetworkingManager.NetworkingAuthenticationService.XING.name())
                || serviceName.equalsIgnoreCase(NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN.name()))) {
            // commit() writes the flag synchronously, so it is stored before the networking screen
            // is built.
            ApplicationManager.getAppSharedPreferences(activity).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true).commit();
            Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);
            // The event comes from the eventIdentifier parameter; a missing or unknown event, or
            // one without access, stops here.
            if (event != null && PermissionsManager.getInstance(activity).isEventAccessible(event)) {
                String redirectMeglink = meglinkUri.getQueryParameter("redirectMeglink");
                // An empty or missing redirectMeglink falls back to the reconstructed meglink
                // itself.
                handleNetworkingFragment(activity, meglink, TextUtils.isEmpty(redirectMeglink) ? meglink : redirectMeglink, "", true);
            }
        }
    }


    /**
     * Resolves the alias and uuid from the full meglink and builds a screen per alias. DOCUMENT
     * returns null after starting a download.
     */
    private static BaseFragment getFragmentFromDetailMeglink(FragmentActivity activity, String meglink, ListQueryProvider listQueryProvider, String title) {
        BaseFragment targetFragment = null;
        DatabaseEntityAliases databaseEntityAlias;
        String uuid;

        databaseEntityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        LoggingUtils.logInAnalytics("switched_to_screen|meglink://" + databaseEntityAlias.toString() + "/" + uuid);

        switch (databaseEntityAlias) {
        case PRODUCT_CATEGORY:
            // The list query of the clicked item carries over into the category list when a
            // provider was given.
            String query = listQueryProvider != null ? listQueryProvider.query : null;
        	String booths = null;

            Cursor categoryCursor = DBQueriesProvider.getProductCategoriesQuery(activity, uuid).toCursor(activity);
            // Booths are read from the first row of the category query and stay null when no row
            // is found.
            if (categoryCursor != null && categoryCursor.moveToFirst()) {
            	booths = categoryCursor.getString(categoryCursor.getColumnIndex(EntityColumns.PRODUCT_CATEGORY.BOOTHS));
            }
            
            CategoriesListViewFragment categoriesListViewFragment = CategoriesListViewFragment.newInstance(null, query, uuid, booths );
            // The title is treated as a localization key, not as display text.
            categoriesListViewFragment.setTitle(LocalizationManager.getString(title));
        	targetFragment = categoriesListViewFragment;
            break;
        case DOCUMENT:
        	LoggingUtils.logEventInGA("List view", "Show document", "(" + databaseEntityAlias + "):" + uuid);
            LoggingUtils.logInAnalytics("show_document|meglink://" + databaseEntityAlias + "/" + uuid);
            FragmentUtils.downloadDocumentFromUuid(activity, uuid);
            break;
        case MORE_TAB:
        	// More-tab detail links are looked up by uuid through getMoreTabItemFragment.
        	targetFragment = getMoreTabItemFragment(activity, null, null, meglink);
        	break;
        default:
        	// The default case rebuilds the canonical detail meglink from alias and uuid, dropping
        	// any event prefix.
        	targetFragment = DetailViewWithSectionsFragment.getInstance("meglink://" + databaseEntityAlias.toString() + "/" + uuid);
        	break;
        }
       
        return targetFragment;
	}


	private static BaseFragment getFragmentFromGeneralMeglink(FragmentActivity activity, String meglinkSecondPart, String title) {
		BaseFragment targetFragment = null;
		
    	// Both "messages_inbox" and "inbox" open the inbox.
    	if (ArrayUtils.contains(new String[] {"messages_inbox", "inbox" }, meglinkSecondPart)) {
            targetFragment = new InboxFragment();
    	} else if (meglinkSecondPart.equals("meg")) {
			targetFragment = new ContactMEGFragment();
        } else if (meglinkSecondPart.equals("welcome_video")) {
			targetFragment = new WelcomeVideoFragment();
        } else if (meglinkSecondPart.equals("settings")) {
        	targetFragment = new SettingsFragment();
        } else if (meglinkSecondPart.equals("update")) {
        	// "update" shows a toast and starts content and configuration updates, and returns
        	// null. Without a current event, only the toast appears.
        	Toast.makeText(activity, LocalizationManager.getString("looking_for_updates"), Toast.LENGTH_SHORT).show();
        	Event event = EventsManager.getInstance().getCurrentEvent();
            if (event != null) {
            	event.checkForContentUpdates(activity, true);
                
                ((BaseActivity)activity).performAppConfigurationUpdate(true, false);
            }
        }
        else {
        	// Any other name is looked up as the title of a more-tab item.
        	targetFragment = getMoreTabItemFragment(activity, meglinkSecondPart, title, null);
        }
		
		return targetFragment;
	}

    /**
     * Looks up one more-tab row, by uuid when a meglink is given and otherwise by decoded title,
     * so "Floor%20Plan" is matched as "Floor Plan". The row's type and fields decide between a
     * plain more-tab screen, another routed link, an image, a detail view or an outside action.
     */
    public static BaseFragment getMoreTabItemFragment(FragmentActivity activity, String meglinkSecondPart, String title, String meglink) {  
    	BaseFragment targetFragment = null;

    	String uuid;
    	Cursor cursor;
	    if (TextUtils.isEmpty(meglink) == false) {
            uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
            cursor = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.UUID, uuid, null, true, true).toCursor(activity);
	    } else {
            cursor = DBQueriesProvider.getMoreTabQuery(activity, EntityColumns.TITLE, Uri.decode(meglinkSecondPart), null, true, true).toCursor(activity);
	    }

        // No matching row gives null.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {                    	
        	ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, cv);

            // MoreTabFragment is the default result and stays unless a branch below replaces it.
            targetFragment = new MoreTabFragment();

            // Titles on MenuFragment.blackList are replaced by the caller's title, localized; all
            // other titles come from the row.
            String barTitle = MenuFragment.blackList.contains(cv.getAsString(EntityColumns.TITLE)) ? LocalizationManager.getString(title) : cv.getAsString(EntityColumns.TITLE);
            targetFragment.setValues(barTitle, cv);

            String value = cv.getAsString(EntityColumns.MORE_TAB.VALUE);
            String type = cv.getAsString(EntityColumns.MORE_TAB.TYPE);
            String description = cv.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
            String phone = cv.getAsString(EntityColumns.MORE_TAB.PHONE);
            String website = cv.getAsString(EntityColumns.MORE_TAB.WEBSITE);
            String email = cv.getAsString(EntityColumns.MORE_TAB.EMAIL);

            if (!TextUtils.isEmpty(value)) {
            	// A PDF value with no description is downloaded and the default fragment is still
            	// returned. With a description, only type "detail" switches to a detail view; any
            	// other type keeps the default.
            	if (value.contains(".pdf") || value.endsWith(".pdf") || value.endsWith(".PDF")) {
            		if (description == null || TextUtils.isEmpty(description) ){
			            FragmentUtils.downloadPdfDocument(activity, barTitle, value, value);
                	} else {
	                	if (type.equalsIgnoreCase("detail")) {
                            meglink = "meglink://" + DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
                            DetailViewWithSectionsFragment detailViewWithSectionsFragment = DetailViewWithSectionsFragment.getInstance(meglink);
                            detailViewWithSectionsFragment.setTitle(barTitle);
	        				targetFragment = detailViewWithSectionsFragment;
	                	}
                	}
            	} else if (type.equalsIgnoreCase("link")) {	                                                	
        	        // A "link" value is routed again through getFragmentFromMeglink, so it can be
        	        // any meglink, web URL, mailto or PDF.
        	        targetFragment = getFragmentFromMeglink(activity, barTitle, value, 0, null);
                } else if (type.equalsIgnoreCase("image")) {                                                        	
                    targetFragment = DetailImageViewFragment.newInstance(activity, value, DatabaseEntityAliases.MORE_TAB, cv.getAsString(EntityColumns.MORE_TAB.UUID), true, barTitle);
                } else if (type.equalsIgnoreCase("market")) {                                                        	
    	            Intent intent = new Intent(Intent.ACTION_VIEW);
    	            // Opens the store listing for this app's own package and returns null.
    	            intent.setData(Uri.parse("market://details?id=" + MultiEventsApplication.getInstance().getApplicationPackage() + "&feature=featured-apps"));
                    activity.startActivity(intent);
                    targetFragment = null;
                } else if (type.equalsIgnoreCase("phone")) {
	                // The value is dialled as a phone number.
	                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
	                // After handing the value to the dialer, null keeps anything from being
	                // pushed.
	                targetFragment = null;
	            } else if (type.equalsIgnoreCase("detail")) {
        	           meglink = "meglink://" + DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
        	           DetailViewWithSectionsFragment detailViewWithSectionsFragment = DetailViewWithSectionsFragment.getInstance(meglink);
        	           detailViewWithSectionsFragment.setTitle(barTitle);
                       targetFragment = detailViewWithSectionsFragment;
	            }
        	} else if (type.equalsIgnoreCase("detail") && (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(website) || !TextUtils.isEmpty(email))) {
        			// With an empty value, a "detail" row opens a detail view only when it has a
        			// phone, website or email; otherwise the default fragment stays.
        			meglink = "meglink://" + DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);
        			DetailViewWithSectionsFragment detailViewWithSectionsFragment = DetailViewWithSectionsFragment.getInstance(meglink);
        			detailViewWithSectionsFragment.setTitle(barTitle);
        			targetFragment = detailViewWithSectionsFragment;
        	}
        }
        	
    	return targetFragment;
	}


	/**
	 * Chooses the empty-list text and, for some aliases, the query, then asks
	 * ListViewFragmentFactory for the list screen.
	 */
	private static BaseFragment getFragmentFromCollectionMeglink(FragmentActivity activity, String query, String meglink, DatabaseEntityAliases databaseEntityAlias, String title) {
        BaseFragment targetFragment = null;

        boolean isFavoritesFilterEnabled = false;
        String emptyListText = LocalizationManager.getString("empty_table_view_text");

        if (query != null) {
            // MapUtils.myQuery is a shared static, so a non-null query here also affects map code
            // that reads it later.
            MapUtils.myQuery = query;
        }
        
        // Aliases not listed here keep the generic empty-list text and the incoming query.
        switch (databaseEntityAlias) {
        	case PRODUCT_CATEGORY:
                // This replaces any incoming query with a filter for root categories, those whose
                // PARENT_UUID is NULL or empty.
                query = " (" + EntityColumns.PARENT_UUID + " is NULL or " + EntityColumns.PARENT_UUID + " is '' )";
                emptyListText = LocalizationManager.getString("empty_table_view_text_categories");
                break;
            case BRAND:
                emptyListText = LocalizationManager.getString("empty_table_view_text_brands");
                break;
            case PRODUCT:
                emptyListText = LocalizationManager.getString("empty_table_view_text_products");
                break;
            case PERSON:
            case PEOPLE:
                emptyListText = LocalizationManager.getString("empty_table_view_text_speakers");
                break;
            case MY_FAVORITES_ONLY:
            case MY_NOTES_ONLY:
            case MY_NOTES_FAVORITES:
            case MY_FAVORITES:
            	// The favorites filter takes effect only when the factory returns a
            	// TabsViewFragment.
            	isFavoritesFilterEnabled = true;
            	break;
            case DOCUMENT:
            	// Outside flexible lists the query is built by the provider; for "lists" links the
            	// query passed in is kept.
            	if (meglink.contains("lists") == false) {
            		query = DBQueriesProvider.getDocumentsCollectionQuery(query, activity);
            	}
    			emptyListText = LocalizationManager.getString("empty_table_view_text_documents");
                break;
			case BOOTH:
    			emptyListText = LocalizationManager.getString("empty_table_view_text_companies");
				break;
			case TOP_SPONSOR:
                // Top sponsors always get this fixed filter, whatever query was passed in.
                query = " (" + EntityColumns.TOP_SPONSOR + " = 1) ";
                emptyListText = LocalizationManager.getString("empty_table_view_text_top_sponsors");
                break;
			case LISTS:
    			emptyListText = LocalizationManager.getString("empty_table_view_text");
				break;
			case MORE_TAB:
				// This returns directly, so the empty-list text and title handling below are
				// skipped for the more tab.
				return MoreTabSpinnerFragment.newInstance(query, meglink, title);
			case SPEAKER:
				if (meglink.contains("lists") == false) {
					query = DBQueriesProvider.getSpeakersCollectionQuery(query, activity);
            	}
    			emptyListText = LocalizationManager.getString("empty_table_view_text_speakers");
				break;
			case SESSION:
    			emptyListText = LocalizationManager.getString("empty_table_view_text_sessions");
				break;
			case EVENT_NEWS:
			case TRACK:
    			emptyListText = LocalizationManager.getString("empty_table_view_text_news");
				break;
        }

        targetFragment = ListViewFragmentFactory.getListViewFragment(activity, databaseEntityAlias, query, true, meglink);
        // The factory can return null, in which case null is returned and nothing is pushed.
        if (targetFragment != null) {
            targetFragment.setEmptyListText(emptyListText);

            if (title != null) {
                // A non-null title is used as a localization key.
                targetFragment.setTitle(LocalizationManager.getString(title));
            }

            if (targetFragment instanceof TabsViewFragment) {
                ((TabsViewFragment)targetFragment).setFavoritesFilterEnabled(isFavoritesFilterEnabled);
            }
        }
        
        return targetFragment;
	}



	private static BaseFragment getFlexibleListFragment(FragmentActivity activity, String originalMeglink, String secondPart, String title) {
		BaseFragment targetFragment = null;
		
		// Load the list with the given uuid; its highlight flag decides whether the map markers get highlighted
        Cursor cursor = DBQueriesProvider.getListsQuery(activity, secondPart).toCursor(activity);
        // Loads the list row whose uuid is the last segment of the link; if no row is found, null
        // is returned.
        if (cursor != null && cursor.moveToFirst()) {
        	//get type
        	String entityType = cursor.getString(cursor.getColumnIndex(EntityColumns.LISTS.ENTITY_TYPE));
        	// The entity type is lowercased before it is resolved to an alias.
        	DatabaseEntityAliases databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(entityType.toLowerCase());
        	
            //get items
        	String listEntityItems = cursor.getString(cursor.getColumnIndex(EntityColumns.LISTS.ITEMS));
        	// The list's entity type and stored items together give the query for its entries.
        	String flexibleListQuery = DBQueriesProvider.getFlexibleListsQuery(entityType, listEntityItems);
        	
        	ContentValues lists = new ContentValues();
        	DatabaseUtils.copyCursorToContentValues(cursor, lists);
			// This sets a shared static that map screens read; the title is stored for them only
			// when highlighting is on (value 1).
			MapUtils.highlightMaps =  lists.getAsInteger(EntityColumns.LISTS.HIGHLIGHT_ON_MAPS);
			if (MapUtils.highlightMaps == 1) {
				MapUtils.myTitle = title;
			}

			// The cursor is closed after its row is copied and before the collection screen is
			// built.
			cursor.close();

        	targetFragment = getFragmentFromCollectionMeglink(activity, flexibleListQuery, originalMeglink, databaseEntityAlias, title);
		}
			
		return targetFragment;
	}

	private static BaseFragment getFavoritesFragment(String meglink) {
		DatabaseEntityAliases listFilter;
        // "notesOnly" is checked before "favoritesOnly"; a link with neither shows notes and
        // favorites together.
        if (meglink.contains("notesOnly")) {
            listFilter = DatabaseEntityAliases.MY_NOTES_ONLY;
        } else if (meglink.contains("favoritesOnly")) {
        	listFilter = DatabaseEntityAliases.MY_FAVORITES_ONLY;
        } else {
        	listFilter = DatabaseEntityAliases.MY_NOTES_FAVORITES;
        }
        BaseFragment targetFragment;
        
        // When isKMApp is true, a single list screen is used; otherwise a tab view that also
        // receives the meglink.
        if (EventsManager.getInstance().isKMApp()) {
            FavoritesListViewFragment favoriteFragment = new FavoritesListViewFragment();
            favoriteFragment.setListType(listFilter);
            targetFragment = favoriteFragment;
        } else {
        	targetFragment = FavoritesTabViewFragment.newInstance(listFilter, meglink);
        }
		return targetFragment;
	}

    /**
     * Picks the first step the user still lacks: access code, then signup, then login. It returns
     * null only when the user is authenticated, signed up and has a session token.
     */
    private static BaseFragment getLoginNetworkingFragment(FragmentActivity activity, String title, String meglinkRedirect) {
        BaseFragment fragment = null;
        // The session token is read once, before the checks, and is used only by the login step.
        String sessionToken = NativeNetworkingManager.getInstance(activity).getSessionToken();
        if (NativeNetworkingManager.getInstance(activity).isUserAuthenicated() == false) {
            fragment = AccessCodeAuthenticationFragment.newInstance(meglinkRedirect);
            fragment.setTitle(title);
        } else if (NativeNetworkingManager.getInstance(activity).isUserAuthenicated() && NativeNetworkingManager.getInstance(activity).isUserSignedUp() == false) {
            fragment = SignupFragment.newInstance(meglinkRedirect);
            fragment.setTitle(title);
        } else if (NativeNetworkingManager.getInstance(activity).isUserSignedUp() && TextUtils.isEmpty(sessionToken)) {
            fragment = LoginFragment.newInstance(meglinkRedirect);
            fragment.setTitle(title);
        }

        return fragment;
    }

}
