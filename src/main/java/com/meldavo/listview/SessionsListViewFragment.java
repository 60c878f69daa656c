/*
 * Shows event sessions from the database in a list and lets the user move between the days that
 * have sessions, with either a day spinner and arrow buttons or, in the KM app, two header
 * spinners for day and start time. onCreate registers one or two session cursor adapters and their
 * query providers. On every resume, handleDateSelector builds the day list once, sets up the
 * selectors and selects a position. Any day or time selection updates the event's selected day,
 * rewrites each adapter's query and restarts its loader after a delay. Fields shared across these
 * calls are the day list, the per-day time sets keyed by day index, and the last selected day and
 * time positions.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class SessionsListViewFragment extends ListViewFragment implements AdapterView.OnItemSelectedListener {
    Spinner dateSpinner;
    /**
     * Days that have at least one matching session, in event order. It is built once and reused on
     * later resumes. Its indices are the date spinner positions and the keys of dateTimeHashMap.
     */
    ArrayList<DateSpinnerItem> dateSpinnerList;
    ImageView leftArrow, rightArrow;
    /**
     * Extra SQL condition that every session query is limited by. When null, only sessions whose
     * parent column is null are listed.
     */
    String query;
    /**
     * KM date header adapter. onItemSelected reads date items from its first child adapter.
     */
    MultiAdapter filterAdapter;
    MultiAdapter timeAdapter;
    /**
     * Day index to that day's distinct start times, in cursor order. It is only filled in the KM
     * app.
     */
    LinkedHashMap<Integer, LinkedHashSet<TimeSpinnerItem>> dateTimeHashMap = new LinkedHashMap<Integer, LinkedHashSet<TimeSpinnerItem>>();

    /**
     * Read in onCreate, so newInstance must set it before the fragment is created.
     */
    private boolean showRecommendation;
    //if tracksQuery is set, the sessions will be filtered accordingly
    private String tracksQuery = null;
    /**
     * -1 means no day has been chosen yet. handleDateSelector treats that as a first display.
     */
    private int lastSelectedDatePosition = -1;
    private int lastSelectedTimePosition = -1;


    /**
     * Leaves query null, so listed sessions are limited only to top-level ones.
     */
    public SessionsListViewFragment() {
        //left empty intentionally
    }

    public SessionsListViewFragment(String meglink, String query) {
        super(meglink);
        this.query = query;
    }

    /**
     * Sets the recommendation flag directly on the new instance because no constructor takes it.
     */
    public static SessionsListViewFragment newInstance(boolean showRecommendations, String meglink, String query) {
        SessionsListViewFragment list = new SessionsListViewFragment(meglink, query);
        list.setFragmentMegLink(meglink);
        list.showRecommendation = showRecommendations;
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The filter container starts hidden. handleDateSelector shows it only when a non-KM event
        // has more than one day.
        View dateSpinnerView = getView().findViewById(R.id.sessionFiltersContainer);
        dateSpinner = (Spinner) getView().findViewById(R.id.selected_day);
        leftArrow = (ImageView) getView().findViewById(R.id.left_arrow);
        rightArrow = (ImageView) getView().findViewById(R.id.right_arrow);

        // The arrows may be absent from the layout. Their clicks come back to onClick below.
        if (leftArrow != null) {
            leftArrow.setOnClickListener(this);
            leftArrow.setBackgroundDrawable(ColorUtils.combinationColorImage(getActivity(), R.drawable.sessions_left_arrow));
        }

        if (rightArrow != null) {
            rightArrow.setOnClickListener(this);
            rightArrow.setBackgroundDrawable(ColorUtils.combinationColorImage(getActivity(), R.drawable.sessions_right_arrow));
        }

        if (dateSpinnerView != null) {
            dateSpinnerView.setVisibility(View.GONE);
            dateSpinnerView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //all adapters are added here, before the list layout is set
        super.onCreate(savedInstanceState);
        // Adapters are registered in this order, recommended first when enabled.
        // restartSessionLoaders uses each adapter's place in the provider list as its loader id.
        if (showRecommendation) {
            addRecommendationAdapter();
        }
        addSessionsAdapter();
        setBottomAdViewEnabled(false);
        setAdViewInListItemsEnabled(false);
        setOnItemOnClickListener(new ListViewItemClickListenerImpl());
        setListLayout(R.layout.sessions_list);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the previous day and time positions are reapplied after
        // returning to the screen.
        handleDateSelector();
    }

    @Override
    public void onClick(View view) {
        // Arrows move both the calendar day and the spinner index by one. For example, index 2
        // with the left arrow becomes index 1, and the day goes back one date. Nothing happens
        // without a current event.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            long selectedDayInMillis = currentEvent.getSelectedDay(getActivity());
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(selectedDayInMillis);
            int dateSpinnerPosition = 0;
            if (view.getId() == R.id.left_arrow) {
                selectedDay.add(Calendar.DATE, -1);
                if (dateSpinner != null) {
                    dateSpinnerPosition = dateSpinner.getSelectedItemPosition() - 1;
                }
            } else if (view.getId() == R.id.right_arrow) {
                selectedDay.add(Calendar.DATE, 1);
                if (dateSpinner != null) {
                    dateSpinnerPosition = dateSpinner.getSelectedItemPosition() + 1;
                }
            } else {
                // Clicks on other views go to the parent handler, and the day logic is skipped.
                super.onClick(view);
                return;
            }
            // The position is updated before changeDay so the arrows and the loader query see the
            // new selection.
            setPositionInDateSpinner(dateSpinnerPosition);
            changeDay(new DateSpinnerItem(getActivity(), selectedDay.getTimeInMillis()));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tag separates the KM time spinner from the date spinners. Every other spinner is
        // treated as a date selector.
        String tag = (String) parent.getTag();
        DateSpinnerItem dateSpinnerItem = null;
        TimeSpinnerItem timeSpinnerItem = null;
        if (tag != null && tag.equalsIgnoreCase("km_session_time_filter_tag")) {
            if (EventsManager.getInstance().isKMApp() && timeAdapter != null) {
                // In the KM app the item comes from the time header adapter. Otherwise
                // timeSpinnerItem stays null and only the position is stored.
                timeSpinnerItem = (TimeSpinnerItem) timeAdapter.getAdapter(0).getItem(position);
            }
            setPositionInTimeSpinner(position);
            if (timeSpinnerItem != null) changeTime(timeSpinnerItem);
        } else {
            if (dateSpinner != null && dateSpinner.getAdapter() != null)
                dateSpinnerItem = (DateSpinnerItem) dateSpinner.getAdapter().getItem(position);
            // In the KM app the header date adapter's item replaces the one read from dateSpinner.
            if (EventsManager.getInstance().isKMApp() && filterAdapter != null) {
                dateSpinnerItem = (DateSpinnerItem) filterAdapter.getAdapter(0).getItem(position);
            }
            setPositionInDateSpinner(position);
            if (dateSpinnerItem != null) changeDay(dateSpinnerItem);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Nothing to do
    }

    /**
     * A non-empty value adds a substring match on the session's track uuid to every rebuilt query.
     */
    public void setTracksQuery(String query) {
        tracksQuery = query;
    }

    @Override
    protected int getFragmentOrientation() {
        // Returns 2 when the timetable screen is enabled and 1 otherwise.
        return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled() ? 2 : 1;
    }

    private void displayDateSpinnerView() {
        View dateSpinnerView = getView().findViewById(R.id.sessionFiltersContainer);
        if (dateSpinnerView != null)
            dateSpinnerView.setVisibility(View.VISIBLE);
    }

    private void addSessionsAdapter() {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        // Without an extra query, lists every top-level session. Sections are grouped by start
        // time.
        if (query == null) {
            listQuery.query = EntityColumns.SESSION.PARENT.concat(" is null");
        } else {
            listQuery.query = query;
        }
        listQuery.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
        cursorAdapter.setQueryProvider(listQuery);
        addListQueryProvider(cursorAdapter);
        addAdapter(cursorAdapter);
    }

    private void addRecommendationAdapter() {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        if (query == null) {
            // Keeps only recommended sessions. When a query is given, the recommended condition is
            // appended to it with "and".
            listQuery.query = EntityColumns.SESSION.RECOMMENDED.concat(" = 1 and ").concat(EntityColumns.SESSION.PARENT).concat(" is null");
        } else {
            listQuery.query = query.concat(" and ").concat(EntityColumns.SESSION.RECOMMENDED).concat(" = 1 ");
        }
        // Sectioning by the recommended column is how getSessionQueryForCursorAdapter later
        // recognises this adapter and keeps its recommended filter.
        listQuery.sectionColumnName = EntityColumns.SESSION.RECOMMENDED;
        cursorAdapter.setQueryProvider(listQuery);
        cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
        addListQueryProvider(cursorAdapter);
        addAdapter(cursorAdapter);
    }


    private void handleDateSelector() {
        if (CurrentEventConfigurationProvider.isShowDateSelectorEnabled()) {
            // The list is built only on the first resume and then reused.
            if (dateSpinnerList == null) {
                dateSpinnerList = getDateSpinnerList();
            }
            if (dateSpinnerList.size() > 0) {
                if (EventsManager.getInstance().isKMApp()) {
                    // Loads the time list for the last chosen day, or for day 0 when none has been
                    // chosen.
                    ArrayList<TimeSpinnerItem> timeSpinnerList = getTimeSpinnerList(lastSelectedDatePosition);
                    addListViewHeader(getKMDateSpinnerAdapter(dateSpinnerList), getKMTimeSpinnerAdapter(timeSpinnerList));
                } else if (dateSpinnerList.size() > 1) {
                    displayDateSpinnerView();
                    setDateSpinner(dateSpinnerList);
                }

                // On first display while the event is running, the day matching today is selected.
                // In every other case the last position is restored, or 0.
                if (isScrollToCurrentDayEnabled() && lastSelectedDatePosition == -1) {
                    scrollToCurrentDay();
                } else {
                    lastSelectedDatePosition = lastSelectedDatePosition == -1 ? 0 : lastSelectedDatePosition;
                    setPositionInDateSpinner(lastSelectedDatePosition);
                }

                if (EventsManager.getInstance().isKMApp()) {
                    // Restores the last time position, defaulting to the first time.
                    lastSelectedTimePosition = lastSelectedTimePosition != -1 ? lastSelectedTimePosition : 0;
                    setPositionInTimeSpinner(lastSelectedTimePosition);
                }

            }
        }
    }

    /**
     * The adapter is set before the listener so that each user choice reaches onItemSelected.
     */
    private void setDateSpinner(ArrayList<DateSpinnerItem> dateSpinnerList) {
        if (dateSpinnerList != null) {
            ArrayAdapter<DateSpinnerItem> dataAdapter = getDateSpinnerAdapter(dateSpinnerList);
            dataAdapter.setDropDownViewResource(R.layout.selected_day_spinner_dropdown);
            if (dateSpinner != null) {
                dateSpinner.setAdapter(dataAdapter);
                dateSpinner.setOnItemSelectedListener(this);
            }
        }
    }


    /**
     * The closed spinner view uses the event font color and centered text. The dropdown layout is
     * set by the caller.
     */
    private ArrayAdapter<DateSpinnerItem> getDateSpinnerAdapter(ArrayList<DateSpinnerItem> dateSpinnerList) {
        ArrayAdapter<DateSpinnerItem> dataAdapter = new ArrayAdapter<DateSpinnerItem>(getActivity(), android.R.layout.simple_spinner_item, dateSpinnerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                ((TextView) v).setGravity(Gravity.CENTER);
                return v;
            }
        };

        return dataAdapter;
    }

    /**
     * Also stores the adapter in filterAdapter, which onItemSelected reads. The color marker in
     * each row is hidden.
     */
    private MultiAdapter getKMDateSpinnerAdapter(ArrayList<DateSpinnerItem> dateSpinnerList) {
        DateSpinnerItem[] array = new DateSpinnerItem[dateSpinnerList.size()];
        dateSpinnerList.toArray(array);
        filterAdapter = new MultiAdapter();
        MEGArrayAdapter dateAdapter = new MEGArrayAdapter(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), android.R.id.text1, array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                View colorView = view.findViewById(R.id.spinnerColor);
                if (colorView != null) colorView.setVisibility(View.GONE);
                return view;
            }
        };
        filterAdapter.addAdapter(dateAdapter);
        return filterAdapter;
    }

    /**
     * Replaces timeAdapter on every call, so onItemSelected always reads the current day's times.
     * Rows use 14-point text with the color marker hidden.
     */
    private MultiAdapter getKMTimeSpinnerAdapter(ArrayList<TimeSpinnerItem> timeSpinnerItems) {
        TimeSpinnerItem[] array = new TimeSpinnerItem[timeSpinnerItems.size()];
        timeSpinnerItems.toArray(array);
        timeAdapter = new MultiAdapter();
        MEGArrayAdapter timesAdapter = new MEGArrayAdapter(getActivity(), ListViewFragmentUtils.getSpinnerLayout(), android.R.id.text1, array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (((TextView) view.findViewById(android.R.id.text1)));
                textView.setTextSize(14.0F);
                View colorView = view.findViewById(R.id.spinnerColor);
                if (colorView != null) colorView.setVisibility(View.GONE);
                return view;
            }
        };

        timeAdapter.addAdapter(timesAdapter);
        return timeAdapter;
    }

    /**
     * Checks each day from the event start through (int) dayCount days later, inclusive. For
     * example, a dayCount of 2.5 checks offsets 0, 1 and 2. Days whose cursor has no rows are
     * skipped, so a list index can be smaller than its day offset.
     */
    private ArrayList<DateSpinnerItem> getDateSpinnerList() {
        dateSpinnerList = new ArrayList<DateSpinnerItem>();
        float dayCount = EventsManager.getInstance().getTotalEventDays();
        Cursor cursor;
        DateSpinnerItem dateSpinnerItem;
        long startMillis = EventsManager.getInstance().getEventStartTimeInMillis();
        for (int i = 0; i <= (int) dayCount; i++) {
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(startMillis);
            selectedDay.add(Calendar.DATE, i);
            cursor = DatabaseUtils.getCursorForSessionDay(getActivity(), selectedDay.getTimeInMillis(), query);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    dateSpinnerItem = new DateSpinnerItem(getActivity(), selectedDay.getTimeInMillis());
                    dateSpinnerList.add(dateSpinnerItem);

                    //KM specific date vs time hash map
                    if (EventsManager.getInstance().isKMApp()) {
                        // Uses the index of the day just added so that map keys match spinner
                        // positions.
                        setDateTimeHashSet(dateSpinnerList.size() - 1, cursor);
                    }
                }
                // The cursor is closed whether or not the day was added.
                cursor.close();
            }
        }

        return dateSpinnerList;
    }

    private void setDateTimeHashSet(int dateIndex, Cursor cursor) {
        LinkedHashSet<String> hashSetString = new LinkedHashSet<String>();
        LinkedHashSet<TimeSpinnerItem> timeSpinnerItemHashSet = new LinkedHashSet<TimeSpinnerItem>();

        // Rewinds to before the first row so the loop reads every row.
        cursor.moveToPosition(-1);
        ContentValues cv;

        while (cursor.moveToNext()) {
            cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, cv);
            String time_epoch = cv.getAsString(EntityColumns.START_TIME_EPOCH);
            Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(time_epoch);
            if (calendar != null) {
                // Times are deduplicated by their formatted text. For example, two sessions that
                // both format as the same time produce a single spinner item.
                String time = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(getActivity()), calendar);
                if (!hashSetString.contains(time)) {
                    hashSetString.add(time);
                    timeSpinnerItemHashSet.add(new TimeSpinnerItem(getActivity(), calendar));
                }
            }
        }
        dateTimeHashMap.put(dateIndex, timeSpinnerItemHashSet);
    }

    private ArrayList<TimeSpinnerItem> getTimeSpinnerList(int position) {
        position = (position == -1) ? 0 : position;
        // -1 is read as day 0. The set is copied into a list, which keeps its insertion order.
        ArrayList<TimeSpinnerItem> timeSpinnerList = new ArrayList<TimeSpinnerItem>(dateTimeHashMap.get(position));
        return timeSpinnerList;
    }


    private void changeTime(TimeSpinnerItem timeSpinnerItem) {
        long selectedTimeMillis = timeSpinnerItem.getMillis();
        // The chosen time becomes the lower bound of the query. The upper bound stays at the end
        // of the selected day.
        restartSessionLoaders(selectedTimeMillis);
    }

    /**
     * Clamps the chosen day into the event's start and end and updates the arrows. It then reloads
     * from the day stored on the event, which is the clamped value.
     */
    private void changeDay(DateSpinnerItem dateSpinnerItem) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            long selectedDateMillis = dateSpinnerItem.getMillis();
            ContentValues event = currentEvent.getSelectedEvent(getActivity());
            if (event != null) {
                Calendar startDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.START_TIME_EPOCH));
                Calendar endDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));
                long startDateMillis = startDate.getTimeInMillis();
                long endDateMillis = endDate.getTimeInMillis();
                setSelectedDate(startDateMillis, endDateMillis, selectedDateMillis);
                handleDateArrows(startDateMillis, endDateMillis, selectedDateMillis);
            }
            long selectedDay = currentEvent.getSelectedDay(getActivity());
            restartSessionLoaders(selectedDay);
        }
    }

    /**
     * Clamps to the event range. For example, with start 1000, end 5000 and selected 6000, the
     * event stores 5000.
     */
    private void setSelectedDate(long startDateMillis, long endDateMillis, long selectedDateMillis) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            if (selectedDateMillis < startDateMillis) {
                currentEvent.setSelectedDay(startDateMillis);
            } else if (selectedDateMillis > endDateMillis) {
                currentEvent.setSelectedDay(endDateMillis);
            } else {
                currentEvent.setSelectedDay(selectedDateMillis);
            }
        }
    }

    /**
     * A single day hides both arrows. Otherwise an arrow is visible only if the day is inside the
     * event range and is not the first day (left) or last day (right) in the list.
     */
    private void handleDateArrows(long startDateMillis, long endDateMillis, long selectedDateMillis) {
        if (leftArrow != null && rightArrow != null) {
            if (dateSpinnerList.size() == 1) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                if ((startDateMillis < selectedDateMillis) && !isDayFirstInDateSpinner(selectedDateMillis)) {
                    leftArrow.setVisibility(View.VISIBLE);
                } else {
                    leftArrow.setVisibility(View.INVISIBLE);
                }
                if ((endDateMillis > selectedDateMillis) && !isDayLastInDateSpinner(selectedDateMillis)) {
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Compares formatted date strings, so the time of day is ignored. Returns true only when the
     * match is at index 0.
     */
    private boolean isDayFirstInDateSpinner(long selectedDateMillis) {
        DateSpinnerItem selectedDate = new DateSpinnerItem(getActivity(), selectedDateMillis);
        if (dateSpinnerList != null) {
            for (int i = 0; i < dateSpinnerList.size(); i++) {
                DateSpinnerItem item = dateSpinnerList.get(i);
                if (item.getDate().equals(selectedDate.getDate()) && i == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same date comparison as above, true only for a match at the last index.
     */
    private boolean isDayLastInDateSpinner(long selectedDateMillis) {
        DateSpinnerItem selectedDate = new DateSpinnerItem(getActivity(), selectedDateMillis);
        if (dateSpinnerList != null) {
            for (int i = 0; i < dateSpinnerList.size(); i++) {
                DateSpinnerItem item = dateSpinnerList.get(i);
                if (item.getDate().equals(selectedDate.getDate()) && i == dateSpinnerList.size() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void restartSessionLoaders(long selectedTimeMillis) {
        //after a short delay, update the queries and restart the session loaders
        Handler mHandler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after 500 ms. Each adapter's query is rewritten and its loader
        // restarted with its index as the id, and this fragment receives the callbacks.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left within the delay.
                if (!isAdded()) {
                    return;
                }
                List<CustomSimpleCursorAdapter> queryProviderList = getQueryProviderVector();
                int i = 0;
                for (CustomSimpleCursorAdapter cursorAdapter : queryProviderList) {
                    cursorAdapter.getQueryProvider().query = getSessionQueryForCursorAdapter(cursorAdapter, selectedTimeMillis);
                    getLoaderManager().restartLoader(i, null, SessionsListViewFragment.this);
                    i++;
                }
            }
        }, 500);
    }

    /**
     * Builds "start >= timeInMillis and start < selected day + 1 day and parent is null". The
     * recommended, track and extra-query conditions are appended when they apply. Returns null
     * when there is no current event.
     */
    private String getSessionQueryForCursorAdapter(CustomSimpleCursorAdapter queryProvider, long timeInMillis) {
        String s = null;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            long selectedDay = currentEvent.getSelectedDay(getActivity());
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTimeInMillis(selectedDay);
            // Calendar.DATE addition rolls over month and year ends, so the bound is always the
            // next calendar day.
            endOfDay.add(Calendar.DATE, 1);
            long endSelectedDay = endOfDay.getTimeInMillis();
            StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.START_TIME_EPOCH + ">=" + timeInMillis +
                    " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<" + endSelectedDay);
            queryBuilder.append(" and ").append(EntityColumns.SESSION.PARENT).append(" is null");

            if (EntityColumns.SESSION.RECOMMENDED.equals(queryProvider.getQueryProvider().sectionColumnName)) {
                queryBuilder.append(" and ").append(EntityColumns.SESSION.RECOMMENDED).append("=1");
            }

            if (!TextUtils.isEmpty(tracksQuery))
                queryBuilder.append(" and ").append(EntityColumns.SESSION.TRACK_UUID).append(" like '%").append(tracksQuery.replace("'", "''")).append("%'");
            if (!TextUtils.isEmpty(query))
                queryBuilder.append(" and ").append(query);
            s = queryBuilder.toString();
        }
        return s;
    }

    private boolean isScrollToCurrentDayEnabled() {
        // Scrolling to today applies only while the current event is running.
        return EventsManager.getInstance().isCurrentEventRunningNow();
    }

    private void setScrollToCurrentTimeEnabled(int position) {
        // Reset first, then enabled only when the event is running and the day at this position is
        // today.
        setIsScrollToTimeEnabled(false);
        if (dateSpinnerList != null && dateSpinnerList.size() > 0) {
            DateSpinnerItem dateSpinnerItem = dateSpinnerList.get(position);
            long dateMillis = dateSpinnerItem.getMillis();
            if (EventsManager.getInstance().isCurrentEventRunningNow() && EventsManager.getInstance().isCurrentDay(dateMillis)) {
                setIsScrollToTimeEnabled(true);
            }
        }
    }

    private void scrollToCurrentDay() {
        if (dateSpinnerList != null) {
            // Matches today's formatted date against each item's date. When none matches, no
            // position is set.
            String currentDate = DateTimeUtils.getFormattedDate(getActivity(), System.currentTimeMillis());
            for (int i = 0; i < dateSpinnerList.size(); i++) {
                DateSpinnerItem dateSpinnerItem = dateSpinnerList.get(i);
                String date = dateSpinnerItem.getDate();
                if (currentDate.equals(date)) {
                    setPositionInDateSpinner(i);
                    return;
                }
            }
        }
    }

    private void setPositionInDateSpinner(int position) {
        //reset the selected list position only when the date changes
        if (lastSelectedDatePosition != position) {
            setListItemSelectedPosition(0);
        }
        if (dateSpinner != null) dateSpinner.setSelection(position);
        // In the KM app the time header is rebuilt for the new day. The previous time position is
        // kept only when the day is unchanged, otherwise the first time is selected.
        if (EventsManager.getInstance().isKMApp()) {
            if (getListHeaderRightSpinner() != null) {
                // The old adapter is cleared before the new time list for the day is attached.
                getListHeaderRightSpinner().setAdapter(null);
                getListHeaderRightSpinner().setAdapter(getKMTimeSpinnerAdapter(getTimeSpinnerList(position)));
                if (lastSelectedDatePosition==position) {
                    setPositionInTimeSpinner(lastSelectedTimePosition);
                } else {
                    setPositionInTimeSpinner(0);
                }
            }
            if (getListHeaderLeftSpinner() != null)
                getListHeaderLeftSpinner().setSelection(position);
        }
        lastSelectedDatePosition = position;

        // Must follow the position update because it reads the new day from dateSpinnerList.
        setScrollToCurrentTimeEnabled(lastSelectedDatePosition);
    }

    private void setPositionInTimeSpinner(int position) {
        // Stored even outside the KM app so later resumes can restore it.
        lastSelectedTimePosition = position;
        if (EventsManager.getInstance().isKMApp() && getListHeaderRightSpinner() != null)
            getListHeaderRightSpinner().setSelection(position);
    }

}
