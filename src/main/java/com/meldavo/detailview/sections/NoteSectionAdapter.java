/*
 * Shows a single saved note as one text row, using its title when present and its body otherwise;
 * no cursor is involved.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.favorites.Note;

public class NoteSectionAdapter extends MegCursorAdapter {

    private Note note;
        
    public NoteSectionAdapter(Context context, Note note) {
        // Null cursor and empty column mappings: all content comes from the note.
        super(context, R.layout.km_detail_view_note_section_layout, null, new String[]{}, new int[]{}, 0);
        this.note = note;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View v;
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.km_detail_view_note_section_layout, null);
        } else {
            v = convertView;
        }
        
        TextView noteView = (TextView) v.findViewById(R.id.note_text);
        String textToDisplay;
        // Example: a note with an empty title and body "Call back" displays "Call back".
        if(!TextUtils.isEmpty(note.getTitle())){
        	textToDisplay = note.getTitle();
        } else {
        	textToDisplay = note.getBody();
        }
        noteView.setText(textToDisplay);

        return v;
    }
    
    @Override
    public int getCount() {
        // Zero rows for a null note, so getView only runs when a note is present.
        return note!= null ? 1 : 0;
    }
}
