/*
 * Shows one day of the current event's sessions as a grid of blocks, with one column per location
 * and a time ruler along the other axis. Choosing a day, by spinner or arrow, goes through
 * changeDay to reloadSessionTimetableView, which builds sessionQuery, binds the view fields and
 * restarts the loader. onCreateLoader turns sessionQuery into a cursor sorted longest-first.
 * onLoadFinished hands it to generateLocationsList, which sets the ruler hours, rebuilds the
 * location headers and refills locationTable and locationVector, then places each session into a
 * BlockView, merging sessions that overlap. The view fields are first set in
 * reloadSessionTimetableView, so the loader and scroll callbacks depend on a day having been
 * chosen first.
 */
package com.meldavo.listview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.scheduleview.BlockView;
import com.meldavo.scheduleview.BlocksLayout;
import com.meldavo.scheduleview.ObservableScrollView;
import com.meldavo.scheduleview.OnScrollListener;
import com.meldavo.scheduleview.TimeRulerView;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The one instance receives arrow clicks, block clicks, day selections, scroll changes and loader
 * results, so every handler here shares the same fields.
 */
@SuppressLint("ClickableViewAccessibility")
public class SessionsTimetableFragment extends BaseFragment implements OnScrollListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemSelectedListener{

	/**
	 * Grid of blocks; a block's column number is its location's index in locationVector.
	 */
	private BlocksLayout blocks;
	ImageView leftArrow;
	ImageView rightArrow;
	/**
	 * Header strip of location labels, cleared and refilled on each load.
	 */
	private LinearLayout columnsView;
	private TimeRulerView timeRulerView;

	/**
	 * Read in onCreateView; it picks the layout, how scroll axes are mirrored and how wide a
	 * location header is.
	 */
	private boolean showLocationsOnYAxis;
	/**
	 * Maps a location UUID to its row; locationVector keeps the same rows in cursor order, which
	 * fixes the column numbers. Both are replaced on every load.
	 */
	private Hashtable<String, ContentValues> locationTable;
	private Vector<ContentValues> locationVector;
	private ObservableScrollView osv;
	/**
	 * Location bar; it swallows its own touches and is scrolled only from onScrollChanged.
	 */
	private View hsv;
	/**
	 * The longer display side minus YAxisWidth plus 20 pixels, e.g. 1280x800 with YAxisWidth 100
	 * gives 1200.
	 */
	private int screenSize;
	/**
	 * Where clause written by reloadSessionTimetableView and read by onCreateLoader.
	 */
	private String sessionQuery;
	/**
	 * When not empty, sessions are limited to those whose track UUID contains this text; it is
	 * kept across instance state.
	 */
	private String tracksQuery = null;
	/**
	 * Last picker built in onClick; the field is never cleared.
	 */
	private AlertDialog dialog = null;

	public static SessionsTimetableFragment newInstance() {
		SessionsTimetableFragment list = new SessionsTimetableFragment();
		return list;
	}

	@Override
	public void onStart(){
		super.onStart();
		LoggingUtils.logViewInGA("Timetable screen");
	}

