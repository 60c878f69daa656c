/*
 * doInBackground parses the scanned text with a pull parser, collecting external ids under the
 * last container tag seen, then resolves each id to uuids with one content resolver query per id.
 * onPostExecute shows a dialog with the two counts. When its listener runs, every uuid is added to
 * FavoritesManager, favorites are stored to disk, the KM shortcut bar item is refreshed and the
 * favorites broadcast is sent. A null result, from missing input, a parse error or text without
 * "merkliste", shows nothing.
 */
package com.meldavo.favorites;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Imports a favorites list scanned from a code, in the xml form ExportFavoritesXml writes: the
 * booths under "aussteller" by "kundennummer" and the sessions under "rahmenprogramm" by
 * "Veranstaltung", each given by its external id. The ids are looked up in the event database in
 * the background; after the user confirms the counts, the items found are added to the favorites.
 * Text that is not such a list imports nothing.
 */
public class ImportFavoritesXmlScannerTask extends AsyncTask<String, Void, ImportFavoritesXmlScannerTask.ImportedFavorites> {

    /**
     * Used on the background thread for queries and on the main thread for the dialog, so it is
     * held for the task's whole run.
     */
    private FragmentActivity activity;

    public ImportFavoritesXmlScannerTask(FragmentActivity activity) {
        this.activity = activity;
    }

    static class ImportedFavorites {
        /**
         * Linked sets drop uuids reached more than once while keeping scan order, so the dialog
         * counts distinct items.
         */
        Set<String> boothUuids = new LinkedHashSet<String>();
        Set<String> sessionUuids = new LinkedHashSet<String>();
    }

    @Override
    protected ImportedFavorites doInBackground(String... params) {
        if (params.length == 0 || params[0] == null) {
            return null;
        }
        ArrayList<String> boothIds = new ArrayList<String>();
        ArrayList<String> sessionIds = new ArrayList<String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(params[0]));
            boolean isList = false;
            // The most recent "aussteller" or "rahmenprogramm" start tag. Ids are read only under
            // the matching one, so a "kundennummer" after "rahmenprogramm" is ignored. End tags do
            // not reset it.
            String container = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // The marker may appear anywhere; all ids gathered are dropped unless it is seen
                // before the document ends.
                if (tag.equals("merkliste")) {
                    isList = true;
                } else if (tag.equals("aussteller") || tag.equals("rahmenprogramm")) {
                    container = tag;
                } else if (tag.equals("kundennummer") && "aussteller".equals(container)) {
                    // nextText reads the element's text and moves to its end tag; the id is
                    // trimmed here, and an empty one is skipped during lookup.
                    boothIds.add(parser.nextText().trim());
                } else if (tag.equals("Veranstaltung") && "rahmenprogramm".equals(container)) {
                    sessionIds.add(parser.nextText().trim());
                }
            }
            if (!isList) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ImportedFavorites favorites = new ImportedFavorites();
        addUuidsForExternalIds(DatabaseEntityAliases.BOOTH, boothIds, favorites.boothUuids);
        addUuidsForExternalIds(DatabaseEntityAliases.SESSION, sessionIds, favorites.sessionUuids);
        return favorites;
    }

    private void addUuidsForExternalIds(DatabaseEntityAliases alias, ArrayList<String> externalIds, Set<String> uuids) {
        // The selection is built once per entity type and reused for every id of that type.
        String selection = DBQueriesProvider.getAccessQuery(activity, alias, EntityColumns.EXTERNAL_ID + " = ?");
        for (String externalId : externalIds) {
            if (externalId.length() == 0) {
                continue;
            }
            Cursor cursor = activity.getContentResolver().query(DatabaseUtils.getContentUri(alias),
                    new String[]{EntityColumns.UUID}, selection, new String[]{externalId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uuids.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(final ImportedFavorites result) {
        // Nothing is shown if the activity is finishing when the lookup ends.
        if (result == null || activity.isFinishing()) {
            return;
        }
        // The dialog gets the booth and session counts; favorites change only when its listener
        // runs.
        new MegDialogManager(activity).showXmlImportDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
                for (String uuid : result.boothUuids) {
                    favoritesManager.addItemToFavorites(DatabaseEntityAliases.BOOTH, uuid);
                }
                for (String uuid : result.sessionUuids) {
                    favoritesManager.addItemToFavorites(DatabaseEntityAliases.SESSION, uuid);
                }
                // Favorites are written to disk once, after all additions.
                favoritesManager.storeFavoritesAndNotesToDisk();
                KMShortcutsManager.getInstance(activity).refreshKMShortcutsBarFavoritesItem();
                FragmentUtils.sendFavoritesBroadcast(activity);
            }
        }, result.boothUuids.size(), result.sessionUuids.size());
    }
}
