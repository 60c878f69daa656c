/*
 * Builds the list adapters used by list fragments, filters, detail sections and dialogues,
 * choosing a row layout, the cursor columns bound to row views and a ListQueryProvider that
 * describes the query for each entity alias. adapterForId is the main path: a switch sets the
 * per-entity values, some cases build an anonymous CustomSimpleCursorAdapter that overrides
 * section titles or row binding, and a shared tail creates a plain adapter if none was built and
 * applies the flags to every result. The adapters built here start with a null cursor apart from
 * the location dialogue adapter, which runs its query at once, and the booths dialogue adapter,
 * which takes the cursor it is given. Most cases read EventsManager.isKMApp at setup or at bind
 * time to pick layouts, sections, stars and colours.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.Calendar;

/**
 * Holds only static factory methods and keeps no state, so each call returns a new adapter and its
 * own ListQueryProvider.
 */
public class AdapterFactory {

	/**
	 * Returns a new instance of CustomSimpleCursorAdapter used in filters and List fragments
	 * Parameters used to initialize CustomSimpleCursorAdapter are specific to the adapter defined by "entity"
	 */
	public static CustomSimpleCursorAdapter adapterForId(FragmentActivity activity, DatabaseEntityAliases entity) {
		CustomSimpleCursorAdapter adapter = null;
		ListQueryProvider queryProvider = new ListQueryProvider();
        int layoutId = 0;
        String[] from = null;
        int[] to = null;
        boolean cellSwipeEnabled = false;
        boolean isDocument = false;
        // Defaults shared by every case; a case changes only what differs, and the tail applies
        // all of them, so a new case gets these values unless it sets them.
        boolean isStarInListEnabled = true;
        boolean isLocationListItem = false;
        boolean displayRowBottom = false;
        
        // The entity is set before the switch so every case queries its own table unless it
        // changes the entity again.
        queryProvider.entity = entity;
        switch (entity) {
	        case DOCUMENT:
	            // This is a styleable index, not a layout id; it is resolved later because the
	            // document case leaves the adapter null.
	            layoutId = R.styleable.MEGAppList_DocumentListLayout;
	            from = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
	            to = new int[] { R.id.rowTitle };
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            isDocument = true;
	            // Star is not shown for List items in Documents List of KM apps
	            if (EventsManager.getInstance().isKMApp()) {
	            	isStarInListEnabled = false;
	            }
	            break;
	        case SESSION:
	            layoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_SessionListLayout);
	            from = new String[] { EntityColumns.SESSION.ROW_TOP };
	            to = new int[] { R.id.rowTitle };
	            String sessionsTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
	            String tracksTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
	            queryProvider.projection = new String[] {
	            		sessionsTable + ".*" ,
						tracksTable + "."+ EntityColumns.TRACK.SHORT_TITLE +" as trackName",
						tracksTable + "." + EntityColumns.TRACK.COLOR + " as trackColor" };
	            // A left join keeps sessions with no track and gives them null trackName and
	            // trackColor, and grouping by session uuid keeps one row per session.
	            queryProvider.join = "left join " + tracksTable + " on " + tracksTable + "." + EntityColumns.UUID
								+ " = " + sessionsTable + "." + EntityColumns.TRACK_UUID;
				queryProvider.groupBy = sessionsTable + "." + EntityColumns.UUID;
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            // Rows are grouped into sections by start time, and each raw section value reaches
	            // convertSectionValue below.
	            queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
	            isStarInListEnabled = CurrentEventConfigurationProvider.isShowStarInListEnabled();
	            displayRowBottom = true;
	            
	            adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to){
	            	
	            	// Holds the last value passed to setSectionValue and returns it unchanged from
	            	// getSectionValue.
	            	private String sectionValueMillis;

					/**
					 * Override to display time sections only when dateSelector is enabled and disabled for favorites adapter.
					 */
					@Override
					public String convertSectionValue(String sectionValue) {
						String section;
						// Date sections apply only when the date selector is on and this is not a
						// favourites adapter; otherwise the value is treated as epoch
						// milliseconds.
						if (CurrentEventConfigurationProvider.isShowDateSelectorEnabled() && !isFavoritesAdapter()){
							Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(sectionValue);
							// If the database time cannot be parsed, the raw value is shown as the
							// section title.
							if (calendar != null){
								// KM detail views get a localized "sessions_on" prefix followed by
								// weekday and date; other views format the calendar with the
								// session section pattern.
								if (getIsInDetailView() && EventsManager.getInstance().isKMApp()){
									section = LocalizationManager.getString("sessions_on") + " " + DateTimeUtils.getWeekdayAndMediumFormattedDate(activity, calendar.getTimeInMillis());
								}else {
									section = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(activity), calendar);
								}
							} else {
								section = sectionValue;
							}
						} else {
							// Any failure here falls back to the raw value; for example "abc"
							// makes parseLong throw, so "abc" itself becomes the section title.
							try {
								long sectionValusMillis = Long.parseLong(sectionValue); 
								section = DateTimeUtils.getFormattedDate(activity, sectionValusMillis);
							} catch (Exception e) {
								section = sectionValue;
							}
						}
						return section;
					}
					
