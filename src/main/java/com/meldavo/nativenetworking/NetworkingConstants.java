/*
 * Gathers the string keys, limits and result enums that the networking code shares, so each
 * spelling lives in one place. It covers database table and column names, stored preference keys,
 * an HTTP header name, broadcast action names, in-app link prefixes, keys for available meeting
 * times, input length limits, and the outcome enums of the sign-up, login and profile requests. It
 * has no state and no logic: every member is a constant that other classes read directly. Several
 * differently named constants hold the same string, so they match each other wherever strings are
 * compared.
 */
package com.meldavo.nativenetworking;

/**
 * Every String and int field here is a compile-time constant, so Java copies its value into each
 * class that uses it; changing a value only takes effect in classes that are compiled again.
 */
public class NetworkingConstants {

	/**
	 * Name of the messages table; the MESSAGE_ constants down to MESSAGE_URL are its column names.
	 */
	public static final String TABLE_NAME_MESSAGES = "MESSAGES";

	/**
	 * MESSAGE_UUID, MEETING_UUID and the plain UUID constant all hold "UUID", so code may use any
	 * of them and get the same column or key.
	 */
	public static final String MESSAGE_UUID = "UUID";
	public static final String MESSAGE_TYPE = "TYPE";
	public static final String MESSAGE_REMOTE_PARTICIPANT_UUID = "REMOTE_PARTICIPANT_UUID";
	public static final String MESSAGE_EVENT_UUID = "EVENT_UUID";

	public static final String MESSAGE_RELATED_ENTITY_UUID = "RELATED_ENTITY_UUID";

	public static final String MESSAGE_MEETING_UUID = "MEETING_UUID";
	/**
	 * This column is "MEETING_STATUS", while the meeting table's own status column, MEETING_STATUS
	 * below, is just "STATUS"; the two constants are not interchangeable.
	 */
	public static final String MESSAGE_MEETING_STATUS = "MEETING_STATUS";

	public static final String MESSAGE_IS_INCOMING = "IS_INCOMING";
	/**
	 * MESSAGE_READ and MEETING_READ both hold "READ"; each names a column in its own table.
	 */
	public static final String MESSAGE_READ = "READ";
	public static final String MESSAGE_DELIVERY_STATUS = "DELIVERY_STATUS";
	public static final String MESSAGE_DATE = "DATE";

	public static final String MESSAGE_TITLE = "TITLE";
	public static final String MESSAGE_TEXT = "TEXT";
	public static final String MESSAGE_URL = "URL";

	/**
	 * Name of the meetings table; the MEETING_ constants down to MEETING_STATUS are its column
	 * names.
	 */
	public static final String TABLE_NAME_MEETING = "MEETING";

	public static final String MEETING_UUID = "UUID";
	public static final String MEETING_START_DATE = "START_DATE";
	public static final String MEETING_END_DATE = "END_DATE";
	public static final String MEETING_LOCATION = "LOCATION";
	public static final String MEETING_INITIATED_BY_REMOTE_ATTENDEE = "INITIATED_BY_REMOTE_ATTENDEE";
	public static final String MEETING_REMOTE_ATTENDEE_UUID = "REMOTE_ATTENDEE_UUID";
	public static final String MEETING_READ = "READ";
	public static final String MEETING_STATUS = "STATUS";

	/**
	 * These keys carry no table prefix, so one spelling can serve any table or record that has
	 * such a field.
	 */
	public static final String DETAIL_IMAGE_URL = "DETAIL_IMAGE_URL";
	public static final String TABLE_IMAGE_URL = "TABLE_IMAGE_URL";
	public static final String DISPLAY_ORDER = "DISPLAY_ORDER";
	public static final String ITEMS_COUNT = "ITEMS_COUNT";
	public static final String ITEMS_FETCHED = "ITEMS_FETCHED";

	public static final String UUID = "UUID";
	public static final String FIRST_NAME = "FIRST_NAME";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String FULL_NAME = "FULL_NAME";
	public static final String IMAGE_URL = "IMAGE_URL";
	public static final String COMPANY = "COMPANY";
	public static final String POSITION = "POSITION";
	public static final String ATTENDEES = "ATTENDEES";
	public static final String ATTENDEE_SECTIONS = "ATTENDEE_SECTIONS";
	public static final String ATTENDEE_SECTION_UUID = "ATTENDEE_SECTION_UUID";
	/**
	 * The value is the singular "ATTENDEE_SECTION_ATTENDEES" although the field name says
	 * SECTIONS; code that matches on the string must use this value.
	 */
	public static final String ATTENDEE_SECTIONS_ATTENDEES = "ATTENDEE_SECTION_ATTENDEES";
	public static final String DETAILS_FETCHED = "DETAILS_FETCHED";
	/**
	 * ATTENDEE_ETAG and ATTENDEE_SECTION_ETAG both hold "ETAG", so a comparison against either one
	 * matches both.
	 */
	public static final String ATTENDEE_ETAG = "ETAG";
	public static final String ATTENDEE_SECTION_ETAG = "ETAG";
	public static final String ATTENDEE_SECTION_URL = "URL";
	public static final String PERMISSIONS_ETAG = "PERMISSIONS_ETAG";

