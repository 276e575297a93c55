/*
 * Holds the app's shared keys, server endpoints, alert type codes, separators and user-facing
 * message strings as static fields that other classes read directly. Most are compile-time
 * constants, which Java copies into each class that uses them, so changing one means rebuilding
 * those classes. The service URLs are instead built once, when the class loads, from URL_BASE.
 * CURRENT_ALERT_TYPE, SEND_SOS_ALERT_FIRST and ALERT_TYPE_RAISED are mutable statics that act as
 * process-wide state: any class can overwrite them, and their values last only as long as the
 * process.
 */
package com.quadalia.fightback.constants;

public class Constants {

	/**
	 * This holds only a script name and is not joined to URL_BASE here, so whoever uses it
	 * supplies the base.
	 */
	public static final String UPLOAD_AUDIO_URL = "upload_file.php";
	public static final String FILENAME = "fightback_audio_file_";
	public static final String AUDIO_RECORDER_FOLDER = "FightBackAudioRecorder";
	public static final String FILE_PATH = "";

	public static final String ENTER_PIN_BUTTON_STATE = "enter_pin_btn_state";
	public static final String CANCEL_BUTTON_STATE = "cancel_btn_state";
	public static final String PUSH_BUTTON_STATE = "push_btn_state";
	/**
	 * Mutable and unsynchronized; it starts at 1, the same code as SOS_ALERT_TYPE.
	 */
	public static int CURRENT_ALERT_TYPE = 1;
	/**
	 * Mutable and starting false; SosFlags keeps its own int send_sos_alert_first starting at -1,
	 * and the two fields are independent.
	 */
	public static boolean SEND_SOS_ALERT_FIRST = false;

	public static final String CONTINUE_WITH_NEWS = "continue_with_news";
	public static final String ADD_THIS_FEATURE = "add_fb_feature";
	public static final String FOCUS_NEWS_URL = "http://news-portal.example";

	public static final String SELECTED_CONTACTS_MAPPING = "SELECTED_CONTACTS_MAPPING";
	public static final String SHARE_PREF_NAME = "CONTACT_PREF";
	public static final String SHARE_PREF_NAME_MAPPING = "CONTACT_PREF_MAPPING";
	public static final String SELECT_CONTACT_FLAG = "contact_flag";
	public static final String SOS_IN_PROGRESS = "sos_in_progress";
	public static final String SOS_CLICKED_OR_NOT = "sos_clicked_or_not";
	public final static String PREFS_NAME = "shy1234";

	public static final String GLOBAL_TAG = "MITRA";

	public static final String POWER_BUTTON_CLICK_TAG = "Power Button Click tag";
	public static final String POWER_BUTTON_CLICK_KEY_TAG = "PowerClick";
	public static final String POWER_BUTTON_CLICK_VALUE_TAG = "PowerClickValue";
	public static final String POWER_BUTTON_SOS_RAISED = "is_sos_raised_power";
	public static final String SOS_RAISED = "is_sos_raised_push_button";
	public static final String IS_SOS_CANCELED = "is_sos_canceled";

	public static final String SOS_WIDGET_CLICKED = "sos_widget_clicked";

	/**
	 * Alert type codes: 0 is the default, and 1 to 4 separate SOS, medical, assistance and other
	 * alerts. CURRENT_ALERT_TYPE starts at SOS_ALERT_TYPE and ALERT_TYPE_RAISED starts at
	 * DEFAULT_VALUE.
	 */
	public static final int DEFAULT_VALUE = 0;
	public static final int SOS_ALERT_TYPE = 1;
	public static final int MEDICAL_ALERT_TYPE = 2;
	public static final int ASSISTANCE_ALERT_TYPE = 3;
	public static final int OTHER_ALERT_TYPE = 4;

	public static final String SERVER_ALERT = "SERVER_ALERT";
	public static final String SERVER_ALERTID = "SERVER_ALERTID";
	public static final String SERVER_ALERT_COUNT = "SERVER_ALERTTYPE_COUNT";
	/**
	 * These request ids are the distinct values 1, 2 and 3; a new id needs a different value to
	 * stay distinguishable from them.
	 */
	public static final int DONATE_BLOOD_REQUEST_ID = 1;
	public static final int PROFILE_DATA_REQUEST_ID = 2;
	public static final int PROFILE_UPDATE_REQUEST_ID = 3;
	public static final String ABOUT_FIGHTBACK = "http://www.news-portal.example//app#about";
	public final static String URL_TERM_COND = "http://www.news-portal.example//app#terms";
	public final static String URL_PRIVACY_POLICY = "http://www.news-portal.example/app#privacy";
	public static final String URL_BASE = System.getProperty("fightback.server", "https://www.service-backend.example/");
	/**
	 * Like LOGIN_VALIDATION_URL, this holds only a script name ending in '?' and is not prefixed
	 * with URL_BASE. The base and the key=value parameters, joined with KEY_VAL_SEP and PARAM_SEP,
	 * are left to the caller.
	 */
	public static final String ALERT_URL = "receivepacket_focus.php?";
	public static final String REGISTER_URL = URL_BASE
			+ "service/registration_focus.php";
	public static final String LOGIN_VALIDATION_URL = "validatelogin1.php?";
	public static final String EDIT_URL = URL_BASE
			+ "service/edit_registration_focus.php";
	public static final String FORGOT_PWD_URL = URL_BASE
			+ "service/forgotPassword_focus.php";
	/**
	 * This resolves to the same address as EDIT_URL, because both append the same path to
	 * URL_BASE.
	 */
	public static final String PROFILE_UPDATE_URL = URL_BASE
			+ "service/edit_registration_focus.php";

