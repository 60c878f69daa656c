/*
 * Binds each row of a cursor-backed list, filling optional child views by id with titles, section
 * headers, favorite stars, icons, track strips, note and attachment marks and an entity-specific
 * bottom line. getView first calls the superclass binding, then runs the configure steps in a
 * fixed order; each step looks up the current row with getItem(position) and reads the query
 * provider's entity alias. setDisplaySection caches column indexes for the current cursor, and
 * changeCursor reruns it so the indexes follow each new cursor. Favorite taps come back to
 * onClick, which toggles the stored state, runs the dependent updates and redraws the list.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.imagesmanager.ImageServiceAdapterComponent;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.CustomCursorAdapterUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.TextRotated;
import com.meldavo.widget.URLImageParser;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Serves as its own click listener for the favorite views it binds, and as a MEGAdapter with a
 * single level, so positions pass through unchanged.
 */
public class CustomSimpleCursorAdapter extends MegCursorAdapter implements View.OnClickListener, MEGAdapter {

	/**
	 * Cached cursor column index; -1 means the column is absent or setDisplaySection has not run
	 * for the current cursor.
	 */
	private int sectionColumnIndex = -1;
	private int thumbImageColumnIndex = -1;

	/**
	 * Decoded thumbnails keyed by image URL, filled by configureIconImageForItem only when no
	 * adapterComponent is set.
	 */
	protected Hashtable<String, BitmapDrawable> bitmapdrawableTable;

	private boolean displaySection;
	/**
	 * setDisplaySection stores the same string here and in sectionName. This copy names the cursor
	 * column, while sectionName is the header text shown on row 0 when the row has no section
	 * value.
	 */
	private String sectionColumnName;
	private String sectionName;


	private OnViewListener onViewListener;

	/**
	 * Row being built by the current getView call; addMarginsInTextCellLayout reads this field
	 * rather than taking the view as a parameter.
	 */
	private View view;
	private Context mContext;
	/**
	 * When true, the isKMApp section header on row 0 hides its top shadow and top line.
	 */
	boolean hideFirstSectionTopShadow = true;
	/**
	 * Column read for thumbnails, except for EVENT_NEWS, which reads IMAGE_URL; a change takes
	 * effect at the next setDisplaySection or changeCursor.
	 */
	private String imageUrlColumn = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;

	//variables for  implementation of downloading images using ImageServiceAdapterComponent
	protected ImageServiceAdapterComponent adapterComponent;
	/**
	 * Bound to the main looper and passed to LoadImageManager.loadImage.
	 */
	protected Handler mHandler;
	private ImageServiceActivityComponent activityComponent;

	private boolean displayRowBottom = false;
	private boolean isInDetailView = false;

	private int documentsColumnIndex = -1;

	private boolean cellSwipeEnabled;

	/**
	 * Theme resource ids for the favorite star, read once in the constructor and applied by
	 * setMyPlanIcon.
	 */
	private int myplanOnDrawableResource;
	private int myplanOffDrawableResource;

	/**
	 * Raw section value of the last row that had one; the session row bottom parses it as a
	 * database time.
	 */
	private String sectionValue;

	private long scrollSectionInMillis;

	/**
	 * Starts at 0, not -1, and configureTrack treats only values above 0 as present, so a track
	 * column at index 0 is ignored as well.
	 */
	private int trackColorColumnIndex;

	private int trackNameColumnIndex;
	boolean isDocument;
	boolean isLocationListItem;
	boolean isStarInListEnabled;

	private boolean isFavoritesAdapter;

	private ImageLoader imageLoader;

