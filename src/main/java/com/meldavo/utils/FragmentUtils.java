/*
 * Static helpers that switch the app to another event, open networking and content screens,
 * download documents, and manage the support fragment back stack behind fragment_container. Event
 * switching makes the new event current in EventsManager first. The database, permissions,
 * favourites and map navigation are then redone after that switch, and MainActivity is started
 * last. Screen openers build meglink strings and hand them to FragmentLauncher. Back-stack helpers
 * pop entries synchronously, choosing what to pop by the concrete type of the fragments held or by
 * whether their meglinks are still accessible. Other helpers send app-wide broadcasts and show a
 * dialog listing a brand's booths.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.EventsListFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.message.InboxFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailViewFragment;
import com.meldavo.nativenetworking.editprofile.EditProfileFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.nativenetworking.login.LoginFragment;
import com.meldavo.nativenetworking.login.SignupFragment;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;
import com.meldavo.nativenetworking.messaging.conversation.ConversationFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.service.DownloadMapAssetsService;

import java.util.List;

public class FragmentUtils
{
	/**
	 * Does nothing for a null event. The previous event is read before the new one is set because
	 * it is compared below to decide whether map navigation reloads. Every later step runs after
	 * setCurrentEvent, so each one works on the new event.
	 */
	public static void launchEvent(Event newEvent, final Context context, String meglink)
	{
		if (newEvent != null)
		{
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			EventsManager.getInstance().setCurrentEvent(newEvent);

			// The content database is closed and reopened after the switch, before permissions and
			// favourites read from it.
			MultiEventContentProvider.closeDatabase(context);
			MultiEventContentProvider.openDatabase(context);

			PermissionsManager.getInstance(context).applyContentPermissionsToCurrentEvent();

			// Favourites and notes are loaded for the now-current event before
			// copyFavoritesAndNotes runs.
			FavoritesManager.getInstance(context).loadAllFavoritesAndNotesOfCurrentEvent();
			FavoritesManager.getInstance(context).copyFavoritesAndNotes();

			// Set up once the new event, its database and favourites are in place. With no previous
			// event the map navigation is set up without a reload; otherwise it reloads only when
			// the event actually changes.
			if (currentEvent == null)
			{
				NavigationUtils.initializeMapNavigation(context, false);
			}
			else
			{
				// Uses Event.equals, so relaunching the event already current passes false and the
				// map is not reloaded.
				boolean reloadMap = !currentEvent.equals(newEvent);
				NavigationUtils.initializeMapNavigation(context, reloadMap);
			}
			// The event's map files are fetched in the background, so its maps show offline.
			context.startService(new Intent(context, DownloadMapAssetsService.class));

			Intent i = new Intent(context, MainActivity.class);
			// With a meglink, MainActivity gets an action and an extra telling it to open the
			// event at that link, and the calling screen is left running.
			if (!TextUtils.isEmpty(meglink))
			{
				i.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
				i.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglink);
			}
			else
			{
				// Without a meglink and with the events list disabled, the caller is finished and
				// CLEAR_TOP is set. In that branch the context must be an Activity, since it is
				// cast to call finish.
				if (!EventsManager.getInstance().isEventsListEnabled())
				{
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).finish();
				}
			}
			context.startActivity(i);
		}
	}
	
	/**
	 * Launches only when a default event exists and the permissions manager reports it accessible;
	 * otherwise nothing happens and the activity stays open.
	 */
	public static void launchDefaultEvent(FragmentActivity activity)
	{
		Event defaultEvent = EventsManager.getInstance().getDefaultEvent();
		if (defaultEvent != null && PermissionsManager.getInstance(activity).isEventAccessible(defaultEvent))
        {
            activity.finish();
            launchEvent(defaultEvent, activity, null);
        }
	}

	/**
	 * Asks receivers registered for this action to show the events list; the meglink rides along
	 * as an extra and may be null.
	 */
	public static void sendBroadcastToLaunchEventsList(Context context, String meglink)
    {
        Intent intent = new Intent("MULTI_EVENT_LAUNCH_EVENTS_LIST");
        intent.putExtra("MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK", meglink);
        context.sendBroadcast(intent);
    }
	
	/**
	 * The context must be a MainActivity, since it is cast and finished. EventsListActivity is
	 * then started with the same action and extra key that launchEvent gives MainActivity.
	 */
	public static void launchEventsList(Context context, String meglink)
	{
		((MainActivity) context).finish();
		
		Intent i = new Intent(context, EventsListActivity.class);
		i.setAction("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT");
		i.putExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK", meglink);
		context.startActivity(i);
	}
	
	public static void openHomeScreeenFragment(FragmentActivity activity)
	{
		// Opens the home screen collection through the generic meglink handler, titled with the
		// current event's display name.
		FragmentLauncher.handleMeglink(activity, CurrentEventConfigurationProvider.getEventDisplayName(),
				"meglink://home_screen/collection",
				0, null);
	}

	/**
	 * The full path is passed as the download URL. The last piece after '/', from
	 * Utils.splitAndGetLast, serves as both the title and the local file path. The MIME type is
	 * always the one for pdf, whatever the path's extension.
	 */
	public static void downloadFile(final FragmentActivity activity, String filePath)
	{
		String fileName = Utils.splitAndGetLast(filePath, "/");
		DocumentDownloadProgressFragment.openDocument(activity, fileName, filePath, fileName, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
	}

    /**
     * Each networking opener passes FragmentLauncher the meglink naming the screen, the caller's
     * meglink, a title and whether to replace the current fragment. Access code, sign-up, login
     * and the attendees list replace it; the other screens are added on top.
     */
    public static void openAccessCodeScreen(FragmentActivity activity, String megLink)
    {
        String meglinkToHandle = "meglink://networking/access_code";
        String fragmentTitle = LocalizationManager.getString("screen_title_access_code");
        boolean replaceFragmentInsteadOfAdding = true;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    /**
     * Added on top rather than replacing, unlike openAccessCodeScreen.
     */
    public static void openAccessCodeResendScreen(FragmentActivity activity, String megLink)
    {
        String meglinkToHandle = "meglink://networking/access_code_resend";
        String fragmentTitle = LocalizationManager.getString("screen_title_request_access_code");
        boolean replaceFragmentInsteadOfAdding = false;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openPasswordResendScreen(FragmentActivity activity, String megLink)
    {
        String meglinkToHandle = "meglink://networking/password_resend";
        String fragmentTitle = LocalizationManager.getString("screen_title_request_password");
        boolean replaceFragmentInsteadOfAdding = false;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openSignupScreen(FragmentActivity activity, String megLink)
    {
        String meglinkToHandle = "meglink://networking/signup";
        String fragmentTitle = LocalizationManager.getString("screen_title_sign_up");
        boolean replaceFragmentInsteadOfAdding = true;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openLoginScreen(FragmentActivity activity, String megLink)
    {
        String meglinkToHandle = "meglink://networking/login";
        String fragmentTitle = LocalizationManager.getString("screen_title_login");
        boolean replaceFragmentInsteadOfAdding = true;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    /**
     * The collection meglink serves as both the link to handle and the caller's link.
     */
    public static void openAttendeesListScreen(FragmentActivity activity)
    {
        String meglink = "meglink://attendees/collection";
        String fragmentTitle = LocalizationManager.getString("menu_section_networking_attendees");
        boolean replaceFragmentInsteadOfAdding = true;
        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    /**
     * Returns whatever handleNetworkingFragment returns, so the caller can work with the opened
     * detail fragment. The title is left empty.
     */
    public static BaseFragment openAttendeesDetailViewScreen(FragmentActivity activity, String megLink)
    {
        String fragmentTitle = "";
        boolean replaceFragmentInsteadOfAdding = false;
        BaseFragment fragment = FragmentLauncher.handleNetworkingFragment(activity, megLink, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
        return fragment;
    }

    public static void openMyProfileScreen(FragmentActivity activity)
    {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        if (loggedAttendee != null)
        {
            String meglink = "meglink://attendees/" + loggedAttendee.getUuid();
            String fragmentTitle = "";
            boolean replaceFragmentInsteadOfAdding = false;
            FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, fragmentTitle, replaceFragmentInsteadOfAdding);
        }
    }

    public static void openEditProfileScreen(FragmentActivity activity,
                                             boolean isNetworkingMeetingsFeatureAvailable,
                                             boolean showFindAttendeeButton,
                                             String megLink)
    {
        // The flags become query values through string concatenation. For example,
        // showFindAttendeeButton true and meetings false give
        // "...edit_profile?showAttendeesList=true&isNetworkingMeetingsEnabled=false".
        String meglinkToHandle = "meglink://networking/edit_profile" +
                "?showAttendeesList=" + showFindAttendeeButton +
                "&isNetworkingMeetingsEnabled=" + isNetworkingMeetingsFeatureAvailable;
        String fragmentTitle = "";
        boolean replaceFragmentInsteadOfAdding = false;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openAvailabilityScreen(FragmentActivity activity, boolean showFindAttendeeButton, String megLink)
    {
        // Boolean.toString yields the same "true"/"false" text as plain concatenation in
        // openEditProfileScreen.
        String meglinkToHandle = "meglink://networking/availability" +
                "?showAttendeesList=" + Boolean.toString(showFindAttendeeButton);
        String fragmentTitle = "";
        boolean replaceFragmentInsteadOfAdding = false;
        FragmentLauncher.handleNetworkingFragment(activity, meglinkToHandle, megLink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openConversationScreen(FragmentActivity activity, String attendeeUuid)
    {
        // The attendee UUID becomes the attendee_uuid query value, and the built link is passed as
        // both meglink arguments.
        String meglink = "meglink://networking/conversation" +
                "?attendee_uuid=" + attendeeUuid;
        String fragmentTitle = "";
        boolean replaceFragmentInsteadOfAdding = false;
        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openMeetingDetailViewScreen(FragmentActivity activity, String meetingUuid)
    {
        // The meeting UUID becomes the meeting_uuid query value, and the built link is passed as
        // both meglink arguments.
        String meglink = "meglink://networking/meetings" +
                "?meeting_uuid=" + meetingUuid;
        String fragmentTitle = "";
        boolean replaceFragmentInsteadOfAdding = false;
        FragmentLauncher.handleNetworkingFragment(activity, meglink, meglink, fragmentTitle, replaceFragmentInsteadOfAdding);
    }

    public static void openEventsListOrDefaultEvent(FragmentActivity activity)
    {
        // With the events list enabled it replaces the container content, and no event is
        // switched.
        if (EventsManager.getInstance().isEventsListEnabled())
        {
            showEventsListFragment(activity);
        }
        else
        {
            // The default event is made current only for the accessibility check below. The value
            // read back from EventsManager, not the default itself, is what gets checked.
            Event event = EventsManager.getInstance().getDefaultEvent();
            Event previousEvent = EventsManager.getInstance().getCurrentEvent();
            EventsManager.getInstance().setCurrentEvent(event);
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();

            boolean eventAccessible = true;
            // The accessibility check runs only when app-level login and networking attendee
            // management are both enabled and a current event exists; otherwise the event counts
            // as accessible.
            if (EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() && currentEvent != null)
            {
                eventAccessible = PermissionsManager.getInstance(activity).isEventAccessible(currentEvent);
            }
            if (!eventAccessible)
            {
                // An inaccessible event shows a toast, logs the user out and opens login with the
                // attendees collection as the caller link. The activity stays open and the default
                // event stays current.
                Toast.makeText(activity, LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_LONG).show();
                NetworkingUtils.logoutUser(activity);
                openLoginScreen(activity, "meglink://attendees/collection");
            }
            else
            {
                activity.finish();
                // The previous event is restored before launchEvent, because launchEvent reads the
                // current event as the old one. Without this restore it would compare the default
                // event with itself and never reload the map.
                EventsManager.getInstance().setCurrentEvent(previousEvent);
                launchEvent(event, activity, null);
            }

        }
    }
    
    public static void showEventsListFragment(FragmentActivity activity)
	{
		EventsListFragment eventsListFragment = new EventsListFragment();
		// Replaces the container's fragment without adding a back stack entry. commit schedules
		// the change rather than applying it at once.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, eventsListFragment).commit();
	}
	
	public static void downloadPdfDocument(FragmentActivity context, String title, String urlString, String filePath)
	{
		// Passes the arguments straight through, always with the pdf MIME type.
		DocumentDownloadProgressFragment.openDocument(context, title, urlString, filePath, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
	}
	
	public static void downloadDocumentFromUuid(FragmentActivity context, String uuid)
	{
		// Reads the first document row for the UUID; with no row nothing opens.
		ContentValues cv = DBQueriesProvider.getDocumentFirstRowQuery(context, uuid).toContentValues(context);
		if (cv != null)
		{
			String title = cv.getAsString(EntityColumns.TITLE);
			String urlString = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
			String filePath = cv.getAsString(EntityColumns.DOCUMENT.FILE_FULL_URL);
			// The extension is taken before '?' is stripped, because MimeTypeMap cuts the query
			// off at '?'. Example: "docs/a.pdf?v=1" gives extension "pdf", and the path becomes
			// "docs/a.pdfv=1.pdf" once '?', '%' and ':' are removed and ".pdf" appended.
			String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
            filePath = filePath.replace("?", "");
            filePath = filePath.replace("%", "");
            filePath = filePath.replace(":", "");
			filePath = filePath + "." + extension.toLowerCase();
			DocumentDownloadProgressFragment.openDocument(context, title, urlString, filePath, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}
	}
	
	public static boolean isMeglinkFromCurrentEvent(String meglink)
    {
        boolean result = true;
        // only meglinks to events are checked against the current event
        if(meglink != null && meglink.contains("events"))
        {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if(currentEvent != null)
            {
                String currentEventIdentifier = currentEvent.getIdentifier();
                if (currentEventIdentifier == null)
                {
                    result = false;
                }
                // accepted if it names the current event or is the plain events link
                else if (!meglink.contains(currentEventIdentifier) &&
                        !meglink.equals("meglink://events") &&
                        !meglink.equals("meglink://events/"))
                {
                    result = false;
                }
            }
        }

        return result;
    }

    public static void removeLastFragmentFromStack(FragmentActivity activity)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Pops one entry synchronously only if the back stack has any. executePendingTransactions
        // then runs commits still queued, so callers see the container's final state.
        if(manager.getBackStackEntryCount() > 0)
            manager.popBackStackImmediate();
        manager.executePendingTransactions();
    }

    public static void removeLastNetworkingFragmentFromStack(FragmentActivity activity)
    {
        // Pops only when the container shows one of the networking types. The fragment there must
        // be a BaseFragment or the cast throws.
        BaseFragment lastFragment = (BaseFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(lastFragment != null && isNetworkingFragment(lastFragment))
            removeLastFragmentFromStack(activity);
    }

    public static void removeAllNetworkingFragmentsFromStack(FragmentActivity activity)
    {
        FragmentManager manager = activity.getSupportFragmentManager();

        // Returns early when the manager yields no fragment list. As soon as any held fragment is
        // a networking one, the whole back stack is cleared, not just networking entries. Every
        // non-null fragment is cast to BaseFragment.
        List<Fragment> fragments = manager.getFragments();
        if(fragments == null)
            return;

        for (Fragment f : fragments)
        {
            if (f != null)
            {
                BaseFragment lastFragment = (BaseFragment) f;
                if(isNetworkingFragment(lastFragment))
                {
                    clearFragmentBackStack(activity);
                    break;
                }
            }
        }
    }

    public static boolean isNetworkingFragment(BaseFragment lastFragment)
    {
        if(lastFragment == null)
            return false;

        // Membership is tested with instanceof, so subclasses of these types count too.
        // WebviewFragment is not among them and has its own remover below.
        return  lastFragment instanceof SignupFragment ||
                lastFragment instanceof LoginFragment ||
                lastFragment instanceof AccessCodeAuthenticationFragment ||
                lastFragment instanceof EditProfileFragment ||
                lastFragment instanceof InboxFragment ||
                lastFragment instanceof ConversationFragment ||
                lastFragment instanceof AttendeeMeetingsAvailabilityFragment ||
                lastFragment instanceof AttendeeDetailViewFragment ||
                lastFragment instanceof AttendeesListFragment ||
                lastFragment instanceof MeetingDetailViewFragment ||
                lastFragment instanceof MeetingsListFragment;
    }

    public static BaseFragment getLastFragmentFromStack(FragmentActivity activity)
    {
        // Returns the fragment shown in fragment_container, or null when the container is empty.
        BaseFragment lastFragment = (BaseFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return lastFragment;
    }

    public static void clearFragmentBackStack(FragmentActivity activity)
    {
        FragmentManager fm = activity.getSupportFragmentManager();
        // popBackStackImmediate lowers the count at once, so the loop pops one entry per pass
        // until none remain.
        while(fm.getBackStackEntryCount() > 0)
            fm.popBackStackImmediate();
    }

    public static void handleContentPermissionsUpdate(FragmentActivity activity)
    {
        FragmentManager manager = activity.getSupportFragmentManager();

        List<Fragment> fragments = manager.getFragments();
        if(fragments == null)
            return;

        // Walks the fragments in list order and refreshes each non-map one whose meglink is still
        // accessible. The first map fragment or inaccessible one clears the whole back stack and
        // ends the walk, so fragments after it are not refreshed.
        for (Fragment f : fragments)
        {
            if (f != null)
            {
                BaseFragment lastFragment = (BaseFragment) f;
                String meglink = lastFragment.getFragmentMegLink();
                if (!MapUtils.isMapFragment(f) && DatabaseUtils.isMeglinkAccessible(activity, meglink))
                    lastFragment.updateFragment();
                else
                {
                    clearFragmentBackStack(activity);
                    break;
                }
            }
        }
    }

    public static void removeLastWebviewNetworkingFragmentFromStack(FragmentActivity activity)
    {
        BaseFragment lastFragment = (BaseFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // instanceof is false for null, so an empty container pops nothing.
        if(lastFragment instanceof WebviewFragment)
            removeLastFragmentFromStack(activity);
    }

    public static boolean isEditModeEnabled(FragmentActivity activity)
    {
        boolean isInEditMode = false;

        BaseFragment lastFragment = (BaseFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Edit mode means the container shows the profile editor or the availability screen; an
        // empty container gives false.
        if(lastFragment instanceof EditProfileFragment || lastFragment instanceof AttendeeMeetingsAvailabilityFragment)
            isInEditMode = true;

        return isInEditMode;

    }

    public static void handleLogout(FragmentActivity activity)
    {
        // The device is unregistered from networking before the user is logged out, user data is
        // cleared and the back stack is emptied.
        NativeNetworkingManager.getInstance(activity).unregisterDeviceFromNetworking();
        NetworkingUtils.logoutUserCompletely(activity);
        NetworkingUtils.clearAllUserData(activity);
        FragmentUtils.clearFragmentBackStack(activity);

        // With app-level login the application is restarted. The logout broadcast is sent
        // afterwards in either case.
        if(EventsManager.getInstance().isAppLevelLoginEnabled())
        {
            MultiEventsApplication.getInstance().restartApplication(activity);
        }

        Intent intent = new Intent("BROADCAST_LOGOUT_SUCCESSFUL");
        activity.sendBroadcast(intent);

    }

    public static void sendFavoritesBroadcast(Context context)
    {
        // Notifies receivers of this action that an item's favourite state changed; no extras are
        // attached.
        Intent permIntent = new Intent("BROADCAST_ENTITY_ITEM_FAVORITED");
        context.sendBroadcast(permIntent);
    }

    public static void sendRefreshMenuBroadcast(Context context)
    {
        // Asks receivers of this action to refresh the menu adapter; no extras are attached.
        Intent intent = new Intent("BROADCAST_UPDATE_MENU_ADAPTER");
        context.sendBroadcast(intent);
    }

    public static void handleBrandsListClickListener(final Context context, String brandUuid)
    {
        DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(context,brandUuid);
        // The cursor is positioned on its first row so that a single booth can be read from it.
        // Several booths open a chooser dialog that reuses this cursor and query. A null or empty
        // cursor does nothing.
        final Cursor boothsCursor = brandsQuery.toCursor(context);

        if (boothsCursor != null && boothsCursor.moveToFirst())
        {
            int boothsCursorCount = boothsCursor.getCount();

            if (boothsCursorCount > 1)
                FragmentUtils.launchBoothsDialogue(context, boothsCursor, brandsQuery);
            else if (boothsCursorCount == 1)
            {
                ContentValues boothContentValues = brandsQuery.fromCursorToContentValues(boothsCursor);
                if (boothContentValues != null)
                {
                    String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);
                    FragmentLauncher.launchEntityDetailViewFromUuid(context, boothUuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
                }
            }
        }
    }

    private static void launchBoothsDialogue(final Context context, Cursor boothsCursor, DBQuery dbQuery)
    {
        // The dialog adapter wraps the given cursor. A tap casts the adapter item at the tapped
        // position to a Cursor, reads its UUID column and opens that booth's detail view.
        final ListQueryProvider queryProvider = DBQueriesProvider.getListQueryProviderFromDBQuery(dbQuery);
        final CustomSimpleCursorAdapter adapter = AdapterFactory.getBoothsDialogueAdapter(context, queryProvider, boothsCursor);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Cursor booth = (Cursor)adapter.getItem(which);
                String boothUuid = booth.getString(booth.getColumnIndex(EntityColumns.UUID));
                FragmentLauncher.launchEntityDetailViewFromUuid(context, boothUuid, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
            }
        });

        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
    }

    public static boolean entityHasRecurringSessions(DatabaseEntityHelper.DatabaseEntityAliases entityAlias, Cursor cursor)
    {
        // Only the session alias is checked, by case-insensitive enum name; any other alias
        // returns false without touching the cursor. The cursor must sit on a row holding the
        // recurring session column, and an empty or null value means no recurrence.
        if(entityAlias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name()))
        {
            String recurringSession = cursor.getString(cursor.getColumnIndex(EntityColumns.RECURRING_SESSION));
            return !TextUtils.isEmpty(recurringSession);
        }

        return false;
    }
}
