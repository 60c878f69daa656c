/*
 * Shows a dropdown filled from a database query and, each time a row is picked, builds a more-tab
 * link from that row's UUID and shows the fragment returned for it in the child content frame.
 * newInstance stores the query and the title key in fields. onCreate applies the localized title
 * to the activity. onCreateView wires the spinner and tints its arrow, and onActivityCreated runs
 * the query and attaches the adapter. Selection events then drive onItemSelected. The cursor field
 * is shared across these steps and closed in onDestroy.
 */
package com.meldavo.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

/**
 * Fragment with a spinner of more-tab items; the selected item's fragment
 * is shown in the content frame.
 */
public class MoreTabSpinnerFragment extends BaseFragment implements AdapterView.OnItemSelectedListener{

    Cursor cursor;
    private String meglink;
    private String query = null;
    private Spinner spinner;
    private String title = null;


    /**
     * Fields are assigned directly on the new instance. The query feeds the spinner, and the title
     * key is applied both to the activity and to each child fragment that is shown.
     */
    public static MoreTabSpinnerFragment newInstance(String query, String meglink, String title) {
        MoreTabSpinnerFragment fragment = new MoreTabSpinnerFragment();
        fragment.meglink = meglink;
        fragment.query = query;
        fragment.title = title;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureDrawerIndicatorVisibility(true);
        // The title is a localization key. When one is given, the activity title is set once and
        // title updates are turned off for this fragment.
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(LocalizationManager.getString(title));
            setTitleUpdateAllowed(false);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more_tab_spinner, container, false);
        spinner = (Spinner) rootView.findViewById(R.id.tracks_or_location_spinner);


        // The listener is attached only when the layout holds the spinner. Selection events are
        // the only way child content gets shown.
        if (spinner != null) {
            spinner.setOnItemSelectedListener(this);
        }
        ImageView arrow = (ImageView) rootView.findViewById(R.id.tracks_or_location_spinner_arrow);

        // SRC_IN keeps the arrow's shape but paints it entirely in the event's primary colour.
        arrow.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // populate spinner with content
        cursor = DBQueriesProvider.getMoreTabListQuery(getActivity(),query).toCursor(getActivity());
        // If the result is empty, moveToFirst returns false and no adapter is set. No selection
        // event then fires, so the content frame stays empty.
        if (cursor != null && cursor.moveToFirst()) {
            // Each row's TITLE column is shown in text1. Flags of 0 register no content observer,
            // so the list does not refresh on its own. CursorAdapter also requires the query to
            // return an _id column.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
                    R.layout.km_spinner_item,
                    cursor,
                    new String[] {EntityColumns.TITLE},
                    new int[] {android.R.id.text1},
                    0);
            spinner.setAdapter(adapter);
        }
    }

    // When user selects a tracks item in the spinner
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // For a CursorAdapter, the item is the adapter's cursor already moved to the selected
        // position.
        cursor = (Cursor) adapterView.getItemAtPosition(position);

        ContentValues cv = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(cursor, cv);
        String moreTabMeglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB + "/" + cv.getAsString(EntityColumns.UUID);

        // A null result leaves whatever was shown before in the frame.
        BaseFragment currentFragment = FragmentLauncher.getMoreTabItemFragment(getActivity(), null, null, moreTabMeglink);
        if (currentFragment != null) {
            // Hide the title from the subsequent fragments
            currentFragment.setTitle(LocalizationManager.getString(title));
            currentFragment.setTitleUpdateAllowed(false); //keep localized title
            if (currentFragment instanceof DetailViewWithSectionsFragment) {
                ((DetailViewWithSectionsFragment) currentFragment).setTitleShown(false);
                ( (DetailViewWithSectionsFragment) currentFragment).setDrawerIndicatorVisibility(true);
            }
            // Allow the current fragment to use the wide viewport
            if (currentFragment instanceof MoreTabFragment) {
                ((MoreTabFragment) currentFragment).setUseWideViewPort(true);
            }
            // replace swaps out any previous child in frame_content. Nothing is added to the back
            // stack, so Back does not step through earlier selections.
            getChildFragmentManager().beginTransaction().
                    replace(R.id.frame_content, currentFragment).
                    commit();
        }
    }


    /**
     * Nothing is done here, so the last shown child stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the cursor currently held in the field is closed here.
        if (cursor != null) {
            cursor.close();
        }
    }
}
