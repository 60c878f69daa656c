/*
 * Robolectric test of the first start: App.start shows the events list, and tapping its first row
 * must open a MainActivity with the home screen, the event's title, action-bar items and a filled
 * side menu.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;

import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheBundledEventAndOpensItWithHomeScreenAndMenu() {
        Activity list = App.start();
        assertTrue(App.texts(list).contains("Demo Expo 2030"));
        assertTrue(App.texts(list).contains("Autumn Summit 2030"));

        // The first row is the event whose name becomes the main screen's title below.
        App.tapRow(list, android.R.id.list, 0);
        Activity main = App.next(list);
        assertTrue(main instanceof MainActivity);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeScreenFragment);
        assertEquals("Demo Expo 2030", main.getTitle().toString());
        // The home screen's action-bar items reach the action bar.
        assertTrue(shadowOf(main).getOptionsMenu().size() > 0);
        ExpandableListView menu = main.findViewById(R.id.menuList);
        assertTrue(menu.getExpandableListAdapter().getGroupCount() > 0);
        // The first group must hold at least one item, not just a header.
        assertTrue(menu.getExpandableListAdapter().getChildrenCount(0) > 0);
    }
}