					@Override
					public void setSectionValue(String sectionValue) {
						sectionValueMillis = sectionValue;
					}
					
					@Override
					public String getSectionValue() {
						return sectionValueMillis;
					}
					
	            	@Override
	            	public void notifyDataSetChanged() {
	            		super.notifyDataSetChanged();
	            	}
	            };
	            
				// Called after construction so the adapter knows which column starts a new
				// section; without it no section titles are drawn.
				adapter.setDisplaySection(true, queryProvider.sectionColumnName);
				
	            break;
	        case TRACK:
	            layoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_TracksListLayout);
	            from = new String[] { EntityColumns.TRACK.TITLE };
	            to = new int[] { R.id.rowTitle };
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            // The projection lists every track column, which keeps the COLOR column available
	            // to getView below.
	            queryProvider.projection = new String[] { DatabaseEntityHelper.getTableName(queryProvider.entity) + ".*" };
	            
	            adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to){

	            	/**
	                 * Populates view hosted by a ListView with the cursor data for a single row.
	                 * Sets color for the view depending on the track color field
	                 */
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// The superclass binds the title first, and only the colour swatch is
						// added on top.
						View v = super.getView(position, convertView, parent);
						
						View trackColor = v.findViewById(R.id.color);
						
						Cursor c = (Cursor) getItem(position);
						// The colour is applied only when the cursor is open and the layout has a
						// colour view, so layouts without that view still work.
						if (c != null && !c.isClosed() && trackColor != null) {
							// The colour is stored as an int and applied directly as the swatch
							// background.
							int color = c.getInt(c.getColumnIndex(EntityColumns.TRACK.COLOR));
							trackColor.setBackgroundColor(color);
						}
						return v;
					}

				};
            	
	            break;
	            
	        case NODE:
	        	// KM apps resolve the location layout now because they build an adapter here;
	        	// other apps store the styleable index and leave the adapter null for the tail to
	        	// resolve.
	        	if (EventsManager.getInstance().isKMApp()) {
	        		layoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_LocationItemListLayout);
	        	}
	        	else {
	        		layoutId = R.styleable.MEGAppList_LocationItemListLayout;
	        	}
	        	
	            from = new String[] { EntityColumns.NODE.LABEL };
	            to = new int[] { R.id.rowTitle };
	            queryProvider.entity = DatabaseEntityAliases.NODE;
	            // Only nodes whose type is 'entrance' are listed, sorted by label, and the label
	            // column also serves as the filter column.
	            queryProvider.query = EntityColumns.NODE.NODE_TYPE + "='entrance'";
	            queryProvider.sortOrder = EntityColumns.LABEL + " ASC";
	            queryProvider.filterColumn = EntityColumns.LABEL;
	            isLocationListItem = true;
	            if (EventsManager.getInstance().isKMApp()){
	            	adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to) {
	            		@Override
	            		public String convertSectionValue(String sectionValue) {
	            			// Every row in this query has the same node type, so KM apps show one
	            			// section titled with the localized "entrances" string.
	            			return EventsManager.getInstance().isKMApp() ? LocalizationManager.getString("entrances") : super.convertSectionValue(sectionValue);
	            		}
	            	};
	            	// Sectioning by node type, which is constant here, yields that single section.
	            	queryProvider.sectionColumnName = EntityColumns.NODE.NODE_TYPE;
	            	adapter.setDisplaySection(true, queryProvider.sectionColumnName);
	            }
	            break;
	        case PERSON:
	        case SPEAKER:
	            // Person and speaker share one setup, and both sort using the PERSON sort order,
	            // not their own alias.
	            layoutId = R.styleable.MEGAppList_LocationListLayout;
	            from = new String[] { EntityColumns.ROW_TOP , EntityColumns.POSITION}; 
	            to = new int[] { R.id.rowTitle, R.id.rowBottom };
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PERSON);
				displayRowBottom = true;
				// Star is not shown for List items in Speaker list of KM apps
				if (EventsManager.getInstance().isKMApp()) {
	            	isStarInListEnabled = false;
	            }
	            break;
	            
	        case RELATED_MODERATORS:
	        	// The person layout is resolved here because this case builds its own adapter.
	        	layoutId = StylesAndThemesUtils.getAppListResourceId(activity,R.styleable.MEGAppList_PersonListLayout); // Use person layout to have person image in list
	        	from = new String[] { EntityColumns.ROW_TOP , EntityColumns.POSITION};
	        	to = new int[] { R.id.rowTitle, R.id.rowBottom };
	        	
	        	String moderatorsTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR);
	        	String personTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);
	        	
	        	// The inner join keeps only people who have a moderator row, and a person with
	        	// several moderator rows appears once per row, under each category.
	        	queryProvider.join = " join " + moderatorsTable + " on " + personTable+ "." + EntityColumns.UUID
	        			+ "=" + moderatorsTable + "." + EntityColumns.PERSON;
	        	
	        	// FULL_NAME is aliased to ROW_TOP so the from/to binding fills the title, and
	        	// CATEGORY is projected because it drives the sections.
	        	queryProvider.projection = new String[] {
	        			personTable + "." + EntityColumns.POSITION,
	        			personTable + "." + EntityColumns._ID,
						personTable + "." + EntityColumns.UUID,
	        			personTable + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL,
	        			personTable + "." + EntityColumns.FULL_NAME + " as " + EntityColumns.ROW_TOP,
	        			moderatorsTable + "." + EntityColumns.CATEGORY
	        			};
	        	
	        	queryProvider.sectionColumnName = EntityColumns.CATEGORY;
	        	
	        	if (EventsManager.getInstance().isKMApp()){
	        		// For KM apps skip "organizer" section in this list
	        		queryProvider.query = EntityColumns.CATEGORY + " is not 'organizer'";
	        		// KM doesn't have favorites in Moderators list
	        		isStarInListEnabled = false;
	        	}
	        	
	        	displayRowBottom = true;
	        	
	        	adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to) {
					@Override
					public String convertSectionValue(String sectionValue) {
						String convertedValue;
						// Singular and plural forms both map to one localized title, compared
						// without case; for example "Speaker" becomes the "speakers" string, and
						// any other value uses the superclass conversion.
						if (sectionValue.equalsIgnoreCase("moderators") || sectionValue.equalsIgnoreCase("moderator")) {
							convertedValue = LocalizationManager.getString("moderators");
						} else if (sectionValue.equalsIgnoreCase("speakers") || sectionValue.equalsIgnoreCase("speaker")) {
							convertedValue = LocalizationManager.getString("speakers");
						} else if (sectionValue.equalsIgnoreCase("chairs") || sectionValue.equalsIgnoreCase("chair")) {
							// Both forms of chair map to the singular "chair" key, while the other
							// groups use plural keys.
							convertedValue = LocalizationManager.getString("chair");
						} else if (sectionValue.equalsIgnoreCase("author") || sectionValue.equalsIgnoreCase("authors")) {
							convertedValue = LocalizationManager.getString("authors");
						} else {
							convertedValue = super.convertSectionValue(sectionValue);
						}
						return convertedValue;
					}
				};
	        	
	        	
	            break;
	        case PRODUCT:
	            layoutId = R.styleable.MEGAppList_ProductListLayout;
	            from = new String[] { EntityColumns.TITLE};
	            to = new int[] {R.id.rowTitle};
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            if (EventsManager.getInstance().isKMApp()){
	            	// Only KM apps show the second line of product rows.
	            	displayRowBottom = true;
	            }
	            break;
	        case PRODUCT_CATEGORY:
	            layoutId = R.styleable.MEGAppList_CategoryListLayout;
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            from = new String[] { EntityColumns.PRODUCT_CATEGORY.ROW_TOP };
	            to = new int[] {R.id.rowTitle};
	            break;
	        case PRODUCT_SPECIAL:
	            layoutId = R.styleable.MEGAppList_ProductSpecialListLayout;
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            from = new String[] { EntityColumns.TITLE };
	            to = new int[] {R.id.rowTitle};
	            break;
	        case MAP:
	        	layoutId = R.styleable.MEGAppList_LocationListLayout;
	            from = new String[] { EntityColumns.ROW_TOP };
	            to = new int[] { R.id.rowTitle };
	            // The map list shows only rows flagged for display as a map.
	            queryProvider.query = EntityColumns.DISPLAY_AS_MAP + "=1";
	            break;
	        case EVENT_NEWS:
				layoutId = StylesAndThemesUtils.getAppListResourceId(activity, R.styleable.MEGAppList_EventNewsListLayout);
	        	from = new String[] { EntityColumns.EVENT_NEWS.TITLE, EntityColumns.EVENT_NEWS.PUB_DATE };
	            to = new int[] { R.id.rowTitle, R.id.rowTop };
	            queryProvider.sectionColumnName = EntityColumns.EVENT_NEWS.PUB_DATE;
	            
	            adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to) {

	            	/**
					 * Override to convert sectionValue representing section date in database format to the news display date (KM apps only).
					 */
					@Override
					public String convertSectionValue(String sectionValue) {
	            		// Non-KM apps get an empty section title; KM apps turn the stored date
	            		// into the news display date.
	            		String dateText = "";	
	            		if (EventsManager.getInstance().isKMApp()){
		            		dateText = NewsRSSUtils.getRssNewsDisplayDate(activity, sectionValue);
						}
	            		return dateText;
	            	}
	            	
	            	@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						
						// Defaults are kept when the cursor is null or closed: unread, with no
						// date and no description.
						boolean isRead = false;
						String dateText = "";	
						String description = "";

						View cellHolder = v.findViewById(R.id.cell_holder);
						
						Cursor c = (Cursor) getItem(position);
						if (c != null && !c.isClosed()) {
							// The read flag is stored as an integer, and only the value 1 counts
							// as read.
							isRead = c.getInt(c.getColumnIndex(EntityColumns.EVENT_NEWS.READ)) == 1 ? true : false;
							String rawdateText = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
							dateText = NewsRSSUtils.getRssNewsDisplayDate(activity, rawdateText);
							description = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS.DESCRIPTION));
							// Line separators are removed and the text is trimmed so the
							// description fits the two-line row below, and a null description
							// becomes empty.
							description = description == null ? "" : description.replaceAll(System.getProperty("line.separator"), "").trim();
						}
						
						// Set Title's color
						TextView title = (TextView) v.findViewById(R.id.rowTitle);
						if (title != null && cellHolder != null) {
							// Both read states set colours explicitly because ListView reuses row
							// views, and a reused view would otherwise keep the previous row's
							// colours.
							if (isRead){
								// Non-KM apps grey the whole cell for read items and restore the
								// selector background for unread ones, while KM apps change only
								// the title colour from resources.
								if (!EventsManager.getInstance().isKMApp()){
									cellHolder.setBackgroundColor(Color.parseColor("#D2D2D2"));
									title.setTextColor(Color.parseColor("#4c4c4c"));
								}
								else {
									title.setTextColor(activity.getResources().getColor(R.color.km_list_row_bottom_font_color));
								}
							} else {
								if (!EventsManager.getInstance().isKMApp()){
									cellHolder.setBackgroundResource(R.drawable.standard_list_item_selector);
									title.setTextColor(Color.parseColor("#000000"));
								}
								else {
									title.setTextColor(activity.getResources().getColor(R.color.km_list_row_top_font_color));
								}
							}
						}

						if (!EventsManager.getInstance().isKMApp()){
							// Set Date for News list
							TextView dateView = (TextView) v.findViewById(R.id.rowTop);
							// The date is written only when the display date is non-empty, so an
							// empty result leaves the bound value in place.
							if (dateView != null && !TextUtils.isEmpty(dateText)) {
								dateView.setText(dateText);
							}
						} else {
							// Set description text for news list if present
							TextView rowBottom = (TextView) v.findViewById(R.id.rowBottom);
							// The description row is shown, allowed two lines and given a top
							// margin when there is text, and is set to GONE otherwise so a reused
							// view does not show stale text.
							if (rowBottom != null && !TextUtils.isEmpty(description)) {
					        	rowBottom.setVisibility(View.VISIBLE);
					        	rowBottom.setText(description);
					        	rowBottom.setSingleLine(false);
								rowBottom.setMaxLines(2);
					        	addTopMarginInRowBottomLayout(v);
					        } else if (rowBottom != null) {
					        	rowBottom.setVisibility(View.GONE);
					        }
						}

						return v;
					}
	            };
	            // Row images come from the news image URL column only when news list icons are
	            // enabled; passing null turns them off.
	            if (CurrentEventConfigurationProvider.isNewsListIconsEnabled()) {
	            	adapter.setImageUrlColumn(EntityColumns.EVENT_NEWS.IMAGE_URL);
	            }
	            else {
	            	adapter.setImageUrlColumn(null);
	            }
	            if (EventsManager.getInstance().isKMApp()){
	            	adapter.setDisplaySection(true, queryProvider.sectionColumnName);
	            }
	            break;
	        case BRAND:
	            layoutId = R.styleable.MEGAppList_BoothListLayout;
	            from = new String[] { EntityColumns.NAME };
	            to = new int[] { R.id.rowTitle };
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            displayRowBottom = true;
	            break;
	        case LISTS:
                // The lists entity reuses the booth row layout with its second line hidden.
                layoutId = R.styleable.MEGAppList_BoothListLayout;
                from = new String[] { EntityColumns.TITLE };
                to = new int[] {R.id.rowTitle};
                displayRowBottom = false;
                break;
	        case BOOTH:
				layoutId = R.styleable.MEGAppList_BoothListLayout;
	            from = new String[] { EntityColumns.ROW_TOP };
	            to = new int[] {R.id.rowTitle};
	            
	            // Same track join as the session case, written here with literal uuid and
	            // track_uuid column names; the group by keeps one row per booth.
	            String boothsTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
	            tracksTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
	            queryProvider.projection = new String[] {
	            		boothsTable + ".*" ,
						tracksTable + "."+ EntityColumns.TRACK.SHORT_TITLE +" as trackName",
						tracksTable + "." + EntityColumns.TRACK.COLOR + " as trackColor" };
	            queryProvider.join = "left join " + tracksTable + " on " + tracksTable + ".uuid = "
								+ boothsTable + ".track_uuid";
				queryProvider.groupBy = boothsTable + "." + EntityColumns.UUID;
	            queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(entity);
	            displayRowBottom = true;
	            break;
	        case BOOTH_LOCATION:
				// Resolved through the detail-view styleable because these rows appear in a
				// location section of a detail view.
				layoutId = StylesAndThemesUtils.getStyleableResourceId(activity, R.styleable.MEGAppDetail, R.styleable.MEGAppDetail_detailViewLocationSectionItemLayout);
				String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION);
				String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
				String locationTitle = EntityColumns.ROW_TOP;
	            from = new String[] { locationTitle, EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER };
	            to = new int[] { R.id.rowTitle, R.id.rowBottom };
	            queryProvider.entity = entity;
	            
	            // The inner join pairs each booth location row with its location, so rows whose
	            // location is not found are dropped.
	            queryProvider.join = " join " + locationTable + " on " + boothLocationTable + "." + EntityColumns.BOOTH_LOCATION.LOCATION 
	            		+ "=" + locationTable + "." + ((EntityColumns.LOCATION) null).UUID;
	            
	            adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to) {

	            	@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						
						// The title and bottom views are looked up inside location_holder, so the
						// layout must contain that holder.
						View locationHolder = v.findViewById(R.id.location_holder);
						
						Cursor c = (Cursor) getItem(position);
						if (c != null && !c.isClosed()) {
							View rowBottom = locationHolder.findViewById(R.id.rowBottom);
							TextView rowTitle = (TextView) locationHolder.findViewById(R.id.rowTitle);
							if (EventsManager.getInstance().isKMApp()){
								// KM apps merge both values into the title, for example location
								// "Hall A" and booth "12" give "Hall A / 12", and hide the second
								// line.
								String text = c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)) + " / " + c.getString(c.getColumnIndex(EntityColumns.BOOTH_NUMBER));
								rowTitle.setText(text);
					        	rowBottom.setVisibility(View.GONE);
					        	// Only the first row hides its divider.
					        	if (position == 0) {
									if (v.findViewById(R.id.item_divider) != null) {
										v.findViewById(R.id.item_divider).setVisibility(View.GONE);
									}
								}
							} 
							else {
								// Non-KM apps hide the title or the booth line when its value is
								// empty, leaving the other visible.
								if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)))){
									rowTitle.setVisibility(View.GONE);
								}

								if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.BOOTH_NUMBER)))){
									rowBottom.setVisibility(View.GONE);
								}
							}
						}
						
						return v;
					}
	            	
	            }; 
	            break;
	        case SESSION_LOCATION: {
				layoutId = StylesAndThemesUtils.getStyleableResourceId(activity, R.styleable.MEGAppDetail,
						R.styleable.MEGAppDetail_detailViewLocationSectionItemLayout);
				locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);
				sessionsTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);
				locationTitle = EntityColumns.ROW_TOP;
				from = new String[]{locationTitle};
				to = new int[]{R.id.rowTitle};

				// Joins sessions to their location so the location rows can be found through the
				// session's location field.
				queryProvider.join = " join " + sessionsTable + " on " + sessionsTable + "." + EntityColumns.SESSION.LOCATION
						+ "=" + locationTable + "." + ((EntityColumns.LOCATION) null).UUID;
				queryProvider.entity = entity;

				adapter = new CustomSimpleCursorAdapter(activity, layoutId, null, from, to) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						View locationHolder = v.findViewById(R.id.location_holder);
						Cursor c = (Cursor) getItem(position);
						if (c != null && !c.isClosed()) {
							TextView rowTitle = (TextView) locationHolder.findViewById(R.id.rowTitle);
							String locationTitle = c.getString(c.getColumnIndex(EntityColumns.ROW_TOP));
							// An empty location title hides the title view instead of showing a
							// blank line.
							if (TextUtils.isEmpty(locationTitle)){
								rowTitle.setVisibility(View.GONE);
							}
						}if (EventsManager.getInstance().isKMApp()){
							if (v.findViewById(R.id.item_divider) != null){
								v.findViewById(R.id.item_divider).setVisibility(View.GONE);
							}
						}
						TextView rowBottom = (TextView) locationHolder.findViewById(R.id.rowBottom);
						// Only the title column is bound, so the bottom line is always hidden.
						rowBottom.setVisibility(View.GONE);

						return v;
					}

				};
			}
				break;
	        case EVENT_NEWS_ENCLOSURES:	{
	        	layoutId = R.layout.km_detail_view_document_list_item;
	        	// Empty from/to arrays mean the superclass binds nothing, and getView fills every
	        	// field from the cursor itself.
	        	from = new String[] {};
	        	to = new int[] {};
	        	adapter = new CustomSimpleCursorAdapter(activity, R.layout.km_detail_view_document_list_item, null, from, to) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						Cursor c = (Cursor) getItem(position);
						// Both the file URL and the file type are passed through
						// Utils.splitAndGetLast with "/" before display.
						String text = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL));
						text  = Utils.splitAndGetLast(text, "/");
						TextView textView = (TextView) v.findViewById(R.id.value);
						textView.setText(text);
						ImageView downloadIcon = (ImageView) v.findViewById(R.id.document_icon);
						downloadIcon.setImageResource(R.drawable.km_detail_view_document_download_icon);
						// The download icon is tinted with the event's primary colour.
						downloadIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
						TextView fileType = (TextView) v.findViewById(R.id.file_format);
						text = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE));
						text = Utils.splitAndGetLast(text, "/");
						fileType.setText(text);
						if (position == 0) {
							v.findViewById(R.id.item_divider).setVisibility(View.GONE);
						}
						return v;
					}
	        		
	        	};
	        	
	        	// Records the entity on the adapter so it knows which detail section it serves.
	        	adapter.setDetailSectionEntity(entity);
	        	
	        	break;
	        }
	        default:
	            break;
        }
        
        // Cases that built no adapter, including the default case, get a plain adapter here, with
        // the stored styleable index resolved into a layout.
        if (adapter == null) {
            int resId = StylesAndThemesUtils.getAppListResourceId(activity, layoutId);
			adapter = new CustomSimpleCursorAdapter(activity, resId, null, from, to);
		}
        
        // These flags and the query provider are applied to every adapter from this method,
        // including the custom ones built in the switch.
        adapter.setIsDocument(isDocument);
        adapter.setStarInListEnabled(isStarInListEnabled);
        adapter.setIsLocationListItem(isLocationListItem);
        adapter.setQueryProvider(queryProvider);
        adapter.setCellSwipeEnabled(cellSwipeEnabled);
        adapter.setDisplayRowBottom(displayRowBottom);
        
        return adapter;
	}
	
	/**
	 * The id is the row layout, which must contain android.R.id.text1, because the text view is
	 * looked up by that id.
	 */
	public static MEGArrayAdapter getArrayAdapterForFilterTitle(Context context, int id, String[] objects) {
		/* Create and return new array adapter that has background color same as filter title bar */
		MEGArrayAdapter adapter = new MEGArrayAdapter(context, id, android.R.id.text1, objects) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				
				// Only non-KM apps recolour each row with the event primary and font colours so it
				// matches the filter title bar; KM rows keep the layout's own colours.
				if (!EventsManager.getInstance().isKMApp()) {
					v.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					
					TextView textView = (TextView) v.findViewById(android.R.id.text1);
					textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
				}
				
				return v;
			}
			
		};
		return adapter;
	}

	/**
	 * Builds the KM document list used in detail views, with a document query sorted by the
	 * document sort order and no cursor yet.
	 */
	public static CustomSimpleCursorAdapter getRelatedDocumentsKMAdapter(Context context) {
		
        String[] from = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
        int[] to = new int[] {R.id.rowTitle};
		
        ListQueryProvider queryProvider = new ListQueryProvider();
		queryProvider.entity = DatabaseEntityAliases.DOCUMENT;
		queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.entity);
		
		CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, R.layout.km_detail_view_document_list_item, null, from, to) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
                
                Cursor c = (Cursor) getItem(position);
                // The title and file type are written into value and file_format by hand, because
                // the from/to binding targets rowTitle.
                String text = c.getString(c.getColumnIndex(EntityColumns.TITLE));
                TextView textView = (TextView) v.findViewById(R.id.value);
                textView.setText(text);
                
                ImageView downloadIcon = (ImageView) v.findViewById(R.id.document_icon);
				downloadIcon.setImageResource(R.drawable.km_detail_view_document_download_icon);
                downloadIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                
                TextView fileType = (TextView) v.findViewById(R.id.file_format);
                text = c.getString(c.getColumnIndex(EntityColumns.FILETYPE));
                fileType.setText(text);
                
                // The first row hides its divider.
                if (position == 0) {
					v.findViewById(R.id.item_divider).setVisibility(View.GONE);
				}
				
                return v;
			}
		};
		
		adapter.setQueryProvider(queryProvider);
		return adapter;
	}
	
	/**
	 *  Create and return a new instance of locations list adapter
	 */
	public static CustomSimpleCursorAdapter getLocationDialogueAdapter(Context context, ListQueryProvider queryProvider) {
        // Unlike the other factories, this one runs the query at once and passes the resulting
        // cursor to the constructor, so the adapter has data when it is returned.
        Cursor cursor = DBQueriesProvider.getQueryForListQueryProvider(context, queryProvider, null, null).toCursor(context);
		
        CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, R.layout.km_list_item_common, cursor,
                new String[] { EntityColumns.ROW_TOP },
                new int[] {R.id.rowTitle}) {
        	
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		View v = super.getView(position, convertView, parent);
        		hideDivider(v);
        		// Called after the superclass binding so the combined text replaces the bound
        		// title.
        		setTitle(position, v);
                return v;
        	}

			private void setTitle(int position, View v) {
				Cursor c = (Cursor) getItem(position);
				
				TextView rowTitle = (TextView) v.findViewById(R.id.rowTitle);
				// Joins the location title and booth number with " / ", so the query must return a
				// BOOTH_NUMBER column as well as ROW_TOP.
				String text = c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)) + " / " + c.getString(c.getColumnIndex(EntityColumns.BOOTH_NUMBER));
				rowTitle.setText(text);
				// Set to visible on every bind, which keeps a reused row view from staying hidden.
				rowTitle.setVisibility(View.VISIBLE);
			}
        	
        };
        
        adapter.setQueryProvider(queryProvider);
        adapter.setIsLocationListItem(true);
        adapter.setStarInListEnabled(false);
        return adapter;
	}
	
	/**
	 *  Create and return a new instance of BoothsList adapter
	 */
	public static CustomSimpleCursorAdapter getBoothsDialogueAdapter(Context context, ListQueryProvider queryProvider, Cursor cursor) {
		// The context must be a FragmentActivity, or this cast throws ClassCastException; the
		// booth layout and row setup come from adapterForId.
		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId((FragmentActivity) context, DatabaseEntityAliases.BOOTH);
        
        // Replaces the booth query provider set by adapterForId with the caller's, then installs
        // the caller's cursor through changeCursor.
        adapter.setQueryProvider(queryProvider);
        adapter.changeCursor(cursor);
        // Dialogue rows are marked as not location items and show no star, overriding the values
        // adapterForId applied.
        adapter.setIsLocationListItem(false);
        adapter.setStarInListEnabled(false);
        return adapter;
	}
	
}
