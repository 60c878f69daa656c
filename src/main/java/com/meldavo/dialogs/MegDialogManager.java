/*
 * Builds the app's alert dialogs and short in-app banners (Crouton) for push, beacon, session
 * reminder and networking notifications, and routes their taps to meglinks. Several methods cast
 * the stored context to Activity or FragmentActivity, so it has to be one. The banner methods
 * follow one pattern: createCrouton builds a dark banner with an icon, hides the status bar and
 * sets a 3-second duration. Unless edit mode is on, a click listener then marks the message read
 * and opens the meglink through FragmentLauncher or redirectToMeglink, and finally the banner is
 * shown. Alert dialogs are built through a Holo dialog theme wrapper.
 */
package com.meldavo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.notifications.Configuration;
import com.meldavo.notifications.Crouton;
import com.meldavo.notifications.Style;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

public class MegDialogManager {
	
	private final Context context;
	private final MessageManager messageManager;
	
	public MegDialogManager(Context context) {
		this.context = context;
		messageManager = MessageManager.getInstance(context);
	}
	
	/**
	 * This is static and takes the activity directly. An anonymous subclass replaces the base
	 * onClick so it checks the documents password instead of the event password. On success it
	 * records the list type as authenticated and opens the meglink with a ListQueryProvider
	 * carrying filterApplied. Cancel here only dismisses the dialog, whereas the base class
	 * finishes the activity.
	 */
	public static void showDocumentsAuthenticationDialog(final FragmentActivity activity, final DatabaseEntityHelper.DatabaseEntityAliases listTypes, final String filterApplied, final String meglink) {
		AuthenticationDialog dialog = new AuthenticationDialog(activity) {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnAuthenticationDialogVerify) {
					String inputPassword = getPassword();
					String targetPassword = CurrentEventConfigurationProvider.getDocumentsPasswordValue();
					boolean verify = (CurrentEventConfigurationProvider.isDocumentsPasswordCaseSensitiveEnabled()) ? 
							inputPassword.equals(targetPassword) :
							inputPassword.equalsIgnoreCase(targetPassword);
					
					if (verify) {
						dismiss();
						// The key is the string form of listTypes plus "_authenticated"; a null
						// listTypes gives "null_authenticated".
						EventsManager.getEventSharedPreferences(getContext()).edit().putBoolean(String.valueOf(listTypes) + "_authenticated", true).commit();
						ListQueryProvider queryProvider = new ListQueryProvider();
						// Passes the caller's filter through as the query, so the opened list
						// applies the same filter.
						queryProvider.query = filterApplied;
						FragmentLauncher.handleMeglink(activity, "", meglink, 0, queryProvider);
					} else {
						ContextThemeWrapper con = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
						AlertDialog dialog = alertDialogBuilder
							.setMessage(LocalizationManager.getString("invalid_password_message"))
							.setPositiveButton(LocalizationManager.getString("ok"), null)
							.create();
						setPassword("");
						dialog.show();
					}
				} else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
					dismiss();
				}
			}
		};
		dialog.show();
	}

	public void showPushNotificationDialog(String message, final String meglink) {
		final Crouton crouton = createCrouton(message, R.drawable.list_push_notification);
		// In edit mode the banner is still shown but reacts to no taps.
		if (!FragmentUtils.isEditModeEnabled((FragmentActivity)context)) {
			crouton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Undoes the fullscreen flag that createCrouton set, before navigating away.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					
					messageManager.markMessageAsReadByMeglink(meglink);
					launchMeglink(meglink, crouton);
				}
			});
		}
		crouton.show();
	}
	
	public void showSessionReminderNotificationDialog(String message, final String uuid, String eventIdentifier) {
		// The meglink is resolved from the reminder uuid up front, so the click listener only has
		// to capture the final string.
		final String meglink = SessionReminderManager.getMeglinkFromUuid(eventIdentifier, uuid);
		final Crouton crouton = createCrouton(message, R.drawable.menu_icons_sessions_normal);
		if (!FragmentUtils.isEditModeEnabled((FragmentActivity)context)) {
			crouton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Marks the message read by its uuid, whereas the push and beacon banners mark
					// it by meglink.
					MessageManager.getInstance(context).markMessageAsRead(uuid);
					
					redirectToMeglink(meglink);
					crouton.cancel();
				}
			});
		}
		crouton.show();
	}
	
	public void showBeaconNotificationDialog(String message, final String meglink) {
		final Crouton crouton = createCrouton(message, R.drawable.list_beacon_notification);
		if (!FragmentUtils.isEditModeEnabled((FragmentActivity)context)) {
			crouton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MessageManager messageManager = MessageManager.getInstance(context);
					messageManager.markMessageAsReadByMeglink(meglink);
					
					// From the events list, the tap goes through redirectToMeglink, which may
					// launch the event. From MainActivity it opens the meglink directly. In any
					// other context the tap only marks the message read and closes the banner.
					if (context instanceof EventsListActivity)
						redirectToMeglink(meglink);
					else if (context instanceof MainActivity)
						FragmentLauncher.handleMeglink((FragmentActivity)context, "", meglink, 0, null);
					
					crouton.cancel();
				}
			});
		}
		
		crouton.show();
	}
	
	/**
	 * Resolves the event from the identifier inside the meglink and does nothing if no event
	 * matches. From the events list, it closes the list when lists are disabled, then launches the
	 * event if permissions allow. From MainActivity, a meglink for the current event opens in
	 * place; any other meglink is broadcast so the events list opens it.
	 */
	public void redirectToMeglink(String meglink) {
		String eventIdentifier = MeglinkUtils.getEventIdentifierFromMeglink(meglink);
		Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);
		if (event != null) {
			if (context instanceof EventsListActivity) {
				// The event launch below still runs after finish(), since finish only schedules
				// closing the activity.
				if (!EventsManager.getInstance().isEventsListEnabled())
					((EventsListActivity)context).finish();
				
				if (PermissionsManager.getInstance(context).isEventAccessible(event))
					FragmentUtils.launchEvent(event, context, meglink);
			} else if (context instanceof MainActivity) {
				if (FragmentUtils.isMeglinkFromCurrentEvent(meglink))
					FragmentLauncher.handleMeglink((FragmentActivity)context, "", meglink, 0, null);
				else
					FragmentUtils.sendBroadcastToLaunchEventsList(context, meglink);
			}
		}
	}
	
	public void showExtractionCrashDialogue(DialogInterface.OnClickListener onClickListener) {
		// This local deliberately shadows the field, so the wrapped base is this.context.
		ContextThemeWrapper context = new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		String title = LocalizationManager.getString("extraction_error_title");
		String message = LocalizationManager.getString("extraction_error_message");
		
		AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(context);
		AlertDialog dialog = sessionDialogBuilder.setMessage(message).setTitle(title)
				.setPositiveButton(LocalizationManager.getString("ok"), onClickListener)
				.create();
		
		dialog.show();
	}
	
	/**
	 * The text colour is derived from the same #444444 background so the two stay readable
	 * together. The 48 dp height is converted to pixels for this context.
	 */
	private Style getStyle(int resourceId) {
		return new Style.Builder()
		.setBackgroundColorValue(Color.parseColor("#444444"))
		.setGravity(Gravity.CENTER)
		.setImageResource(resourceId)
		.setTextColorValue(Utils.getMatchingForegroundColorForBackgroundColor("#444444"))
		.setHeight(Utils.dpToPx(48, context))
		.build();
	}
	
	/**
	 * 3000 ms is how long the banner stays up unless a tap cancels it.
	 */
	private Configuration getConfiguration() {
		return new Configuration.Builder()
		.setDuration(3000)
		.build();
	}
	
	private Crouton createCrouton(String message, int resourceId) {
		Crouton crouton = Crouton.makeText((Activity)context, message, getStyle(resourceId));
		// The fullscreen flag exists from Jelly Bean on, so older devices keep their status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		crouton.setConfiguration(getConfiguration());
		
		return crouton;
	}
	
	/**
	 * Marks the message read, opens the meglink in the current activity, then removes the banner
	 * at once instead of waiting out its duration.
	 */
	private void launchMeglink(String meglink, Crouton crouton) {
		MessageManager.getInstance(context).markMessageAsReadByMeglink(meglink);
		FragmentLauncher.handleMeglink((FragmentActivity)context, "", meglink, 0, null);
		crouton.cancel();
	}
	
	public void showNetworkingMessageNotification(String attendeeUuid) {
		Attendee attendee = AttendeeQueries.getInstance(context).retrieveAttendeeWithDetails(attendeeUuid);
		String message = LocalizationManager.getString("new_message");
		// Falls back to the generic "new_message" text when no attendee is found for the uuid;
		// otherwise the attendee's full name is formatted into the message.
		if (attendee != null)
			message = String.format(LocalizationManager.getString("new_message_from"), attendee.getFullName());
		
		final Crouton crouton = createCrouton(message, R.drawable.nn_incoming_message_bubble);
		if (attendee != null) {
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if (currentEvent != null)
				crouton.setTag("meglink://events/" + currentEvent.getIdentifier() + "/networking/conversation?attendee_uuid=" + attendee.getUuid());
			else
				crouton.setTag("meglink://networking/conversation?attendee_uuid=" + attendee.getUuid());
		}
		
		if (!FragmentUtils.isEditModeEnabled((FragmentActivity)context)) {
			crouton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String meglink = (String) v.getTag();
					FragmentLauncher.handleMeglink((FragmentActivity)context, "", meglink, 0, null);
					crouton.cancel();
				}
			});
		}
		crouton.show();
	}
	
	public void showNetworkingMeetingMessageNotification(String meetingUuid, int meetingStatus) {
		String message = "";
		// Statuses 4 and 5 both use the cancelled text, and any other value leaves the message
		// empty.
		switch(meetingStatus) {
        	case 1:
        		message = LocalizationManager.getString("new_meeting_notification");
        		break;
        		
        	case 2:
        		message = LocalizationManager.getString("meeting_accepted_notification");
        		break;
        		
        	case 3:
        		message = LocalizationManager.getString("meeting_declined_notification");
        		break;
        		
        	case 4:
        		message = LocalizationManager.getString("meeting_cancelled_notification");
        		break;
        		
        	case 5:
        		message = LocalizationManager.getString("meeting_cancelled_notification");
        		break;
		}
		
		final Crouton crouton = createCrouton(message, R.drawable.menu_icons_meetings_normal);
		// Same tagging scheme as the conversation banner, but pointing at the meetings screen with
		// the meeting_uuid parameter.
		if (meetingUuid != null) {
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if (currentEvent != null)
				crouton.setTag("meglink://events/" + currentEvent.getIdentifier() + "/networking/meetings?meeting_uuid=" + meetingUuid);
			else
				crouton.setTag("meglink://networking/meetings?meeting_uuid=" + meetingUuid);
		}
		
		if (!FragmentUtils.isEditModeEnabled((FragmentActivity)context)) {
			crouton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String meglink = (String) v.getTag();
					FragmentLauncher.handleMeglink((FragmentActivity)context, "", meglink, 0, null);
					crouton.cancel();
				}
			});
		}
		crouton.show();
	}
	
	/**
	 * The local context wraps the given activity, not the field. Yes runs the logout on that
	 * activity, and Cancel just closes the dialog.
	 */
	public void showLogoutDialog(final FragmentActivity fragmentActivity) {
		ContextThemeWrapper context = new ContextThemeWrapper(fragmentActivity, 
				android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		AlertDialog dialog = alertDialogBuilder
				.setTitle(LocalizationManager.getString("logout_alert_title"))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(LocalizationManager.getString("logout_alert_message"))
				.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						FragmentUtils.handleLogout(fragmentActivity);
					}
				})
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.create();
		dialog.show();
	}
	
	/**
	 * The format string receives boothCount first and sessionCount second. The caller's listener
	 * handles Yes, and Cancel only closes the dialog.
	 */
	public void showXmlImportDialog(DialogInterface.OnClickListener onClickListener, int boothCount, int sessionCount) {
		ContextThemeWrapper context = new ContextThemeWrapper(this.context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		AlertDialog dialog = alertDialogBuilder
			.setTitle(LocalizationManager.getString("import_favorites_xml"))
			.setMessage(String.format(LocalizationManager.getString("import_favorites_xml_message_confirm"), boothCount, sessionCount))
			.setPositiveButton(LocalizationManager.getString("yes"), onClickListener)
			.setNegativeButton(LocalizationManager.getString("cancel"), null)
			.create();
		dialog.show();
	}
	
	/**
	 * Nothing is shown when the meglink does not resolve to an event. Yes hands the meglink to the
	 * events list, which then opens it, and the prompt text includes the event identifier.
	 */
	public void showChangeEventDialog(String meglink) {
		Event event = EventsManager.getInstance().getEventFromMeglink(meglink);
		if (event != null) {
			// Final copies let the anonymous listeners capture the context and meglink.
			final Context context = this.context;
			final String meglinkToOpen = meglink;
			String eventIdentifier = event.getIdentifier();
			ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
			
			AlertDialog.Builder sessionDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
			AlertDialog alert = sessionDialogBuilder.setMessage(String.format(LocalizationManager.getString("open_event_prompt_message"), eventIdentifier))
					.setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							FragmentUtils.launchEventsList(context, meglinkToOpen);
						}

					})
					.setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			alert.setTitle(LocalizationManager.getString("open_event_prompt_title"));
			alert.show();
		}
	}
}
