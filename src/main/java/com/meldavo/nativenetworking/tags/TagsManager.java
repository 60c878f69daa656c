package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class encapsulating some common tags logic that is reused in multiple
 * places across the application.
 */
public class TagsManager {

    /**
     * Adds all tags contained in a list of tags to the specified view.
     */
    public static void addTagsToView(Context context, View memberView, ArrayList<String> tagTitlesList, int tagSize) {
        int eventPrimaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        int eventTextColor    = Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString());

        // we sort the tags before adding them to the view
        Collections.sort(tagTitlesList);

        TagViewWrapLayout wl = (TagViewWrapLayout) memberView
                .findViewById(R.id.tagsView);
        // Clears earlier tag views so repeated calls do not add duplicates.
        wl.removeAllViews();
        for (String tagTitle : tagTitlesList) {
            // Every tag takes the event's primary color and its matching foreground color, not the
            // Tag defaults.
            Tag tag = new Tag(tagTitle, eventPrimaryColor, eventTextColor, tagSize);
            wl.addView(getTagView(context, tag));
        }
    }

    /**
     * Returns the View used for displaying a tag.
     *
     * @param context the current context.
     * @param tag     the instance of the tag which needs to be displayed.
     * @return the view corresponding to the tag.
     */
    public static View getTagView(Context context, Tag tag) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params on the root of nn_tag_layout are not applied.
        View convertView = mInflater.inflate(R.layout.nn_tag_layout, null);
        convertView.setBackgroundColor(tag.getBackgroundColor());
        TextView tagTxt = ((TextView) convertView.findViewById(R.id.tag_txt));
        tagTxt.setText(tag.getTitle());
        // Padding of 4dp left and right, 1dp top and 3dp bottom, converted to pixels for the
        // device density.
        tagTxt.setPadding(Utils.dpToPx(4, context), Utils.dpToPx(1, context), Utils.dpToPx(4, context), Utils.dpToPx(3, context));
        tagTxt.setTextColor(tag.getTextColor());
        tagTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.getTextSize());

        return convertView;
    }

    /**
     * Converts the specified json array to a list of tags.
     * @param jsonArray a json array
     * @return the  list of tags
     */
    private static ArrayList<Tag> jsonArrayToTagsList(JSONArray jsonArray) {
        ArrayList<Tag> arrayList = new ArrayList<Tag>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i ++) {
            try {
                // An entry that cannot be read as a string is logged and skipped, so the list can
                // be shorter than the array.
                arrayList.add(new Tag(jsonArray.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

    /**
     * Retrieves the sorted list of available tags from the specified json object.
     */
    public static ArrayList<Tag> getAvailableTagsFromJson(JSONObject tags) {
        // Returns null, not an empty list, when the key is missing or its value is not an array.
        ArrayList<Tag> availableTagsList = null;

        if (tags != null && tags.has("available")) {
            try {
                JSONArray availableTags = tags.getJSONArray("available");
                availableTagsList = jsonArrayToTagsList(availableTags);
                // Uses Tag.compareTo, so the order follows the current locale and ignores case.
                Collections.sort(availableTagsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return availableTagsList;
    }

    public static ArrayList<Tag> getSelectedTagsFromJson(JSONObject tags) {
        // Same rules as getAvailableTagsFromJson, but for the "selected" key.
        ArrayList<Tag> selectedTagsList = null;

        if (tags != null && tags.has("selected")) {
            try {
                JSONArray selectedTags = tags.getJSONArray("selected");
                selectedTagsList = jsonArrayToTagsList(selectedTags);
                Collections.sort(selectedTagsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return selectedTagsList;
    }

    public static ArrayList<Tag> retrieveAvailableTagsListFromJsonString(String fetchedTagsJson) {
        ArrayList<Tag> tagsList = null;

        // Expects the "tags" object string broadcast by FetchTagsFromServerTask; invalid JSON
        // returns null.
        if (fetchedTagsJson != null) {

            try {
                JSONObject tagsJson = new JSONObject(fetchedTagsJson);
                tagsList = getAvailableTagsFromJson(tagsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tagsList;
    }

    public static TagsArrayAdapter getTagsArrayAdapter(Context context, ArrayList<Tag> tags) {
        TagsArrayAdapter mainFilterTitleAdapter = new TagsArrayAdapter(context, R.layout.action_bar_spinner_item, android.R.id.text1, tags) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Items are cast to Tag because the adapter's type parameter is raw here.
                Tag tag = (Tag) getItem(position);

                // The colors come from the current event on each getView call, not from the Tag's
                // own colors.
                view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                ((TextView) view.findViewById(android.R.id.text1)).setText(tag.getTitle());
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

                return view;
            }
        };

        return mainFilterTitleAdapter;
    }

    /**
     * Returns the tags for the current event in a string format.
     *
     * @param tags the whole concatenated list of all tags a user has previously
     *             selected. It is the responsibility of the caller to properly
     *             store and read this list.
     * @return  the list of tags, with each tag separated by a pipe character.
     */
    public static String getSeparatedTags(String tags) {
        ArrayList<String> attendeeTagsList = getAttendeeTagsListForCurrentEvent(tags);
        StringBuilder stringBuilder = new StringBuilder();
        for (String tag : attendeeTagsList) {
            stringBuilder.append(tag).append("|");
        }
        if (stringBuilder.length() > 0) {
            // Drops the trailing separator; for ["a","b"] the loop gives "a|b|" and this leaves
            // "a|b".
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the tags for the current event.
     *
     * @param tags the whole concatenated list of all tags a user has previously
     *             selected. It is the responsibility of the caller to properly
     *             store and read this list.
     *
     * @return  the list of tags or an empty list if no tags have previously
     *          been stored for the current event.
     */
    private static ArrayList<String> getAttendeeTagsListForCurrentEvent(String tags) {
        ArrayList<String> attendeeTags = new ArrayList<String>();

        // get the current event
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        // With no current event or no stored string the result is an empty list, so the caller
        // gets "".
        if (tags != null && currentEvent != null) {
            String eventUuid = currentEvent.getUuid();

            try {
                JSONObject tagsObject = new JSONObject(tags);
                // The stored JSON is keyed by event uuid, each mapped to an array of tag titles.
                if (tagsObject.has(eventUuid)) {
                    // A value under the uuid that is not an array throws ClassCastException, which
                    // the JSONException handler does not catch.
                    JSONArray retrievedTags = (JSONArray) tagsObject.get(eventUuid);
                    if (retrievedTags != null) {
                        for (int i = 0; i < retrievedTags.length(); i ++) {
                            attendeeTags.add(retrievedTags.getString(i));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return attendeeTags;
    }

    /**
     * Transform the specified string representing a list of tags to a list.
     *
     * @param tags    the string representing the tags.
     * @return the list corresponding to the string tags, if a list of tags
     * has previously been stored and a non-null tags string was passed as parameter
     * or an empty list otherwise.
     */
    public static ArrayList<String> getAttendeeTagsList(String tags) {
        ArrayList<String> tagsList = new ArrayList<String>();

        // Null and "" both give an empty list instead of being passed to the splitter.
        if (!TextUtils.isEmpty(tags)) {
            tagsList = NetworkingUtils.stringToArrayList(tags, "|");
        }

        return tagsList;
    }
}
