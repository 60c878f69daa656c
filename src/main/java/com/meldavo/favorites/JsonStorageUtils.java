package com.meldavo.favorites;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current event's favourites and notes files: <user data path><event id>/<ALIAS><suffix>.
 */
public class JsonStorageUtils {

    /**
     * The event id is appended to the user data path with no separator in between, so the path has
     * to end with one. Null when no event is current.
     */
    private static File getCurrentEventFileForEntity(String alias, String suffix) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return null;
        }
        String userDataPath = MultiEventsApplication.getInstance().getExternalUserDataStoragePath();
        return new File(userDataPath + currentEvent.getIdentifier(), alias + suffix);
    }

    /**
     * Creates the file (and its directory) when missing. True when the file exists afterwards.
     */
    public static boolean createFavoritesOrNotesJsonFileForCurrentEventForEntity(String alias, String suffix) {
        File file = getCurrentEventFileForEntity(alias, suffix);
        if (file == null) {
            return false;
        }
        try {
            // mkdirs and createNewFile both return false when the directory or file already
            // exists. Those results are ignored, and the existence check below gives the answer.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            // An IOException is only printed. The method still answers from file.exists(), so a
            // failed creation returns false.
            e.printStackTrace();
        }
        return file.exists();
    }

    /**
     * Null when there is no current event or the file does not exist yet.
     */
    public static File getCurrentEventNotesFileForEntity(DatabaseEntityAliases alias) {
        File file = getCurrentEventFileForEntity(alias.name(), NotesManager.NOTES_FILE_SUFFIX);
        return file != null && file.exists() ? file : null;
    }

    /**
     * uuid -> note as {"title", "body"}.
     */
    public static JSONObject getJsonObjectFromHashMap(HashMap<String, Note> notes) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Note> entry : notes.entrySet()) {
            try {
                // A note that fails to convert is left out, and the remaining notes are still
                // stored.
                jsonObject.put(entry.getKey(), entry.getValue().toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
