package com.meldavo.scheduleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.Calendar;

/**
 * Ruler of the timetable's time axis: one label per hour from the start hour to the end hour,
 * with a tick line per hour when the ruler is drawn. It runs vertically, or horizontally when the
 * locations are on the Y axis, and is scrolled with scrollTo to follow the blocks.
 */
public class TimeRulerView extends View {

    private int startHour;
    private int endHour;
    private int hourSize;
    private boolean drawRuler;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    /**
     * Size in pixels of one hour on the time axis: the screen size shared by the hours shown, but
     * never less than the width of the location column.
     */
    static int getHourSize(Context context, int startHour, int endHour, int screenSize) {
        // At least one hour, so division by zero cannot happen. For example, 8 to 20 on 1080 px
        // gives 90, then the YAxisWidth minimum applies. BlocksLayout calls this too, so the ruler
        // and the grid stay in step.
        int hours = Math.max(1, endHour - startHour);
        int minimum = (int) context.getResources().getDimension(R.dimen.YAxisWidth);
        return Math.max(screenSize / hours, minimum);
    }

    public void setTimePeriod(int startHour, int endHour, int screenSize) {
        this.startHour = startHour;
        this.endHour = endHour;
        // Must receive the same screenSize as BlocksLayout, or the labels drift from the grid
        // lines.
        this.hourSize = getHourSize(getContext(), startHour, endHour, screenSize);
    }

    public void setDrawRuler(boolean drawRuler) {
        this.drawRuler = drawRuler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean horizontal = CurrentEventConfigurationProvider.isSessionsTimetableLocationDisplayedHorizontallyEnabled();
        boolean is24Hour = DateFormat.is24HourFormat(getContext());
        Calendar calendar = Calendar.getInstance();
        // ascent is negative, so this is the text's height above the baseline.
        float textHeight = -textPaint.ascent();
        float padding = textHeight / 3;
        // Inclusive, so both the start and the end hour get a label.
        for (int hour = startHour; hour <= endHour; hour++) {
            int position = (hour - startHour) * hourSize;
            // Hours past midnight wrap, e.g. 25 is labelled as 1:00.
            calendar.set(Calendar.HOUR_OF_DAY, hour % 24);
            calendar.set(Calendar.MINUTE, 0);
            String label = DateFormat.format(is24Hour ? "HH:mm" : "h a", calendar).toString();
            if (horizontal) {
                if (drawRuler) {
                    canvas.drawLine(position, 0, position, getHeight(), linePaint);
                }
                // The baseline sits padding + textHeight from the edge, so the text's top lies
                // padding below it.
                canvas.drawText(label, position + padding, padding + textHeight, textPaint);
            } else {
                if (drawRuler) {
                    canvas.drawLine(0, position, getWidth(), position, linePaint);
                }
                canvas.drawText(label, padding, position + padding + textHeight, textPaint);
            }
        }
    }
}
