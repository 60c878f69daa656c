/*
 * Builds the ordered list of title-bar ads for an event from the "android_titlebar_ads" package
 * config. A comma-separated display order names ad IDs. For each distinct, non-empty ID, the
 * matching entry in the "ads" object supplies an image filename, a link and a duration, and the
 * image is decoded from the package right away. Results go into a TitlebarAdsList whose ID list
 * and item list are appended together, so both follow display order.
 */
package com.meldavo.eventsmanager.configurations;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TitlebarAdsConfiguration extends EventConfiguration{

    private boolean enabled;
    private String[] displayOrder;
    private TitlebarAdsList titlebarAdsList;

    public TitlebarAdsConfiguration( String eventIdentifier ) {
        super(eventIdentifier);
        packageName = "android_titlebar_ads";
    }

    protected void populateConfigurationValues() throws JSONException {
        if( configuration != null ) {
            JSONObject config = configuration.getJSONObject("config");

            enabled = config.getBoolean("enabled");

            // Stays empty when there is no "display_order" key, which makes the ads block below
            // skip.
            displayOrder = new String[] {};
            if( config.has("display_order") ) {
                displayOrder = toSegmentsArray(config.getString("display_order"));
            }

            titlebarAdsList = new TitlebarAdsList();
            // Splitting "" gives [""], so an empty order string has length 1 and is caught by the
            // first-element check. The "ads" object is required only when this guard passes.
            if(enabled && displayOrder.length > 0 && !displayOrder[0].equals("")){
                JSONObject titlebarAdsItems = config.getJSONObject("ads");
                List<String> titleBarItems = Arrays.asList(displayOrder);
                for(String titleBarId : titleBarItems){
                    // The ID list filters out repeats and blanks: "ad1,,ad2,ad1" yields ad1 and
                    // ad2 once each. IDs are lowercased by toSegmentsArray, so keys in "ads" must
                    // be lowercase to match.
                    if( !titlebarAdsList.getShortcutIDs().contains(titleBarId) && !TextUtils.isEmpty(titleBarId)){
                        // get throws JSONException for an ID with no entry in "ads", and the cast
                        // throws ClassCastException if the entry is not a JSON object.
                        JSONObject titlebarItemInfo = (JSONObject)titlebarAdsItems.get(titleBarId);

                        String titlebarAdItemID = titleBarId;

                        Bitmap titlebarAdFile = null;
                        if(titlebarItemInfo.has("filename")){
                            // Decoded eagerly during parsing, and the bitmap is then held by the
                            // list. With no filename key, the item gets a null bitmap.
                            titlebarAdFile = getTitleBarItemImage(titlebarItemInfo.getString("filename"));
                        }

                        String titlebarAdLink = "";
                        if( titlebarItemInfo.has("link") ) {
                            titlebarAdLink = titlebarItemInfo.getString("link");
                        }

                        int titlebarAdDuration = 0;
                        if( titlebarItemInfo.has("duration") ) {
                            // Read as text and then parsed, so non-numeric text throws
                            // NumberFormatException rather than JSONException.
                            titlebarAdDuration = Integer.parseInt(titlebarItemInfo.getString("duration"));
                        }

                        TitlebarAdItem titlebarAdItem = new TitlebarAdItem(titlebarAdItemID, titlebarAdFile, titlebarAdLink, titlebarAdDuration);

                        // ID and item are appended together, so index i of both lists refers to
                        // the same ad.
                        titlebarAdsList.addShortcutID(titlebarAdItemID);
                        titlebarAdsList.addShortcut(titlebarAdItem);

                    }

                }
            }
        }
    }

    public String[] getDisplayOrder() {
        return displayOrder;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public TitlebarAdsList getTitlebarAdsList(){
        return titlebarAdsList;
    }

    public Bitmap getTitleBarItemImage( String titlebarAdFilename ){
        File titlebarAd = PackageManager.getInstance().getFile(eventIdentifier, packageName, titlebarAdFilename);
        return titlebarAd == null ? null : Utils.getDecodedBitmapFromFile(titlebarAd.getAbsolutePath());
    }

    /**
     * Lowercases the text, removes space characters (but not tabs), and splits on commas. For
     * example, " Ad1, AD2,," becomes ["ad1","ad2"], because split drops trailing empty strings.
     */
    static String[] toSegmentsArray(String value) {
        return value.toLowerCase().replaceAll(" ", "").split(",");
    }

    /**
     * Two parallel lists, filled only by the outer class through the private adders; the getters
     * hand out the live lists.
     */
    public class TitlebarAdsList{

        private ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> titlebarAdItems;
        private ArrayList<String> titlebadAdItemIds;

        public TitlebarAdsList() {
            titlebarAdItems = new ArrayList<TitlebarAdsConfiguration.TitlebarAdItem>();
            titlebadAdItemIds = new ArrayList<String>();
        }

        private void addShortcut( TitlebarAdsConfiguration.TitlebarAdItem titlebarAdItem) {
            this.titlebarAdItems.add(titlebarAdItem);
        }

        private void addShortcutID( String id) {
            this.titlebadAdItemIds.add(id);
        }

        public ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> getTitleBarAdItems(){
            return titlebarAdItems;
        }

        public ArrayList<String> getShortcutIDs(){
            return titlebadAdItemIds;
        }

    }

    /**
     * Holds one ad's values, set once in the constructor. As a non-static inner class, each
     * instance keeps a reference to its TitlebarAdsConfiguration.
     */
    public class TitlebarAdItem{

        private int duration;
        private Bitmap adFile;
        private String link;
        private String id;

        public TitlebarAdItem( String id, Bitmap adFile, String link, int duration ) {
            this.id = id;
            this.adFile = adFile;
            this.link = link;
            this.duration = duration;
        }

        public String getId(){
            return id;
        }

        public Bitmap getAdFile(){
            return adFile;
        }

        public String getLink(){
            return link;
        }

        public int getDuration(){
            return duration;
        }
    }
}
