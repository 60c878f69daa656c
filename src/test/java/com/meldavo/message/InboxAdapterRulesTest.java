/*
 * Checks one inbox rule on a Robolectric application. Two pushed messages are loaded into the
 * adapter through its inbox loader id. Selecting the first and deleting the selection must leave
 * only the second. The row then drawn at position 0 must have a white background, so no selection
 * shows on the row that moved into the deleted one's place.
 */
package com.meldavo.message;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxAdapterRulesTest {

    @Test
    public void deletingTheSelectedMessagesLeavesNoRowSelected() {
        InboxAdapter adapter = new InboxAdapter(RuntimeEnvironment.getApplication(), 3);
        List<Inboxable> messages = new ArrayList<Inboxable>();
        messages.add(new Message("m1", GenericMessage.TYPE_PUSH, 2000, "First", "one", null, false, "ev"));
        messages.add(new Message("m2", GenericMessage.TYPE_PUSH, 1000, "Second", "two", null, false, "ev"));
        adapter.replaceDataArray(InboxAdapter.INBOX_LOADER_ID, messages);

        adapter.toggleSelectedItem(0);
        adapter.deleteMessages();

        assertEquals(1, adapter.getCount());
        assertEquals("m2", adapter.getItem(0).getUuid());
        // getView gets a null convertView, so a new row is built; its background is expected to be
        // a ColorDrawable, and its colour is checked.
        int background = ((ColorDrawable) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).getBackground()).getColor();
        assertEquals(Color.WHITE, background);
    }
}
