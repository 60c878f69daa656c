package com.meldavo.push;

/**
 * Extra keys and action strings shared by the push receivers and the intents they build. The
 * action values must match the checks in PushNotificationReceiver.
 */
public class PushNotificationConstants {

	/**
	 * AWS accessKey and secretKey, which we need to issue push notifications.
	 */
	public static final String PUSH_NOTIFICATION_AWS_ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
	public static final String PUSH_NOTIFICATION_AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";

	/**
	 * This constant is used to save the Amazon Notification arn in SharedPreferences.
	 */
	public static final String SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN = "SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN";
	
	/**
	 * The Google Cloud Messaging project number.
	 */
	public static final String PUSH_NOTIFICATION_GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	
	/**
	 * Intent extra key holding the notification id
	 */
	public static final String PUSH_NOTIFICATION_ID = "PUSH_NOTIFICATION_ID"; 
	
	/**
	 * A notification action asking to close the notification 
	 */
	public static final String PUSH_NOTIFICATION_ACTION_CLOSE = "PUSH_NOTIFICATION_ACTION_CLOSE";
	
	/**
	 * A notification action asking to open the event  
	 */
	public static final String PUSH_NOTIFICATION_ACTION_OPEN = "PUSH_NOTIFICATION_ACTION_OPEN";

	/**
	 * Extra keys for the message text and meglink. The receiver also reads them back as fallback
	 * keys from incoming extras.
	 */
	public static final String PUSH_NOTIFICATION_MESSAGE_EXTRA = "PUSH_NOTIFICATION_MESSAGE_EXTRA";
	public static final String PUSH_NOTIFICATION_MEGLINK_EXTRA = "PUSH_NOTIFICATION_MEGLINK_EXTRA";
}