	/**
	 * Name of the HTTP request header for the session token; the token itself is kept under the
	 * preference key on the next line.
	 */
	public static final String HTTP_REQUEST_HEADER_SESSION_TOKEN = "X-Session-Token";
	/**
	 * The preference keys hold their own names as values; changing a value makes entries saved
	 * under the old key unreachable.
	 */
	public static final String SHARED_PREFERENCE_KEY_SESSION_TOKEN = "SHARED_PREFERENCE_KEY_SESSION_TOKEN";

	public static final String SHARED_PREFERENCE_LOGIN_SUCCESSFULL = "SHARED_PREFERENCE_LOGIN_SUCCESSFULL";
	public static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN";
	public static final String SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET = "SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET";
	public static final String SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
	public static final String SHARED_PREFERENCE_SIGNUP_SUCCESSFULL = "SHARED_PREFERENCE_SIGNUP_SUCCESSFULL";
	public static final String SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS = "SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS";
	public static final String SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL = "SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL";
	public static final String SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
	/**
	 * Preference key for the time of the last message fetch.
	 */
	public static final String SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME = "SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME";
	
	public static final String URL = "URL";

	public static final String EVENT_UUID = "EVENT_UUID";

	public static final String NN_MESSAGE_THREAD_ID = "NN_MESSAGE_THREAD_ID";

	public static final String BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE = "BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE";
	public static final String BROADCAST_PARAM_RESULT = "BROADCAST_PARAM_RESULT";
	public static final String BROADCAST_SECOND_PARAM_RESULT = "BROADCAST_SECOND_PARAM_RESULT";
	public static final String BROADCAST_TAGS_FETCHED_FROM_SERVER = "BROADCAST_TAGS_FETCHED_FROM_SERVER";
    public static final String BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE";
	/**
	 * The action string starts with DEBUG_, which the field name lacks; a sender and a receiver
	 * match only by this value, so both must use the constant and not a literal copied from the
	 * name.
	 */
	public static final String BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER = "DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER";
    public static final String BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER = "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER";
	public static final String BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED = "DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED";
	/**
	 * The value is "BROADCAST_MESSAGE_RECEIVED", without the NETWORKING part of the field name.
	 */
	public static final String BROADCAST_NETWORKING_MESSAGE_RECEIVED = "BROADCAST_MESSAGE_RECEIVED";
	public static final String BROADCAST_NETWORKING_MEETING_RECEIVED = "BROADCAST_NETWORKING_MEETING_RECEIVED";


	public static final String BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED = "BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED";
	public static final String BROADCAST_SIGN_UP_WITH_XING_FINISHED = "BROADCAST_SIGN_UP_WITH_XING_FINISHED";
	public static final String BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED";
	public static final String BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED = "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED";

	public static final String BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED = "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED";
	public static final String BROADCAST_LOGIN_WITH_XING_FINISHED = "BROADCAST_LOGIN_WITH_XING_FINISHED";
	public static final String BROADCAST_PASSWORD_RESEND_FINISHED = "BROADCAST_PASSWORD_RESEND_FINISHED";
    public static final String BROADCAST_ACCESS_CODE_RESEND_FINISHED = "BROADCAST_ACCESS_CODE_RESEND_FINISHED";
    public static final String BROADCAST_LOGOUT_SUCCESSFUL = "BROADCAST_LOGOUT_SUCCESSFUL";
	public static final String BROADCAST_SESSION_TOKEN_INVALID = "BROADCAST_SESSION_TOKEN_INVALID";
    public static final String BROADCAST_ATTENDEE_NOT_ACTIVATED = "BROADCAST_ATTENDEE_NOT_ACTIVATED";
    public static final String BROADCAST_UPDATE_PERMISSIONS_FINISHED = "BROADCAST_UPDATE_PERMISSIONS_FINISHED";
	public static final String BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED = "BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED";
    /**
     * Paired success and failure actions: for an attendee-details fetch, the success action is on
     * the line above and this one signals the failure.
     */
    public static final String BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE";
    public static final String BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE = "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE";
    public static final String BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED = "BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED";
    public static final String BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED = "BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED";
    public static final String BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED = "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED";

    /**
     * Each result enum starts with Undefined, RequestFailed and Succeeded in that order, so these
     * three have ordinals 0, 1 and 2 in every enum here; putting a new constant ahead of an
     * existing one changes that one's ordinal().
     */
    public static enum AccessCodeAuthenticationResult {
		Undefined,
		RequestFailed,
		Succeeded,
        /**
         * AlreadyActivated sits between Succeeded and Failed, so Failed has ordinal 4 here, not 3.
         */
        AlreadyActivated,
		Failed
	}

