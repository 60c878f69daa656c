package com.meldavo.scheduleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * Grid of the timetable: one column per location and the hours from the start hour to the end
 * hour along the time axis, with a line per hour. Each BlockView is placed in its location column
 * over the time it spans. Locations run along the X axis, or along the Y axis (time along X) when
 * the event's timetable configuration says so; the sizes match the location bar and TimeRulerView.
 */
public class BlocksLayout extends ViewGroup {

    /**
     * Pixels shared by the hours in getHourSize and by the locations in getColumnSize.
     */
    private int screenSize;
    private int locationCount;
    /**
     * Sets how many columns the grid measures. locationCount only decides how wide each column is.
     */
    private int columns;
    private int startHour;
    private int endHour;
    private View locationBar;
    private final Paint linePaint = new Paint();

    public BlocksLayout(Context context) {
        this(context, null);
    }

    public BlocksLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlocksLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setColor(Color.LTGRAY);
        setWillNotDraw(false);
    }

    public void setScreenSize(int screenSize) {
        this.screenSize = screenSize;
    }

    public void setLocationCount(int locationCount) {
        this.locationCount = locationCount;
    }

    /**
     * Only this setter requests a layout; the others take effect at the next layout pass.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        requestLayout();
    }

    public void setTimePeriod(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour;
    }

    /**
     * The location bar is kept scrolled in step with this grid's scroller whenever the grid is
     * laid out again.
     */
    public void setLocationBar(View locationBar) {
        this.locationBar = locationBar;
    }

    public void addBlock(BlockView blockView) {
        addView(blockView);
    }

    public void removeAllBlocks() {
        removeAllViews();
    }

    /**
     * Offset of the current time of day (in the event's time zone, as the hours) along the time
     * axis.
     */
    public int getNowViewOffset() {
        Calendar now = DateTimeUtils.parseDatabaseTimeToCalendar(String.valueOf(System.currentTimeMillis()));
        // Hours before the start hour give a negative offset.
        return minutesToOffset(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    }

    private boolean locationsOnYAxis() {
        return CurrentEventConfigurationProvider.isSessionsTimetableLocationDisplayedHorizontallyEnabled();
    }

    private int getHourSize() {
        return TimeRulerView.getHourSize(getContext(), startHour, endHour, screenSize);
    }

    /**
     * Size of one location column: the label height for rows, otherwise the screen shared by the
     * locations, never narrower than the label width (as the location bar lays its labels out).
     */
    private int getColumnSize() {
        if (locationsOnYAxis()) {
            return (int) getResources().getDimension(R.dimen.YAxisHeight);
        }
        int minimum = (int) getResources().getDimension(R.dimen.YAxisWidth);
        // For example, 1080 px over 3 locations gives 360 unless the minimum is larger. With no
        // locations, the minimum is used.
        return locationCount > 0 ? Math.max(screenSize / locationCount, minimum) : minimum;
    }

    private int minutesToOffset(int minuteOfDay) {
        // For example, with start hour 8 and 120 px per hour, 9:30 (570 min) gives (570 - 480) *
        // 120 / 60 = 180.
        return (minuteOfDay - startHour * 60) * getHourSize() / 60;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An end hour before the start hour gives zero extent rather than a negative one.
        int timeExtent = Math.max(0, endHour - startHour) * getHourSize();
        int locationExtent = columns * getColumnSize();
        if (locationsOnYAxis()) {
            setMeasuredDimension(timeExtent, locationExtent);
        } else {
            setMeasuredDimension(locationExtent, timeExtent);
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child must be a BlockView, as added by addBlock.
            Rect rect = getBlockRect((BlockView) child);
            child.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Rect rect = getBlockRect((BlockView) child);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
        // The parent is the scroller. The bar is realigned here because a new layout can clamp the
        // scroll position.
        if (locationBar != null && getParent() instanceof View) {
            View scroller = (View) getParent();
            if (locationsOnYAxis()) {
                locationBar.scrollTo(0, scroller.getScrollY());
            } else {
                locationBar.scrollTo(scroller.getScrollX(), 0);
            }
        }
    }

    /**
     * Position of a block; one pixel is left free on each side so neighbouring blocks stay apart.
     */
    private Rect getBlockRect(BlockView block) {
        Calendar start = DateTimeUtils.parseDatabaseTimeToCalendar(String.valueOf(block.getStartTime()));
        int startMinute = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        // The end is start plus duration, so a block running past midnight extends past 24:00
        // instead of wrapping to the top.
        int endMinute = startMinute + (int) ((block.getEndTime() - block.getStartTime()) / 60000);
        int timeStart = minutesToOffset(startMinute);
        int timeEnd = minutesToOffset(endMinute);
        int columnSize = getColumnSize();
        int locationStart = block.getColumn() * columnSize;

        // Keeps at least 1 px. For example, column 2 of 200 px spans 401–599.
        int locationEnd = Math.max(locationStart + 1, locationStart + columnSize - 1);
        timeEnd = Math.max(timeStart + 1, timeEnd - 1);
        if (locationsOnYAxis()) {
            return new Rect(timeStart + 1, locationStart + 1, timeEnd, locationEnd);
        }
        return new Rect(locationStart + 1, timeStart + 1, locationEnd, timeEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int hourSize = getHourSize();
        // Inclusive: for 8 to 20 this draws 13 lines, closing both edges.
        for (int hour = 0; hour <= endHour - startHour; hour++) {
            int position = hour * hourSize;
            if (locationsOnYAxis()) {
                canvas.drawLine(position, 0, position, getHeight(), linePaint);
            } else {
                canvas.drawLine(0, position, getWidth(), position, linePaint);
            }
        }
    }
}
