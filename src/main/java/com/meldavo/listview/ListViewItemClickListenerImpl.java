/*
 * Turns a tap on a list row into navigation. The tapped position is resolved to a sub-adapter and
 * a position inside it. Only rows of a CustomSimpleCursorAdapter are handled, using the cursor row
 * and the entity from that adapter's query provider. Depending on the entity, the handler either
 * builds a detail fragment that is pushed on the back stack at the end, or navigates, opens a map
 * or downloads a document itself. The optional navigationMeglink turns booth-location taps from
 * showing the map into following a meglink.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.meldavo.ApplicationManager;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

public class ListViewItemClickListenerImpl implements ListViewItemClickListener {

	/**
	 * When set, it is used as a prefix, and the map node uuid of the tapped annotation is appended
	 * to it.
	 */
	private String navigationMeglink = null;

    public ListViewItemClickListenerImpl() {
    }

	public ListViewItemClickListenerImpl(String navigationMeglink) {
		this.navigationMeglink = navigationMeglink;
	}

	@Override
	public void onItemClick(FragmentActivity activity, AdapterView<?> parent, View view, int position, String[] filterString) {
		// we need activity, if null we use parent.getContext()
		if (activity == null) {
			// The cast assumes the list lives in a FragmentActivity; otherwise it throws before
			// anything else runs.
			activity = (FragmentActivity) parent.getContext();
		}
		// resolve the sub-adapter holding the item and the item's position within it
		MEGAdapter baseAdapter;
		int decodedPosition;
		if (EventsManager.getInstance().isKMApp()) { // in KM the adapter is wrapped in a HeaderViewListAdapter
			// Both calls must get the same position so the item is read from the right sub-adapter
			// at the right offset.
			baseAdapter = ((MEGAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter()).getAdapterWithItemIndex(position);
			decodedPosition = ((MEGAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter()).decodeAdapterIndex(position);
		} else {
			baseAdapter = ((MEGAdapter) parent.getAdapter()).getAdapterWithItemIndex(position);
			decodedPosition = ((MEGAdapter) parent.getAdapter()).decodeAdapterIndex(position);
		}

		// Rows from any other adapter type are ignored.
		if (baseAdapter instanceof CustomSimpleCursorAdapter) {
			ListQueryProvider queryProvider = ((CustomSimpleCursorAdapter)baseAdapter).getQueryProvider();
			// Any exception in this block, including the one thrown for LOCATION, is caught and
			// printed, so the tap then does nothing.
			try {
                Cursor c = (Cursor) baseAdapter.getItem(decodedPosition);
				DatabaseEntityHelper.DatabaseEntityAliases entity = queryProvider.entity;
                String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
                String title = "";
                String meglink = null;
                BaseFragment detailFragment = null;
                switch (entity) {
                    // Outside KM apps a brand tap does nothing. In KM apps the helper navigates by
                    // itself, so no fragment is pushed.
                    case BRAND:
                        if (EventsManager.getInstance().isKMApp()) {
                            FragmentUtils.handleBrandsListClickListener(activity, uuid);
                        }
                        break;
					case PERSON:
                    case SPEAKER:
                    case MODERATOR:
                    case EVENT:
                    case PRODUCT:
                    case BOOTH:
                    case SESSION:
                    case MAP:
                    case RELATED_MODERATORS:
                    case SOCIAL_MEDIA:
					case PRODUCT_SPECIAL:
					case MORE_TAB:
                        meglink = "meglink://" + entity.name() + "/" + uuid;
                        detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
                        break;
                    case LISTS:
                        meglink = "meglink://" + entity.name().toLowerCase() + "/" + uuid;
                        // Lists are opened through the meglink handler instead of the back stack
                        // push at the end, with an empty title.
                        FragmentLauncher.handleMeglink(activity, title, meglink, 0, null);
                        break;
                    case PRODUCT_CATEGORY:
                        meglink = "meglink://categories/collection";
                        // Built from the current list query and the active filter strings, so both
                        // carry into the category view.
                        String productCategoryQuery = DBQueriesProvider
                                .getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY,
                                        queryProvider.query, filterString);
                        String categoryTitle = c.getString(c.getColumnIndex(EntityColumns.TITLE));
                        String boothsString = c.getString(c.getColumnIndex(EntityColumns.BOOTHS));
                        detailFragment = CategoriesListViewFragment.newInstance(meglink, productCategoryQuery, uuid, boothsString);
                        detailFragment.setTitle(categoryTitle);
                        break;
                    case TRACK:
                        // if any session has a track, open the sessions list filtered by this track,
                        // otherwise open the sessions collection with the tracks query set
                        String[] projection = {EntityColumns._ID};
                        // Only checks whether any session has a track; the returned rows are not
                        // used beyond that.
                        String selection = EntityColumns.SESSION.TRACK_UUID + " NOT NULL";
						Cursor cursor = DBQueriesProvider.getSessionQuery(activity,
                                projection,
                                null,
                                selection).toCursor(activity);
                        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                            // An empty uuid gives a null filter and so an unfiltered session list.
                            // Otherwise sessions are limited to this track uuid.
                            detailFragment = ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityHelper.DatabaseEntityAliases.SESSION,
                                    TextUtils.isEmpty(uuid) ? null : EntityColumns.SESSION.TRACK_UUID + "='" + uuid + "'", true,
                                    "meglink://types/collection");
                            // The back stack entry is named with the lowercased SESSION alias and
                            // the track uuid.
                            meglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION.toString().toLowerCase() + "/" + uuid;
                        } else {
                            // The factory returns a SessionsViewFragment, which hands "tracksQuery" to its lists.
                            BaseFragment sessionsFragment = ListViewFragmentFactory.getListViewFragment(activity,
                                    DatabaseEntityHelper.DatabaseEntityAliases.SESSION, null, true, "meglink://session/collection");
                            sessionsFragment.getParameters().putString("tracksQuery", uuid);
                            meglink = "meglink://session/collection";
                            detailFragment = sessionsFragment;
                        }
                        break;
                    case EVENT_NEWS:
                        meglink = "meglink://news/collection";
                        // Set the view as Read
                        ContentValues contentValues = new ContentValues();
                        // The whole row is copied so that uuid, link, description and title can be
                        // read by column name.
                        DatabaseUtils.copyCursorToContentValues(c, contentValues);
                        String guid = contentValues.getAsString(EntityColumns.EVENT_NEWS.UUID);
                        String link = contentValues.getAsString(EntityColumns.EVENT_NEWS.LINK);
                        String description = contentValues.getAsString(EntityColumns.EVENT_NEWS.DESCRIPTION);

                        ContentValues cv = new ContentValues();
                        cv.put(EntityColumns.EVENT_NEWS.READ, 1);
                        String queryString = EntityColumns.UUID + "='" + guid + "'";
                        // The read flag is written before any view opens, so the row stays marked
                        // read even if a later step throws.
                        activity.getContentResolver().update(DatabaseUtils.getContentUri(
                                DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), cv , queryString, null);

                        // A non-empty link opens in a web view. Otherwise KM apps show the news
                        // detail view, and other apps render the description as an HTML page.
                        if (!TextUtils.isEmpty(link)) {
                            detailFragment = WebviewFragment.newInstance(null, link, null);
                        } else {
                            if (EventsManager.getInstance().isKMApp()) {
                                detailFragment = new DetailViewWithSectionsFragment("meglink://news/" + guid);
                            } else {
                                String title2 = contentValues.getAsString(EntityColumns.EVENT_NEWS.TITLE);
                                String descHtml = getRssNewsDescriptionInHtml(activity, description);
                                // The title is read only here, for the non-KM page.
                                detailFragment = WebviewFragment.newInstance(title2, null, descHtml);
                            }
                        }
                        break;
                    case BOOTH_LOCATION: { // show the booth location in the map
						ContentValues boothLocationValues = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(c, boothLocationValues);
						// Without navigationMeglink, the tap is logged and the booth is shown on
						// the map from the copied row.
						if (null == navigationMeglink) {
							LoggingUtils.logInAnalytics("tapped_detail_view_locate_in_map_button|");
							LoggingUtils.logEventInGA("List view", "Show in map", "(" + entity + "):" + uuid);
							MapUtils.showInMap(activity, boothLocationValues, null);
						} else {
							String annotationUUID = c.getString(c.getColumnIndex(EntityColumns.ANNOTATION));
							// The annotation uuid from the row is resolved to its map node, whose
							// uuid completes the meglink.
							meglink = navigationMeglink + DatabaseUtils.getNodeForAnnotation(activity, annotationUUID).getUuid();
							FragmentLauncher.handleMeglink(activity, null, meglink, 0, null);
						}
                        break;
                    }
					// Logs the tap and downloads the document by uuid; no fragment is pushed.
					case DOCUMENT:
						c.getString(c.getColumnIndex(EntityColumns.TITLE));
						LoggingUtils.logEventInGA("List view", "Show document", "("+entity+"):"+uuid);
						LoggingUtils.logInAnalytics("show_document|meglink://"+entity+"/"+uuid);
						FragmentUtils.downloadDocumentFromUuid(activity, uuid);
						break;
					case SESSION_LOCATION:
						// Reads the first location row for this session. Without that row, or
						// without an annotation, the session location detail view opens instead.
						ContentValues sessionLocationCV = DBQueriesProvider.getSessionLocationFirstRowQuery(activity, uuid).toContentValues(activity);
						if (sessionLocationCV != null) {
							String annotationUUID = sessionLocationCV.getAsString(((EntityColumns.LOCATION) null).ANNOTATION);
							if (!TextUtils.isEmpty(annotationUUID)) {
								ContentValues sessionAnnotationCV = DBQueriesProvider.getAnnotationQuery(activity, annotationUUID, EntityColumns.UUID, false).toContentValues(activity);
								if (sessionAnnotationCV != null) {
									// uuid is reused to hold the annotation's map location, and
									// the map opens with the annotation focused.
									uuid = sessionAnnotationCV.getAsString(((EntityColumns.ANNOTATION) null).MAP_LOCATION);
									MapParentViewFragment.openMapAndFocusAnnotation(activity, annotationUUID, uuid);
								}
							} else {
								meglink = "meglink://" + entity.name() + "/" + uuid;
								detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
							}
						} else {
							meglink = "meglink://" + entity.name() + "/" + uuid;
							detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
						}
						break;
                    case LOCATION:
                        // Caught by the handler below, so tapping a location row has no effect.
                        throw new NullPointerException("No Detail View assinged to this view");
                    default:
                        break;
                }
                // Only branches that built a fragment reach this push; the others have already
                // navigated or done nothing.
                if (null != detailFragment){
                    BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), detailFragment, meglink, activity);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Wraps the news description in an HTML page using the app font
     * from the assets and the configured font size.
     */
    public static String getRssNewsDescriptionInHtml(Context context, String description) {
        // The point size comes from the integer resource named xsmall followed by the current font
        // style.
        int size = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));
        // The page loads the app font from the assets, with Verdana, Helvetica, Arial and
        // sans-serif as fallbacks, and places the description unchanged inside the body.
        String megDescriptionString = new StringBuilder().append("<!doctype html><html><head><meta charset='utf-8'>")
                .append("<style>@font-face { font-family: MEG-FONT; src: url(\"file:///android_asset/meg_font.ttf\") }")
                .append("body{font-size:").append(size).append("pt;font-family: \"MEG-FONT\", \"Verdana\", Helvetica, Arial, sans-serif;}")
                .append("div#meg_content {width: 95%;}div#meg_content body {word-wrap: break-word;}")
                .append("div#meg_content table {zoom: 0.8;}</style></head>")
                .append("<body> ").append(description).append(" </body></html>").toString();
        return megDescriptionString;
    }
}