	/**
	 * Flags such as displayRowBottom or isStarInListEnabled default to false; callers set them
	 * before rows are bound.
	 */
	public CustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
		mContext = context;
		bitmapdrawableTable = new Hashtable<String, BitmapDrawable>();
		mHandler = new Handler(context.getMainLooper());
		myplanOnDrawableResource = StylesAndThemesUtils.getAppListResourceId(mContext, R.styleable.MEGAppList_listMyplanIconOn);
		myplanOffDrawableResource = StylesAndThemesUtils.getAppListResourceId(mContext, R.styleable.MEGAppList_listMyplanIconOff);
	}

	/**
	 * Any exception from the superclass lookup is printed and gives id 0 rather than propagating.
	 */
	@Override
	public long getItemId(int position) {
		long result = 0l;
		try {
			result = super.getItemId(position);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}


	/**
	 * The steps below share one cursor that each getItem call repositions, so each step fetches
	 * its own row again. Any exception in a step is printed and the row becomes a blank View,
	 * which drops the partly bound row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		try {

			// Assigned before the configure steps because addMarginsInTextCellLayout reads the
			// field during configureTitleForItem.
			view = super.getView(position, convertView, parent);

			configureSectionForItem(view, position);
			configureTitleForItem(view, position);
			configureMyPlanForItem(view, position);
			// Document lists use fixed file-type icons when the event enables them; other lists
			// load thumbnail images into the same R.id.icon.
			if (getIsDocument() && CurrentEventConfigurationProvider.isDocumentListIconsEnabled()) {
				configureIconImageForDocument(view, position);
			} else {
				configureIconImageForItem(view, position);
			}
			if (getIsLocationListItem()) {
				configureLocationListIconForItem(view);
			}
			configureTrackListBackgroundForItem(view);

			configureTrack(view, position);
			configureRowBottom(view, position);
			configureNote(view, position);
			// In isKMApp mode the attachment indicator is left as the layout and superclass
			// binding set it.
			if (!EventsManager.getInstance().isKMApp()) {
				configureAttachments(view, position);
			}
			// Runs last, so the listener sees and can override everything bound above.
			if(onViewListener!=null) {
				onViewListener.onGetView(position, view);
			}
			result = view;

		} catch (Exception e) {
			e.printStackTrace();
			result = new View(mContext);
		}
		return result;
	}

	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
	}

	/**
	 * Being a single adapter, it returns itself for every position and leaves indexes unchanged.
	 */
	@Override
	public MEGAdapter getAdapterWithItemIndex(int position) {
		return this;
	}

	@Override
	public int decodeAdapterIndex(int position) {
		return position;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * The first call with a non-null listener builds a component bound to R.id.icon; later calls
	 * only update its top views. A null listener clears activityComponent but leaves any existing
	 * adapterComponent in use.
	 */
	@Override
	public void setImageServiceComponents(AdapterView<?> adapterView, ImageServiceActivityComponent adapterListener, int position) {
		this.activityComponent = adapterListener;
		if (this.activityComponent != null) {
			if (adapterComponent == null) {
				adapterComponent = new ImageServiceAdapterComponent(this.activityComponent, adapterView, R.id.icon, position);
			} else {
				adapterComponent.setTopViews(position, adapterView);
			}
		}
	}

	/**
	 * Recomputes the cached column indexes against the new cursor with the stored display flag and
	 * column name; without this they would point at the old cursor's columns.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		setDisplaySection(displaySection, sectionColumnName);
	}

	/**
	 * Only the star indicator and favorite layout ids act here. Other views that get this
	 * listener, such as R.id.icon, fall through with no effect. The position comes from the
	 * Integer tag set in configureMyPlanForItem.
	 */
	@Override
	public void onClick(final View v) {
		if ((v.getId() == R.id.myplanIndicator) || (v.getId() == R.id.favoriteLayout)) {
			Integer pos = (Integer) v.getTag();
			if ((getQueryProvider() != null) && (getQueryProvider().entity != null) && (pos != null)) {
				// getItem moves the shared cursor to the tagged row, so the UUID read next belongs
				// to that row.
				Cursor c = (Cursor) getItem(pos);
				if ((c != null) && (c.getCount() > 0)) {
					try {
						String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
						boolean isFavorited = FavoritesManager.getInstance(mContext).itemIsInFavorites(getQueryProvider().entity, uuid);
						// Looked up through the tapped view's parent so that a tap on either the
						// favorite layout or the indicator updates the same star.
						ImageView iv = (ImageView) ((ViewGroup) v.getParent()).findViewById(R.id.myplanIndicator);
						// The icon is switched to the new state before the store changes; a later
						// failure is printed and leaves the icon as set.
						setMyPlanIcon(iv, !isFavorited);
						String[] uriParts = DatabaseUtils.getContentUri(getQueryProvider().entity).toString().split("/");
						String logEventFormat = "%s|meglink://%s/%s";
						LoggingUtils.logInAnalytics(String.format(logEventFormat, (!isFavorited) ? "added_to_favorites" : "removed_from_favorites", uriParts[uriParts.length - 1], uuid));
						if (!isFavorited) {
							LoggingUtils.logEventInGA("List view", "Add to favorites", "(" + getQueryProvider().entity + "):" + uuid);
						} else {
							LoggingUtils.logEventInGA("List view", "Remove from favorites", "(" + getQueryProvider().entity + "):" + uuid);
						}
						// add the oposite
						boolean removeFavorite = false;
						if (!isFavorited) {
							removeFavorite = false;
							FavoritesManager.getInstance(mContext).addItemToFavorites(getQueryProvider().entity, uuid);
							boolean sessionReminderEnabled = SessionReminderManager.getInstance(mContext).isSessionRemindersEnabled();
							// Matches by substring of the alias name, so any alias whose name
							// contains SESSION counts as a session for reminders.
							boolean isSessionEntity = getQueryProvider().entity.toString().contains(DatabaseEntityAliases.SESSION.toString());
							if (isSessionEntity && sessionReminderEnabled) {
								SessionReminderManager.getInstance(mContext).createSessionReminders(uuid);
							}
						}

						if (isFavorited) {
							removeFavorite = true;
							FavoritesManager.getInstance(mContext).removeItemFromFavorites(getQueryProvider().entity, uuid);
							boolean sessionReminderEnabled = SessionReminderManager.getInstance(mContext).isSessionRemindersEnabled();
							boolean isSessionEntity = getQueryProvider().entity.toString().contains(DatabaseEntityAliases.SESSION.toString());
							if (isSessionEntity && sessionReminderEnabled) {
								SessionReminderManager.getInstance(mContext).deleteSessionReminder(uuid);
							}
						}

						// After the store change, dependent work follows in this order: shortest
						// paths, sync when logged in, the shortcuts bar, a redraw that rereads
						// each star, then a broadcast to other screens.
						if (MapFavoritesNavigationManager.getInstance(mContext).canCalculateShortestPaths(getQueryProvider().entity)) {
							MapFavoritesNavigationManager.getInstance(mContext).calculateMapFavoritesNavigationShortestPathsTask(removeFavorite, uuid);
						}
						SyncMyplanService.executePostMyPlanIfLoggedIn(mContext);
						KMShortcutsManager.getInstance(mContext).refreshKMShortcutsBarFavoritesItem();
						notifyDataSetChanged();
						FragmentUtils.sendFavoritesBroadcast(mContext);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Picks the bottom-line builder by entity alias. RELATED_MODERATORS shares the person builder,
	 * and other aliases leave the row bottom untouched. A null entity throws in the switch, which
	 * getView catches.
	 */
	private void configureRowBottom(View view, int position) {
		if (displayRowBottom) {
			Cursor c = (Cursor) getItem(position);
			DatabaseEntityAliases alias = getQueryProvider().entity;
			switch (alias) {
				case BOOTH:
					configureRowBottomForBooth(view, c);
					break;
				case SESSION:
					configureRowBottomForSession(view, c);
					break;
				case RELATED_MODERATORS:
				case PERSON:
					configureRowBottomForPerson(view, c);
					break;
				case PRODUCT:
					configureRowBottomForProduct(view, c);
					break;
				case BRAND:
					configureRowBottomForBrand(view, c);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Every target starts hidden, since recycled rows keep old state. The exhibitor text ends up
	 * with the last non-empty booth title, and the location text comes from the first booth that
	 * has location rows. locationCount sums location rows over all booths: one booth with 1
	 * location and another with 2 give 3, which shows the "more locations" subtext.
	 */
	private void configureRowBottomForBrand(View view, Cursor cursor) {
		int rowBottomId = R.id.rowBottomLocation;
		View rowBottomLocationView = view.findViewById(R.id.km_list_location);
		TextView rowBottomTextView = (TextView) view.findViewById(rowBottomId);
		TextView rowBottomLocationSubtextTextView = (TextView) view.findViewById(R.id.rowBottomLocationSubtext);

		View rowBottomExhibitorView = view.findViewById(R.id.km_list_exhibitor);
		ImageView exhibitorIcon = (ImageView) view.findViewById(R.id.exhibitor_icon);
		TextView rowBottomExhibitorTextView = (TextView) view.findViewById(R.id.rowBottomExhibitor);
		if (rowBottomLocationSubtextTextView != null) {
			rowBottomLocationSubtextTextView.setText(LocalizationManager.getString("more_locations"));
			rowBottomLocationSubtextTextView.setVisibility(View.GONE);
		}
		if (rowBottomLocationView != null) {
			rowBottomLocationView.setVisibility(View.GONE);
		}
		if (rowBottomExhibitorView != null) {
			rowBottomExhibitorView.setVisibility(View.GONE);
		}

		if (exhibitorIcon != null) {
			exhibitorIcon.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.km_list_exhibitor_color), PorterDuff.Mode.SRC_IN);
		}
		if (rowBottomTextView != null) {
			rowBottomTextView.setVisibility(View.GONE);
			String brandUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
			DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(mContext, brandUuid);
			Cursor boothsCursor = brandsQuery.toCursor(mContext);
			if ((boothsCursor != null) && (boothsCursor.moveToFirst())) {
				int boothsCursorCount = 0;
				int locationCount = 0;
				try {
					// Rewinds to before the first row, because moveToFirst above was used only as
					// a non-empty test and the loop advances before each read.
					boothsCursor.moveToPosition(-1);
					while (boothsCursor.moveToNext()) {
						ContentValues boothContentValues = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(boothsCursor, boothContentValues);
						if (boothContentValues != null) {
							String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);
							String boothTitle = boothContentValues.getAsString(EntityColumns.TITLE);
							if ((rowBottomExhibitorTextView != null) && (rowBottomExhibitorView != null)) {
								if (!TextUtils.isEmpty(boothTitle)) {
									rowBottomExhibitorView.setVisibility(View.VISIBLE);
									rowBottomExhibitorTextView.setText(boothTitle);
								}
							}
							String[] projection = new String[]{EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION};
							DBQuery query = DBQueriesProvider.getBoothLocationQuery(mContext, boothUuid, EntityColumns.BOOTH, projection);
							Cursor locationCursor = query.toCursor(mContext);
							if ((locationCursor != null) && (locationCursor.moveToFirst())) {
								locationCount += locationCursor.getCount();
								// boothsCursorCount counts configured booths and stops at 1, so
								// later booths only add to locationCount and the exhibitor title.
								if (boothsCursorCount == 0) {
									ContentValues boothLocation = query.fromCursorToContentValues(locationCursor);
									configureLocationRowBottomText(boothLocation, rowBottomTextView, rowBottomLocationView, cursor);
									boothsCursorCount++;
								}
							}
							if (locationCursor != null) {
								locationCursor.close();
							}
						}
					}
				} finally {
					if (boothsCursor != null) {
						boothsCursor.close();
					}
				}
				if ((rowBottomLocationSubtextTextView != null) && (locationCount > 1)) {
					rowBottomLocationSubtextTextView.setVisibility(View.VISIBLE);
				}
				boothsCursor.close();
			}

		}
	}

	/**
	 * Builds the "ROW_TOP / booth number" text from the booth's location row and stores the
	 * entity, the booth location values and the item UUID as tags on the text view. An empty
	 * result leaves the view as the caller set it.
	 */
	private void configureLocationRowBottomText(ContentValues boothLocation, TextView rowBottomTextView, View rowBottomLocationView, Cursor c) {
		if (boothLocation != null) {
			String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
			String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
			ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(mContext, locationUuid,
					EntityColumns.UUID, false)
					.toContentValues(mContext);

			if (location != null) {
				String locationRowTop = location.getAsString(EntityColumns.ROW_TOP);
				String locationString = getLocationString(locationRowTop, boothNumber);
				if (locationString.length() > 0) {
					rowBottomTextView.setText(locationString.toString());
					rowBottomTextView.setVisibility(View.VISIBLE);
					if (rowBottomLocationView != null) {
						rowBottomLocationView.setVisibility(View.VISIBLE);
					}
					rowBottomTextView.setTag(R.id.end, getQueryProvider().entity);
					rowBottomTextView.setTag(R.id.booth_type, boothLocation);
					rowBottomTextView.setTag(R.id.title, c.getString(c.getColumnIndex(EntityColumns.UUID)));
				}
			}
		}
	}

	/**
	 * Joins the two parts with " / " only when both are non-empty: ("Hall 1", "12") gives "Hall 1
	 * / 12", (null, "12") gives "12", ("Hall 1", null) gives "Hall 1", and two empty parts give
	 * "".
	 */
	public String getLocationString(String locationRowTop, String boothNumber) {
		StringBuilder sb = new StringBuilder();
		if ((locationRowTop != null) && (!TextUtils.isEmpty(locationRowTop))) {
			sb.append(locationRowTop);
		}
		if ((boothNumber != null) && (!TextUtils.isEmpty(boothNumber))) {
			if (!TextUtils.isEmpty(locationRowTop)) {
				sb.append(" / ").append(boothNumber);
			} else {
				sb.append(boothNumber);
			}
		}
		return sb.toString();
	}

	/**
	 * Outside isKMApp mode, rowBottom holds either the moderator titles or the ROW_BOTTOM column,
	 * as the event configures it. In isKMApp mode rowBottom is always ROW_BOTTOM and speakers are
	 * read separately. A null or closed cursor leaves every value null.
	 */
	private void configureRowBottomForSession(View view, Cursor c) {
		String rowBottom = null;
		String speakers = null;
		String time = null;
		Calendar startTime = null;
		if ((c != null) && (!c.isClosed())) {
			if (!EventsManager.getInstance().isKMApp()) {
				if (CurrentEventConfigurationProvider.isShowSpeakersInListEnabled()) {
					rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.MODERATOR_TITLES));
				} else {
					rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.ROW_BOTTOM));
				}
			} else {
				rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.ROW_BOTTOM));
				if (CurrentEventConfigurationProvider.isShowSpeakersInListEnabled()) {
					speakers = c.getString(c.getColumnIndex(EntityColumns.SESSION.MODERATOR_TITLES));
				}
			}
			String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
			String endTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));

			// The time range is built only when both ends are present. Otherwise time stays null,
			// and in non-KM apps the row bottom is then hidden.
			if ((!TextUtils.isEmpty(startTimeString)) && (!TextUtils.isEmpty(endTimeString))) {
				startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
				Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);
				StringBuilder sb = new StringBuilder();
				sb.append(DateFormat.format(DateTimeUtils.getSessionTimePattern(mContext), startTime))
						.append("-").append(DateFormat.format(DateTimeUtils.getSessionTimePattern(mContext), endTime));
				time = sb.toString();
			}
		}
		if (!EventsManager.getInstance().isKMApp()) {
			TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
			// The line reads "start-end", with ", " and rowBottom appended when rowBottom is
			// non-empty, for example "T1-T2, Room A" with times in the session pattern.
			if ((rowBottomTextView != null) && (time != null)) {
				rowBottomTextView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(rowBottom)) {
					time = time.concat(", ").concat(rowBottom);
				}
				rowBottomTextView.setText(time);
			} else if (rowBottomTextView != null) {
				rowBottomTextView.setVisibility(View.GONE);
			}
			try {
				// The current-time marker shows on a session that starts later today, but only
				// while this row's section value formats the same as the scroll section. Any parse
				// failure, such as a null section value, lands in the catch and leaves the marker
				// as last set.
				long currentTimeMillis = System.currentTimeMillis();
				String currentDate = DateTimeUtils.getFormattedDate(mContext, currentTimeMillis);
				if (startTime != null) {
					long startDateMillis = startTime.getTimeInMillis();
					String startDate = DateTimeUtils.getFormattedDate(mContext, startDateMillis);
					// getSectionValue was set by configureSectionForItem earlier in this getView.
					// A row with an empty section value leaves the previous row's value in place.
					String sectionValueString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(mContext), DateTimeUtils.parseDatabaseTimeToCalendar(getSectionValue()));
					String scrollSectionValueString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(mContext), DateTimeUtils.parseDatabaseTimeToCalendar(Long.toString(getScrollSectionInMillis())));
					View currentTimeIndicator = view.findViewById(R.id.currentTimeIndicator);
					if (currentTimeIndicator != null) {
						currentTimeIndicator.setVisibility(View.GONE);
						if ((currentTimeMillis < startDateMillis) && (currentDate.equals(startDate)) && (sectionValueString.equals(scrollSectionValueString))) {
							currentTimeIndicator.setVisibility(View.VISIBLE);
							currentTimeIndicator.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
						}
					}
				}
			} catch (Exception e) {
				System.out.println("Invalid long");
			}
		} else {
			// In isKMApp mode the three slots are filled independently: speakers, time, then
			// rowBottom in the location slot. Each slot is hidden first and shown only when its
			// text is non-empty.
			if ((!TextUtils.isEmpty(speakers)) || (!TextUtils.isEmpty(time)) || (!TextUtils.isEmpty(rowBottom))) {
				addTopMarginInRowBottomLayout(view);
			}

			View rowBottomSpeakerView = view.findViewById(R.id.km_list_speakers_or_position);
			if (rowBottomSpeakerView != null) {
				rowBottomSpeakerView.setVisibility(View.GONE);
				TextView rowBottomSpeakerTextView = (TextView) view.findViewById(R.id.rowBottomSpeakerOrPosition);
				if ((rowBottomSpeakerTextView != null) && (!TextUtils.isEmpty(speakers))) {
					rowBottomSpeakerView.setVisibility(View.VISIBLE);
					rowBottomSpeakerTextView.setText(speakers);
				}
			}

			View rowBottomTimeView = view.findViewById(R.id.km_list_time_or_company);
			if (rowBottomTimeView != null) {
				rowBottomTimeView.setVisibility(View.GONE);
				TextView rowBottomTimeTextView = (TextView) view.findViewById(R.id.rowBottomTimeOrCompany);
				if ((rowBottomTimeTextView != null) && (!TextUtils.isEmpty(time))) {
					rowBottomTimeView.setVisibility(View.VISIBLE);
					rowBottomTimeTextView.setText(time);
				}
			}
			View rowBottomLocationView = view.findViewById(R.id.km_list_location);
			if (rowBottomLocationView != null) {
				rowBottomLocationView.setVisibility(View.GONE);
				TextView rowBottomLocationTextView = (TextView) view.findViewById(R.id.rowBottomLocation);
				if ((rowBottomLocationTextView != null) && (!TextUtils.isEmpty(rowBottom))) {
					rowBottomLocationView.setVisibility(View.VISIBLE);
					rowBottomLocationTextView.setText(rowBottom);
				}
			}
		}
	}

	/**
	 * The description is reduced to plain text: it is converted to the supported HTML subset,
	 * stripped of styles, parsed with an image getter bound to the target view, then trimmed. A
	 * null or blank result hides the view.
	 */
	private void configureRowBottomForProduct(View view, Cursor c) {
		String productDescription = null;
		TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
		if ((c != null) && (!c.isClosed())) {
			productDescription = c.getString(c.getColumnIndex(EntityColumns.DESCRIPTION));
			if (productDescription != null) {
				String formattedDescription = Utils.getDescriptionToSupportedHtmlFormat(mContext, productDescription);
				formattedDescription = Utils.removeStyleFromDescription(formattedDescription);
				URLImageParser p = new URLImageParser(mContext, rowBottomTextView);
				CharSequence sequence = Html.fromHtml(formattedDescription, p, new HtmlToTextViewTagHandler());
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
				productDescription = strBuilder.toString().trim();
			}
		}

		if ((rowBottomTextView != null) && (!TextUtils.isEmpty(productDescription)) && (!TextUtils.isEmpty(productDescription))) {
			rowBottomTextView.setVisibility(View.VISIBLE);
			rowBottomTextView.setText(productDescription);
			// Allows wrapping, capped at two lines.
			rowBottomTextView.setSingleLine(false);
			rowBottomTextView.setMaxLines(2);
			addTopMarginInRowBottomLayout(view);
		} else if (rowBottomTextView != null) {
			rowBottomTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The person row reuses the session slots in isKMApp mode. The position goes in the speakers
	 * slot and the company in the time slot, and the slot icons are hidden because those icons
	 * belong to the session use. COMPANY is read only in that mode.
	 */
	private void configureRowBottomForPerson(View view, Cursor c) {
		String rowBottom = "";
		String company = "";
		if ((c != null) && (!c.isClosed())) {
			rowBottom = c.getString(c.getColumnIndex(EntityColumns.POSITION));
			if (EventsManager.getInstance().isKMApp()) {
				company = c.getString(c.getColumnIndex(EntityColumns.COMPANY));
			}
		}

		if (!EventsManager.getInstance().isKMApp()) {
			TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
			if ((rowBottomTextView != null) && (!TextUtils.isEmpty(rowBottom))) {
				rowBottomTextView.setVisibility(View.VISIBLE);
				rowBottomTextView.setText(rowBottom);
			} else if (rowBottomTextView != null) {
				rowBottomTextView.setVisibility(View.GONE);
			}
		} else {
			if ((!TextUtils.isEmpty(rowBottom)) || (!TextUtils.isEmpty(company))) {
				addTopMarginInRowBottomLayout(view);
			}

			View rowBottomPositionView = view.findViewById(R.id.km_list_speakers_or_position);
			if ((rowBottomPositionView != null) && (!TextUtils.isEmpty(rowBottom))) {
				rowBottomPositionView.setVisibility(View.VISIBLE);
				ImageView speakerIcon = (ImageView) view.findViewById(R.id.speaker_icon);
				if (speakerIcon != null) {
					speakerIcon.setVisibility(View.GONE);
				}
				TextView rowBottomPositionTextView = (TextView) view.findViewById(R.id.rowBottomSpeakerOrPosition);
				if (rowBottomPositionTextView != null) {
					rowBottomPositionTextView.setText(rowBottom);
				}
			} else if (rowBottomPositionView != null) {
				rowBottomPositionView.setVisibility(View.GONE);
			}

			View rowBottomCompanyView = view.findViewById(R.id.km_list_time_or_company);
			if ((rowBottomCompanyView != null) && (!TextUtils.isEmpty(company))) {
				rowBottomCompanyView.setVisibility(View.VISIBLE);
				ImageView timeIcon = (ImageView) view.findViewById(R.id.time_icon);
				if (timeIcon != null) {
					timeIcon.setVisibility(View.GONE);
				}
				TextView rowBottomCompanyTextView = (TextView) view.findViewById(R.id.rowBottomTimeOrCompany);
				if (rowBottomCompanyTextView != null) {
					rowBottomCompanyTextView.setText(company);
				}
			} else if (rowBottomCompanyView != null) {
				rowBottomCompanyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Writes to R.id.rowBottom outside isKMApp mode and to R.id.rowBottomLocation inside it. The
	 * text is built like getLocationString, and the subtext appears when the booth has more than
	 * one location row.
	 */
	private void configureRowBottomForBooth(View view, Cursor c) {
		int rowBottomId = R.id.rowBottomLocation;
		if (!EventsManager.getInstance().isKMApp()) {
			rowBottomId = R.id.rowBottom;
		} else {
			rowBottomId = R.id.rowBottomLocation;
		}
		View rowBottomLocationView = view.findViewById(R.id.km_list_location);
		TextView rowBottomTextView = (TextView) view.findViewById(rowBottomId);
		TextView rowBottomLocationSubtextTextView = (TextView) view.findViewById(R.id.rowBottomLocationSubtext);

		if (rowBottomLocationSubtextTextView != null) {
			rowBottomLocationSubtextTextView.setText(LocalizationManager.getString("more_locations"));
			rowBottomLocationSubtextTextView.setVisibility(View.GONE);
		}
		if (rowBottomLocationView != null) {
			rowBottomLocationView.setVisibility(View.GONE);
		}
		if (rowBottomTextView != null) {
			rowBottomTextView.setVisibility(View.GONE);
			String boothUuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
			String[] projection = new String[]{EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION};
			DBQuery query = DBQueriesProvider.getBoothLocationQuery(mContext, boothUuid, EntityColumns.BOOTH, projection);
			Cursor locationCursor = query.toCursor(mContext);
			if ((locationCursor != null) && (locationCursor.moveToFirst())) {
				boolean moreLocations = true;
				// A count of exactly 1 means a single location, so the "more locations" subtext
				// stays hidden.
				if (locationCursor.getCount() <= 1) {
					moreLocations = false;
				}
				if ((rowBottomLocationSubtextTextView != null) && (moreLocations)) {
					rowBottomLocationSubtextTextView.setVisibility(View.VISIBLE);
				}
			}
			// Reads the row the cursor is on, which is the first location after moveToFirst.
			ContentValues boothLocation = query.fromCursorToContentValues(locationCursor);

			if (boothLocation != null) {
				String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
				String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
				ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(mContext, locationUuid,
						EntityColumns.UUID, false)
						.toContentValues(mContext);

				if (location != null) {
					String locationTitle = location.getAsString(EntityColumns.ROW_TOP);
					StringBuilder sb = new StringBuilder();
					if ((locationTitle != null) && (!TextUtils.isEmpty(locationTitle))) {
						sb.append(locationTitle);
					}
					if ((boothNumber != null) && (!TextUtils.isEmpty(boothNumber))) {
						if (!TextUtils.isEmpty(locationTitle)) {
							sb.append(" / ").append(boothNumber);
						} else {
							sb.append(boothNumber);
						}
					}
					if (sb.length() > 0) {
						rowBottomTextView.setText(sb.toString());
						rowBottomTextView.setVisibility(View.VISIBLE);
						if (rowBottomLocationView != null) {
							rowBottomLocationView.setVisibility(View.VISIBLE);
						}
						rowBottomTextView.setTag(R.id.end, getQueryProvider().entity);
						rowBottomTextView.setTag(R.id.booth_type, boothLocation);
						rowBottomTextView.setTag(R.id.title, c.getString(c.getColumnIndex(EntityColumns.UUID)));
					}
				}
			}
		}
	}

	/**
	 * Tints the location pin with the event's primary color.
	 */
	private void configureLocationListIconForItem(View view) {
		ImageView location_image = (ImageView) view.findViewById(R.id.location_image);
		if (location_image != null) {
			location_image.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}
	}

	private void configureTrackListBackgroundForItem(View view) {
		View trackListItem = view.findViewById(R.id.track_list_item);
		if (trackListItem != null) {
			trackListItem.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}
	}

	/**
	 * The indicator shows only when the row's DOCUMENTS column exists and holds a non-empty value;
	 * an absent column hides it.
	 */
	private void configureAttachments(View view, int position) {
		ImageView attachmentIndicator = (ImageView) view.findViewById(R.id.attachment_indicator);
		if (attachmentIndicator != null) {
			attachmentIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
			if (documentsColumnIndex >= 0) {
				Cursor c = (Cursor) getItem(position);
				String documents = c.getString(documentsColumnIndex);
				if (!TextUtils.isEmpty(documents)) {
					attachmentIndicator.setVisibility(View.VISIBLE);
				} else {
					attachmentIndicator.setVisibility(View.GONE);
				}
			} else {
				attachmentIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The note mark follows NotesManager for this entity and UUID. With a null entity its
	 * visibility is left as the recycled view had it.
	 */
	private void configureNote(View view, int position) {
		ImageView noteIndicator = (ImageView) view.findViewById(R.id.note_indicator);
		if (noteIndicator != null) {
			noteIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
			Cursor c = (Cursor) getItem(position);
			String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
			DatabaseEntityAliases entity = getQueryProvider().entity;
			if (entity != null) {
				if (NotesManager.getInstance(mContext).objectHasNote(entity, uuid)) {
					noteIndicator.setVisibility(View.VISIBLE);
				} else {
					noteIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The track color is a decimal integer parsed with Integer.parseInt, such as "-1" for opaque
	 * white; a non-numeric value throws, and getView catches it. The final block hides the strip
	 * again when either column is missing. The strip therefore stays visible from track data only
	 * when both the color and name columns exist.
	 */
	private void configureTrack(View view, int position) {
		View track = view.findViewById(R.id.trackColor);
		if (track != null) {
			Cursor c = (Cursor) getItem(position);
			String trackColor = null;
			if (trackColorColumnIndex > 0) {
				trackColor = c.getString(trackColorColumnIndex);
				if (TextUtils.isEmpty(trackColor)) {
					if (!EventsManager.getInstance().isKMApp()) {
						configureTrackHiddenState(track);
					} else {
						configureRecurringSessionState(c, track);
					}
				} else {
					track.setVisibility(View.VISIBLE);
					int color = Integer.parseInt(trackColor);
					track.setBackgroundColor(color);
				}
			}
			if (trackNameColumnIndex > 0) {
				String trackName = c.getString(trackNameColumnIndex);
				if (trackName == null) {
					trackName = "";
				}

				// A rotated label gets a text color matched to the background, white in isKMApp
				// mode, and is set only when a color exists. A plain TextView gets the name alone.
				if (track instanceof TextRotated) {
					if (trackColor != null) {
						int color = Utils.getMatchingForegroundColorForBackgroundColor(trackColor);
						if (EventsManager.getInstance().isKMApp()) {
							color = mContext.getResources().getColor(android.R.color.white);
						}
						((TextRotated) track).setText(trackName, color);
					}
				} else if (track instanceof TextView) {
					((TextView) track).setText(trackName);
				}
			}
			if ((trackNameColumnIndex <= 0) || (trackColorColumnIndex <= 0)) {
				if (!EventsManager.getInstance().isKMApp()) {
					configureTrackHiddenState(track);
				} else {
					configureRecurringSessionState(c, track);
				}
			}
		}
	}

	/**
	 * Shows a "recurring session" strip in the primary color when the helper reports recurring
	 * sessions. The track view must be a TextRotated here, or the cast throws.
	 */
	private void configureRecurringSessionState(Cursor cursor, View track) {
		if (FragmentUtils.entityHasRecurringSessions(getQueryProvider().entity, cursor)) {
			track.setVisibility(View.VISIBLE);
			track.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			((TextRotated) track).setText(LocalizationManager.getString("recurring_session"), mContext.getResources().getColor(android.R.color.white));
		} else {
			configureTrackHiddenState(track);
		}
	}

	/**
	 * Session rows in isKMApp mode use INVISIBLE, which keeps the strip's width reserved; every
	 * other case uses GONE and removes it from layout.
	 */
	private void configureTrackHiddenState(View track) {
		if (!EventsManager.getInstance().isKMApp()) {
			track.setVisibility(View.GONE);
		} else {
			DatabaseEntityAliases alias = getQueryProvider().entity;
			switch (alias) {
				case SESSION:
					track.setVisibility(View.INVISIBLE);
					break;
				default:
					track.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Maps the FILETYPE value to one of four tinted drawables: pdf, video, image or audio. Any
	 * other value, or null, hides the icon.
	 */
	private void configureIconImageForDocument(View view, int position) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);

		if (icon != null) {
			Cursor c = (Cursor) getItem(position);
			String filetype = c.getString(getCursor().getColumnIndex(EntityColumns.FILETYPE));
			if (filetype != null) {
				int image = 0;
				if (filetype.equals("pdf")) {
					image = R.drawable.menu_icons_pdf;
				} else if (filetype.equals("video")) {
					image = R.drawable.menu_icons_video;
				} else if (filetype.equals("image")) {
					image = R.drawable.menu_icons_image;
				} else if (filetype.equals("audio")) {
					image = R.drawable.menu_icons_audio;
				}
				if (image != 0) {
					icon.setVisibility(View.VISIBLE);
					icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
					icon.setImageResource(image);
				} else {
					icon.setVisibility(View.GONE);
				}
			} else {
				icon.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The icon starts hidden and its layout INVISIBLE, which keeps the space until an image is
	 * applied. Person rows in isKMApp mode get a 64dp square icon and circular mask. With
	 * adapterComponent, a cached image is applied or a request is queued by position. Without it,
	 * the local table is tried, then LoadImageManager. A null bitmap leaves the icon hidden.
	 */
	private void configureIconImageForItem(View view, int position) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		ImageView iconCircularMask = (ImageView) view.findViewById(R.id.icon_circular_mask);
		View iconLayout = view.findViewById(R.id.icon_layout);
		if (icon != null) {
			icon.setVisibility(View.GONE);
			if (iconLayout != null) {
				iconLayout.setVisibility(View.INVISIBLE);
			}
			DatabaseEntityAliases alias = getQueryProvider().entity;
			if ((iconLayout != null) && (iconCircularMask != null) && EventsManager.getInstance().isKMApp() && DatabaseEntityHelper.isPersonEntity(alias)) {
				iconLayout.setVisibility(View.VISIBLE);
				iconCircularMask.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(64, mContext), Utils.dpToPx(64, mContext));
				icon.setLayoutParams(iconLayoutParams);
				RelativeLayout.LayoutParams maskLayoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(64, mContext), Utils.dpToPx(64, mContext));
				iconCircularMask.setLayoutParams(maskLayoutParams);
			}
			if (thumbImageColumnIndex >= 0) {
				BitmapDrawable bitmapDrawable;
				Cursor c = (Cursor) getItem(position);
				String imageUrl = c.getString(thumbImageColumnIndex);
				if (adapterComponent != null) {
					boolean applied = adapterComponent.applyCachedImage(imageUrl, view, alias);
					if (!applied) {
						//image was not downloaded yet, add to queue
						adapterComponent.addManagedImageRequest(imageUrl, position);
					}
				} else {
					bitmapDrawable = null;
					// Set list view item image (also from cache, if previously downloaded)
					if (!TextUtils.isEmpty(imageUrl)) {
						bitmapDrawable = bitmapdrawableTable.get(imageUrl);
					}
					if (bitmapDrawable == null) {
						Bitmap bitmap = LoadImageManager.loadImage(mContext, imageUrl, mHandler, 0, true);
						if (bitmap != null) {
							bitmapDrawable = new BitmapDrawable(bitmap);
							bitmapdrawableTable.put(imageUrl, bitmapDrawable);
						}
					}
					if (bitmapDrawable != null) {
						icon.setVisibility(View.VISIBLE);
						if (iconLayout != null) {
							iconLayout.setVisibility(View.VISIBLE);
						}
						icon.setImageDrawable(bitmapDrawable);
					}
				}
			} else {
				// With no image column, the helper decides per alias how the icon and its layout
				// are hidden.
				CustomCursorAdapterUtils.configureListIconHiddenState(icon, iconLayout, alias);
			}
		}
	}

	/**
	 * Outside isKMApp mode the title is only recolored black. In isKMApp mode the text cell
	 * margins are set, and NODE rows replace the title with the entrance title derived from LABEL.
	 */
	private void configureTitleForItem(View view, int position) {
		TextView titleTextView = (TextView) view.findViewById(R.id.rowTitle);
		if (titleTextView != null) {
			if (!EventsManager.getInstance().isKMApp()) {
				titleTextView.setTextColor(mContext.getResources().getColor(android.R.color.black));
			} else {
				DatabaseEntityAliases alias = getQueryProvider().entity;
				configureTextCellLayout(alias);
				switch (alias) {
					case NODE:
						configureNodeTitleForItem(position, titleTextView);
						break;
					default:
						break;
				}
			}
		}
	}

	private void configureNodeTitleForItem(int position, TextView titleTextView) {
		Cursor c = (Cursor) getItem(position);
		String label = c.getString(c.getColumnIndex(EntityColumns.LABEL));
		titleTextView.setText(MapUtils.getTitleForEntranceNode(label));
	}

	/**
	 * Applies 18/20/18/20 dp margins when the star is disabled, and for EVENT_NEWS and
	 * PRODUCT_CATEGORY even when it is enabled; other entities keep their layout margins.
	 */
	private void configureTextCellLayout(DatabaseEntityAliases alias) {
		if (!isStarInListEnabled()) {
			addMarginsInTextCellLayout(18, 20, 18, 20);
		} else {
			switch (alias) {
				case EVENT_NEWS:
				case PRODUCT_CATEGORY:
					addMarginsInTextCellLayout(18, 20, 18, 20);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Requires the row-bottom container to have LinearLayout parameters, or the cast throws. Only
	 * the top margin changes, to 6dp, and the other sides become 0.
	 */
	public void addTopMarginInRowBottomLayout(View view) {
		View rowBottomLayout = view.findViewById(R.id.row_bottom_item);
		if (rowBottomLayout != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowBottomLayout.getLayoutParams();
			params.setMargins(0, Utils.dpToPx(6, mContext), 0, 0);
			rowBottomLayout.setLayoutParams(params);
		}
	}

	/**
	 * Works on the view field, so it is only valid during getView. The container must have
	 * RelativeLayout parameters, and values are in dp converted to pixels.
	 */
	private void addMarginsInTextCellLayout(int left, int top, int right, int bottom) {
		View cellTextLayout = view.findViewById(R.id.cell_text_layout);
		if (cellTextLayout != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cellTextLayout.getLayoutParams();
			params.setMargins(Utils.dpToPx(left, mContext), Utils.dpToPx(top, mContext), Utils.dpToPx(right, mContext), Utils.dpToPx(bottom, mContext));
			cellTextLayout.setLayoutParams(params);
		}
	}

	/**
	 * The favorite layout gets the listener and position tag even when favorites are off, and is
	 * then hidden in the else branch. In isKMApp mode the indicator itself gets no listener, so
	 * taps arrive through the favorite layout.
	 */
	private void configureMyPlanForItem(View view, int position) {
		View favoriteView = view.findViewById(R.id.favoriteLayout);
		if (favoriteView != null) {
			favoriteView.setOnClickListener(this);
			favoriteView.setTag(Integer.valueOf(position));
		}
		ImageView myplanView = (ImageView) view.findViewById(R.id.myplanIndicator);
		ImageView myplanViewBackground = (ImageView) view.findViewById(R.id.myplanIndicatorBackground);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		if ((getQueryProvider() != null) && (getQueryProvider().entity != null)) {
			boolean canBeFavorited = FavoritesManager.getInstance(mContext).entityCanBeAddedToFavorites(getQueryProvider().entity);
			if (myplanView != null) {
				if (canBeFavorited && isStarInListEnabled()) {
					Cursor c = (Cursor) getItem(position);
					String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
					myplanView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
					boolean isFavorited = FavoritesManager.getInstance(mContext).itemIsInFavorites(getQueryProvider().entity, uuid);
					myplanView.setVisibility(View.VISIBLE);
					if (EventsManager.getInstance().isKMApp() && myplanViewBackground != null) {
						myplanViewBackground.setVisibility(View.VISIBLE);
					}
					setMyPlanIcon(myplanView, isFavorited);
					icon.setOnClickListener(this);
					icon.setTag(position);
					if (!EventsManager.getInstance().isKMApp()) {
						myplanView.setOnClickListener(this);
					}
					myplanView.setTag(Integer.valueOf(position));
				} else {
					myplanView.setVisibility(View.GONE);
					if (favoriteView != null) {
						favoriteView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * A header appears where the converted section value differs, ignoring case, from the previous
	 * row's: values "Mon", "Mon", "Tue" put headers on rows 0 and 2. A RECOMMENDED section column
	 * gives one localized header on row 0. When a row has no header, row 0 falls back to the
	 * stored sectionName, and the divider is shown in place of the header.
	 */
	private void configureSectionForItem(View listItem, int position) {
		View listCategory = listItem.findViewById(R.id.list_category_item);
		View listItemDivider = listItem.findViewById(R.id.km_list_divider);
		if (listCategory != null) {
			if (listItemDivider != null) {
				listItemDivider.setVisibility(View.VISIBLE);
			}
			if (!EventsManager.getInstance().isKMApp()) {
				listCategory.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			} else {
				// GONE for row 0 when the flag is set, otherwise VISIBLE.
				int i = ((position == 0) && (hideFirstSectionTopShadow)) ? View.GONE : View.VISIBLE;
				if (listCategory != null) {
					if (listCategory.findViewById(R.id.km_list_category_top_shadow) != null) {
						listCategory.findViewById(R.id.km_list_category_top_shadow).setVisibility(i);
					}
					if (listCategory.findViewById(R.id.km_list_category_top_line) != null) {
						listCategory.findViewById(R.id.km_list_category_top_line).setVisibility(i);
					}
				}
			}
			String category = null;
			if (displaySection && !TextUtils.isEmpty(sectionColumnName) && (sectionColumnIndex >= 0)) {
				if (EntityColumns.SESSION.RECOMMENDED.equals(sectionColumnName)) {
					if (position == 0) {
						if (getQueryProvider().entity == DatabaseEntityAliases.PRODUCT) {
							category = LocalizationManager.getString("recommendation_products");
						} else {
							category = LocalizationManager.getString("recommendation");
						}
					}
				} else {
					Cursor c = (Cursor) getItem(position);
					category = c.getString(sectionColumnIndex);
					if (!TextUtils.isEmpty(category)) {
						// Stores the raw value before conversion; the session row bottom reads it
						// later in the same getView.
						setSectionValue(category);
						category = convertSectionValue(category);
						String categoryPrev = "";
						if (position > 0) {
							// Moves the shared cursor to the previous row; later steps call
							// getItem(position) again to move it back.
							Cursor c1 = (Cursor) getItem(position - 1);
							categoryPrev = c1.getString(sectionColumnIndex);
							if (!TextUtils.isEmpty(categoryPrev)) {
								categoryPrev = convertSectionValue(categoryPrev);
							}
						}
						category = category.equalsIgnoreCase(categoryPrev) ? null : category;
					}
				}
			}
			if (TextUtils.isEmpty(category)) {
				if (!TextUtils.isEmpty(sectionName) && (position == 0)) {
					listCategory.setVisibility(View.VISIBLE);
					if (listItemDivider != null) {
						listItemDivider.setVisibility(View.GONE);
					}
					((TextView) listCategory.findViewById(android.R.id.text1)).setText(convertSectionValue(sectionName));
					setSectionTextColor(listCategory);
				} else {
					listCategory.setVisibility(View.GONE);
					if (listItemDivider != null) {
						// In a detail view the first row shows no divider.
						if ((getIsInDetailView()) && (position == 0)) {
							listItemDivider.setVisibility(View.GONE);
						} else {
							listItemDivider.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				listCategory.setVisibility(View.VISIBLE);
				if (listItemDivider != null) {
					listItemDivider.setVisibility(View.GONE);
				}
				((TextView) listCategory.findViewById(android.R.id.text1)).setText(category);
				setSectionTextColor(listCategory);
			}
		}
	}

	private void setSectionTextColor(View listCategory) {
		if (!EventsManager.getInstance().isKMApp()) {
			((TextView) listCategory.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
		} else {
			((TextView) listCategory.findViewById(android.R.id.text1)).setTextColor(mContext.getResources().getColor(R.color.km_list_header_font_color));
		}
	}

	/**
	 * The "on" state sets the on drawable and makes the view visible. The "off" state keeps the
	 * view with the off drawable outside isKMApp mode and hides it in isKMApp mode.
	 */
	private void setMyPlanIcon(ImageView v, boolean isMyPlan) {
		if (isMyPlan) {
			v.setImageResource(myplanOnDrawableResource);
			v.setVisibility(View.VISIBLE);
		} else {
			if (!EventsManager.getInstance().isKMApp()) {
				v.setImageResource(myplanOffDrawableResource);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the flag and name, then caches column indexes from the current cursor; getColumnIndex
	 * gives -1 for missing columns. With no cursor, every index resets to -1. With a cursor and
	 * the flag off, sectionColumnIndex keeps its earlier value, but configureSectionForItem also
	 * checks the flag. The track columns are looked up by the literal names "trackColor" and
	 * "trackName".
	 */
	public void setDisplaySection(boolean displaySection, String sectionName) {
		this.displaySection = displaySection;
		this.sectionColumnName = sectionName;
		this.sectionName = sectionName;
		if (getCursor() != null) {
			if (displaySection && !TextUtils.isEmpty(sectionName)) {
				sectionColumnIndex = getCursor().getColumnIndex(sectionName);
			}
			if (getQueryProvider() != null) {
				if (getQueryProvider().entity.toString().equalsIgnoreCase(DatabaseEntityAliases.EVENT_NEWS.toString())) {
					thumbImageColumnIndex = getCursor().getColumnIndex(EntityColumns.IMAGE_URL);
				} else {
					thumbImageColumnIndex = getCursor().getColumnIndex(imageUrlColumn);
				}
			} else {
				thumbImageColumnIndex = getCursor().getColumnIndex(imageUrlColumn);
			}
			documentsColumnIndex = getCursor().getColumnIndex(EntityColumns.DOCUMENTS);
			trackColorColumnIndex = getCursor().getColumnIndex("trackColor");
			trackNameColumnIndex = getCursor().getColumnIndex("trackName");
		} else {
			sectionColumnIndex = -1;
			thumbImageColumnIndex = -1;
			documentsColumnIndex = -1;
			trackColorColumnIndex = -1;
			trackNameColumnIndex = -1;
		}
	}

	public void setIsDocument(boolean isDocument) {
		this.isDocument = isDocument;
	}

	public boolean getIsDocument() {
		return isDocument;
	}

	public void setIsLocationListItem(boolean isLocationListItem) {
		this.isLocationListItem = isLocationListItem;
	}

	public boolean getIsLocationListItem() {
		return isLocationListItem;
	}

	public void setCellSwipeEnabled(boolean cellSwipeEnabled) {
		this.cellSwipeEnabled = cellSwipeEnabled;
	}

	public boolean isCellSwipeEnabled() {
		return cellSwipeEnabled;
	}

	public void setSectionValue(String section) {
		sectionValue = section;
	}

	public String getSectionValue() {
		return sectionValue;
	}

	/**
	 * Compared with the row's section value in the session row bottom after Long.toString, so it
	 * is parsed the same way as database time strings.
	 */
	public void setScrollSectionInMillis(long millis) {
		scrollSectionInMillis = millis;
	}

	public long getScrollSectionInMillis() {
		return scrollSectionInMillis;
	}

	public void setOnViewListener(OnViewListener onViewListener) {
		this.onViewListener = onViewListener;
	}

	public OnViewListener getOnViewListener() {
		return onViewListener;
	}

	public void setDisplayRowBottom(boolean displayRowBottom) {
		this.displayRowBottom = displayRowBottom;
	}

	public ImageServiceActivityComponent getActivityComponent() {
		return activityComponent;
	}

	public void setImageUrlColumn(String column) {
		imageUrlColumn = column;
	}

	public void setStarInListEnabled(boolean isStarInListEnabled) {
		this.isStarInListEnabled = isStarInListEnabled;
	}

	public boolean isStarInListEnabled() {
		return isStarInListEnabled;
	}

	/**
	 * Identity by default; whatever it returns is used both for header text and for the comparison
	 * with the previous row's section.
	 */
	public String convertSectionValue(String sectionValue) {
		return sectionValue;
	}

	public void setIsFavoritesAdapter(boolean isFavoritesAdapter) {
		this.isFavoritesAdapter = isFavoritesAdapter;
	}

	public boolean isFavoritesAdapter() {
		return isFavoritesAdapter;
	}

	/**
	 * Read on each bind, so a change shows up as rows are redrawn.
	 */
	public void setHideFirstSectionTopShadow(boolean hideFirstSectionTopShadow) {
		this.hideFirstSectionTopShadow = hideFirstSectionTopShadow;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setIsInDetailView(boolean isInDetailView) {
		this.isInDetailView = isInDetailView;
	}

	public boolean getIsInDetailView() {
		return isInDetailView;
	}

	public void hideDivider(View view) {
		View divider = view.findViewById(R.id.km_list_divider);
		if (divider != null) {
			divider.setVisibility(View.GONE);
		}
	}

	public void showDivider(View view) {
		View divider = view.findViewById(R.id.km_list_divider);
		if (divider != null) {
			divider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Callback that runs at the end of each successful getView with the bound row.
	 */
	public static interface OnViewListener {
		public void onGetView(int position, View view);
	}

}
