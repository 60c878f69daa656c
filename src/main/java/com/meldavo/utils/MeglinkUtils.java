package com.meldavo.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Meglink utility class with methods that handle data from links.
 */
public class MeglinkUtils {
    /**
     * Constructs a hashtable with the values of the GET parameters of the given meglink.
     */
    public static Hashtable<String, String> getMegLinkParameters(String megLink) {
        Hashtable<String, String> parameters = new Hashtable<String, String>();

        // Null input returns null rather than an empty table, as does a link without '?' below.
        if (megLink == null) {
            return null;
        }

        int indexOfQuestionmark = megLink.indexOf('?');
        if (indexOfQuestionmark == -1) {
            return null;
        } else {
            // Everything after the first '?' is the query; "x?" leaves an empty query, which split
            // turns into one empty pair, giving the table {"" = ""}.
            String parametersInfo = megLink.substring(indexOfQuestionmark + 1);
            String[] parametersInfoPairs = parametersInfo.split("&");
            for (String parameterPair : parametersInfoPairs) {
                // A pair with no '=' (e.g. "a&b=1") gets an empty value, and a value may itself
                // contain '='. A repeated key keeps its last value.
                String[] parameterInfo = parameterPair.split("=", 2);
                parameters.put(parameterInfo[0], parameterInfo.length > 1 ? parameterInfo[1] : "");
            }
        }

        return parameters;
    }

    /**
     * Looks in the meglink header for the event identifier.
     */
    public static String getEventIdentifierFromMeglink(String meglink) {
        if (meglink != null) {
            meglink = constructMeglinkWithEventIdentifier(meglink);
            if (meglink.startsWith("meg-")) {
                String meglinkKeyword = meglink.substring(0, meglink.indexOf("/") + 2);
                meglink = meglink.replace(meglinkKeyword, "");
            }

            if (meglink.startsWith("meglink")) {
                String meglinkKeyword = meglink.substring(0, meglink.indexOf("/") + 2);
                meglink = meglink.replace(meglinkKeyword, "");
            }

            if (meglink.contains("events")) {
                meglink = meglink.replace("events/", "");
            }

            StringTokenizer stringTokenizer = new StringTokenizer(meglink, "/");
            return stringTokenizer.nextToken();
        } else {
            return "";
        }
    }

    /**
     * Constructs a meglink that contains the event identifier, taken from the current event or else the first event.
     */
    public static String constructMeglinkWithEventIdentifier(String meglink) {

        if (meglink != null) {
            if ((!meglink.startsWith("meglink") && !meglink.startsWith("meg-"))) {
                meglink = "meglink://".concat(meglink);
            }

            if (meglink.startsWith("meg-") && !meglink.contains("meglink")) {
                String meglinkKeyword = meglink.substring(0, meglink.indexOf("/") + 2);
                meglink = meglink.replace(meglinkKeyword, "meglink://");
            }

            if (meglink.startsWith("meg-") && meglink.contains("meglink")) {
                String meglinkKeyword = meglink.substring(0, meglink.indexOf("/") + 2);
                meglink = meglink.replace(meglinkKeyword, "");
            }

            if ((meglink.startsWith("meglink://") && !meglink.contains("meglink://events")) || (meglink.startsWith("meg-") && !meglink.contains("meglink://events"))) {
                Event currentEvent = EventsManager.getInstance().getCurrentEvent();
                String eventId = currentEvent != null ? currentEvent.getIdentifier() : EventsManager.getInstance().getEvents().get(0).getIdentifier();

                meglink = meglink.replace("meglink://", "meglink://events/" + eventId + "/");
            }
        }

        return meglink;
    }

