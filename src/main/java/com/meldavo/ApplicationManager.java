package com.meldavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.meldavo.main.EventsListActivity;
import com.meldavo.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Helping object for getting application overview data
 */
public class ApplicationManager {
    /**
     * Application config file it self
     */
    private String applicationConfigFileName = "app_config.json";

    private static ApplicationManager instance = null;

    public static final String APP_CONFIG_ENVIRONMENT_KEY = "airbrake_environment";

    public static final String AMAZON_SNS_ARN = "amazon_sns_app_arn";
    public static final String AMAZON_SNS_TOPIC_ARN = "amazon_sns_topic_arn";

    @SuppressWarnings("SpellCheckingInspection")
    private final String APP_CONFIG_API_KEY = "api_key";

    @SuppressWarnings("SpellCheckingInspection")
    private final String APP_CONFIG_SERVER_URL_KEY = "server_url";

    @SuppressWarnings("SpellCheckingInspection")
    private final String APP_CONFIG_FONT_STYLE_KEY = "font_style";

    @SuppressWarnings("SpellCheckingInspection")
    private final String APP_CONFIG_PUSH_SERVICE_PROVIDER_KEY = "push_service_provider";

    private final String APP_CONFIG_FLURRY_KEY = "flurry_key";

    private String apiKey;
    private String environment;
    private String fontStyle;
    private String serverUrl;
    private String pushServiceProvider;
    private String flurryKey;

    private String amazonSnsArn;
    private String amazonSnsTopicArn;

    private JSONObject appConfiguration;

    /**
     * Reads the bundled asset file once per process. Any failure (missing asset, bad JSON, missing
     * required key) is only printed, so the instance is still built and the fields set before the
     * failure keep their values while the rest stay null.
     */
    public ApplicationManager(Context context) {
        try {
            String jsonSource = ApplicationManager.getApplicationConfigJsonFromAssets(applicationConfigFileName, context);
            appConfiguration = new JSONObject(jsonSource);
            // These three keys are read with getString, so a missing one throws and skips every
            // later assignment, including the optional keys below.
            apiKey = appConfiguration.getString(APP_CONFIG_API_KEY);
            serverUrl = appConfiguration.getString(APP_CONFIG_SERVER_URL_KEY);
            fontStyle = appConfiguration.getString(APP_CONFIG_FONT_STYLE_KEY);
            // Defaults to "production" so a config without the environment key still yields a
            // non-null value.
            environment = ApplicationEnvironment.PRODUCTION;

            if (appConfiguration.has(APP_CONFIG_ENVIRONMENT_KEY)) {
                environment = appConfiguration.getString(APP_CONFIG_ENVIRONMENT_KEY);
            }
            pushServiceProvider = appConfiguration.getString(APP_CONFIG_PUSH_SERVICE_PROVIDER_KEY);
            // isNull is true both for a missing key and for an explicit JSON null, so these
            // optional keys become Java null instead of throwing.
            flurryKey = appConfiguration.isNull(APP_CONFIG_FLURRY_KEY) ? null : appConfiguration.getString(APP_CONFIG_FLURRY_KEY);

            amazonSnsArn = appConfiguration.isNull(AMAZON_SNS_ARN) ? null : appConfiguration.getString(AMAZON_SNS_ARN);
            amazonSnsTopicArn = appConfiguration.isNull(AMAZON_SNS_TOPIC_ARN) ? null : appConfiguration.getString(AMAZON_SNS_TOPIC_ARN);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Application object instance singleton method
     *
     * @param context Current application context object
     *
     * @return Current application object instance
     */
    public static ApplicationManager getInstance(Context context) {
        // Double-checked creation: only the first caller's context is used, and only its
        // application context is kept, so an activity passed in is not held by the singleton.
        if (ApplicationManager.instance == null) {
            synchronized (ApplicationManager.class) {
                if (ApplicationManager.instance == null) {
                    ApplicationManager.instance = new ApplicationManager(context.getApplicationContext());
                }
            }
        }

        return ApplicationManager.instance;
    }

    /**
     * Fetch application configuration
     *
     * @param applicationConfigFileName Name of the app configuration file
     * @param context                   Current application context object
     *
     * @return Get application config JSON
     * @throws IOException Input/output exception
     */
    public static String getApplicationConfigJsonFromAssets(String applicationConfigFileName, Context context) throws IOException {
        AssetManager am = context.getAssets();
        InputStream is = am.open(applicationConfigFileName);
        // The buffer is sized by available() and filled with a single read() whose return value is
        // not checked; the bytes are turned into text with the platform default charset.
        byte[] formArray = new byte[is.available()];

        is.read(formArray);
        is.close();

        return new String(formArray);
    }

    /**
     * @return Integer value of the application icon resource
     */
    public static int getApplicationIconInt() {
        return R.drawable.icon;
    }

    /**
     * @param context Current application context object
     *
     * @return Drawable value of the application icon resource
     */
    @SuppressWarnings("deprecation")
    public static Drawable getApplicationIcon(Context context) {
        // The deprecated single-argument getDrawable applies the context's current theme
        // implicitly.
        return context.getResources().getDrawable(getApplicationIconInt());
    }

    /**
     * @param context Current application context object
     *
     * @return Bitmap object for loading background image
     */
    public static Bitmap getLoadingBackgroundImage(Context context) {
        return Utils.getDecodedBitmapFromResources(context, R.drawable.loading_background);
    }

    /**
     * @param context Current application context object
     *
     * @return Application name character sequence
     */
    public static CharSequence getApplicationName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * @return Value of the application API key
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * @return Configured environment, "production" unless set in the app configuration
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * @return Application font style
     */
    public String getFontStyle() {
        return fontStyle;
    }

    /**
     * List of application server environments for Airbrake service
     */
    private interface ApplicationEnvironment {
        String DEBUG = "debug";
        String PRODUCTION = "production";
    }

    public String getFlurryKey() {
        return flurryKey;
    }

    public String getAmazonSnsArn() {
        return amazonSnsArn;
    }

    public String getAmazonSnsTopicArn() {
        return amazonSnsTopicArn;
    }

    /**
     * Shortcut for fetching the re-used shared preferences
     *
     * @param context Current application context object
     *
     * @return Application shared preferences object
     */
    public static SharedPreferences getAppSharedPreferences(Context context) {
        // The application context is used so every caller, whatever context it passes, reaches the
        // same "appPreferences" file.
        return context.getApplicationContext().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Shortcut for receiving Google Cloud Messages shared preferences
     *
     * @param context Current application context object
     *
     * @return Google Cloud Messages shared preferences object
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        // The file name comes from the simple class name of EventsListActivity, so renaming that
        // class switches to a different, empty preferences file.
        return context.getSharedPreferences(EventsListActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

}
