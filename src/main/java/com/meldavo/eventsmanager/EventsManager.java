/*
 * Keeps the app configuration and the event list in one process-wide object that every caller
 * shares. Callers first give it a context and its directories, then extract the configuration
 * package from the assets or from a downloaded file. loadDynamicAppConfiguration and prepareEvents
 * then read the same config.json into settings fields and into sorted upcoming and past lists. A
 * receiver, registered once for each new context, turns package-extraction broadcasts into
 * event-level broadcasts, updates each Event's content status and progress, and installs a
 * downloaded data package for the current event. The remaining methods answer queries over this
 * shared state: the current event's dates, lookups, visibility filtering and per-event
 * preferences.
 */
package com.meldavo.eventsmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.MeglinkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is reached through getInstance, and the same object holds both the settings and the
 * event lists, so a reload by one caller changes what every other caller sees.
 */
public class EventsManager
{    
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static EventsManager instance = null;
	private Context context;
	private File appConfigurationDirectory;
	private File eventsContentDirectory;
	private String eventsConfigurationPackageFilePathInAssets;
	private String eventsContentBundleFilePathInAssets;
	/**
	 * Every event in config.json, in file order. It is null until prepareEvents runs, and lookups
	 * such as getEventWithIdentifier iterate it directly.
	 */
	private ArrayList<Event> events;
	/**
	 * Events that isUpcoming rejected, sorted by PastEventsComparator. prepareEvents rebuilds this
	 * list on each call.
	 */
	private ArrayList<Event> pastEvents;
	/**
	 * Events that isUpcoming accepted, sorted by UpcomingEventsComparator. prepareEvents rebuilds
	 * this list on each call.
	 */
	private ArrayList<Event> upComingEvents;
    /**
     * Only stored and returned here; nothing in this class fills or reads it otherwise.
     */
    private ArrayList<Event> tempPastEvents;
    private ArrayList<Event> tempUpComingEvents;
	private Event currentEvent;
	/**
	 * Built in the constructor but inactive until registerBroadcastReceivers attaches it to a
	 * context through setContext.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Reused by extractBundledEventsContentPackages for each failure broadcast it sends.
	 */
	private Intent broadcastIntent;
	private String appType;
	private Attendee loggedAttendee;
	private String serverUrl;
    private boolean appRatingEnabled;
    private int appRatingNoOfUses;
    private int primaryColor;
    private boolean showEventsList;
    private boolean beaconsEnabled;
    private String beaconApiKey;
    private String beaconService;
    private boolean beaconsShowInfoScreen;
    public boolean networkingXingEnabled;
    public boolean networkingLinkedinEnabled;
    public String networkingXingConsumerKey;
    public String networkingXingConsumerSecretKey;
    public String networkingXingCallBackUrl;
    public String networkingLinkedinConsumerKey;
    public String networkingLinkedinConsumerSecretKey;
    public String networkingLinkedinCallBackUrl;
    private boolean appLevelLoginEnabled;
    private int appConfigurationVersion;
    private boolean networkingAttendeeManagementEnabled;
    private String networkingApiKey;
    private String networkingApiHost;
    private boolean networkingCloseEvent;
    private String networkingXmppHost;
    private int networkingXmppPort;

    /**
     * Upcoming events first, then past events, each part already sorted. This is the list that
     * isEventAccessible filters.
     */
    private ArrayList<Event> upcomingAndPastEvents;

    public EventsManager()
	{
		// The relayed actions let the UI follow extraction per event. The receiver changes the
		// matching Event's status and progress before it announces the change, so a listener that
		// reads the Event on receipt sees the new values.
		this.broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_STARTED"))
				{
					Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_STARTED");
					context.sendBroadcast(broadcastIntent);
				}
				
				else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_FINISHED"))
				{
					Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
					context.sendBroadcast(broadcastIntent);
				}
				
				else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO"))
				{
					float progress = intent.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0.0f);
					
					Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_PROGRESS_INFO");
					broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
					context.sendBroadcast(broadcastIntent);
				}
				
				else if (intent.getAction().equals("BROADCAST_EXTRACT_BUNDLE_FAILED"))
				{
					Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED");
					context.sendBroadcast(broadcastIntent);
				}
				