    /**
     * Gets the database entity for a determined entity meglink.
     */
    public static DatabaseEntityHelper.DatabaseEntityAliases getDatabaseEntityAliasFromMeglink(String meglink) {
        try {
            meglink = removeLastSlashFromMeglink(meglink);
            if (meglink != null) {
                String uuid = meglink.substring(meglink.lastIndexOf("/"), meglink.length());
                meglink = meglink.replace(uuid, "");
                meglink = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
                return DatabaseEntityHelper.resolveToDatabaseEntity(meglink);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return DatabaseEntityHelper.DatabaseEntityAliases.NONE;
    }

    /**
     * Removes the trailing slash from the meglink.
     */
    public static String removeLastSlashFromMeglink(String meglink) {
        // Only one trailing '/' is removed, so "a//" becomes "a/"; null and empty strings come
        // back unchanged.
        if (meglink != null && meglink.length() > 0 && meglink.substring(meglink.length() - 1, meglink.length()).equals("/")) {
            return meglink.substring(0, meglink.length() - 1);
        }
        return meglink;
    }

    /**
     * Gets the action from the meglink header.
     */
    public static String getActionFromMeglink(String meglink) {
        String action = "";
        try {
            meglink = removeLastSlashFromMeglink(meglink);
            if (meglink != null) {
                action = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return action;
    }

    /**
     * Gets the uuid from the detail view meglink header.
     */
    public static String getUuidFromDetailViewMeglink(String meglink) {
        // Same last-segment rule as getActionFromMeglink, so ".../sessions/abc/" yields "abc".
        String uuid = "";
        meglink = removeLastSlashFromMeglink(meglink);
        if (meglink != null) {
            try {
                uuid = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return uuid;
    }

    public static String reconstructMeglinkWithParametersFromUri(Uri uri) {
        String eventIdentifierParam = uri.getQueryParameter("eventIdentifier");
        String serviceParam = uri.getQueryParameter("service");
        String redirectScreenParam = uri.getQueryParameter("redirectScreen");
        String oauthTokenParam = uri.getQueryParameter("oauth_token");
        String oauthVerifierParam = uri.getQueryParameter("oauth_verifier");
        String codeParam = uri.getQueryParameter("code");
        String redirectMeglinkParam = uri.getQueryParameter("redirectMeglink");


        String meglink = "";

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            meglink = String.format("meglink://events/%s/networking/%s", eventIdentifierParam, redirectScreenParam);
        } else {
            meglink = "meglink://networking/" + redirectScreenParam;
        }

        meglink = String.format("%s?eventIdentifier=%s&redirectScreen=%s&service=%s&oauth_token=%s&oauth_verifier=%s&redirectMeglink=%s&authorizationCode=%s", meglink, eventIdentifierParam, redirectScreenParam, serviceParam, oauthTokenParam, oauthVerifierParam, redirectMeglinkParam, codeParam);

        return meglink;
    }

    /**
     * Gets the title of a meglink specific alias part.
     */
    public static String getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, String title) {
        String newTitle = title;
        // A default is chosen only when the alias is non-null and the title is null or empty:
        // (SESSION, "") gives the localized sessions string, while (SESSION, "Talks") keeps
        // "Talks". Aliases without a case keep the original title.
        if (alias != null && TextUtils.isEmpty(title)) {
            switch (alias) {
                case PERSON:
                case PEOPLE:
                case SPEAKER:
                    newTitle = LocalizationManager.getString("menu_section_your_event_speakers");
                    break;
                case MAP:
                case LOCATION:
                case SESSION_LOCATION:
                    newTitle = LocalizationManager.getString("menu_section_your_event_maps");
                    break;
                case DOCUMENT:
                    newTitle = LocalizationManager.getString("menu_section_your_event_documents");
                    break;
                case PRODUCT:
                case PRODUCT_SPECIAL:
                    newTitle = LocalizationManager.getString("menu_section_your_event_products");
                    break;
                case PRODUCT_CATEGORY:
                    newTitle = LocalizationManager.getString("menu_section_your_event_categories");
                    break;
                case BOOTH:
                case TOP_SPONSOR:
                    newTitle = LocalizationManager.getString("menu_section_your_event_exhibitors");
                    break;
                case BRAND:
                    newTitle = LocalizationManager.getString("menu_section_your_event_brands");
                    break;
                case MY_NOTES_ONLY:
                    newTitle = LocalizationManager.getString("menu_section_your_event_notes");
                    break;
                case MY_FAVORITES:
                case MY_FAVORITES_ONLY:
                case MY_NOTES_FAVORITES:
                    newTitle = LocalizationManager.getString("menu_section_your_event_favorites");
                    break;
                case SESSION:
                    newTitle = LocalizationManager.getString("menu_section_your_event_sessions");
                    break;
                default:
                    break;
            }
        }
        return newTitle;
    }
}
