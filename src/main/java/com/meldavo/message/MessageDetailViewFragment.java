/*
 * Builds the detail screen for one inbox message, whose uuid the constructor stores in the
 * fragment parameters. onViewCreated reads that row through MessageQueries, fills a Message from
 * the cursor and closes the cursor. It then marks the message read through MessageManager, which
 * also notifies the inbox observer, and fills the title, date and body views. The link button
 * starts hidden and is shown only when the message has a url; a click hands that url to
 * FragmentLauncher as a meglink, with the message title.
 */
package com.meldavo.message;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.database.MessageQueries;

/**
 * Shows one inbox message (title, date and text) and marks it read; when the message points to
 * content, a button opens it.
 */
public class MessageDetailViewFragment extends BaseFragment {

    /**
     * Parameter key under which the constructor stores the uuid and onViewCreated reads it back.
     */
    private static final String MESSAGE_UUID = "messageUuid";

    public MessageDetailViewFragment(String uuid) {
        getParameters().putString(MESSAGE_UUID, uuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_detail_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String uuid = getParameters().getString(MESSAGE_UUID);
        Cursor cursor = MessageQueries.getInstance(getActivity()).getMessageCursor(uuid);
        final Message message = new Message();
        // A row must exist before initFromCursor reads it. With no row, the message stays empty
        // and the views keep their layout contents. The message is then never marked read.
        boolean found = cursor.getCount() > 0;
        if (found) {
            message.initFromCursor(cursor);
        }
        cursor.close();

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        TextView txtBody = (TextView) view.findViewById(R.id.txtBody);
        Button btnMessageLink = (Button) view.findViewById(R.id.btnMessageLink);
        // The button is hidden before the early return, so a missing message never shows a link
        // button.
        btnMessageLink.setVisibility(View.GONE);
        if (!found) {
            return;
        }

        MessageManager.getInstance(getActivity()).markMessageAsRead(uuid);

        // A null or empty stored title falls back to the type-based cell title. For example, an
        // untitled beacon message shows the "message_cell_title_beacon" string.
        txtTitle.setText(TextUtils.isEmpty(message.getTitle()) ? message.getCellTitle() : message.getTitle());
        txtTime.setText(message.getFormattedDate(getActivity()));
        txtBody.setText(message.getText());

        if (!TextUtils.isEmpty(message.getUrl())) {
            btnMessageLink.setVisibility(View.VISIBLE);
            btnMessageLink.setText(LocalizationManager.getString("view"));
            btnMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentLauncher.handleMeglink(getActivity(), message.getTitle(), message.getUrl(), 0, null);
                }
            });
        }
    }

    @Override
    public void onResume() {
        getActivity().setTitle(LocalizationManager.getString("inbox"));
        super.onResume();
    }
}