				else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_STARTED"))
				{
					String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
					
					// The package identifier "android_app_config" marks the app configuration. Any
					// other identifier is treated as an event identifier and looked up in events.
					if (packageIdentifier.equals("android_app_config"))
					{
						Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED");
						context.sendBroadcast(broadcastIntent);
					}
					
					else
					{
						try
						{
							// If prepareEvents has not run, events is null and this lookup throws;
							// the catch below then swallows it and no event broadcast is sent.
							Event event = EventsManager.this.getEventWithIdentifier(packageIdentifier);
		
							if (event != null)
							{
								event.setContentStatus(Event.EventContentStatus.Extracting);
								// Progress restarts at zero for each extraction, so a value left
								// over from an earlier run is not shown.
								event.setContentExtractionProgress(0.0f);
								
								Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
								broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
								context.sendBroadcast(broadcastIntent);
							}
						}
						
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
		
				else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_FINISHED"))
				{
					String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
					
					if (packageIdentifier.equals("android_app_config"))
					{
						Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_APP_CONFIGURATION_FINISHED");
						context.sendBroadcast(broadcastIntent);
					}
					
					else
					{
						try
						{
		    				Event event = EventsManager.this.getEventWithIdentifier(packageIdentifier);
		
		    				if (event != null)
		    				{
		    					event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
								// Progress is reset once the content is on the device, so a later
								// extraction of the same event starts from zero.
								event.setContentExtractionProgress(0.0f);
		    					
								Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
								broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
								context.sendBroadcast(broadcastIntent);
		    				}
		    			}
		    			
		    			catch (Exception ex)
		    			{
		    				ex.printStackTrace();
		    			}
					}
				}
		
				else if (intent.getAction().equals("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO"))
				{
					String packageIdentifier = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER");
					
					// Progress for the configuration package is dropped; only event packages relay
					// progress.
					if (!packageIdentifier.equals("android_app_config"))
					{
						try
	    				{
							// A missing progress extra is read as 0.0f.
							float progress = intent.getFloatExtra("BROADCAST_PARAM_PROGRESS", 0.0f);
							
	    					Event event = EventsManager.this.getEventWithIdentifier(packageIdentifier);
	    					
							if (event != null)
							{
								event.setContentExtractionProgress(progress);
								
								Intent broadcastIntent = new Intent("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
								broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", packageIdentifier);
								broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", progress);
								context.sendBroadcast(broadcastIntent);
							}
	    				}
	    				
	    				catch (Exception ex)
	    				{
	    					ex.printStackTrace();
	    				}
					}
				}

				// A downloaded data package replaces the current event's open database: the user's
				// data is copied into it and the database is closed, then opened on the new file. A
				// package that can't be read is rolled back to the previous one.
				else if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL"))
				{
					Event event = getCurrentEvent();

					// Updates for any event other than the current one are ignored. If the intent
					// carries no identifier, equals receives null and the update is ignored.
					if (event != null && event.getIdentifier().equals(intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER")))
					{
						// Because of the &&, the downloaded package is applied only if the user
						// data was copied first. If the copy fails, installed is false and nothing
						// below rolls back or cleans up.
						boolean installed = DatabaseUtils.copyUserDataOnAllAvailableLanguageUpdateDatabases(context)
								&& event.applyDownloadedUpdateForPackage("android_data");
						// Runs whether or not the install succeeded, so the provider always has a
						// database open again after this step.
						MultiEventContentProvider.openDatabase(context);

						if (installed && !DatabaseUtils.isDatabaseReadable(context))
						{
							// The readability check runs only after a successful install. It
							// restores the previous data package and leaves the update files in
							// place.
							DatabaseUtils.restoreDataPackageAfterUnsuccessfulUpdate(context);
						}

						else if (installed)
						{
							// The temporary and update files are removed only once the new
							// database has proven readable, and only then are content permissions
							// reapplied to it.
							event.deleteTmpAndUpdatePackageFiles("android_data");
							PermissionsManager.getInstance(context).applyContentPermissionsToCurrentEvent();
						}
					}
				}
			}
		};
	}
	
	/**
	 * Creates the instance on the first call. Every later call returns that same object, with
	 * whatever context and directories were set on it.
	 */
	public static EventsManager getInstance()
	{
		if (instance == null)
		{
			instance = new EventsManager();
		}
		
		return instance;
	}
	
	/**
	 * Extracts the app configuration package into appConfigurationDirectory. With copyFromBundle
	 * it first copies the package from the assets. Otherwise it uses an already downloaded
	 * "android_app_config.tar" and protects the current configuration with a temporary copy.
	 * Returns false when the copy from the assets fails, or when the configuration cannot be
	 * extracted or restored.
	 */
	public boolean extractAppConfigurationPackage(boolean copyFromBundle)
	{
		// Used only for the timing line printed at the end, which the early returns skip.
		long startTime = System.currentTimeMillis();
		System.out.println("********** extractAppConfigurationPackage STARTED EXECUTION **********");
		
		File appConfigurationPackageFile = null;
		
		// The bundle path copies the packaged asset into appConfigurationDirectory, creating the
		// directory first. The returned File is the copy that gets extracted.
		if (copyFromBundle)
		{
			if (!appConfigurationDirectory.exists())
			{
				appConfigurationDirectory.mkdirs();
			}
	
			try
			{
				appConfigurationPackageFile = FileUtils.copyAsset(context, eventsConfigurationPackageFilePathInAssets, appConfigurationDirectory);
			}
	
			catch (IOException e)
			{
				LoggingUtils.logMessage("Error copying asset while extracting app configuration package", e);
				
				return false;
			}
		}
		
		else
		{
			// The downloaded path expects the package file to already sit in
			// appConfigurationDirectory under the constants' file name; no check is made here that
			// it exists.
			appConfigurationPackageFile = new File(appConfigurationDirectory, EventsManagerConstants.APP_CONFIGURATION_PACKAGE_FILENAME);

		}

		if (!copyFromBundle)
		{

			// The extracted configuration lives in this subfolder. It is created when absent, so
			// the backup copy below always has a source folder.
			File appConfigurationTemp = new File(appConfigurationDirectory, "android_app_config");
			if (appConfigurationTemp != null) {
				if (!appConfigurationTemp.exists() && !appConfigurationTemp.exists()) {
					appConfigurationTemp.mkdir();
				}
			}
			// File.toString plus the suffix names a sibling folder. For example, a folder at
			// dir/android_app_config is backed up to dir/android_app_config_tmp.
			File appConfigurationDirectoryTemp = new File(appConfigurationTemp + "_tmp");
			boolean copyResult = FileUtils.copyFolder(appConfigurationTemp, appConfigurationDirectoryTemp);

			// If it couldn't copy for any reason, just move on
			if (!copyResult) {
				LoggingUtils.logMessage(String.format("APPLY LOG: Failed to copy app config to tmp."), null);
				FileUtils.deleteRecursive(appConfigurationDirectoryTemp);
				// Nothing has been extracted at this point, so the current configuration stays as
				// it was, yet the method still reports success.
				return true;
			}

			// Otherwise continue with extraction
			boolean extractResult = extractAppConfigurationPackageToDirectory(appConfigurationPackageFile);

			// A failed extraction counts as success once the backup has been renamed back. The
			// method returns false only when that rename fails.
			if (extractResult == false) {

				// Remove the failed app config extraction so the temp copy can be moved back
				FileUtils.deleteRecursive(appConfigurationTemp);

				if (!appConfigurationDirectoryTemp.renameTo(appConfigurationTemp)) {
					LoggingUtils.logMessage(String.format("APPLY LOG: Failed to revert temp app config."), null);
					return false;
				}

				return true;
			}
			// Otherwise if everything goes fine, remove the temp duplicate
			else {
				// The backup is deleted only after a successful extraction, so the previous
				// configuration can be restored up to this point.
				FileUtils.deleteRecursive(appConfigurationDirectoryTemp);
			}

		} else {

			// On the bundle path there is no backup; a failed extraction simply returns false.
			boolean extractResult = extractAppConfigurationPackageToDirectory(appConfigurationPackageFile);
			if (extractResult == false) {
				return false;
			}
		}

		long endTime = System.currentTimeMillis();
		// The millisecond difference is divided by 1000, so 1500 ms prints as 1.5.
		System.out.println(String.format("********** extractAppConfigurationPackage FINISHED EXECUTION (%f) **********", (endTime - startTime) / 1000.0f));
		
		return true;
	}
	
	/**
	 * Returns false instead of throwing: any exception from PackageManager is logged and turned
	 * into a false result. The target is always appConfigurationDirectory.
	 */
	private boolean extractAppConfigurationPackageToDirectory(File appConfigurationPackageFile)
	{
		boolean success = false;
		
		try
		{
			PackageManager.getInstance().extractPackageToDirectory(appConfigurationPackageFile, appConfigurationDirectory, false);
			
			success = true;
		}
		
		catch (Exception e)
		{
			LoggingUtils.logMessage("Error extracting the contents of the app configuration package", e);
			e.printStackTrace();
		}
		
		return success;
	}
	
	// This has to be run after the app configuration package or configuration update is extracted
	public boolean loadDynamicAppConfiguration()
	{	
		boolean success = true;
		
		try
		{			
			File configurationFile = new File(appConfigurationDirectory, "android_app_config/config.json");
	        JSONObject configurationObject = FileUtils.getJSONObjectFromJSONFile(configurationFile);
	        this.appConfigurationVersion = configurationObject.getInt("version");
	        JSONObject mainConfigObject = configurationObject.getJSONObject("config");
	        this.serverUrl = mainConfigObject.getString("server_url");
	        this.appType = mainConfigObject.getString("app_type");
	        this.showEventsList = mainConfigObject.getBoolean("show_events_list");
	        // Color.parseColor accepts forms such as "#RRGGBB". Any other string throws
	        // IllegalArgumentException, which the catch below turns into a false result.
	        this.primaryColor = Color.parseColor(mainConfigObject.getString("primary_color"));
	        // Each optional key first gets a default and is then overwritten if present, so a
	        // reload without the key resets the field instead of keeping the last loaded value.
	        this.appRatingEnabled = false;
	        
	        if (mainConfigObject.has("app_rating_enabled"))
	        {
	        	this.appRatingEnabled = mainConfigObject.getBoolean("app_rating_enabled");
	        }
	        		
	        this.appRatingNoOfUses = 0;
	        
	        if (mainConfigObject.has("app_rating_frequency"))
	        {
	        	this.appRatingNoOfUses = mainConfigObject.getInt("app_rating_frequency");
	        }
	        
			this.beaconsEnabled = mainConfigObject.getBoolean("beacons_enabled");
			this.beaconApiKey = "";
			
			if (mainConfigObject.has("beacons_api_key")) {
				this.beaconApiKey = mainConfigObject.getString("beacons_api_key");
			}
			
			this.beaconService = "dalronor";
			if (mainConfigObject.has("beacons_service")) {
				this.beaconService = mainConfigObject.getString("beacons_service");
			}

			this.beaconsShowInfoScreen = false;
			if (mainConfigObject.has("beacons_show_info_screen")) {
				this.beaconsShowInfoScreen = mainConfigObject.getBoolean("beacons_show_info_screen");
			}

			this.networkingXingCallBackUrl = "https://login.authvendor.example";

			if (mainConfigObject.has("xing_callback_url")) {
				this.networkingXingCallBackUrl = mainConfigObject.getString("xing_callback_url");
			}

			this.networkingXingEnabled = true;
			if (mainConfigObject.has("xing_enabled")) {
				this.networkingXingEnabled = mainConfigObject.getBoolean("xing_enabled");
			}

			// The consumer key and secret fields have no default. When these keys are absent, the
			// field keeps its value from an earlier load, or null on the first load.
			if (mainConfigObject.has("xing_consumer_key")) {
				this.networkingXingConsumerKey = mainConfigObject.getString("xing_consumer_key");
			}

			if (mainConfigObject.has("xing_consumer_secret")) {
				this.networkingXingConsumerSecretKey = mainConfigObject.getString("xing_consumer_secret");
			}

			this.networkingLinkedinCallBackUrl = "https://login.authvendor.example";
			if (mainConfigObject.has("linkedin_callback_url")) {
				this.networkingLinkedinCallBackUrl = mainConfigObject.getString("linkedin_callback_url");
			}

			this.networkingLinkedinEnabled = true;
			if (mainConfigObject.has("linkedin_enabled")) {
				this.networkingLinkedinEnabled = mainConfigObject.getBoolean("linkedin_enabled");
			}

			if (mainConfigObject.has("linkedin_consumer_key")) {
				this.networkingLinkedinConsumerKey = mainConfigObject.getString("linkedin_consumer_key");
			}

			if (mainConfigObject.has("linkedin_consumer_secret")) {
				this.networkingLinkedinConsumerSecretKey = mainConfigObject.getString("linkedin_consumer_secret");
			}

			// app_level_login is read here but forced back to false below when attendee_management
			// is absent. It can therefore stay true only when that block exists.
			if (mainConfigObject.has("app_level_login")) {
				this.appLevelLoginEnabled = mainConfigObject.getBoolean("app_level_login");
			}

			this.networkingXmppHost = "xmpp.appvendor.example";
			if (mainConfigObject.has("xmpp_server_host")) {
				this.networkingXmppHost = mainConfigObject.getString("xmpp_server_host");
			}

			this.networkingXmppPort = 5222;
			if (mainConfigObject.has("xmpp_server_port")) {
				this.networkingXmppPort = mainConfigObject.getInt("xmpp_server_port");
			}

			if (mainConfigObject.has("attendee_management")) {

				JSONObject attendeeManagementObject = mainConfigObject.getJSONObject("attendee_management");
				// enabled and uuid keep their earlier values when missing inside the block. The
				// host and close_event, by contrast, are reset to defaults on each load that
				// includes the block.
				if (attendeeManagementObject.has("enabled")) {
					this.networkingAttendeeManagementEnabled = attendeeManagementObject.getBoolean("enabled");
				}

				if (attendeeManagementObject.has("uuid")) {
					this.networkingApiKey = attendeeManagementObject.getString("uuid");
				}

				this.networkingApiHost = "https://cms.appvendor.example/";
				if (attendeeManagementObject.has("api_host")) {
					this.networkingApiHost = attendeeManagementObject.getString("api_host");
				}

				this.networkingCloseEvent = true;
				if (attendeeManagementObject.has("close_event")) {
					this.networkingCloseEvent = attendeeManagementObject.getBoolean("close_event");
				}


			} else {
				// Without the block, only these two flags are reset. networkingApiKey,
				// networkingApiHost and networkingCloseEvent keep whatever an earlier load stored.
				this.networkingAttendeeManagementEnabled = false;
				this.appLevelLoginEnabled = false;
			}

		}

		catch (Exception exception)
		{
			LoggingUtils.logMessage("Error loading dynamic app configuration. The app did not crash. ", exception);
			
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Rereads the same config.json as loadDynamicAppConfiguration and replaces all three lists. If
	 * an entry fails to parse, events already added stay in the new lists, upcomingAndPastEvents
	 * is not rebuilt, and the method returns false.
	 */
	public boolean prepareEvents()
	{
		boolean success = true;
		
		try
		{			
			File configurationFile = new File(appConfigurationDirectory, "android_app_config/config.json");
	        JSONObject configurationObject = FileUtils.getJSONObjectFromJSONFile(configurationFile);
			
	        JSONObject mainConfigObject = configurationObject.getJSONObject("config");
			JSONArray eventsInfoArray = mainConfigObject.getJSONArray("events");
			this.events = new ArrayList<Event>();
			this.pastEvents = new ArrayList<Event>();
			this.upComingEvents = new ArrayList<Event>();
	
			for (int i = 0; i < eventsInfoArray.length(); i++)
			{
				JSONObject nextEventInfo = eventsInfoArray.getJSONObject(i);
				
				String eventIdentifier = nextEventInfo.getString("identifier");
	            String eventApiKey = nextEventInfo.getString("api_key");
	            String eventListItemTimezone = nextEventInfo.getString("timezone");
	            // start_date and end_date are strings holding seconds. "12" becomes 12000 ms, and
	            // a non-numeric string throws NumberFormatException, which the catch handles.
	            long eventStartDateMillis = Long.parseLong(nextEventInfo.getString("start_date")) * 1000L;
	    		String eventStartDate = DateTimeUtils.getFormattedDate(context, eventStartDateMillis, eventListItemTimezone);
	    		
	    		long eventEndDateMillis = Long.parseLong(nextEventInfo.getString("end_date")) * 1000L;
	    		String eventEndDate = DateTimeUtils.getFormattedDate(context, eventEndDateMillis, eventListItemTimezone);
	    		
	    		String eventListLogoImageFilename = null;
	    		
	    		if (nextEventInfo.has("list_image_filename"))
	    		{
		    		eventListLogoImageFilename = nextEventInfo.getString("list_image_filename");
	    		}
	    		
	    		String eventListLandscapeImageFilename = null;
	    		
	    		if (nextEventInfo.has("landscape_image_filename"))
	    		{
		    		eventListLandscapeImageFilename = nextEventInfo.getString("landscape_image_filename");
	    		}
	    		
	    		String eventListItemTitleText = nextEventInfo.getString("title_text");
	    		String eventListItemLocationText = nextEventInfo.getString("location_text");
	    		// Required for each event. The string is mapped to a status that
	    		// getNonHiddenEvents later uses to hide or show the event.
	    		String accessibilityStatusString = nextEventInfo.getString("show_in_events_list");
	    		Event.EventAccessibilityStatus accessibilityStatus = Event.getAccessibilityStatusFromString(accessibilityStatusString);
	    		
	    		Event event = new Event(eventIdentifier, 
	    								eventApiKey,
	    								eventStartDate, 
	    								eventEndDate, 
	    								eventEndDateMillis,
	    								eventListLogoImageFilename,
	    								eventListLandscapeImageFilename, 
	    								eventListItemTitleText, 
	    								eventListItemLocationText, 
	    								eventListItemTimezone,
	    								accessibilityStatus);
	    		
	    		this.events.add(event);
	    		
	    		// Each event goes into exactly one of the two partitions, based on
	    		// Event.isUpcoming.
	    		if (event.isUpcoming())
	    		{
	    			this.upComingEvents.add(event);
	    		}
				
				else
				{
					this.pastEvents.add(event);
				}
			}
			
			Collections.sort(this.upComingEvents, new UpcomingEventsComparator());
			Collections.sort(this.pastEvents, new PastEventsComparator());

			// Copies the upcoming list first and appends the past list. For example, upcoming [A,
			// B] and past [C] give [A, B, C].
			this.upcomingAndPastEvents = new ArrayList<Event>(getUpComingEvents());
			this.upcomingAndPastEvents.addAll(getPastEvents());
		}
		
		catch (Exception exception)
		{
			LoggingUtils.logMessage("Error preparing events", exception);
			
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Copies the bundled events archive from the assets into eventsContentDirectory, then has
	 * PackageManager extract every package in it. Per-package progress reaches the receiver above
	 * as extraction broadcasts.
	 */
	public boolean extractBundledEventsContentPackages()
	{
		boolean success = true;
		long startTime = System.currentTimeMillis();
		System.out.println("********** extractBundledEventsContentPackages STARTED EXECUTION **********");
				
		long copyStartTime = System.currentTimeMillis();
		
		if (!eventsContentDirectory.exists())
		{
			eventsContentDirectory.mkdirs();
		}

		File eventsContentBundleFile = null;

		try
		{
			eventsContentBundleFile = FileUtils.copyAsset(context, eventsContentBundleFilePathInAssets, eventsContentDirectory);
		}

		catch (IOException e)
		{
			// Statuses are refreshed from disk before the failure is announced, so listeners see
			// each event's real state.
			updateEventsContentStatusFlag();
			LoggingUtils.logMessage("Error copying asset while extracting bundle events content packages", e);
			
			broadcastIntent = new Intent("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED");
			context.sendBroadcast(broadcastIntent);
			
			return false;
		}

		long extractStartTime = System.currentTimeMillis();
		long copyEndTime = System.currentTimeMillis();
		System.out.println(String.format("PERFORMANCE_LOG: Copy events bundle ZIP from Android bundle time: %f sec **********", (copyEndTime - copyStartTime) / 1000.0f));
			
		boolean extractionStatus = PackageManager.getInstance().extractPackagesBundleToDirectory(eventsContentBundleFile, eventsContentDirectory);
		
        if(!extractionStatus)
        {
        	// On extraction failure, the status refresh is posted to the main thread 500 ms later.
        	// The failure broadcast and the deletion of the copied archive happen at once.
        	Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                	updateEventsContentStatusFlag();
                }
            }, 500);
        	
        	broadcastIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_FAILED");
			context.sendBroadcast(broadcastIntent);
			
        	// Removes the copied archive so the failed copy does not stay in
        	// eventsContentDirectory.
        	FileUtils.deleteRecursive(eventsContentBundleFile);   	
                	
        	success = false;   		        	
        }
        
        else 
        {
        	long extractEndTime = System.currentTimeMillis();
    		System.out.println(String.format("PERFORMANCE_LOG: Total events bundle ZIP extraction time: %f sec **********", (extractEndTime - extractStartTime) / 1000.0f));
		
    		long endTime = System.currentTimeMillis();
    		System.out.println(String.format("********** extractBundledEventsContentPackages FINISHED EXECUTION (%f) **********", (endTime - startTime) / 1000.0f));
		}
		
		return success;
	}
	
	/**
	 * Runs asynchronously: the method returns at once, and both flags are passed to the task
	 * unchanged.
	 */
	public void checkAndDownloadAppConfigurationUpdates(boolean updateRequestedByUser, boolean updateRequestedByExtractionFailure)
	{
		DownloadAppConfigurationPackageTask downloadAppConfigurationPackageTask = new DownloadAppConfigurationPackageTask(context);
		downloadAppConfigurationPackageTask.execute(updateRequestedByUser, updateRequestedByExtractionFailure);
	}
	
	public void updateEventsContentStatusFlag()
	{
		// sets each event's content status depending on whether its content folder exists
		if (this.events != null)
		{
			for (Event event : this.events)
			{
				// Content counts as on the device when a folder named after the event identifier
				// exists under the external event content path; its contents are not checked.
				File eventFolder = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + File.separator + event.getIdentifier());

				if (eventFolder.exists())
				{
					event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
				}
				
				else
				{
					event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
				}
				
				// Sent for every event, even when its status did not change.
				Intent intent = new Intent("BROADCAST_EVENT_STATUS_UPDATED");
				intent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void sendEventPackagesUpdateErrorBroadcast()
	{
		Intent intent = new Intent("BROADCAST_EVENT_UPDATE_ERROR");
		context.sendBroadcast(intent);
	}
	
	public void sendEventPackagesUpdateFinishedBroadcast()
	{
		Intent intent = new Intent("BROADCAST_EVENT_UPDATE_FINISHED");
		context.sendBroadcast(intent);
	}
	
	public void sendEventPackagesNoUpdatesFoundBroadcast()
	{
		Intent intent = new Intent("BROADCAST_EVENT_NO_UPDATES");
		context.sendBroadcast(intent);
	}
	
	public void sendEventUpdateCheckedBroadcast()
	{
		Intent intent = new Intent("BROADCAST_EVENT_UPDATE_CHECKED");
		context.sendBroadcast(intent);
	}
	
	/**
	 * This action is also in the receiver's filter. Once setContext has registered the receiver,
	 * this broadcast starts the install of a downloaded data package for the matching current
	 * event. The receiver does not read the package name extra.
	 */
	public void sendEventPackageUpdateReadyToInstallBroadcast(String eventIdentifier, String packageName)
	{
		Intent intent = new Intent("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL");
		intent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", eventIdentifier);
		intent.putExtra("BROADCAST_PARAM_PACKAGE_NAME", packageName);
		context.sendBroadcast(intent);
	}
	
	public void sendEventPackageUpdateInstalledBroadcast(String eventIdentifier, String packageName)
	{
		Intent intent = new Intent("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED");
		intent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", eventIdentifier);
		intent.putExtra("BROADCAST_PARAM_PACKAGE_NAME", packageName);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Returns true as soon as one event is downloading or extracting. It returns false when events
	 * is null or empty.
	 */
	public boolean eventContentIsBeingDownloadedOrExtracted()
	{
		boolean isRunning = false;
		
		// no events before the first configuration is installed
		for (Event event : this.events != null ? this.events : new ArrayList<Event>())
		{
			// checking if download or extraction is running
			if (event.getContentStatus() == Event.EventContentStatus.Downloading ||
				event.getContentStatus() == Event.EventContentStatus.Extracting)
			{
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}

	/**
	 * Reads the end time from the current event's database row. It returns 0 when there is no
	 * current event or no selected row.
	 */
	public long getEventEndTimeInMillis()
	{
		Event event = EventsManager.getInstance().getCurrentEvent();

		if (event != null)
		{
			ContentValues selectedEventCv = event.getSelectedEvent(this.context);

			if (selectedEventCv != null)
			{
				// Relies on the row holding a parseable END_TIME_EPOCH value; the result of the
				// parse is used without a null check.
				Calendar endDate = DateTimeUtils.parseDatabaseTimeToCalendar(selectedEventCv.getAsString(EntityColumns.END_TIME_EPOCH));
				return endDate.getTimeInMillis();
			}
		}

		return 0;
	}

	public long getEventStartTimeInMillis()
	{
		Event event = EventsManager.getInstance().getCurrentEvent();

		if (event != null)
		{
			ContentValues selectedEventCv = event.getSelectedEvent(this.context);

			if (selectedEventCv != null)
			{
				Calendar startDate = DateTimeUtils.parseDatabaseTimeToCalendar(selectedEventCv.getAsString(EntityColumns.START_TIME_EPOCH));
				return startDate.getTimeInMillis();
			}
		}

		return 0;
	}

	/**
	 * Spans from the start of the first day to the end of the last day. The millisecond difference
	 * is divided by 86400000, so a span of 172800000 ms gives 2.0, and a span short of whole days
	 * keeps the fraction.
	 */
	public float getTotalEventDays()
	{
		long eventStart = DateTimeUtils.getStartOfDay(getEventStartTimeInMillis());
		long eventEnd = DateTimeUtils.getEndOfDay(getEventEndTimeInMillis());

        long diff = eventEnd - eventStart;

        float dayCount = (float) diff / (1000 * 60 * 60 * 24);
        return dayCount;
	}

	/**
	 * Both bounds are inclusive, so an instant anywhere on the first or last event day counts as
	 * running. With no current event, both times fall back to day bounds of 0.
	 */
	public boolean isCurrentEventRunningNow()
	{
		long now = System.currentTimeMillis();

		long eventStart = DateTimeUtils.getStartOfDay(getEventStartTimeInMillis());
		long eventEnd = DateTimeUtils.getEndOfDay(getEventEndTimeInMillis());

		return (now >= eventStart && now <= eventEnd);
	}
	
	/**
	 * Compares against today's bounds from the device clock; both ends are inclusive.
	 */
	public boolean isCurrentDay(long milliseconds)
	{		
		long now = System.currentTimeMillis();
		
		long dayStart = DateTimeUtils.getStartOfDay(now);
		long dayEnd = DateTimeUtils.getEndOfDay(now);
		
		return (milliseconds >= dayStart && milliseconds <= dayEnd);
	}
	
	/**
	 * Linear search that returns the first event with an equal identifier, or null when none
	 * matches. It requires prepareEvents to have run, since a null events list makes the loop
	 * throw.
	 */
	public Event getEventWithIdentifier(String eventIdentifier)
	{
		Event returnEvent = null;
		
		for (Event event : this.events)
		{
			if (event.getIdentifier().equals(eventIdentifier))
			{
				returnEvent = event;
				break;
			}
		}

		return returnEvent;
	}

	/**
	 * Same search as getEventWithIdentifier, but it compares each event's uuid with equals.
	 */
	public Event getEventWithUuid(String eventUuid)
	{
		Event returnEvent = null;

		for (Event event : this.events)
		{
			if (event.getUuid().equals(eventUuid))
			{
				returnEvent = event;
				break;
			}
		}

		return returnEvent;
	}

	/**
	 * The first event in config.json order. Throws when events is empty, and when prepareEvents
	 * has not run.
	 */
	public Event getDefaultEvent()
	{
		return getEvents().get(0);
	}
	
	public Event getEventFromMeglink(String meglink)
	{
		String defaultIdentifier = "";
		Event event;
		
		if (!meglink.contains("meglink") && !meglink.contains("meg-"))
		{
			meglink = "meglink://" + meglink;
		}

		if ((meglink.contains("meglink://") && !meglink.contains("meglink://events")) || (meglink.contains("meg-") && !meglink.contains("meglink://events")))
		{
			event = EventsManager.getInstance().getCurrentEvent();
			
			if (event != null)
			{
				defaultIdentifier = event.getIdentifier();
			}
			
			else
			{
				defaultIdentifier = EventsManager.getInstance().getDefaultEvent().getIdentifier();
			}
		}
		
		else
		{
			defaultIdentifier = MeglinkUtils.getEventIdentifierFromMeglink(meglink);
		}
		
		// The identifier still goes through getEventWithIdentifier, so an unknown identifier
		// yields null.
		Event returnEvent = getEventWithIdentifier(defaultIdentifier);

		return returnEvent;
	}
	
	/**
	 * Keeps the attendee in memory and writes the profile JSON to the app preferences, so
	 * loadLoggedAttendeeFromDisk can restore it on the next setContext.
	 */
	public void setLoggedAttendee(Attendee attendee, JSONObject loggedUserProfileDescriptionObject)
	{
		this.loggedAttendee = attendee;
		saveLoggedAttendeeToDisk(loggedUserProfileDescriptionObject);
	}
	
	/**
	 * Each call registers the same receiver with the given context. setContext calls it only when
	 * the context reference changes.
	 */
	private void registerBroadcastReceivers()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_STARTED");
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_FINISHED");
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO");
		intentFilter.addAction("BROADCAST_EXTRACT_BUNDLE_FAILED");
		intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_STARTED");
		intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO");
		intentFilter.addAction("BROADCAST_EXTRACT_PACKAGE_FINISHED");
		intentFilter.addAction("BROADCAST_EXTRACT_APP_CONFIGURATION_STARTED");
		intentFilter.addAction("BROADCAST_EVENT_PACKAGE_UPDATE_READY_TO_INSTALL");
		context.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void saveLoggedAttendeeToDisk(JSONObject loggedUserUserObject)
	{
		// commit writes synchronously on the calling thread. A null profile object throws before
		// anything is stored.
		ApplicationManager.getAppSharedPreferences(this.context).edit().putString("SHARED_PREF_LOGGED_ATTENDEE", loggedUserUserObject.toString()).commit();
	}
	
    /**
     * Restores the attendee from the saved JSON. With nothing saved, or with JSON that fails to
     * parse, the current in-memory attendee is left unchanged.
     */
    private void loadLoggedAttendeeFromDisk()
    {
    	String userInfoString = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREF_LOGGED_ATTENDEE", null);

		if (userInfoString != null)
		{
			try
			{	
				this.loggedAttendee = Attendee.attendeeFromJSON(new JSONObject(userInfoString), null);
			}
	
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
    }
    
	/**
	 * Must be called before any method that uses context, loads files or sends broadcasts. It also
	 * passes the context to PackageManager, restores the saved attendee and registers the
	 * receiver, once for each context.
	 */
	public void setContext(Context context)
	{
		// Compares references, so passing the same context again skips a second registration. The
		// saved attendee is reloaded on every call.
		boolean newContext = context != this.context;
		this.context = context;
		PackageManager.getInstance().setContext(this.context);
		
		loadLoggedAttendeeFromDisk();
		
		if (newContext)
		{
			registerBroadcastReceivers();
		}
	}
	
	public void setAppConfigurationDirectory(File appConfigurationDirectory)
	{
		this.appConfigurationDirectory = appConfigurationDirectory;
	}
	
	/**
	 * PackageManager gets the same directory as its packages root, so event packages extract under
	 * it.
	 */
	public void setEventsContentDirectory(File eventsContentDirectory)
	{
		this.eventsContentDirectory = eventsContentDirectory;
		PackageManager.getInstance().setPackagesRootDirectory(this.eventsContentDirectory);
	}
	
	public void setEventsConfigurationPackageFilePathInAssets(String eventsConfigurationPackageFilePathInAssets)
	{
		this.eventsConfigurationPackageFilePathInAssets = eventsConfigurationPackageFilePathInAssets;
	}
	
	public void setEventsContentBundleFilePathInAssets(String eventsContentBundleFilePathInAssets)
	{
		this.eventsContentBundleFilePathInAssets = eventsContentBundleFilePathInAssets;
	}
	
	public void setCurrentEvent(Event event)
	{
		this.currentEvent = event;
	}

    public void setTempUpComingEvents(ArrayList<Event> tempUpComingEvents)
    {
        this.tempUpComingEvents = tempUpComingEvents;
    }

    public void setTempPastEvents(ArrayList<Event> tempPastEvents)
    {
        this.tempPastEvents = tempPastEvents;
    }
	
	public void clearLoggedAttendee()
	{
		this.loggedAttendee = null;
	}
	
	public File getAppConfigurationDirectory()
	{
		return this.appConfigurationDirectory;
	}
	
	public ArrayList<Event> getEvents()
	{
		return this.events;
	}

	public ArrayList<Event> getUpcomingAndPastEvents()
	{
		return this.upcomingAndPastEvents;
	}

	/**
	 * Matches identifiers ignoring case, and only among events that getNonHiddenEvents keeps from
	 * the combined upcoming and past list.
	 */
	public boolean isEventAccessible (Event desiredEvent)
	{
		boolean isAccessible = false;

		ArrayList<Event> accessibleEvents = getNonHiddenEvents(getUpcomingAndPastEvents());

		for (Event event : accessibleEvents)
		{
			if(desiredEvent.getIdentifier().equalsIgnoreCase(event.getIdentifier()))
			{
				isAccessible = true;
				break;
			}
		}

		return isAccessible;
	}
	/**
	 * Filters in two stages. Only when app-level login is on and permissions exist, events the
	 * PermissionsManager rejects are dropped. Then only events with status Accessible or
	 * ComingSoon are kept. A fresh list is always returned, and a null input gives an empty list
	 * when the first stage is skipped.
	 */
	public ArrayList<Event> getNonHiddenEvents(ArrayList<Event> events)
	{
		ArrayList<Event> filteredEvents = new ArrayList<Event>();
		ArrayList<Event> filteredVisibleEvents = new ArrayList<Event>();

		if (EventsManager.getInstance().isAppLevelLoginEnabled() && PermissionsManager.getInstance(context).permissionsExist())
		{

			for (Event event : events)
			{
				boolean isVisible = PermissionsManager.getInstance(context).isEventAccessible(event);
				if (isVisible)
				{
					filteredVisibleEvents.add(event);
				}
			}
		}
		else
		{
			filteredVisibleEvents = events;
		}

		if(filteredVisibleEvents != null) {
			for (Event event : filteredVisibleEvents)
			{
				switch (event.getAccessibilityStatus())
				{
					case Accessible:
					case ComingSoon:
					{
						filteredEvents.add(event);
						break;
					}

					default:
					{
						break;
					}
				}
			}
		}

		return filteredEvents;
	}

	public ArrayList<Event> getPastEvents()
	{
		return this.pastEvents;
	}
	
	public ArrayList<Event> getUpComingEvents()
	{
		return this.upComingEvents;
	}
	
	public Event getCurrentEvent()
	{
		return this.currentEvent;
	}
	
	/**
	 * Falls back to the built-in URL when server_url was empty or the configuration never loaded.
	 */
	public String getServerUrl()
	{
		String url = this.serverUrl;
		
		if (TextUtils.isEmpty(url))
		{
			url = "https://fis.appvendor.example";
		}
		
		return url;
	}

    public ArrayList<Event> getTempUpComingEvents()
    {
        return this.tempUpComingEvents;
    }

    public ArrayList<Event> getTempPastEvents()
    {
        return this.tempPastEvents;
    }
	
	public String getAppType()
	{
		return this.appType;
	}
	
	/**
	 * Compares the configured app type ignoring case. It needs loadDynamicAppConfiguration to have
	 * set appType first.
	 */
	public boolean isKMApp()
	{
		return EventsManager.getInstance().getAppType().equalsIgnoreCase("KM");
	}
	
    public int getAppRatingNoOfUses()
    {
    	return this.appRatingNoOfUses;
    }
    
    public boolean isAppRatingEnabled()
    {
    	return this.appRatingEnabled;
    }

    public int getPrimaryColor()
    {
    	return this.primaryColor;
    }
	
	/**
	 * For example, with the flag off, exactly one event gives false, while zero events, two events
	 * or an unloaded list give true.
	 */
	public boolean isEventsListEnabled()
	{
		return isAppEventsListEnabled() || getEvents() == null || getEvents().size() != 1;
	}
	
	public boolean isAppEventsListEnabled()
	{
		return this.showEventsList;
	}

	public boolean isBeaconsEnabled() { return this.beaconsEnabled; }

	public String getBeaconApiKey() { return this.beaconApiKey; }

	public String getBeaconService() { return this.beaconService; }

	public boolean isBeaconsShowInfoScreenEnabled() { return this.beaconsShowInfoScreen; }



	/**
	 * Requires both the enabled flag and a non-empty uuid from the attendee_management block.
	 */
	public boolean isNetworkingAttendeeManagementEnabled() { return (this.networkingAttendeeManagementEnabled && !TextUtils.isEmpty(this.networkingApiKey) && this.networkingApiKey.length() > 0); }

	public int getAppConfigurationVersion() { return this.appConfigurationVersion; }

	public boolean isAppLevelLoginEnabled() { return this.appLevelLoginEnabled; }

	public boolean isNetworkingCloseEvent() { return this.networkingCloseEvent; }

	public String getNetworkApiHost() { return this.networkingApiHost; }

	public String getNetworkApiKey() { return this.networkingApiKey; }

	public boolean isNetworkingXingEnabled() { return this.networkingXingEnabled; }

	public String getXingConsumerKey() { return networkingXingConsumerKey; }

	public String getXingConsumerSecretKey() { return networkingXingConsumerSecretKey; }

	public boolean isNetworkingLinkedinEnabled() { return this.networkingLinkedinEnabled; }

	public String getLinkedinConsumerKey() { return networkingLinkedinConsumerKey; }

	public String getLinkedinConsumerSecretKey() { return networkingLinkedinConsumerSecretKey; }

	public Attendee getLoggedAttendee()
	{
		return this.loggedAttendee;
	}

	public String getNetworkingXingCallBackUrl()
	{
		return networkingXingCallBackUrl;
	}

	public String getNetworkingLinkedinCallBackUrl()
	{
		return networkingLinkedinCallBackUrl;
	}

	public String getNetworkXmppHost() { return this.networkingXmppHost; }

	public int getNetworkXmppPort() { return this.networkingXmppPort; }

	/**
	 * Each event gets its own preferences file named "eventPreferences" plus its identifier, so
	 * identifier "abc" uses "eventPreferencesabc". With no current event, the shared app
	 * preferences are returned instead.
	 */
	public static SharedPreferences getEventSharedPreferences(Context context)
	{
		SharedPreferences sharedPreferences;

		Event event = EventsManager.getInstance().getCurrentEvent();

		if (event != null)
		{
			String eventIdentifier = event.getIdentifier();
			sharedPreferences = context.getSharedPreferences("eventPreferences".concat(eventIdentifier), Context.MODE_PRIVATE);
		}

		else
		{
			sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
		}

		return sharedPreferences;
	}

	/**
	 * Same scheme as getEventSharedPreferences, but with the "eventNotes" prefix, so notes and
	 * settings are stored apart.
	 */
	public static SharedPreferences getEventNotesSharedPreferences(Context context)
	{
		SharedPreferences sharedPreferences;

		Event event = EventsManager.getInstance().getCurrentEvent();

		if (event != null)
		{
			String eventIdentifier = event.getIdentifier();
			sharedPreferences = context.getSharedPreferences("eventNotes".concat(eventIdentifier), Context.MODE_PRIVATE);
		}

		else
		{
			sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
		}

		return sharedPreferences;
	}

	/**
	 * Uses the given identifier instead of the current event and has no fallback, so notes can be
	 * read for an event that is not current.
	 */
	public static SharedPreferences getNotesSharedPreferencesForEvent(Context context, String eventIdentifier)
	{
		SharedPreferences sharedPreferences;

		sharedPreferences = context.getSharedPreferences("eventNotes".concat(eventIdentifier), Context.MODE_PRIVATE);

		return sharedPreferences;
	}
}
