/*
 * Keeps notes that users attach to database records, in memory as one map of record UUID to note
 * for each entity alias, and saves them as one JSON file per entity for the current event. Aliases
 * are first mapped through FavoritesManager.resolveToStoredEntity, so lookups, adds and removals
 * for related aliases share the stored entity's map. Adding, removing, clearing and migrating
 * notes set a modified flag. storeNotesToDisk then copies the maps on the calling thread and
 * writes them on a background thread. migrateNotesFromSharedPreferences only merges into entities
 * that already have a map, so loadNotesForCurrentEvent has to run before it.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesManager {

    public static final String NOTES_FILE_SUFFIX = "_notes.json";

    private Context context;
    /**
     * Created by the first getInstance call, which fixes the context; contexts passed to later
     * calls are ignored.
     */
    private static NotesManager instance;
    /**
     * This list is wider than noteEntities: notes of the other aliases are kept under the entity
     * they stand for (FavoritesManager.resolveToStoredEntity).
     */
    String[] canHaveNotesEntities = {
            DatabaseEntityAliases.ATTENDEES.name(),
            DatabaseEntityAliases.BOOTH.name(),
            DatabaseEntityAliases.SESSION.name(),
            DatabaseEntityAliases.DOCUMENT.name(),
            DatabaseEntityAliases.PRODUCT.name(),
            DatabaseEntityAliases.PERSON.name(),
            DatabaseEntityAliases.PEOPLE.name(),
            DatabaseEntityAliases.MODERATOR.name(),
            DatabaseEntityAliases.RELATED_MODERATORS.name(),
            DatabaseEntityAliases.TOP_SPONSOR.name(),
            DatabaseEntityAliases.SPEAKER.name()
    };

    //Hash Map of Notes of different DB Entities with UUID as Key
    private HashMap<DatabaseEntityAliases, HashMap<String, Note>> notes = new HashMap<>();
    /**
     * The most recently started write; storeNotesToDisk checks its status so that only one write
     * runs at a time.
     */
    private StoreNotesToDiskTask storeNotesToDiskTask;
    /**
     * Set by every change to the notes and cleared in the task's onPreExecute once the maps have
     * been copied.
     */
    private boolean notesModified = false;

    /**
     * The entities that have their own notes file; loading, counting, clearing and writing all
     * walk this list.
     */
    private String[] noteEntities = new String[]{
            DatabaseEntityAliases.ATTENDEES.name(),
            DatabaseEntityAliases.BOOTH.name(),
            DatabaseEntityAliases.SESSION.name(),
            DatabaseEntityAliases.DOCUMENT.name(),
            DatabaseEntityAliases.PRODUCT.name(),
            DatabaseEntityAliases.PERSON.name(),
    };

    public NotesManager(Context context) {
        this.context = context;
    }

    public static NotesManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotesManager(context);
        }
        return instance;
    }


    /**
     * Collects the UUIDs entity by entity without removing duplicates, so a UUID with notes under
     * two entities is listed twice.
     */
    public ArrayList<String> getNotesUUIDs() {

        List<String> entities = Arrays.asList(noteEntities);
        ArrayList<String> allUuids = new ArrayList<>();
        for (String entity : entities) {
            ArrayList<String> listOfUuids = getUuidsWithNotesForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entity));
            for (String uuid : listOfUuids) {
                allUuids.add(uuid);
            }
        }
        return allUuids;
    }

    /**
     * Builds an SQL condition that matches the entity's records with notes. For example, SESSION
     * with notes on a and b gives "SESSION.uuid in ('a','b') and SESSION." followed by the access
     * column and " = '1'". ATTENDEES uses the upper-case UUID column and has no access condition,
     * and blank UUIDs are left out.
     */
    public String getAllNoteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        alias = FavoritesManager.resolveToStoredEntity(alias);
        ArrayList<String> uuidsWithNotes = getUuidsWithNotesForEntity(alias);
        StringBuilder notes = new StringBuilder();
        if (alias == null) {
            notes.append(" uuid in (");
        } else if (alias.equals(DatabaseEntityAliases.ATTENDEES)) {
            notes.append(alias).append(".UUID in (");
        } else {
            notes.append(alias).append(".uuid in (");
        }

        for (String key : uuidsWithNotes) {
            if (!TextUtils.isEmpty(key)) {
                notes.append("'").append(key).append("',");
            }
        }

        // Drops the comma after the last UUID; when no UUID was added the last character is "("
        // and nothing is removed.
        if (notes.toString().substring(notes.length() - 1, notes.length()).equals(",")) {
            notes.deleteCharAt(notes.length() - 1);
        }

        notes.append(")");
        if ((alias != null) && alias.equals(DatabaseEntityAliases.ATTENDEES)) {
            notes.append("");
        } else {
            notes.append(" and ").append(alias).append(".").append(EntityColumns.ACCESS).append(" = '1'");
        }
        return notes.toString();
    }

    /**
     * Checks the alias exactly as given, without resolving it, against the wider list; alias must
     * not be null because name() is called on it.
     */
    public boolean canEntityHaveNotes(DatabaseEntityAliases alias) {
        List<String> list = new ArrayList<>(Arrays.asList(canHaveNotesEntities));
        return list.contains(alias.name());
    }

    /**
     * Counts every UUID returned by getNotesUUIDs, so a record with notes under two entities
     * counts twice.
     */
    public int getNotesCount() {
        return getNotesUUIDs().size();
    }

    /**
     * Returns 0 when the alias cannot be resolved or the entity has no map.
     */
    public int getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        alias = FavoritesManager.resolveToStoredEntity(alias);
        if (alias != null && notes != null) {
            ArrayList<String> listOfUuids = getUuidsWithNotesForEntity(alias);
            if (listOfUuids != null) {
                return listOfUuids.size();
            }
        }
        return 0;
    }

    /**
     * Checks only the map of the resolved entity, so a UUID is found only under the entity it was
     * stored with.
     */
    public boolean objectHasNote(DatabaseEntityAliases alias, String uuid) {
        final HashMap<String, Note> uuidsWithNotes;
        alias = FavoritesManager.resolveToStoredEntity(alias);
        if (alias != null && notes != null) {
            uuidsWithNotes = notes.get(alias);
            if (uuidsWithNotes != null) {
                return uuidsWithNotes.containsKey(uuid);
            }
        }
        return false;
    }

    public Note getNoteForItem(DatabaseEntityAliases alias, String uuid) {
        HashMap<String, Note> uuidsWithNotes;
        alias = FavoritesManager.resolveToStoredEntity(alias);
        if (alias != null && notes != null) {
            uuidsWithNotes = notes.get(alias);
            if (uuidsWithNotes != null) {
                return uuidsWithNotes.get(uuid);
            }
        }
        return null;
    }

    public String getNoteBodyForItem(DatabaseEntityAliases alias, String uuid) {
        Note note = getNoteForItem(alias, uuid);
        return (note != null ? note.getBody() : null);
    }

    /**
     * Marks the notes modified whenever the alias resolves, even when the UUID had no note or the
     * entity had no map.
     */
    public void removeNoteForItem(DatabaseEntityAliases alias, String uuid) {
        alias = FavoritesManager.resolveToStoredEntity(alias);
        if (alias != null && notes != null) {
            HashMap<String, Note> uuidsWithNotes = notes.get(alias);
            if (uuidsWithNotes != null) {
                uuidsWithNotes.remove(uuid);
                if (uuidsWithNotes.size() == 0) {
                    //if no more notes on this object, add empty hash map for the entity
                    notes.put(alias, new HashMap<>());
                }
            }
            notesModified = true;
        }
    }

    /**
     * Creates the entity's map on first use; a second note for the same UUID replaces the first.
     */
    public void addNoteForItem(DatabaseEntityAliases alias, String uuid, String noteTitle, String noteBody) {
        HashMap<String, Note> notesForAlias;
        alias = FavoritesManager.resolveToStoredEntity(alias);
        if (alias != null && notes != null) {
            notesForAlias = notes.get(alias);
            if (notesForAlias == null) {
                notesForAlias = new HashMap<>();
                notes.put(alias, notesForAlias);
            }
            Note note = new Note(noteTitle, noteBody);
            notesForAlias.put(uuid, note);
            notesModified = true;
        }
    }

    /**
     * Puts empty maps in place instead of removing them: the writer skips entities without a map,
     * so an empty map is what lets the next store overwrite the old files.
     */
    public void deleteNotes() {
        List<String> entities = Arrays.asList(noteEntities);

        for (String entity : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);
            if (alias != null && notes != null) {
                notes.put(alias, new HashMap<>());
            }
        }
        notesModified = true;
    }

    /**
     * Only starts a write when nothing is pending or the previous task has finished. A call made
     * while a write is running starts nothing; its changes stay marked for a later call.
     */
    public void storeNotesToDisk() {

        // Does nothing when there are no unsaved changes.
        if (isNotesModified()) {
            if (storeNotesToDiskTask != null) {
                // A task that is pending or running is left alone, and no second task is started.
                if (storeNotesToDiskTask.getStatus() == AsyncTask.Status.FINISHED) {
                    storeNotesToDiskTask = new StoreNotesToDiskTask();
                    storeNotesToDiskTask.execute();
                }
            } else {
                storeNotesToDiskTask = new StoreNotesToDiskTask();
                storeNotesToDiskTask.execute();
            }
        }
    }

    //Load Notes into notes map from JSON Files on disk
    public void loadNotesForCurrentEvent() {
        // Replaces each entity's map with what is on disk, so any changes not yet written are
        // lost.
        List<String> entities = Arrays.asList(noteEntities);
        for (String aliasString : entities) {
            loadCurrentEvenNotesFromDiskForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(aliasString));
        }
    }


    public void migrateNotesFromSharedPreferences() {
        //First Load SharedPreferences
        SharedPreferences notesData = EventsManager.getEventNotesSharedPreferences(context);
        // Reads all preference keys once; the same list is then checked against every entity, so a
        // key can match more than one.
        List<String> uuidsOfNotesInSharedPreferences = new ArrayList<>(notesData.getAll().keySet());
        List<String> entities = Arrays.asList(noteEntities);

        for (String aliasString : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(aliasString);
            //Get notes from Shared Preferences for particular entity
            HashMap<String, Note> uuidAndNotesInPreferences = getNotesForEntityFromSharedPreferences(alias, uuidsOfNotesInSharedPreferences);
            // Null when the entity was never loaded or its file could not be read; such entities
            // get none of the preference notes.
            HashMap<String, Note> uuidAndNotesInDisk = notes.get(alias);
            //Check to prevent null pointer exceptions
            if (uuidAndNotesInDisk != null) {
                //Iterate through the notes from shared preferences and add to HashMap if not already in there.
                for (String uuid : uuidAndNotesInPreferences.keySet()) {
                    // Notes already in the file win over the preference copy of the same UUID.
                    if (!uuidAndNotesInDisk.containsKey(uuid)) {
                        Note note = uuidAndNotesInPreferences.get(uuid);
                        uuidAndNotesInDisk.put(uuid, note);
                    }
                }
                //Add back to notes
                notes.put(alias, uuidAndNotesInDisk);
            }
        }

        //Clear notes from shared preferences
        EventsManager.getEventNotesSharedPreferences(context).edit().clear().commit();

        // Forces the write even when nothing was merged.
        notesModified = true;
        //Write out to disk
        storeNotesToDisk();

    }

    /**
     * Replaces the entity's map, with an empty one when the file is missing; an unreadable file
     * leaves the entity without a map. Values that are neither string nor object are dropped, and
     * a bad entry skips only itself.
     */
    private void loadCurrentEvenNotesFromDiskForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        HashMap<String, Note> uuidsWithNotes = new HashMap<>();
        JSONObject jsonObject = getNoteJsonObjectForEntity(alias);
        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();

            while (iter.hasNext()) {
                try {
                    // next() sits inside the try, so a failing entry costs only that entry while
                    // the loop goes on with the rest.
                    String uuid = iter.next();
                    Object result = jsonObject.get(uuid);
                    Note note = null;
                    if (result instanceof String) {
                        //A plain string value is a note body without a title
                        note = new Note(null, (String) result);
                    } else if (result instanceof JSONObject) {
                        note = new Note((JSONObject) result);
                    }
                    if (note != null) {
                        uuidsWithNotes.put(uuid, note);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Put in place only after all keys are read, so a partly read file never leaves a
            // half-filled map in use.
            notes.put(alias, uuidsWithNotes);
        } else {
            // An unreadable file gets no map, so a store leaves it as it is.
            notes.remove(alias);
        }
    }

    /**
     * Returns an empty object when no file exists, and null when the file cannot be read or
     * parsed.
     */
    private JSONObject getNoteJsonObjectForEntity(DatabaseEntityAliases alias) {
        // Starts as an empty object, which is what callers get when no notes file is found for the
        // entity.
        JSONObject jsonObject = new JSONObject();

        File file;

        try {
            file = JsonStorageUtils.getCurrentEventNotesFileForEntity(alias);
            if (file != null) {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells the loader to leave the entity without a map, which also stops the writer
            // from overwriting the file.
            jsonObject = null;
        }

        return jsonObject;
    }

    private HashMap<String, Note> getNotesForEntityFromSharedPreferences(DatabaseEntityAliases alias, List<String> notesUuids) {
        HashMap<String, Note> uuidAndNotesInPreferences = new HashMap<>();
        //Iterate through notes uuids.
        for (String noteUuid : notesUuids) {
            //Get object from database for note identified by noteUuid
            ContentValues contentValues = DBQueriesProvider.getFirstRowQueryForEntity(context, alias, EntityColumns.UUID, noteUuid, false).toContentValues(context);
            if (contentValues != null) {
                //Get note body Identified by noteUuid
                String noteBody = EventsManager.getEventNotesSharedPreferences(context).getString(noteUuid, "");
                //Create note
                Note note = new Note(null, noteBody);
                uuidAndNotesInPreferences.put(noteUuid, note);
            }
        }
        return uuidAndNotesInPreferences;
    }

    private boolean isNotesModified() {
        return notesModified;
    }

    /**
     * Returns a new list, empty when the entity has no map; its order follows the HashMap and is
     * not fixed.
     */
    public ArrayList<String> getUuidsWithNotesForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        HashMap<String, Note> uuidsWithNotes = notes.get(alias);
        ArrayList<String> listOfUuids = new ArrayList<>();
        if (uuidsWithNotes != null) {
            Set<String> uuids = uuidsWithNotes.keySet();
            listOfUuids = new ArrayList<>(uuids);
        }
        return listOfUuids;
    }

    public class StoreNotesToDiskTask extends AsyncTask<Void, Void, Void> {

        /**
         * Per-entity copies of the note maps, filled on the calling thread and read by the
         * background write.
         */
        private final HashMap<DatabaseEntityAliases, HashMap<String, Note>> notesSnapshot = new HashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the maps on the calling thread so the background write reads its own copy.
            // Changes made after this copy stay marked for the next store.
            for (DatabaseEntityAliases alias : notes.keySet()) {
                HashMap<String, Note> uuidsWithNotes = notes.get(alias);
                // Copies each UUID map but not the Note objects, so adds and removals made later
                // do not reach the write while changes made inside a Note would.
                notesSnapshot.put(alias, uuidsWithNotes != null ? new HashMap<>(uuidsWithNotes) : null);
            }
            // Cleared here rather than after the write, so changes made while the write runs set
            // the flag again and are picked up by the next store.
            notesModified = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            writeAllEntitiesNotesToFile();
            return null;
        }

        private void writeAllEntitiesNotesToFile() {
            List<String> entities = Arrays.asList(noteEntities);
            for (String alias : entities) {
                // The file for each listed entity is created if needed, and it is written only
                // when it exists afterwards.
                boolean notesFileForEntityExists = JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias, NOTES_FILE_SUFFIX);
                if (notesFileForEntityExists) {
                    writeNotesToFile(DatabaseEntityHelper.resolveToDatabaseEntity(alias));
                }
            }
        }


        private void writeNotesToFile(DatabaseEntityAliases alias) {
            String notesFilePath = JsonStorageUtils.getCurrentEventNotesFileForEntity(alias).getAbsolutePath();
            HashMap<String, Note> uuidsWithNotes = notesSnapshot.get(alias);
            // An entity with no map in the copy keeps its file unchanged.
            if (uuidsWithNotes != null) {
                JSONObject jsonObject = JsonStorageUtils.getJsonObjectFromHashMap(uuidsWithNotes);
                try {
                    // FileWriter replaces the whole file with the entity's current notes rather
                    // than adding to it.
                    FileWriter file = new FileWriter(notesFilePath);
                    file.write(jsonObject.toString());
                    System.out.println("Successfully Copied Note JSON Object to " + alias + " File...");
                    file.flush();
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
