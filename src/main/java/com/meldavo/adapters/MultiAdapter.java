package com.meldavo.adapters;

import android.content.ContentValues;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.main.FragmentLauncher;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is used in case a list is displayed for multiple categories of items. In the simple case, you previously have created multiple adapter for
 * several item types. With this adapter all those different item types are displayed in the same list. This implies that the individual adapters
 * handle their item types on their own. This adapter does not really care about the type of items but decides from the position in the list
 * which adapter can handle the requested item.
 * 
 */
public class MultiAdapter extends MEGBaseAdapter implements View.OnClickListener {
    /**
     * Sub-adapters in the order added; that order fixes where each one's items sit in the combined
     * list, so later ranges shift when an earlier adapter's count changes.
     */
    private ArrayList<MEGAdapter> adapterList;
    private boolean adViewEnabled;
    private AdapterView<?> listView;

    public MultiAdapter() {
        super();
        adapterList = new ArrayList<MEGAdapter>();
    }

    /**
     * Adds an adapter for handling one type of list items and notifies the observers about the change.
     * 
     * @param adapter
     *            Adapter for a certain item category. With method getView(int listIndex, View v, ViewGroup vg) or getItem(int listIndex) you
     *            should use an index which is relative to the specific adapter.
     */
    public void addAdapter(final MEGAdapter adapter) {
        // Appends to the end, so the new adapter's items follow all existing ones.
        adapterList.add(adapter);
        super.notifyDataSetChanged();
    }

    /**
     * Returns the adapter for the given position
     * 
     */
    public MEGAdapter getAdapter(int pos) {
        return adapterList.get(pos);
    }

    /**
     * This method is used internally to access the array list containing all registered adapters.
     * 
     */
    public ArrayList<MEGAdapter> getAdapters() {
        return adapterList;
    }

