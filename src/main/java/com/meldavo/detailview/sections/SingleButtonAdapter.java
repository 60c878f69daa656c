/*
 * Reports one row whatever the cursor holds, and inflates a fresh layout for it on every getView,
 * ignoring convertView. The detail section name picks both the button's label and the callback
 * onClick fires. The event's primary colour and its matching foreground colour style the button.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

/**
 * Section of a single row with one button and no cursor: share in the "share" section, add a
 * note in the "note" section. In the KM app the card footer carries these actions, so the row
 * stays blank there.
 */
public class SingleButtonAdapter extends MegCursorAdapter implements View.OnClickListener {

    private Context context;
    private int layout;

    public SingleButtonAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on each call, with no parent, so no recycled view is reused.
        View v = inflater.inflate(layout, null);
        Button button = (Button) v.findViewById(R.id.button);

        if (EventsManager.getInstance().isKMApp()) {
            // The hidden button also gets no click listener, so in the KM app the row never
            // reaches onClick.
            button.setVisibility(View.GONE);
        } else {
            // Any section other than "note" gets the share label; onClick reacts only to "note"
            // and "share".
            String text = "note".equals(getDetailSection()) ? "add_a_note" : "share";
            button.setText(LocalizationManager.getString(text));
            button.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            button.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));
            button.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener manager is set.
        if (getOnClickListenersManager() == null) {
            return;
        }
        if ("note".equals(getDetailSection())) {
            getOnClickListenersManager().onNotesClickListener();
        } else if ("share".equals(getDetailSection())) {
            getOnClickListenersManager().onShareClickListener();
        }
    }
}