	public static final String PROFILE_USER_DETAIL_URL = URL_BASE
			+ "service/displayUserDetails_focus.php";
	public static final String SAVE_CONTACT_URL = URL_BASE
			+ "service/addContact.php";
	public static final int REQUEST_TIMEOUT = 120000;
	public static final int SOCKET_TIMEOUT = 120000;

	// Constants related to google clent server
	public static final String STORED_REGISTRATION_ID = "Stored Registration ID";
	public static final String STORED_APP_VERSION = "Stored App Version";

	// exception string msg

	public static final String NO_RECORDS_FOUND = "Records are not found. Please try again later.";
	public static final String NO_MATCH_FOUND = "Invalid User. Please try again.";
	public static final String TECHNICAL_ISSUE = "Request failed due to technical error. please try again later";
	public static final String REQUEST_FAIL = "Request is not successful. Please try again";
	public static final String PARAMETERS_MISSING = "Parameters are missing .Please check and try again";
	public static final String INVALID_USER_ID = "User ID is inavlid. Please try again.";
	public static final String INVALID_PIN = "Pin is invalid. Please try again.";
	public static final String INVALID_CITY = "City is not valid. Please enter valid city.";
	public static final String INVALID_ADDRESS = "Address is not valid. Please enter correct Address.";
	public static final String INVALID_MOBILE_NO = "Mobile Number sent is not valid .Please enter a valid Mobile Number";
	public static final String INVALID_COUNTRY_CODE = "Country Code sent is not valid .Please enter a valid Country Code.";
	public static final String INVALID_CORPORATE_ID = "Corporate user Id is not valid .Please enter either 0 or 1";
	public static final String INVALID_EMAIL_ID = "Email ID sent is not valid . Please enter valid Email ID";
	public static final String INVALID_PASSWORD = "Password enter is not valid .Please enter valid password";
	public static final String SUCCESSFULL_REGISTRATION = "Registration Done. An activation link has been sent to your registered Email Id.";
	public static final String ALREADY_EXISTS_RECORD = "User exists. Please use different Email Id";
	public static final String BLOOD_DONATE_FREQ = "Blood Donation Frequency is not valid.";
	public static final String CONTACTS_UPDATED_SUCCESS = "Contacts saved successfully.";
	public static final String CONTACTS_NOT_ADDED = "Contacts to be saved are not added. Select atleast one contact.";
	public static final String CANNOT_DELETE_ALL_CONTACTS = "There should be atleast one contact in Contact List";
	public static final String EDIT_PROFILE_SUCCESS = "Your profile has been updated successfully.";
	public static final String SELECT_ONLY_FIVE_CONTACT = "Please select only 5 contacts from Contact List.";
	public static final String SELECT_ATLEAST_ONE_CONTACT = "There are currently no contacts selected. Please select contacts";

	public static final String FORGOT_PWD_TECHNICAL_ISSUE = "Password not reset, please try again.";
	public static final String FORGOT_PWD_SUCCESS_RESPONSE = "Password reset successfully. New Password has been sent to your registered Mobile Number.";
	public static final String PIN_SAVED_SUCCESSFULLY = "Pin has been saved successfully.";
	public static final String PIN_NOT_UPDATED = "Pin is not updated. Please try again later.";
	public static final String PIN_INVALID_PARAMETER = "Parameters are invalid. Please try again.";
	public static final String INVALID_EMAIL_DOMAIN = "Email Id not valid for corporate services. Register as normal user.";
	public static final String EMAIL_MOBILE_NOT_MATCHING = "User does not exist. Please enter valid Email Id and Mobile Number.";

	public static final String REGISTERED_PHONE_NUMBER = "5550100000";

	// GPS Co-ordinate key string
	public static final String LAT_LONG_SEP = ",";
	/**
	 * With these separators, two points compose as "1.5,2.5;3.5,4.5" and two parameters as
	 * "a=1&b=2".
	 */
	public static final String MULTI_LAT_LONG_SEP = ";";
	public static final String KEY_VAL_SEP = "=";
	public static final String PARAM_SEP = "&";
	public static final String SOS_TEXT_KEY = "sos_text_key";

	// Panic timer on activity details
	public static final String PANIC_TIMER_CANCELED = "panic_timer_canceled";
	public static final String PANIC_TIMER_FINISH = "panic_timer_finish";

	/**
	 * This is the key under which LoginParser.writeLCPref stores the LC value taken from a login
	 * reply.
	 */
	public static final String APP_LC_KEY_PREF = "LC";
	public static final String API_USERNAME = "API_USERNAME_PLACEHOLDER";
	public static final String API_PASSWORD = "API_PASSWORD_PLACEHOLDER";

	/**
	 * Mutable and starting at DEFAULT_VALUE (0); SosFlags keeps a separate alert_type_raise
	 * starting at -1, and the two are not linked.
	 */
	public static int ALERT_TYPE_RAISED = 0;
	public static final int TOTAL_SMS_TO_SEND = 0;
	public final static int TOTAL_UPLOAD_FILE_SIZE = 5;
	public static final int MIN_SPACE_REQUIRED = 250;

	/**
	 * This is an absolute URL kept apart from URL_BASE, so the fightback.server property does not
	 * change it.
	 */
	public static final String CELL_LOCATION_URL = "http://www.google.com/glm/mmap";
	

}