    /**
     * Configure the divider and ad view. Called from getView() method.
     * 
     */
    public void configureAdView(final View vg, final int listIndex) {

        if (!adViewEnabled || listView == null) {
            return;
        }

        if (vg.findViewById(R.id.adViewDivider) == null) {
            // ad view is not available
            return;
        }

        View adViewDivider = vg.findViewById(R.id.adViewDivider);
        ImageView adView = (ImageView) vg.findViewById(R.id.adView);

        adView.setImageBitmap(CurrentEventConfigurationProvider.getTableBannerAdsImage());

        int childCount = listView.getChildCount();
        // Position 0 of each sub-adapter never shows an ad, and nothing is shown before the list
        // has laid out any child views.
        if (childCount > 0 && listIndex > 0) {

            int elementsCount = listView.getCount();
            // Fewer items than visible children means the whole list fits on screen, so no ad is
            // shown.
            if (elementsCount > 0 && elementsCount < childCount) { // all elements fit on the screen

                adViewDivider.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);

            } else if (childCount < elementsCount && (listIndex + 1) % 7 == 0) { // divide list into intervals of 7 elements

                adViewDivider.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);

            } else {

                adViewDivider.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);

            }

        } else {
            adViewDivider.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        // The listener is set on every call, even when the ad is hidden, so a recycled view keeps
        // it.
        adView.setOnClickListener(this);
    }

    @Override
    public int getCount() {
        int count = 0;
        // Total is the sum of all sub-adapter counts; with no adapters it is 0.
        for (Adapter a : adapterList) {
            count += a.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int itemPosition) {
        int count = 0;
        for (Adapter currentAdapter : adapterList) {

            // Positions are mapped by running offsets. With counts 3 and 5, position 4 goes to the
            // second adapter as local index 1. Positions past the total fall through and return
            // null.
            if (itemPosition < count + currentAdapter.getCount()) {
                return currentAdapter.getItem(itemPosition - count);
            }
            count += currentAdapter.getCount();
        }

        return null;
    }

    @Override
    public long getItemId(int itemIndex) {
        // Not implemented
        return 0;
    }

    @Override
    public View getView(int itemPosition, View convertView, ViewGroup parent) {
        int count = 0;
        int adapterCount = 0;
        for (Adapter currentAdapter : adapterList) {

            // Same offset mapping as getItem; adapterCount tracks which sub-adapter matched so its
            // views can be recognised later.
            if (itemPosition < count + currentAdapter.getCount()) {

                // Check if recycled view corresponds to correct layout/adapter
                if (convertView != null) {
                    Object tag = convertView.getTag(R.id.value);
                    // A recycled view made by a different sub-adapter has another layout, so it is
                    // dropped and the sub-adapter builds a fresh one.
                    if (tag == null || ((Integer) tag).intValue() != adapterCount) {
                        convertView = null;
                    }
                }

                View result = ((MEGAdapter) currentAdapter).getView(itemPosition - count, convertView, parent);

                // Tags the view with its sub-adapter's index, which the recycle check above relies
                // on.
                result.setTag(R.id.value, Integer.valueOf(adapterCount));

                // Ad placement uses the position local to the sub-adapter, not the combined one.
                configureAdView(result, itemPosition - count);

                // Margins use the combined position, unlike the ad check.
                return addMarginToView(itemPosition, result);
            }

            count += currentAdapter.getCount();
            adapterCount++;
        }

        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

        // Observers go to every sub-adapter too, so a change in any one refreshes the combined
        // list. Adapters added after registration do not get the observer.
        for (MEGAdapter currentAdapter : adapterList) {
            currentAdapter.registerDataSetObserver(observer);
        }

        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

        for (MEGAdapter currentAdapter : adapterList) {
            currentAdapter.unregisterDataSetObserver(observer);
        }

        super.unregisterDataSetObserver(observer);
    }

    /**
     * Is the item currently enabled?
     * 
     * @param position
     *            Indicates the position in the list
     * @return true if enabled
     */
    @Override
    public boolean isEnabled(int position) {

        int count = 0;
        for (MEGAdapter currentAdapter : adapterList) {

            if (position < count + currentAdapter.getCount()) {
                return currentAdapter.isEnabled(position - count);
            }

            count += currentAdapter.getCount();
        }
        // Positions outside every sub-adapter fall back to the base class.
        return super.isEnabled(position);
    }

    /**
     * Passes the filter input on to all sub-adapters.
     */
    @Override
    public void initFrom(ContentValues filter, Hashtable<String, Object> extraParams) {
        super.initFrom(filter, extraParams);

        for (MEGAdapter currentAdapter : adapterList) {
            currentAdapter.initFrom(filter, extraParams);
        }
    }

    /**
     * Returns the adapter that handles that given position.
     */
    @Override
    public MEGAdapter getAdapterWithItemIndex(int itemIndex) {

        int count = 0;
        for (MEGAdapter currentAdapter : adapterList) {

            if (itemIndex < count + currentAdapter.getCount()) {
                // Delegates again, so nested MultiAdapters resolve down to the innermost adapter.
                return currentAdapter.getAdapterWithItemIndex(itemIndex - count);
            }

            count += currentAdapter.getCount();
        }

        return null;
    }

    /**
     * Decodes the internal index of the given item index by delegating to the sub-adapter that handles it.
     */
    @Override
    public int decodeAdapterIndex(int itemIndex) {

        int count = 0;
        for (MEGAdapter currentAdapter : adapterList) {

            if (itemIndex < count + currentAdapter.getCount()) {
                return currentAdapter.decodeAdapterIndex(itemIndex - count);
            }

            count += currentAdapter.getCount();
        }

        // Out-of-range indexes come back unchanged.
        return itemIndex;
    }

    /**
     * @see MEGAdapter#setImageServiceComponents(AdapterView, ImageServiceActivityComponent, int)
     */
    @Override
    public void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent activityComponent, int topOffsetCount) {

        // The list view is kept only while ads are enabled, so ads must be enabled before this
        // call or configureAdView keeps returning early.
        if (adViewEnabled) {
            this.listView = listView;
        }

        int offset = topOffsetCount;

        for (MEGAdapter currentAdapter : adapterList) {
            currentAdapter.setImageServiceComponents(listView, activityComponent, offset);
            // Each sub-adapter gets the offset of its first row in the list, e.g. top offset 1 and
            // counts 3 and 5 give 1 and 4. The offsets come from current counts and go stale if
            // counts change.
            offset += currentAdapter.getCount();
        }
    }

    @Override
    public void onClick(View v) {
        // A click does nothing when no banner link is configured. The view's context is cast to
        // FragmentActivity.
        if (!TextUtils.isEmpty(CurrentEventConfigurationProvider.getTableBannerAdsLink())) {
            FragmentLauncher.handleMeglink((FragmentActivity) v.getContext(), null, CurrentEventConfigurationProvider.getTableBannerAdsLink(), 0, null);
        }
    }

    /**
     * Enables custom ad view
     */
    public void setAdViewEnabled(boolean adViewEnabled) {
        this.adViewEnabled = adViewEnabled;
    }
}