	@Override
	public void onPause(){
		if(dialog != null){
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Takes effect only at the next reloadSessionTimetableView, where it is escaped into the
	 * query.
	 */
	public void setTracksQuery(String str){
		this.tracksQuery = str;
	}

	@Override
	protected int getFragmentOrientation() {
		return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showLocationsOnYAxis = CurrentEventConfigurationProvider.isSessionsTimetableLocationDisplayedHorizontallyEnabled();
		// The longer side is used whatever the current orientation, so the size is the same in
		// portrait and landscape.
		int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int width = (int) getResources().getDimension(R.dimen.YAxisWidth);
		if(h > w){
			screenSize = h-width+20;
		}else{
			screenSize = w-width+20;
		}
		View view;
        // Both layouts must provide the same view ids, since every later lookup uses them for
        // either choice.
        if (showLocationsOnYAxis) {
        	view = View.inflate(getActivity(), R.layout.sessions_timetable_view, null);
        } else {
        	view = View.inflate(getActivity(), R.layout.sessions_timetable_view_location_in_x_axis, null);
        }
        view.findViewById(R.id.sessionFiltersContainer).setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setDateSpinner runs last because selecting its first item reaches changeDay, which needs
		// the arrows to exist.
		leftArrow = (ImageView)getView().findViewById(R.id.left_arrow);
		rightArrow = (ImageView)getView().findViewById(R.id.right_arrow);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
	    leftArrow.setBackgroundDrawable(ColorUtils.combinationColorImage(getActivity(), R.drawable.sessions_left_arrow));
  		rightArrow.setBackgroundDrawable(ColorUtils.combinationColorImage(getActivity(), R.drawable.sessions_right_arrow));

	    setDateSpinner();
	}

	/**
	 * Builds one spinner item per calendar day of the current event; with no current event the
	 * list stays empty.
	 */
	private void setDateSpinner() {
		Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);

		List<DateSpinnerItem> dateSpinnerItemsList = new ArrayList<>();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    if (currentEvent != null){
	    	ContentValues event = currentEvent.getSelectedEvent(getActivity());
	    	String startTimeString = event.getAsString(EntityColumns.START_TIME_EPOCH);
			String endTimeString = event.getAsString(EntityColumns.END_TIME_EPOCH);
			Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
			Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);

			// Moving the end onto the start's clock time leaves a whole number of days, and
			// Math.round absorbs a daylight-saving hour, e.g. a 47-hour gap gives 2.
			Calendar endDay = (Calendar) endTime.clone();
			endDay.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
			endDay.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
			endDay.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
			endDay.set(Calendar.MILLISECOND, startTime.get(Calendar.MILLISECOND));
			long diff = endDay.getTimeInMillis() - startTime.getTimeInMillis();
			// The day count is the number of calendar days after the first, found by moving the
			// end to the start's time of day. An event over three calendar days gives items for
			// days 0, 1 and 2.
			float dayCount = Math.round(diff / (24*60*60*1000F));

			// Inclusive bound, so a dayCount of 2 yields three items.
			for(int i = 0; i <= (int)dayCount; i++) {
				long selectedDayInMillis = startTime.getTimeInMillis();

				// Calendar.add keeps the clock time, so item i holds the event's start time
				// shifted by i days, and item 0 equals the event start exactly.
				Calendar selectedDay = Calendar.getInstance();
				selectedDay.setTimeInMillis(selectedDayInMillis);
				selectedDay.add(Calendar.DATE, i);

				DateTimeUtils.getFormattedDate(getActivity(), selectedDay.getTimeInMillis());
				dateSpinnerItemsList.add(new DateSpinnerItem(getActivity(), selectedDay.getTimeInMillis()));
			}
	    }

		// A single day hides the bar that holds the day selection.
		if (dateSpinnerItemsList.size() == 1) {
			getView().findViewById(R.id.sessionFiltersContainer).setVisibility(View.GONE);
		}

	    // The override styles only the closed spinner; the drop-down uses its own layout.
	    ArrayAdapter<DateSpinnerItem> dataAdapter = new ArrayAdapter<DateSpinnerItem>(getActivity(), android.R.layout.simple_spinner_item, dateSpinnerItemsList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView)v).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
				((TextView)v).setGravity(Gravity.CENTER);
				return v;
			}
		};

	    dataAdapter.setDropDownViewResource(R.layout.selected_day_spinner_dropdown);
	    dateSpinner.setAdapter(dataAdapter);

	    // The listener is set before selecting position 0 so that the selection can load the first
	    // day.
	    dateSpinner.setOnItemSelectedListener(this);
	    dateSpinner.setSelection(0);
	}

	/**
	 * In the layout with locations along the x axis, horizontal scrolling moves the location bar
	 * and vertical scrolling moves the ruler; the other layout swaps the axes. hsv and
	 * timeRulerView must already be bound.
	 */
	public void onScrollChanged(View v) {
		if (!showLocationsOnYAxis) {
			hsv.scrollTo(v.getScrollX(), 0);
			timeRulerView.scrollTo(0, v.getScrollY());
		} else {
			timeRulerView.scrollTo(v.getScrollX(), 0);
			hsv.scrollTo(0, v.getScrollY());
		}
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Session query with an extra "difference" column so that longer sessions come first
		ListQueryProvider queryProvider = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION).getQueryProvider();
		// The projection is copied into a list so that the extra column can be added; e.g. a
		// 10:00–11:30 session has a difference of 5,400,000.
		List<String> asList = new ArrayList<String>(Arrays.asList(queryProvider.projection));
		asList.add(EntityColumns.SESSION.END_TIME_EPOCH + "-" + EntityColumns.SESSION.START_TIME_EPOCH + " as difference");
		queryProvider.projection = asList.toArray(new String[asList.size()]);
		// sessionQuery must be set before restartLoader, which is why reloadSessionTimetableView
		// builds it first.
		queryProvider.query = sessionQuery;
		queryProvider.sortOrder = "difference desc";

		return DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, null, null).toCursorLoader(getActivity());

	}

	public void onLoadFinished(Loader<Cursor> arg0, Cursor sessionsCursor) {
		// Must run first: it refills locationTable and locationVector, which the loop below reads.
		Vector<ContentValues> sessionsVector = generateLocationsList(sessionsCursor);

		//Clear all current blocks
		blocks.removeAllBlocks();

		// columnTable holds, per column, the sessions already placed; blockViewTable maps each
		// placed session to its block.
		Hashtable<Integer, ArrayList<ContentValues>> columnTable = new Hashtable<Integer, ArrayList<ContentValues>>();
		Hashtable<ContentValues, BlockView> blockViewTable = new Hashtable<ContentValues, BlockView>();

		//Check if any of the sessions overlap - and merge them - if they do.
		for (ContentValues session : sessionsVector) {
			// Sessions with no location, or with one the location query did not return, are
			// dropped.
			if (TextUtils.isEmpty(session.getAsString(EntityColumns.SESSION.LOCATION)) || !locationTable.containsKey(session.getAsString(EntityColumns.SESSION.LOCATION))) {
				continue;
			}
			// indexOf matches by equals, and locationTable holds the same instances as
			// locationVector, so a listed location is always found.
			int columnNum = locationVector.indexOf(locationTable.get(session.getAsString(EntityColumns.SESSION.LOCATION)));
			if (columnNum < 0) {
				continue;
			}
			if (!columnTable.containsKey(columnNum)) {
				ArrayList<ContentValues> sessionArray = new ArrayList<ContentValues>();
				columnTable.put(columnNum, sessionArray);
			}
			BlockView blockView = null;
			long startTimeSession = session.getAsLong(EntityColumns.SESSION.START_TIME_EPOCH);
            long endTimeSession = session.getAsLong(EntityColumns.SESSION.END_TIME_EPOCH);
			//Check if the current session overlaps with any of the sessions we have for this location index.
			for(ContentValues cv : columnTable.get(columnNum)){
				long startTime = cv.getAsLong(EntityColumns.SESSION.START_TIME_EPOCH);
                long endTime = cv.getAsLong(EntityColumns.SESSION.END_TIME_EPOCH);
			        //Test for:
			        //startTimeSession<=startTime, endTimeSession>=startTime. (overlapment 1)
			        //OR
			        //startTime<=startTimeSession, endTime>=startTimeSession. (overlapment 2)
			        if((startTimeSession <= startTime && endTimeSession >= startTime) || (startTime <= startTimeSession && endTime >= startTimeSession)){
			            //Overlap, start merging.
			            blockView = blockViewTable.get(cv);
			            break;
			        }
			}
			//add to table for merging tests.
			columnTable.get(columnNum).add(session);
			// New blocks get this fragment as click listener, which sends them to onClick's block
			// branch.
			if(blockView == null){
				blockView = new BlockView(getActivity(), session , columnNum);
				blocks.addBlock(blockView);
				blockView.setOnClickListener(this);
			}
			else{
                //Add session to block list.
				blockView.addSession(session);
			}
			//Update latest block in table.
			blockViewTable.put(session, blockView);
		}

		// One column per location row, whether or not any session survived the filters.
		blocks.setColumns(locationVector.size());
		// Posted so that it runs after the current message, once the requested layout has given
		// osv its size and blocks its offsets.
		new Handler().post(new Runnable() {
			public void run() {
				scrollToCurrentTime();
			}
		});
	}

	public void onLoaderReset(Loader<Cursor> cursor) {
	}

	/**
	 * Copies every session row into ContentValues as strings, widens the hour range, collects
	 * location UUIDs, then loads those locations to rebuild the headers. Sessions are returned in
	 * cursor order, longest first.
	 */
	private Vector<ContentValues> generateLocationsList(Cursor cursor) {
		Vector<ContentValues> sessionVector = new Vector<ContentValues>();

		// Zero also means an hour has not been set yet.
		int startHour = 0, endHour = 0;

		String[] columns = cursor.getColumnNames();

		HashSet<String> tracksUuid = new HashSet<String>();
		// A set, so each location appears once in the IN list; a null location becomes the escaped
		// string null.
		HashSet<String> locationsUuid = new HashSet<String>();

		while (cursor.moveToNext()) {
			ContentValues session = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				session.put(cursor.getColumnName(i), cursor.getString(i));
			}
			tracksUuid.add(session.getAsString(EntityColumns.SESSION.TRACK_UUID));
			locationsUuid.add(session.getAsString(EntityColumns.SESSION.LOCATION));

			sessionVector.add(session);

            Calendar cal = DateTimeUtils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.START_TIME_EPOCH));
            int hour = cal.get(Calendar.HOUR_OF_DAY);
			// The earliest start hour and latest end hour across all sessions set the range. An
			// end at midnight after others have set endHour raises it to 24, e.g. ends at 17:00
			// and 00:00 give 24.
			if (hour < startHour || startHour == 0) {
				startHour = hour;
			}
            cal = DateTimeUtils.parseDatabaseTimeToCalendar(session.getAsString(EntityColumns.SESSION.END_TIME_EPOCH));
            hour = cal.get(Calendar.HOUR_OF_DAY);
			if (hour > endHour || endHour == 0) {
				endHour = hour;
			}
			else if(hour == 0){
				endHour = 24;
			}
		}
		// Covers the last partial hour, e.g. a latest end of 17:45 gives hour 17, so the ruler
		// runs to 18.
		endHour++;
		// The ruler and the blocks get the same hours so that positions line up.
		timeRulerView.setTimePeriod(startHour, endHour, screenSize);
		blocks.setTimePeriod(startHour, endHour);
		blocks.requestLayout();
		blocks.invalidate();
		timeRulerView.invalidate();
		timeRulerView.requestLayout();

		StringBuilder sb = new StringBuilder();
		for (String locationUuid : locationsUuid) {
			sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(locationUuid))).append(",");
		}

		// Replaced before the query, so with no locations both stay empty and onLoadFinished
		// places nothing.
		locationTable = new Hashtable<String, ContentValues>();
		locationVector = new Vector<ContentValues>();

		if (!TextUtils.isEmpty(sb)) {
			//Remove last comma from the query
			sb.deleteCharAt(sb.length() - 1);

			// The result reads like "uuid in ('a','b')"; each location row appears once. The access
			// check is appended to it, so it holds no group by.
			String query = sb.insert(0, EntityColumns.SESSION.UUID + " in (").append(")").toString();
			Cursor locationCursor = DBQueriesProvider.getLocationQuery(getActivity(), null, query, null).toCursor(getActivity());

			if (locationCursor != null) {
				String[] locationColumns = locationCursor.getColumnNames();

				// Headers are cleared only when the location cursor exists.
				columnsView.removeAllViews();
				boolean isFirst = true;
				int yAxisWidth =  (int)getActivity().getResources().getDimension(R.dimen.YAxisWidth);

				int locationColumnWidth = yAxisWidth;

				// With locations along the x axis, screenSize is shared evenly, but never below
				// YAxisWidth, e.g. 1200 over 4 locations gives 300, and 20 locations give 60,
				// raised to YAxisWidth.
				if (locationCursor.getCount() > 0 && !showLocationsOnYAxis) {
					int t = locationCursor.getCount();
					locationColumnWidth = (screenSize/t);
				}

				if (locationColumnWidth < yAxisWidth) {
					locationColumnWidth = yAxisWidth;
				}

				while (locationCursor.moveToNext()) {
					ContentValues locationValues = new ContentValues();
					for (int i = 0; i < locationColumns.length; i++) {
						String columnName = locationCursor.getColumnName(i);
						// Columns whose name contains binary are read as blobs and all others as
						// strings.
						if (columnName.contains("binary")) {
							locationValues.put(columnName, locationCursor.getBlob(i));
						} else {
							locationValues.put(columnName, locationCursor.getString(i));
						}
					}

					// The map is keyed by the location's UUID column, which sessions reference in
					// their location field.
					locationTable.put(locationValues.getAsString(EntityColumns.UUID), locationValues);
					locationVector.add(locationValues);

					View view = View.inflate(getActivity(), R.layout.sessions_timetable_view_column_item, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(locationColumnWidth, (int)getActivity().getResources().getDimension(R.dimen.YAxisHeight));
					TextView tv = (TextView) view.findViewById(R.id.text);
					tv.setText(locationValues.getAsString(EntityColumns.ROW_TOP));
					tv.setTextColor(Color.parseColor("#ffffff"));
					// With locations along the x axis, only the first header shows a left
					// separator and every header shows a right one, so neighbours share a line. In
					// the other layout only the first header shows a top separator.
					if (!showLocationsOnYAxis) {
						if (isFirst) {
							view.findViewById(R.id.separatorLeft).setVisibility(View.VISIBLE);
							isFirst = false;
						} else {
							view.findViewById(R.id.separatorLeft).setVisibility(View.GONE);
						}
						view.findViewById(R.id.separatorRight).setVisibility(View.VISIBLE);
						view.findViewById(R.id.separatorBottom).setVisibility(View.GONE);
					} else {
						if (isFirst) {
							view.findViewById(R.id.separatorTop).setVisibility(View.VISIBLE);
							isFirst = false;
						}
						view.findViewById(R.id.separatorRight).setVisibility(View.GONE);
					}
					columnsView.addView(view, layoutParams);
				}
				locationCursor.close();
				// blocks learns the location count from the rows actually read.
				blocks.setLocationCount(locationVector.size());
				blocks.requestLayout();
			}
		}
		return sessionVector;
	}

	/**
	 * Centres the now offset in the scroller; e.g. offset 900 with a 600-pixel-high scroller gives
	 * y = 600. Only the time axis moves.
	 */
	public void scrollToCurrentTime(){
		int x = 0;
		int y = 0;
		int nowViewOffset = blocks.getNowViewOffset();
		if(!showLocationsOnYAxis){
			y = nowViewOffset - (osv.getHeight() / 2);
		}
		else{
			x = nowViewOffset - ((osv.getRight()-osv.getLeft())/2);
		}
		osv.scrollTo(x, y);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public boolean shouldDisplayActionBar() {
		return false;
	}

	/**
	 * Stores the requested day, clamped to the event start and end, sets the arrows, then reloads.
	 */
	public void changeDay(long selectedDateMillis) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    if (currentEvent != null){
	    	ContentValues event = currentEvent.getSelectedEvent(getActivity());
	    	Calendar startDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.START_TIME_EPOCH));
			Calendar endDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));

			long startDateMillis = startDate.getTimeInMillis();
			long endDateMillis = endDate.getTimeInMillis();

			if(selectedDateMillis < startDateMillis) {
				currentEvent.setSelectedDay(startDateMillis);
			} else if(selectedDateMillis > endDateMillis) {
				currentEvent.setSelectedDay(endDateMillis);
			} else {
				currentEvent.setSelectedDay(selectedDateMillis);
			}

			// The arrows are judged against the requested millis, not the clamped value. The left
			// arrow hides at the first day and the right one on the event's last calendar day.
			Calendar nextDay = (Calendar) startDate.clone();
			nextDay.setTimeInMillis(selectedDateMillis);
			nextDay.add(Calendar.DATE, 1);
			nextDay.set(Calendar.HOUR_OF_DAY, 0);
			nextDay.set(Calendar.MINUTE, 0);
			nextDay.set(Calendar.SECOND, 0);
			nextDay.set(Calendar.MILLISECOND, 0);
			getView().findViewById(R.id.left_arrow).setVisibility(startDateMillis < selectedDateMillis ? View.VISIBLE : View.INVISIBLE);
			getView().findViewById(R.id.right_arrow).setVisibility(endDateMillis < nextDay.getTimeInMillis() ? View.INVISIBLE : View.VISIBLE);
	    }

		// Runs after setSelectedDay because the reload reads the stored day.
		reloadSessionTimetableView();
	}

	/**
	 * Rebuilds the where clause for the stored day, binds the view fields and restarts the loader.
	 */
	private void reloadSessionTimetableView() {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    if(currentEvent != null) {
			//update query with the right time period
			Calendar dayStart = Calendar.getInstance();
			dayStart.setTimeInMillis(currentEvent.getSelectedDay(getActivity()));

			Calendar dayEnd = Calendar.getInstance();
			dayEnd.setTimeInMillis(currentEvent.getSelectedDay(getActivity()));
			dayEnd.add(Calendar.DATE, 1);

			// Both bounds are inclusive and span 24 hours from the stored millis, e.g. from 09:00
			// to 09:00 next day, so a session starting exactly at the upper bound falls in two
			// days' windows.
			sessionQuery = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + dayStart.getTimeInMillis() + " AND " + EntityColumns.SESSION.START_TIME_EPOCH + "<=" + dayEnd.getTimeInMillis();
			if(!TextUtils.isEmpty(tracksQuery)) {
				// The filter is wrapped in % wildcards and escaped; the check on parent is added
				// only when no track filter is set.
				sessionQuery += " AND " + EntityColumns.SESSION.TRACK_UUID + " like " + DatabaseUtils.sqlEscapeString("%" + this.tracksQuery + "%");
			} else {
				sessionQuery += " and parent is null";
			}

			 // Bound on every reload and before restartLoader, since onLoadFinished and the scroll
			 // callback use these fields.
			 timeRulerView = (TimeRulerView) getView().findViewById(R.id.timeRuler);
		     timeRulerView.setDrawRuler(true);
		     osv = (ObservableScrollView) getView().findViewById(R.id.blocks_scroller);
				osv.setOnScrollListener(this);
				blocks = (BlocksLayout) getView().findViewById(R.id.blocks);
				blocks.setScreenSize(screenSize);

				columnsView = (LinearLayout) getView().findViewById(R.id.columnRuler);
				hsv = getView().findViewById(R.id.columnsHSV);
				blocks.setLocationBar(hsv);

			// The location bar only follows the blocks scroller; direct touches are swallowed
			hsv.setOnTouchListener(new View.OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}

			});

			try{
				blocks.postInvalidate();
				blocks.requestLayout();

				// Restarting drops the previous loader, so onCreateLoader runs again with the new
				// sessionQuery.
				getLoaderManager().restartLoader(0, null, this);

				new Handler().post(new Runnable() {
					public void run() {
						// The fragment may have lost its view by the time this posted task runs.
						if(SessionsTimetableFragment.this.getView() != null) {
							blocks.requestLayout();
						}
					}
				});
			}
			catch(Exception e){
			     e.printStackTrace();
			}

	    }
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, android.view.View arg1, int pos, long selId) {
		Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
		DateSpinnerItem item = (DateSpinnerItem) dateSpinner.getAdapter().getItem(pos);

		long millis = item.getMillis();
		changeDay(millis);

		dateSpinner.setSelection(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Arrows move the stored day by one day and the spinner by one position; moving the spinner
	 * can fire onItemSelected, which calls changeDay again with that item's millis. Any other view
	 * reaching here is treated as a BlockView, since only arrows and blocks register this
	 * listener.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.left_arrow){
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    	if(currentEvent != null) {
		    	long selectedDayInMillis = currentEvent.getSelectedDay(getActivity());

		    	Calendar selectedDay = Calendar.getInstance();
		    	selectedDay.setTimeInMillis(selectedDayInMillis);
		    	// Calendar.add keeps the clock time, so the day steps by whole calendar days.
		    	selectedDay.add(Calendar.DATE, -1);

		    	changeDay(selectedDay.getTimeInMillis());

		    	Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
		    	dateSpinner.setSelection(dateSpinner.getSelectedItemPosition() - 1);
	    	}
		}else if(v.getId() == R.id.right_arrow){
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
	    	if(currentEvent != null) {
		    	long selectedDayInMillis = currentEvent.getSelectedDay(getActivity());

		    	Calendar selectedDay = Calendar.getInstance();
		    	selectedDay.setTimeInMillis(selectedDayInMillis);
		    	selectedDay.add(Calendar.DATE, 1);

		    	changeDay(selectedDay.getTimeInMillis());

		    	Spinner dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
		    	dateSpinner.setSelection(dateSpinner.getSelectedItemPosition() + 1);
	    	}

		} else {
			BlockView bv = (BlockView)v;
			Vector<ContentValues> session = bv.getSessions();
			// One session opens at once through a meglink made from the session alias name and the
			// session's UUID.
			if(session.size() == 1){
				ContentValues selectedSession = session.get(0);
				String uuid = selectedSession.getAsString(EntityColumns.UUID);
				String meglink = "meglink:/" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name() + "/" + uuid;
				FragmentLauncher.handleMeglink(getActivity(),"",meglink, 0, null);
			}else{
				//show dialog for selection.
				Collections.sort(session, new Comparator<ContentValues>(){

					public int compare(ContentValues lhs, ContentValues rhs) {
						return lhs.getAsString(EntityColumns.TITLE).compareToIgnoreCase(rhs.getAsString(EntityColumns.TITLE));
					}
				});
				int listItemLayout = R.layout.list_item_common;
				if(EventsManager.getInstance().isKMApp()){
					listItemLayout = R.layout.km_list_item_common;
				}
				// Each row shows only the session title; the other parts of the shared list-item
				// layout are hidden.
				final ArrayAdapter<ContentValues> adapter = new ArrayAdapter<ContentValues>(getActivity(), listItemLayout, android.R.id.text1, session){
					@Override
					public View getView(int position, View convertView, ViewGroup parent){
						View view = super.getView(position, convertView, parent);
						//Hide unnecessary items for the list
						TextView tv = (TextView)view.findViewById(R.id.rowTitle);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
						tv.setTextColor(Color.BLACK);
						tv.setText(getItem(position).getAsString(EntityColumns.TITLE));

						view.findViewById(R.id.list_category_item).setVisibility(View.GONE);
						view.findViewById(R.id.trackColor).setVisibility(View.GONE);
						view.findViewById(R.id.myplanIndicator).setVisibility(View.GONE);
						view.findViewById(R.id.icon).setVisibility(View.GONE);
						view.findViewById(R.id.indicators).setVisibility(View.GONE);
						if(EventsManager.getInstance().isKMApp()){
							view.findViewById(R.id.myplanIndicatorBackground).setVisibility(View.GONE);
						}
						return view;
					}
				};
				//create selection dialog
				dialog = new AlertDialog.Builder(getActivity())
				.setAdapter(adapter, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						ContentValues selectedSession = adapter.getItem(which);
						String uuid = selectedSession.getAsString(EntityColumns.UUID);
						String meglink = "meglink:/" + DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name() + "/" + uuid;
						FragmentLauncher.handleMeglink(getActivity(),"",meglink, 0, null);
					}
				})
				.create();
				dialog.show();
			}
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Read back under the same key in restoreInstanceState.
		outState.putString("tracksQuery", tracksQuery);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);

		// A null bundle leaves the current tracksQuery unchanged.
		if (savedInstanceState != null) {
			setTracksQuery(savedInstanceState.getString("tracksQuery"));
		}
	}

}
