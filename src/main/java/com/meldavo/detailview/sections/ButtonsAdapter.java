package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

/**
 * Shows the chosen columns of the first cursor row as a vertical list of buttons, all within a
 * single list row; each button opens the link stored in its column.
 */
public class ButtonsAdapter extends MegCursorAdapter implements View.OnClickListener {

    Context context;
    /**
     * Holds the first row copied by the most recent getView, so onClick reads the values of the
     * row that was last drawn.
     */
    ContentValues contentValues;
    int layout;
    private ArrayList<String> entityColumnTitles = new ArrayList<String>();
    private ArrayList<String> columnsWithValues = new ArrayList<String>();

    public ButtonsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }

    /**
     * Specifies the columns from the database which will have their values displayed as buttons in the adapter layout
     * @param entityColumns - the columns from the database
     */
    public void setEntityColumnsForButtonsSection(ArrayList<String> entityColumns) {
        // The order of this list sets the order of the buttons. Columns whose value is empty are
        // skipped when the row is drawn.
        this.entityColumnTitles = entityColumns;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        // The whole section is one list row however many rows the cursor has; nothing is shown for
        // a missing or empty cursor.
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on every call instead of reusing convertView, because buttons
        // are appended to the layout and a reused one would collect duplicates.
        View view = mInflater.inflate(layout, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.button_section_layout);

        Cursor cursor = getCursor(); // this should get the cursor containing the columns used for the section

        // if the cursor is not null, copy the cursor to a contentValues object so we don't have to deal with cursor indexes in the methods
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

            // first, we get which of the columns will have a value in the database
            columnsWithValues.clear();
            // for each column, we verify if there is a value present in the database
            for (String entityColumn : entityColumnTitles) {
                if (valueExistsForColumn(entityColumn)) {
                    columnsWithValues.add(entityColumn);
                }
            }

            // add a button to the section for each column in 'columnsWithValues'
            for (int i = 0; i < columnsWithValues.size(); i++) {
                String entityColumn = columnsWithValues.get(i);
                addButtonToSection(i, entityColumn, layout);
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        String viewTag = (String) view.getTag();
        // A click that arrives before any row was copied does nothing.
        if (viewTag != null && contentValues != null) {
            String meglink = null;
            String loggingString = null;
            // handle different buttons in different ways
            if (viewTag.equalsIgnoreCase(EntityColumns.SURVEY_LINK)) { // if it's the survey button
                meglink = contentValues.getAsString(EntityColumns.SURVEY_LINK);
                loggingString = "opened_survey_page";
            } else if (viewTag.equalsIgnoreCase(EntityColumns.VOTING_LINK)) { // if it's the live voting button
                meglink = contentValues.getAsString(EntityColumns.VOTING_LINK);
                loggingString = "opened_live_voting_page";
            } else if (viewTag.equalsIgnoreCase(EntityColumns.QUESTION_LINK)) { // if it's the question button
                meglink = contentValues.getAsString(EntityColumns.QUESTION_LINK);
                loggingString = "opened_ask_question_page";
            } else if (viewTag.equalsIgnoreCase(EntityColumns.DOCUMENTS)) { // if it's the documents button
                meglink = contentValues.getAsString(EntityColumns.DOCUMENTS);
                loggingString = "opened_eposter_page";
            }
            handleMeglink(meglink, loggingString);
        }
    }

    /**
     * Logs a message depending on which button was clicked, and creates and handles a meglink from the string received
     * @param meglink - the meglink which was given by the button
     * @param loggingString - the message to log when the user clicks the button
     */
    private void handleMeglink(String meglink, String loggingString) {
        // The analytics entry is the event name and the link joined by '|', e.g.
        // "opened_survey_page|<link>".
        LoggingUtils.logInAnalytics(String.format(loggingString + "|%s", meglink));
        FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
    }

    /**
     * Checks if there is a value present for the column name
     * @param entityColumn - the database column name to verify
     * @return "true" if there is a value present in the database column, "false" if not
     */
    private boolean valueExistsForColumn(String entityColumn) {
        if (contentValues != null) {
            String columnString = contentValues.getAsString(entityColumn);
            // Null and "" both count as no value, so such columns get no button.
            return !TextUtils.isEmpty(columnString);
        }
        return false;
    }

    /**
     * Adds a button to the section layout
     * 
     * @param position - position of the button in the section
     * @param entityColumn - the entityColumn associated with this button
     * @param layout - the layout we are adding this button to
     */
    private void addButtonToSection(int position, String entityColumn, LinearLayout layout) {
        // Height is 48dp converted to pixels. The margins below are passed straight to setMargins,
        // which takes pixels.
        int buttonHeight = Utils.dpToPx(48, context);

        // set button layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        // set margins depending on the position in the section
        if (position != columnsWithValues.size() - 1 && columnsWithValues.size() != 1) { // for any button in the list which is not the last one, use this margin
            params.setMargins(40, 5, 40, 5);
        } else { // if its the last button, use this margin
            params.setMargins(40, 5, 40, 40);
        }

        Button button = new Button(context);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setTag(entityColumn); // depending on the column, we can know which button was pressed when onClick() is called
        button.setText(getButtonTextForEntityColumn(entityColumn));

        // Fully opaque unless section shading is enabled; shading takes the alpha from the
        // button's position in the section.
        int alpha = 255;
        if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
            alpha = ColorUtils.getGroupBackgroundAlpha(position, 0);
        }

        button.setBackgroundDrawable(ColorUtils.getGroupBackground(alpha));
        button.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));
        button.setOnClickListener(this);

        layout.addView(button);
    }

    /**
     * Get the text which will be displayed on the button
     * @param entityColumn - the column name entity which will be translated to something readable by the user
     * @return the string which will be displayed in the button
     */
    private String getButtonTextForEntityColumn(String entityColumn) {
        // Two columns use fixed localization keys; any other column name is itself used as the
        // key.
        if (entityColumn.equalsIgnoreCase(EntityColumns.QUESTION_LINK)) {
            return LocalizationManager.getString("ask_a_question");
        } else if (entityColumn.equalsIgnoreCase(EntityColumns.DOCUMENTS)) {
            return LocalizationManager.getString("E poster");
        }
        return LocalizationManager.getString(entityColumn);
    }
}