    public static enum AttendeeDetailsUpdateResult {
        Undefined,
        RequestFailed,
        Succeeded,
        Invalid
    }

    public static enum AttendeeAvailableMeetingTimesUpdateResult {
        Undefined,
        RequestFailed,
        Succeeded,
        Invalid
    }

    public static enum AccessCodeResendResult {
		Undefined,
		RequestFailed,
		Succeeded,
		EmailNotFound
	}

	public static enum PasswordResendResult {
		Undefined,
		RequestFailed,
		Succeeded,
		EmailNotFound
	}

	public static enum EmailAndPasswordResult {
		Undefined,
		RequestFailed,
		Succeeded,
		EmailTaken,
		Invalid
	}

	public static enum LinkedinAccessTokenResult {
		Undefined,
		RequestFailed,
		Succeeded,
		Invalid
	}

	public static enum XingAccessTokenResult {
		Undefined,
		RequestFailed,
		Succeeded,
		Invalid
	}

	/**
	 * Keys for the sign-in methods, links and tags of a profile.
	 */
	public static final String EMAIL = "EMAIL";
	public static final String LINKEDIN = "LINKEDIN";
	public static final String XING = "XING";
    public static final String TWITTER = "TWITTER";
	public static final String TAGS = "TAGS";

    /**
     * The limits are plain ints; whether a bound is inclusive is decided where they are compared.
     */
    public static final int ACCESS_CODE_MAX_VALUE_LENGTH = 50;

	/**
	 * E-mail length runs from 5 to 50 characters and password length from 6 to 50, so the two
	 * share the same upper bound.
	 */
	public static final int EMAIL_VALUE_MIN_LENGTH = 5;
	public static final int EMAIL_VALUE_MAX_LENGTH = 50;

	public static final int PASSWORD_VALUE_MIN_LENGTH = 6;
	public static final int PASSWORD_VALUE_MAX_LENGTH = 50;
	
	public static final String PHONE = "PHONE";
	public static final String WEBSITES = "WEBSITES";
	public static final String TYPE = "TYPE";
	public static final String LABEL = "LABEL";

	public static final String TITLE = "TITLE";
	
	public static final String ABOUT_MY_COMPANY = "ABOUT_MY_COMPANY";
	public static final String ABOUT_ME = "ABOUT_ME";

	public static final String ATTENDEE_UUID = "ATTENDEE_UUID";

	public static final String SHARED_PREFERENCE_LINKEDIN_STATE = "SHARED_PREFERENCE_LINKEDIN_STATE";

	public static final String LOGIN_MEGLINK = "meglink://networking/login";
	public static final String SIGN_UP_MEGLINK = "meglink://networking/signup";
	public static final String PASSWORD_RESEND_MEGLINK = "meglink://networking/password_resend";
    public static final String ACCESS_CODE_MEGLINK = "meglink://networking/access_code";
    public static final String ACCESS_CODE_RESEND_MEGLINK = "meglink://networking/access_code_resend";
	/**
	 * The link stops right after "meeting_uuid=", so a full link is this prefix with the meeting's
	 * UUID added at the end.
	 */
	public static final String MEETING_DETAIL_MEGLINK = "meglink://networking/meetings?meeting_uuid=";
    /**
     * Like the meeting link, this ends with "showAttendeesList=", so the parameter value must be
     * added at the end.
     */
    public static final String AVAILABILITY_MEGLINK = "meglink://networking/availability?showAttendeesList=";
	/**
	 * Ends with "attendee_uuid=", so the other attendee's UUID is added at the end.
	 */
	public static final String CONVERSATION_MEGLINK = "meglink://networking/conversation?attendee_uuid=";
	public static final String EDIT_PROFILE_MEGLINK = "meglink://networking/edit_profile";
    public static final String ATTENDEE_DETAIL_VIEW_MEGLINK = "meglink://attendees/";
    public static final String ATTENDEE_COLLECTION_MEGLINK = "meglink://attendees/collection";

	/**
	 * Unlike the other keys, these are lowercase with underscores; they are the keys for available
	 * meeting times: availability, blocked and event time spans, each span's start and end time,
	 * and the interval.
	 */
	public static final String AVAILABLE_TIMES_AVAILABILITY = "availability";
	public static final String AVAILABLE_TIMES_BLOCKED_TIME_SPANS = "blocked_time_spans";
	public static final String AVAILABLE_TIMES_EVENT_TIME_SPANS = "event_time_spans";
	public static final String AVAILABLE_TIMES_START_TIME = "start_time";
	public static final String AVAILABLE_TIMES_END_TIME = "end_time";
	public static final String AVAILABLE_TIMES_INTERVAL = "interval";
}
