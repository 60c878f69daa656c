package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.nativenetworking.tags.TagsManager;

import java.util.ArrayList;

/**
 * Section of one row showing an attendee's tags as coloured labels in a wrapping layout; it has
 * no row when the attendee has no tags.
 */
public class NetworkingTagsAdapter extends MegCursorAdapter {

    /**
     * Handed to TagsManager, which decides the unit.
     */
    private static final int TAG_TEXT_SIZE = 14;

    private Context context;
    private int layout;
    private String attendeeTags;
    private ArrayList<String> attendeeTagsList = new ArrayList<String>();

    public NetworkingTagsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }

    /**
     * The attendee's tags as stored, separated by "|".
     */
    public void setAttendeeTags(String attendeeTags) {
        this.attendeeTags = attendeeTags;
    }

    public void setAttendeeTagsList(ArrayList<String> attendeeTagsList) {
        this.attendeeTagsList = attendeeTagsList;
    }

    @Override
    public int getCount() {
        // One row only when both the stored string and the list have tags; either empty gives no
        // row.
        return !TextUtils.isEmpty(attendeeTags) && attendeeTagsList != null && !attendeeTagsList.isEmpty() ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // No cursor row backs the item, so there is no item and its id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view each time, as convertView is not reused; inflated without a parent, so the
        // root's xml layout params are not applied.
        View v = inflater.inflate(layout, null);
        // addTagsToView sorts the list it is given, so it gets a copy.
        TagsManager.addTagsToView(context, v, new ArrayList<String>(attendeeTagsList), TAG_TEXT_SIZE);
        return v;
    }
}
