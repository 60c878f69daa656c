/*
 * Fragment listing favorite entity groups; tapping a group pushes a favorites list for that entity
 * type onto the back stack. The adapter is built in onCreate and reloaded in onResume, and also
 * whenever a "BROADCAST_ENTITY_ITEM_FAVORITED" broadcast arrives while the fragment is resumed.
 * The receiver is registered in onResume and removed in onPause. When isKMApp is true, the options
 * menu can add import through the scanner and export by email, and a successful scanner result
 * starts an import task.
 */
package com.meldavo.favorites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.ScannerActivity;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

public class FavoritesListViewFragment extends BaseFragment implements OnItemClickListener
{
    private int listLayout = R.layout.favorites_list_view_fragment;
    /**
     * setListType has to run before onCreate for the first query, and before onCreateView for the
     * title, to take effect there.
     */
    private DatabaseEntityAliases listType = DatabaseEntityAliases.MY_FAVORITES;
    private FavoritesListViewAdapter adapter;
    /**
     * Request code passed to startActivityForResult when the scanner is launched.
     */
    private final int SCANNER_RESULT = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter exists before the view is built, so onCreateView can attach it.
        adapter = new FavoritesListViewAdapter(getActivity(), getEntityList());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(listLayout, container, false);

        getActivity().setTitle(MeglinkUtils.getTitleForEntity(listType, null));

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setItemsCanFocus(true);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume picks up favorites changed while the fragment was paused, when
        // no receiver was registered.
        adapter.replaceEntityList(getEntityList());

        registerFavoritesReceiver();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterFavoritesReceiver();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {

        Entity entity = adapter.getItem(position);
        // The child list's query depends on both the tapped entity type and this fragment's
        // listType.
        String query = EntityUtils.getListQuery(getActivity(), entity.getDatabaseEntityAlias(),
                listType);
        String listName = "meglink://favorites/" + entity.getDatabaseEntityAlias().name();
        final FavoritesFilterType filterType = FavoritesFilterType.ALPHABETICALLY;
        // Joins the parent title and the child title with " / ".
        String title = MeglinkUtils.getTitleForEntity(listType, null) + " / " + MeglinkUtils.getTitleForEntity(entity.getDatabaseEntityAlias(), null);
        BaseFragment fragment = ListViewFragmentFactory.getFavoritesListFragment(getActivity(), entity.getDatabaseEntityAlias(), query, false,
                listName, filterType, listType);
        fragment.setTitle(title);
        FragmentLauncher.addFragmentToBackStack(getActivity(), fragment, listName);

    }

    // ----------------------- Favorites export / import functionality ----------------------- //

    @Override
    public void onCreateOptionsMenu(final ActionBarMenu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Import and export are offered only in KM apps and never for the MY_NOTES_ONLY list type.
        if (EventsManager.getInstance().isKMApp()
                && !listType.name()
                .equalsIgnoreCase(DatabaseEntityAliases.MY_NOTES_ONLY.name()))
        {
            // Import depends on the camera scanner, so it is added only on devices that report a
            // camera.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                menu.add(Menu.FIRST, R.id.km_favorites_import, Menu.FIRST + 0,
                                LocalizationManager.getString("import_favorites_xml"))
                        .setTitle(LocalizationManager.getString("import_favorites_xml"))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // Each time the menu is built, this runs the favorites and event queries to decide
            // whether export is offered.
            if (ExportFavoritesXml.shouldDisplayExportButton(getActivity()))
            {
                menu.add(Menu.FIRST, R.id.favorites_export_email, Menu.FIRST + 1,
                                LocalizationManager.getString("export_favorites_xml")).setIcon(R.drawable.action_email)
                        .setTitle(LocalizationManager.getString("export_favorites_xml"))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean isActionPerformed = false;
        if (item.getItemId() == R.id.favorites_export_email)
        {
            // Export favorites to email
            ExportFavoritesXml exportXml = new ExportFavoritesXml(getActivity());
            // Runs on the calling thread, including the database reads, the file write and the
            // mail intent.
            exportXml.generateAndSendXml();
            isActionPerformed = true;
        }
        else if (item.getItemId() == R.id.km_favorites_import)
        {
            final Intent qrCodeIntent = new Intent(getActivity(), ScannerActivity.class);
            // The scanned text comes back through onActivityResult.
            startActivityForResult(qrCodeIntent, SCANNER_RESULT);

        }
        // Returns true only for export; the import branch returns false even though it launched
        // the scanner.
        return isActionPerformed;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {

        // Only resultCode is checked, so any successful result delivered here is read as scanner
        // output.
        if (resultCode == Activity.RESULT_OK)
        {
            // Import favorites from scanner
            final ImportFavoritesXmlScannerTask impFavoritesXml = new ImportFavoritesXmlScannerTask(
                    getActivity());
            // Passes the "scanner_result_key" extra to the import task.
            impFavoritesXml.execute(data.getStringExtra("scanner_result_key"));
        }

    }

    // ----------------------- Broadcast Receivers ----------------------- //

    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // This action string must match the filter used in registerFavoritesReceiver.
            if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED"))
            {
                adapter.replaceEntityList(getEntityList());
            }
        }
    };

    public void registerFavoritesReceiver()
    {
        getActivity().registerReceiver(favoritesBroadcastReceiver,
                new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));

    }

    public void unregisterFavoritesReceiver()
    {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught here and only logged.
        try
        {
            if (favoritesBroadcastReceiver != null)
            {
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
        }
        catch (Exception exception)
        {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    public void setListType(DatabaseEntityAliases listType)
    {
        this.listType = listType;
    }

    private List<Entity> getEntityList()
    {
        // Queries with the current listType, so a change made through setListType shows on the
        // next reload.
        return EntityUtils.getMarkableEntitiesKM(getActivity(), listType);
    }

}
