/*
 * Keeps the current event's favourites in memory as one map per entity alias, each mapping an item
 * uuid to a timestamp string, and mirrors each alias's map to its own JSON file in the event's
 * user-data folder. Loading fills the maps from those files, and the copy step merges in database
 * rows whose MY_PLAN column is 1. Add, remove and delete calls change the maps and set
 * favoritesModified. Nothing reaches disk until storeFavoritesToDisk or
 * storeFavoritesAndNotesToDisk runs; that starts a background task which first copies the maps and
 * then writes the files. Notes go through the NotesManager held here, and tab lists and counts
 * depend on settings from CurrentEventConfigurationProvider and EventsManager.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.ngn.services.ISO8601;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {

    private static FavoritesManager instance;

    public static final int RESULT_EXPORT = 1234;
    public static final int RESULT_EXPORT_XML = 1235;

    private String FAVORITES_FILE_NAME = "_favorites.json";

    private Context context;
    /**
     * Aliases a caller may favourite. entityCanBeAddedToFavorites narrows this per app type, and
     * deleteFavorites clears every alias in it after resolving each name through
     * resolveToDatabaseEntity.
     */
    String [] canBeFavoritedEntities   = new String[]{DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.TOP_SPONSOR.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name()};



    /**
     * Aliases that have their own JSON file. Loading, the database copy and the background write
     * all iterate this array, so an alias absent here is never read from or written to disk.
     */
    private String[] favoriteEntities = new String[] {DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
                                                      DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name()};


    /**
     * Outer key is the stored alias and the inner map is uuid to timestamp string. A timestamp may
     * be an ISO8601.now() value, a database TIMESTAMP value, an empty string, or whatever the JSON
     * file held.
     */
    private HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, String>> favorites = new HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, String>>();
    /**
     * Set by every mutating method except updateFavoriteTimestampForEntity, and cleared in the
     * task's onPreExecute. storeFavoritesToDisk does nothing while it is false.
     */
    private boolean favoritesModified = false;
    /**
     * Kept so that a new store starts only when no earlier task exists or the earlier one has
     * reached FINISHED.
     */
    private StoreFavoritesToDiskTask storeFavoritesToDiskTask;
    private NotesManager notesManager;


    /**
     * The context of the first call is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static FavoritesManager getInstance(Context context){
        if(instance == null){
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    /**
     * Unlike getInstance, this builds an independent instance that starts with its own empty
     * favourites map.
     */
    public FavoritesManager(Context  context){
        this.context = context;
        setNotesManager(NotesManager.getInstance(context));
    }
    public NotesManager getNotesManager() {
        return notesManager;
    }

    public void setNotesManager(NotesManager notesManager) {
        this.notesManager = notesManager;
    }

    public boolean isFavoritesModified(){
        return favoritesModified;
    }

    public boolean isDeleteFavoritesEnabled(){
        return CurrentEventConfigurationProvider.isDeleteFavoritesEnabled();
    }

    public boolean isMapFavoritesEnabled(){
        return CurrentEventConfigurationProvider.isMapFavoritesEnabled();
    }

    /**
     * The alias under which favourites and notes of an alias are kept: top sponsors are booths,
     * speakers and moderators are persons.
     */
    static DatabaseEntityHelper.DatabaseEntityAliases resolveToStoredEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        switch (alias) {
            case TOP_SPONSOR:
                return DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
            case SPEAKER:
            case MODERATOR:
                return DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
            default:
                return DatabaseEntityHelper.resolveToDatabaseEntity(alias.name());
        }
    }

    /**
     * In the KM app the configured order is returned as it is; otherwise addAttendeesToFavorites
     * may append an attendees tab.
     */
    public String[] getFavoriteEntitiesArray(){
        String[] list = CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();
        if(!EventsManager.getInstance().isKMApp()){
            list = addAttendeesToFavorites(list);
        }
        return list;
    }

    /**
     * Adds an "ATTENDEES" tab after the configured order only when attendee management is on, the
     * user is logged in, at least one attendee is a favourite or has a note, and the configured
     * order has no attendees tab yet. Otherwise the configured array is returned unchanged.
     */
    private String[] addAttendeesToFavorites(String[] favoritesListTabsOrderArray) {
        String[] tempArray = favoritesListTabsOrderArray;
        if(EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() &&
           NativeNetworkingManager.getInstance(context).isUserLoggedIn()){
            // Both counts come from the getInstance singletons rather than from this object.
            // Counting favourites and notes together means the tab appears when either one exists.
            int favoritesCount = FavoritesManager.getInstance(context).getFavoritesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
            int notesCount = NotesManager.getInstance(context).getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
            if((favoritesCount > 0 || notesCount > 0) && !Arrays.asList(favoritesListTabsOrderArray).contains("ATTENDEES")){
                List<String> favoritesListTabsOrderList = new ArrayList<String>(Arrays.asList(favoritesListTabsOrderArray));
                favoritesListTabsOrderList.add("ATTENDEES");
                tempArray = new String[favoritesListTabsOrderList.size()];
                favoritesListTabsOrderList.toArray(tempArray);
            }
        }
        return tempArray;
    }

    //Favorites and Notes
    public void loadAllFavoritesAndNotesOfCurrentEvent(){
        // Favourites load before notes, and each alias map is rebuilt from its file.
        loadCurrentEventFavoritesFromDisk();
        this.getNotesManager().loadNotesForCurrentEvent();
    }

    public void copyFavoritesAndNotes(){
        copyCurrentEventPreselectedFavoritesFromDB();
        getNotesManager().migrateNotesFromSharedPreferences();
    }

    public void copyCurrentEventPreselectedFavoritesFromDB(){
        // Only rows whose MY_PLAN column equals 1 are merged into the favourites.
        String query = EntityColumns.MY_PLAN + "= " + 1;

        List<String> entities = Arrays.asList(favoriteEntities);
        for (String aliasString : entities) {
            // Starts from a copy of the alias's current favourites so earlier entries keep their
            // timestamps. The finished copy replaces the old map at the end of each pass, even
            // when the cursor is null.
            HashMap<String, String> favoritesList = new HashMap<String, String>();

            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(aliasString);
            HashMap<String, String> favoritedHash = favorites.get(alias);
            if(favoritedHash != null){
                ArrayList<String> favoritedUuids = new ArrayList<String>(favoritedHash.keySet());
                for (String favoritedUuid : favoritedUuids) {
                    favoritesList.put(favoritedUuid, favoritedHash.get(favoritedUuid));
                }
            }

            // Brands have no timestamp column.
            String timestampColumn = alias == DatabaseEntityHelper.DatabaseEntityAliases.BRAND ? "NULL" : EntityColumns.TIMESTAMP;
            // Column index 1 is the uuid and index 2 the timestamp. Brands select the literal
            // NULL, so their timestamp reads back empty and is stored as "".
            String [] projection = {EntityColumns._ID, EntityColumns.UUID, timestampColumn};
            Cursor cursor = DBQueriesProvider.getQueryForEntity(context, alias, projection, query, null).toCursor(context);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(1);
                    String timestamp = cursor.getString(2);
                    if(TextUtils.isEmpty(timestamp)){
                        timestamp = "";
                    }

                    // Skips uuids that are already favourited, so a database row never overwrites
                    // an existing timestamp. For example, a uuid added earlier keeps its ISO8601
                    // value, while a new uuid gets the row's timestamp or "".
                    if (!itemIsInFavorites(alias, uuid)) {
                        favoritesList.put(uuid, timestamp);
                    }
                }
                cursor.close();
            }
            favorites.put(alias, favoritesList);
        }
        // Forced to true so the store below writes even when no database row was new.
        favoritesModified = true; //  Save Favorites again so that it can be stored to disk
        storeFavoritesAndNotesToDisk();
    }

    public void storeFavoritesAndNotesToDisk(){
        this.storeFavoritesToDisk();
        this.getNotesManager().storeNotesToDisk();
    }

    /**
     * Speakers and moderators resolve to PERSON and top sponsors to BOOTH, so the same uuid
     * favourited from any of those screens lands in one map. Adding a uuid that is already present
     * replaces its timestamp with the current time.
     */
    public void addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid){
        alias = resolveToStoredEntity(alias);
        if (alias != null && favorites != null) {
            HashMap<String, String> favoritedUuids = favorites.get(alias);
            if(favoritedUuids == null){
                favoritedUuids = new HashMap<String, String>();
                favorites.put(alias, favoritedUuids);
            }
            favoritedUuids.put(uuid, ISO8601.now());
            favoritesModified = true;
        }
    }

    public void removeItemFromFavorites(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid){
        // Resolves like addItemToFavorites. A map emptied by the removal is replaced by a new
        // empty one, so the alias stays present and is written as an empty JSON object on the next
        // store.
        alias = resolveToStoredEntity(alias);
        if (alias != null && favorites != null) {
            HashMap<String, String> favoritedUuids = favorites.get(alias);
            favoritedUuids.remove(uuid);
            if(favoritedUuids.size() == 0){
                favorites.put(alias, new HashMap<String, String>());
            }
            favoritesModified = true;
        }
    }

    /**
     * Only the in-memory maps are cleared. The files keep their content until a store runs, so
     * callers follow this with storeFavoritesAndNotesToDisk.
     */
    public void deleteFavorites(){
        List<String> list = new ArrayList<String>(Arrays.asList(canBeFavoritedEntities));
        for(String entity : list){
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);
            if (alias != null && favorites != null) {
                favorites.put(alias, new HashMap<String, String>());
            }
        }
        favoritesModified = true;
    }

    /**
     * Counts the uuids returned by getFavoriteUuids. An alias missing from the tab list adds
     * nothing, and a uuid kept under two aliases is counted twice.
     */
    public int getFavoritesCount(){
        return getFavoriteUuids().size();
    }

    public int getFavoritesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
        alias = resolveToStoredEntity(alias);

        if (alias != null && favorites != null) {
            HashMap<String, String> favoritedUuids = favorites.get(alias);
            if(favoritedUuids != null){
                return favoritedUuids.size();
            }
        }
        return 0;
    }

    public String getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
        // Hands the resolved alias and the whole favourites map to DBQueriesProvider, which builds
        // the string from them; getFavoriteUuidsQueryForEntity works the same way.
        String favoriteUuidsStringForEntity = DBQueriesProvider.getFavoriteUuidsStringForEntity(resolveToStoredEntity(alias), favorites);
        return favoriteUuidsStringForEntity;
    }

    public ArrayList<String> getFavoriteUuids(){
        // This local array hides the field of the same name. Outside the KM app it holds the tab
        // order from getFavoriteEntitiesArray; in the KM app it is replaced by
        // EntityUtils.entityNames.
        String [] favoriteEntities = getFavoriteEntitiesArray();
        if(EventsManager.getInstance().isKMApp()){
            favoriteEntities = EntityUtils.entityNames;
        }
        ArrayList<String> allLists = new ArrayList<String>();
        for(String entity : favoriteEntities){
            HashMap<String, String> list = favorites.get(DatabaseEntityHelper.resolveToDatabaseEntity(entity));
            if(list != null){
                List<String> favoritesSessionUuids = new ArrayList<String>(list.keySet());
                allLists.addAll(favoritesSessionUuids);
            }
        }
        return allLists;
    }

    public ArrayList<String> getFavoriteUuidsForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
        // Looks up the alias exactly as given, without resolveToStoredEntity, so favourites kept
        // under PERSON are found only by passing PERSON. Returns null rather than an empty list
        // when the alias has no map.
        HashMap<String, String> list = favorites.get(alias);
        return list != null ? new ArrayList<String>(list.keySet()) : null;
    }

    public String getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
        String favoriteUuidsQuery = DBQueriesProvider.getFavoriteUuidsQueryForEntity(resolveToStoredEntity(alias), favorites);
        return favoriteUuidsQuery;
    }

    public boolean itemIsInFavorites(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid){
        // Resolves like addItemToFavorites, so after addItemToFavorites(MODERATOR, u) the call
        // itemIsInFavorites(SPEAKER, u) returns true.
        alias = resolveToStoredEntity(alias);
        if (alias != null && favorites != null) {
            HashMap<String, String> favoritedUuids = favorites.get(alias);

            if(favoritedUuids != null){
                return favoritedUuids.containsKey(uuid);
            }
        }
        return false;
    }


    public boolean entityCanBeAddedToFavorites(DatabaseEntityHelper.DatabaseEntityAliases alias){

        // Worked cases: BRAND passes only in the KM app, because the other branch removes it.
        // DOCUMENT and PERSON pass only outside the KM app. SESSION passes in both.
        List<String> list = new ArrayList<String>(Arrays.asList(canBeFavoritedEntities));
        if(EventsManager.getInstance().isKMApp()){
            list.remove(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name());
            list.remove(DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name());
            list.remove(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name());
            list.remove(DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS.name());
            list.remove(DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR.name());
        }else{
            list.remove(DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name());
        }
        return list.contains(alias.name());
    }

    public void updateFavoriteTimestampForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid, String timestamp){
        // Changes only an alias map that already exists, and adds the uuid if that map lacked it.
        // The alias is not resolved and favoritesModified is not set, so the new value reaches
        // disk only with a store that some other change flags.
        HashMap<String, String> favoritedHash = favorites.get(alias);

        if (favoritedHash != null) {
            favoritedHash.put(uuid, timestamp);
        }
    }

    public String getFavoriteTimestampForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid){
        // Returns null when the alias has no map or the uuid is absent. An empty string means the
        // item was copied from the database without a timestamp.
        String timestamp = null;


        HashMap<String, String> favoritedHash = favorites.get(alias);
        if (favoritedHash != null) {
            timestamp = favoritedHash.get(uuid);
        }

        return timestamp;
    }

    private void loadCurrentEventFavoritesFromDisk(){
        // Each alias map is replaced rather than merged, so loading discards any in-memory changes
        // for those aliases that were not yet stored.
        List<String> entities = Arrays.asList(favoriteEntities);
        for (String aliasString : entities) {
            loadCurrentEventFavoritesFromDiskForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(aliasString));
        }
    }

    private void loadCurrentEventFavoritesFromDiskForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
        // A missing file yields an empty map, so the alias always ends up with a non-null entry. A
        // key whose read throws JSONException is printed and skipped, and the remaining keys still
        // load.
        HashMap<String, String> favoritesHash = new HashMap<String, String>();

        JSONObject jsonObject = getFavoriteJsonObjectForEntity(alias);
        if(jsonObject != null){
            Iterator <?> iter = jsonObject.keys();
            while (iter.hasNext()){
                try{
                    String uuid =  (String)iter.next();
                    String timestamp = (String) jsonObject.get(uuid);
                    favoritesHash.put(uuid, timestamp);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        favorites.put(alias, favoritesHash);
    }

    private void storeFavoritesToDisk(){
        // While a task is still running this returns without queuing another. Changes made after
        // that task took its copy stay flagged and are written by a later call.
        if(isFavoritesModified()){
            if(storeFavoritesToDiskTask != null){
                if(storeFavoritesToDiskTask.getStatus() == AsyncTask.Status.FINISHED){
                    storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
                    storeFavoritesToDiskTask.execute();
                }
            }else{
                storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
                storeFavoritesToDiskTask.execute();
            }
        }
    }

    public class StoreFavoritesToDiskTask extends AsyncTask<Void, Void, Void>{

        /**
         * Filled in onPreExecute; the background write reads only this copy, never the live
         * favourites map.
         */
        private final HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, String>> favoritesSnapshot = new HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the maps on the calling thread so the background write reads its own copy.
            for (DatabaseEntityHelper.DatabaseEntityAliases alias : favorites.keySet()) {
                HashMap<String, String> favoritedHash = favorites.get(alias);
                // A null inner map stays null in the copy, and writeFavoritesToFile skips it.
                favoritesSnapshot.put(alias, favoritedHash != null ? new HashMap<String, String>(favoritedHash) : null);
            }
            // Changes made after this copy stay marked for the next store.
            favoritesModified = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            writeAllEntitiesFavoritesToFile();
            return null;
        }

        private void writeAllEntitiesFavoritesToFile(){

            List<String> entities = Arrays.asList(favoriteEntities);

            for (String alias : entities) {
                // The JsonStorageUtils call is made first because
                // getCurrentEventFavoritesFileForEntity returns null for a missing file. The write
                // happens only when that call reports the file exists.
                boolean favoritesFileForEntityExists = JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias, FAVORITES_FILE_NAME);
                if(favoritesFileForEntityExists){
                    writeFavoritesToFile(DatabaseEntityHelper.resolveToDatabaseEntity(alias));
                }
            }
        }

        private void writeFavoritesToFile(DatabaseEntityHelper.DatabaseEntityAliases alias){
            // Overwrites the whole file with the snapshot map for this alias. An IOException is
            // printed, and the loop moves on to the next alias.
            String favoritesFilePath = getCurrentEventFavoritesFileForEntity(alias).getAbsolutePath();

            HashMap<String, String> favoritedHash = favoritesSnapshot.get(alias);
            if(favoritedHash != null){
                JSONObject jsonObject = getJsonObjectFromHashMap(favoritedHash);

                try {
                    FileWriter file = new FileWriter(favoritesFilePath);
                    file.write(jsonObject.toString());
                    System.out.println("Successfully Copied Favorite JSON Object to " + alias + " File...");
                    file.flush();
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private JSONObject getFavoriteJsonObjectForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){
        // Returns this empty object when there is no current event or no file; otherwise it
        // returns whatever FileUtils gives back, which the caller still checks for null. Any
        // exception is printed and the empty object is returned.
        JSONObject jsonObject =  new JSONObject();
        File file;

        try {
            file = getCurrentEventFavoritesFileForEntity(alias);
            if(file != null){
                jsonObject = FileUtils.getJSONObjectFromJSONFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The folder is the user-data path joined directly to the event identifier, with no separator
     * added here. The file name is the alias plus "_favorites.json", for example
     * SESSION_favorites.json. Returns null when there is no current event or the file does not
     * exist.
     */
    private File getCurrentEventFavoritesFileForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias){

        File file = null;
        String userDataPath = MultiEventsApplication.getInstance().getExternalUserDataStoragePath();
        String eventIdentifier;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if(currentEvent != null){
            eventIdentifier = currentEvent.getIdentifier();
            file = new File(userDataPath+eventIdentifier, alias + FAVORITES_FILE_NAME);
            if(!file.exists()){
                file = null;
            }
        }

        return file;
    }

    /**
     * Each entry becomes one string member named by its uuid, so a map holding u1 → "" becomes
     * {"u1":""}. A JSONException on one key is printed and that key is left out.
     */
    private JSONObject getJsonObjectFromHashMap(HashMap<String, String> allUuids ){
        JSONObject jsonObject = new JSONObject();
        Enumeration<String> enumKey = Collections.enumeration(allUuids.keySet());
        while(enumKey.hasMoreElements()){
            String uuids = enumKey.nextElement();
            String notesOrTimestamp = allUuids.get(uuids);
            try {
                jsonObject.put(uuids, notesOrTimestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
