/*
 * Posts the current event's favourites to the networking API. The calling thread checks the
 * preconditions, builds the URL, reads the session token and builds the JSON body. Only the HTTP
 * POST runs on AsyncTask's shared thread pool; it is fire-and-forget, and failures are only
 * printed.
 */
package com.meldavo.ngn.services;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.service.HttpsNetworkManager;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's plan (the favourites of the current event) to the networking server, when the
 * event syncs the plan and the user is logged in.
 */
public class SyncMyplanService {

    /**
     * POST {api host}/v1/networks/{network}/my_plan/{event uuid} with the session token and
     * {"my_plan": {"<ALIAS>": {"<uuid>": "<timestamp>", ...}, ...}}. The answer is not read.
     */
    public static void executePostMyPlanIfLoggedIn(Context context) {
        NativeNetworkingManager networkingManager = NativeNetworkingManager.getInstance(context);
        Event event = EventsManager.getInstance().getCurrentEvent();
        // No request is made when there is no current event, when NGN sync is disabled, or when
        // the user is not logged in.
        if (event == null || !CurrentEventConfigurationProvider.isNGNSyncEnabled() || !networkingManager.isUserLoggedIn()) {
            return;
        }

        // getApiKey() fills the network segment of the path.
        final String urlString = String.format("%s/v1/networks/%s/my_plan/%s", networkingManager.getApiHost(),
                networkingManager.getApiKey(), event.getUuid());
        final String sessionToken = networkingManager.getSessionToken();
        final JSONObject requestJSON;
        // Favourites are read on the calling thread, before the background task starts. A
        // JSONException cancels the sync entirely.
        try {
            requestJSON = new JSONObject().put("my_plan", getMyPlanJSON(FavoritesManager.getInstance(context)));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // THREAD_POOL_EXECUTOR runs tasks in parallel, so posts from quick successive calls can
        // reach the server in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
                    HttpPost httpPost = new HttpPost(urlString);
                    httpPost.setHeader("X-Session-Token", sessionToken);
                    // The body is sent as UTF-8 with the content type application/json.
                    StringEntity entity = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
                    entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(entity);
                    // The response is neither checked nor read. Any exception, including a network
                    // failure, is only printed.
                    httpClient.execute(httpPost);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static JSONObject getMyPlanJSON(FavoritesManager favoritesManager) throws JSONException {
        JSONObject myPlan = new JSONObject();
        for (DatabaseEntityAliases alias : DatabaseEntityAliases.values()) {
            ArrayList<String> uuids = favoritesManager.getFavoriteUuidsForEntity(alias);
            // An alias whose list is null is left out of my_plan, while an empty list gives an
            // empty object under that alias.
            if (uuids != null) {
                JSONObject entityFavorites = new JSONObject();
                for (String uuid : uuids) {
                    // Uuids are keys, so a uuid listed twice yields a single entry.
                    entityFavorites.put(uuid, favoritesManager.getFavoriteTimestampForEntity(alias, uuid));
                }
                myPlan.put(alias.name(), entityFavorites);
            }
        }
        return myPlan;
    }
}
