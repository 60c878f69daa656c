/*
 * Serves as the shared base for the app's screens, which can also be shown as dialogs. A fragment
 * inflates the layout id taken from its parameters bundle and drives an image-service component
 * through onCreate, onResume, onPause and onDestroy. Between onViewCreated and onDestroyView it
 * listens for network broadcasts and passes the state change to the handleNetworkStateChange hook.
 * It also builds the action bar menu, with a home item and a themed search view, and reports list
 * scroll direction to the ads title-bar listener at most once per second. The parameters Bundle is
 * the main shared state: it is saved whole and, on recreation, the saved bundle replaces it.
 */
package com.meldavo.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.actionbar.ActionBarMenuItem;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.interfaces.OnAdsTitleBarListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.permissions.ContentPermissionsUpdateListener;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.MemoryCache;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

import java.util.Hashtable;

/**
 * Most listener methods below are empty defaults for subclasses to override. onDrawerSlide,
 * onDrawerStateChanged, onSaveInstanceState and the Menu-based onCreateOptionsMenu are final, so
 * subclasses work through saveInstanceState and the ActionBarMenu overload instead.
 */
public abstract class BaseFragment extends DialogFragment implements View.OnClickListener, DrawerLayout.DrawerListener, View.OnKeyListener,
        MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener,
        Response.ErrorListener, Response.Listener, ContentPermissionsUpdateListener {

    /**
     * Set only by addSearchView. onQueryTextChange dereferences it without a check, so
     * addSearchView must run before any query text arrives.
     */
    protected ActionBarMenuItem searchMenuItem;
    public SearchView searchView;
    /**
     * Starts at 0. setLayout can set it, and onCreate overrides it with the "layout" parameter
     * when that value is non-zero. onCreateView inflates whatever id it holds.
     */
    private int layoutId; // layout for this fragment
    private VolleyNetworkQueue volley;
    /**
     * Assigned only in onAttach when the host is a MainActivity, and stays null for any other
     * host.
     */
    OnAdsTitleBarListener onAdsTitleBarListener;
    protected MemoryCache memoryCache;
    public Drawable listDrawable;
    protected ImageServiceActivityComponent activityComponent;
    private String title;
    private Bundle parameters;
    /**
     * Set to true when the fragment is pushed through pushFragmentToBackStackInTrasaction, and
     * carried across recreation under the "titleUpdateAllowed" key.
     */
    private boolean titleUpdateAllowed;
    /**
     * The action bar navigation mode restored when the search view collapses, because opening
     * search forces NAVIGATION_MODE_STANDARD.
     */
    private int navigationMode;
    private String searchBoxHint;
    Context context;
    private String emptyListText;
    private String redirectMeglink;
    private Hashtable<String, String> megLinkParameters;
    private String meglink;
    private String shortcutLocation;
    /**
     * Per-fragment switch. isTitleBarAdsEnabled also requires the event configuration to allow
     * title bar ads.
     */
    boolean titleBarAdsEnabled = true;
    /**
     * The previous first visible item and its top offset, used to judge scroll direction. onPause
     * resets both to 0.
     */
    private int oldFirstVisibleItem;
    private int oldTop;
    /**
     * Time of the last direction callback. Together with SUSPEND_TITLE_BAR_DURATION it allows at
     * most one callback per 1000 ms.
     */
    private long lastTitleBarAnimation = 0;
    private final static long SUSPEND_TITLE_BAR_DURATION = 1000;
    /**
     * Remembered so that onCreate can apply it again once an activity is attached.
     */
    private boolean drawerIndicatorVisibility = true;

    /**
     * Starts with an empty Bundle, so getParameters is non-null until setParameters or a restore
     * replaces it.
     */
    public BaseFragment() {
        setParameters(new Bundle());
        navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field until onDestroy nulls it, and exposed through getVolley.
        volley = VolleyNetworkQueue.getInstance(getActivity());
        // A hint set through setSearchBoxHint before onCreate is kept. Only an empty or null hint
        // falls back to the localized "search" string.
        if (TextUtils.isEmpty(searchBoxHint)) {
            searchBoxHint = LocalizationManager.getString("search");
        }
        context = getActivity();
        // A throwaway ListView is created only to read the platform's default list divider
        // drawable.
        listDrawable = new ListView(getActivity()).getDivider();
        memoryCache = new MemoryCache();

        activityComponent = new ImageServiceActivityComponent(getActivity(), memoryCache);
        activityComponent.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Uses OR, so a true value set before recreation (for example by a back-stack push) is
            // never cleared by a saved false.
            titleUpdateAllowed = titleUpdateAllowed || savedInstanceState.getBoolean("titleUpdateAllowed");
        }
        // By default this replaces parameters with the whole saved bundle. That bundle holds the
        // parameter keys copied by saveInstanceState plus "titleUpdateAllowed".
        restoreInstanceState(savedInstanceState);

        int layout = 0;
        if (getParameters() != null) {
            // getInt returns 0 when the key is absent, and 0 is treated as "no layout given".
            layout = getParameters().getInt("layout");
        }
        if (layout != 0) {
            layoutId = layout;
        }

        // Repeats the call because a setter invoked before attachment had no activity to update.
        configureDrawerIndicatorVisibility(drawerIndicatorVisibility);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A fragment that still owns a view reuses it. The view is first removed from its old
        // parent, because a view can have only one parent.
        if (getView() == null) {
            view = View.inflate(getActivity(), layoutId, null);
        } else {
            view = getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listen for network state changes
        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter(
                "BROADCAST_NETWORK_STATE_CHANGED"));
    }

    @Override
    public void onResume() {
        // Portrait unless a subclass overrides getFragmentOrientation.
        getActivity().setRequestedOrientation(getFragmentOrientation());
        // Only the fragment in the main container contributes options to the action bar. It then
        // forces the menu to be rebuilt.
        if (getId() == R.id.fragment_container) {
            setHasOptionsMenu(true);
            getActivity().supportInvalidateOptionsMenu();
        }
        activityComponent.onResume();
        // Marks the shortcut that matches this fragment's meglink as selected. The meglink may be
        // null when the fragment was not pushed with one.
        KMShortcutsManager.getInstance(getActivity()).setShortcutSelected(getFragmentMegLink());
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws, so any failure here is logged
        // and ignored.
        try {
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }

        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    @Override
    public void onDestroy() {
        activityComponent.onDestroy();
        super.onDestroy();
        // After this point, methods that use context or the volley queue (addSearchView,
        // getCustomizedSearchView, the home menu item) must not be called.
        context = null;
        volley = null;
    }

    @Override
    public void onPause() {
        activityComponent.onPause();
        // Scroll memory is cleared so that the next screen's first scroll is compared against the
        // top of the list.
        oldTop = 0;
        oldFirstVisibleItem = 0;
        // Sends an up-scroll event on pause, so the title bar is left in its up-scroll state, but
        // only when ads are enabled.
        if (onAdsTitleBarListener != null && isTitleBarAdsEnabled()) {
            onAdsTitleBarListener.onUpScrolling();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host is cast to the ads listener. If the cast fails, the rethrown
        // exception names the activity.
        if (activity instanceof MainActivity) {
            try {
                onAdsTitleBarListener = (OnAdsTitleBarListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnAdsTitleBarListener");
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false, so key events are never consumed here.
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Exceptions thrown by a subclass's saveInstanceState are printed and do not stop the
        // super call below.
        try {
            outState.putBoolean("titleUpdateAllowed", titleUpdateAllowed);
            saveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the value even when no MainActivity is attached yet. When visibility is false, the
     * home-as-up icon is styled in its place.
     */
    public void configureDrawerIndicatorVisibility(boolean visibility) {
        drawerIndicatorVisibility = visibility;
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getDrawerToggle() != null) {
                ((MainActivity) getActivity()).getDrawerToggle()
                        .setDrawerIndicatorEnabled(visibility);
            }
            if (!visibility) {
                StylesAndThemesUtils.configureHomeAsUpIconInActionBar(getActivity());
            }
        }
    }

    /**
     * commitAllowingStateLoss lets this run after the activity has saved its state. In that case
     * the transaction may not survive recreation.
     */
    public static void pushFragmentToBackStack(FragmentManager fragmentManager, BaseFragment fragment,
            String meglink, Context context) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        pushFragmentToBackStackInTrasaction(fragmentTransaction, fragment, meglink, context).commitAllowingStateLoss();
    }

    /**
     * Returns the transaction uncommitted, so the caller can add more operations. A null fragment
     * is replaced by a HomeScreenFragment, which gets no meglink and no title-update flag. The
     * entry is added to the back stack without a name.
     */
    public static FragmentTransaction pushFragmentToBackStackInTrasaction(FragmentTransaction fragmentTransaction, BaseFragment fragment,
                                                   String meglink, Context context) {
        if (fragment != null) {
            fragment.setFragmentMegLink(meglink);
            fragment.setTitleUpdateAllowed(true);
        } else {
            fragment = new HomeScreenFragment();
        }
        return fragmentTransaction.replace(R.id.fragment_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null);

    }

    public final Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The context must be an ActionBarActivity, otherwise the cast throws ClassCastException.
     */
    public ActionBar getActionBar(Context context) {
        return ((ActionBarActivity) context).getSupportActionBar();
    }

    public boolean shouldDisplayActionBar() {
        return true;
    }

    public View getBottomActionBar() {
        return getActivity().findViewById(R.id.bottomActionBar);
    }

    /**
     * Subclasses that add their own state should call super so the parameters are still saved.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putAll(getParameters());
    }

    /**
     * A null bundle (first creation) leaves the constructor's or caller's parameters in place.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setParameters(savedInstanceState);
        }
    }

    public boolean isTitleUpdateAllowed() {
        return titleUpdateAllowed;
    }

    public void setTitleUpdateAllowed(boolean titleUpdateAllowed) {
        this.titleUpdateAllowed = titleUpdateAllowed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public final int getLayout() {
        return layoutId;
    }

    public final void setLayout(int layout) {
        layoutId = layout;
    }

    /**
     * Subclasses override this to allow another orientation. onResume applies it every time.
     */
    protected int getFragmentOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    // Overriding final onCreateOptionsMenu() to construct a custom action bar
    // menu
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // creates the coded action bar menu
        onCreateOptionsMenu(new ActionBarMenu(menu, getResources(), getActivity()), inflater);
    }

    // New unified action bar
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        // creates the coded action bar menu
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The platform up/home button behaves like a back press.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.home_image) {
            // Return to the "Home" fragment
            LoggingUtils.logEventInGA("Base screen", "Home", null);
            LoggingUtils.logInAnalytics("switched_to_screen|meglink://home_screen/");
            FragmentUtils.openHomeScreeenFragment((FragmentActivity) context);
            return true;

        } else if (item.getItemId() == R.id.search_icon) {
            // Send the event to GA to track
            LoggingUtils.logEventInGA("Base screen", "Search", null);
            LoggingUtils.logInAnalytics("switched_to_screen|meglink://search_view/");
            // Forces standard navigation before the search view expands. onMenuItemActionCollapse
            // restores navigationMode afterwards.
            getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            if (searchMenuItem != null) {
                searchMenuItem.expandActionView();
            }
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void addHomeMenuItem(ActionBarMenu menu) {
        // Add new Home Navigation
        menu.add(Menu.FIRST, R.id.home_image, 1, "Home").setIcon(R.drawable.action_home)
                .setTitle(LocalizationManager.getString("home"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void addSearchView(ActionBarMenu menu) {
        // Needs context, so it must run after onCreate. The search item collapses its action view
        // and reports expand and collapse to this fragment.
        searchView = getCustomizedSearchView(getSearchBoxHint());
        searchView.setOnQueryTextListener(this);
        searchMenuItem = menu.add(Menu.FIRST, R.id.search_icon, 1, LocalizationManager.getString("search"))
                .setIcon(context.getResources().getDrawable(R.drawable.action_search)).setTitle(LocalizationManager.getString("search"))
                .setActionView(searchView).setOnActionExpandListenerCompact(this);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    public SearchView getCustomizedSearchView(String searchHint) {
        // Also overwrites the searchView field. Calling this directly therefore replaces the view
        // that addSearchView registered its query listener on.
        searchView = new SearchView(getActivity());
        searchView.setQuery("", true);

        // remove from search view close-cross icon the SDK light gray color
        ImageView closeButtonImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // The close icon is tinted with the event font color. SRC_IN keeps the icon's shape and
        // takes only the color.
        Drawable cancelDrawable = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, R.drawable.action_cancel));
        cancelDrawable.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_IN);
        closeButtonImage.setImageDrawable(cancelDrawable);


        String searchBoxHint = LocalizationManager.getString("search");
        // The argument is used only when the fragment's own hint field is non-empty. Otherwise the
        // localized "search" string stays.
        if (!TextUtils.isEmpty(getSearchBoxHint())) {
            searchBoxHint = searchHint;
        }
        // In a KM app " ..." is appended once, so "Find" becomes "Find ...". A hint already
        // containing " ..." is left as it is.
        if (EventsManager.getInstance().isKMApp() && !searchBoxHint.contains(" ...")) {
            searchBoxHint = searchBoxHint.concat(" ...");
        }
        SpannableString s = new SpannableString(searchBoxHint);
        String fontName = ApplicationManager.getInstance(context).getFontStyle();
        // Any font name except "Default" maps to an asset path. For example, "Bold" gives
        // "fonts/normalBold.ttf", applied to the whole hint.
        if (!fontName.equalsIgnoreCase("Default")) {
            s.setSpan(new TypefaceSpan(context, "fonts/normal".concat(fontName).concat(".ttf")), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Set search edit text in search view
        EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
        int textViewColor = CurrentEventConfigurationProvider.getEventFontColor();
        // Keeps the font color's RGB with alpha 115 out of 255, roughly 45% opaque. For example,
        // 0xFF112233 becomes 0x73112233.
        int textHintViewColor = Color.argb(115, Color.red(textViewColor),
                Color.green(textViewColor), Color.blue(textViewColor));
        searchPlate.setTextColor(textViewColor);
        searchPlate.setHintTextColor(textHintViewColor);
        searchPlate.setHint(s);

        ColorUtils.setCursorDrawableColor(searchPlate,textViewColor);

        // Set color for screen in search view
        View searchPlateView = searchView.findViewById(R.id.search_plate);
        // The plate view may be absent, so the transparent background is applied only when it is
        // found.
        if (searchPlateView != null) {
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Looks up the same id as searchPlate, so this sets the text color again on the same view.
        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

        return searchView;
    }

    /**
     * Empty hook for subclasses that accept a title with content values.
     */
    public void setValues(String title, ContentValues cv) {
    }

    public void enableTitleBarAds(boolean titleBarAdsEnabled) {
        this.titleBarAdsEnabled = titleBarAdsEnabled;
    }

    public boolean isTitleBarAdsEnabled() {
        // True only when both the event configuration and this fragment's flag allow title bar
        // ads.
        return CurrentEventConfigurationProvider.isTitleBarAdsEnabled() && titleBarAdsEnabled;
    }

    public OnAdsTitleBarListener getAdsTitleBarListener() {
        return onAdsTitleBarListener;
    }


    /**
     * Subclasses call this from their list scroll callbacks. Example: old first item 3 with top
     * -10, new first item 3 with top -40. newTop < oldTop, so a down-scroll is reported, unless
     * throttled.
     */
    public void onDetectedListScroll(AbsListView absListView, int newFirstVisibleItem) {
        // get first visible child
        View lastChild = absListView.getChildAt(0);

        // this is the new top value
        int newTop = 0;
        if (lastChild != null) {
            newTop = lastChild.getTop();
        }

        // For example, with the last callback at time T, scroll events before T+1000 ms report
        // nothing but still update the stored position.
        if (lastTitleBarAnimation <= (System.currentTimeMillis() - SUSPEND_TITLE_BAR_DURATION)) {
            triggerScrollingDirection(newFirstVisibleItem, newTop);
        }

        // remember the values
        oldTop = newTop;
        // Stored even when throttled, so the next comparison is against the latest position rather
        // than the last reported one.
        oldFirstVisibleItem = newFirstVisibleItem;
    }

    private void triggerScrollingDirection(int newFirstVisibleItem, int newTop) {
        // The timestamp is taken even when the first item and top are unchanged and no callback
        // fires, which still starts a new 1000 ms pause.
        lastTitleBarAnimation = System.currentTimeMillis();
        // if the first visible item is the same, a smaller getTop() than
        // last time means we're moving down, a bigger one means we're
        // going up
        if (newFirstVisibleItem == oldFirstVisibleItem) {
            if (newTop > oldTop) {
                onAdsTitleBarListener.onUpScrolling();
            } else if (newTop < oldTop) {
                onAdsTitleBarListener.onDownScrolling();

            }
        } else if (newFirstVisibleItem < oldFirstVisibleItem) {
            onAdsTitleBarListener.onUpScrolling();
        } else {
            // otherwise going down
            onAdsTitleBarListener.onDownScrolling();
        }
    }

    @Override
    public void updateFragment() {
        try {
            // Reload current fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detach then attach tears down and rebuilds the view. This runs onDestroyView and
            // onViewCreated again, so the network receiver is re-registered. Any failure, such as
            // having no fragment manager, is printed and ignored.
            ft.detach(this).attach(this).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setNavigationMode(int navigationMode) {
        this.navigationMode = navigationMode;
    }

    public int getNavigationMode() {
        return navigationMode;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }

    public String getEmptyListText() {
        return emptyListText;
    }

    /**
     * Created with the instance and never reassigned, so the null check in onDestroyView always
     * passes.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handledNetworkStateChange();
        }

    };

    private void handledNetworkStateChange() {
        // Get the new state
        final NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        // get the old state
        final NetworkStateManager.NetworkState previousNetworkState = NetworkStateManager.getInstance()
                .getPreviousNetworkState();

        // Turns the two states into online flags. For example, Offline to Online calls
        // handleNetworkStateChange(false, true).
        handleNetworkStateChange(previousNetworkState == NetworkStateManager.NetworkState.Online,
                currentNetworkState == NetworkStateManager.NetworkState.Online);
    }

    /**
     * Does nothing by default. Subclasses override it to react, for example by reloading once the
     * device is back online.
     */
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
    }

    public void setRedirectMeglink(String redirectMeglink) {
        this.redirectMeglink = redirectMeglink;
    }

    public String getRedirectMeglink() {
        return redirectMeglink;
    }

    public void setMegLinkParameters(Hashtable<String, String> megLinkParameters) {
        this.megLinkParameters = megLinkParameters;
    }

    public Hashtable<String, String> getMegLinkParameters() {
        return megLinkParameters;
    }

    public void setFragmentMegLink(String meglink) {
        this.meglink = meglink;
    }

    public String getFragmentMegLink() {
        return meglink;
    }

    public void hideNavigationUI() {
        // Requires a MainActivity host. The three views are hidden here, and showNavigationUI
        // makes them visible again, but it does not call any ads title-bar method.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.hideAdsTitleBar();
        mainActivity.findViewById(R.id.container_toolbar).setVisibility(android.view.View.GONE);
        mainActivity.findViewById(R.id.shortcutsBar).setVisibility(android.view.View.GONE);
        mainActivity.findViewById(R.id.shortcutsBarShadow).setVisibility(android.view.View.GONE);
    }

    public void showNavigationUI() {
        getActivity().findViewById(R.id.container_toolbar).setVisibility(android.view.View.VISIBLE);
        getActivity().findViewById(R.id.shortcutsBar).setVisibility(android.view.View.VISIBLE);
        getActivity().findViewById(R.id.shortcutsBarShadow).setVisibility(android.view.View.VISIBLE);
    }

    public void configureActionBarElement(View fakeActionBar, int fakeActionBarCallToID, int imageViewID,
                                           int imageViewDrawableID, int textViewID, String localizationKey,
                                           int eventColor) {
        // Tints the icon and label with eventColor, sets the label from the localization key, and
        // then reveals the container with the given id.
        ImageView imageView = (ImageView) fakeActionBar.findViewById(imageViewID);
        imageView.setImageResource(imageViewDrawableID);
        imageView.setColorFilter(eventColor);

        TextView textView = (TextView) fakeActionBar.findViewById(textViewID);
        textView.setText(LocalizationManager.getString(localizationKey));
        textView.setTextColor(eventColor);

        ((RelativeLayout) fakeActionBar.findViewById(fakeActionBarCallToID)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dismisses only for views tagged with R.id.up set to true, such as the back icon built by
        // getLayoutLikeActionBarWithUpIcon.
        if (view != null && view.getTag(R.id.up) != null && (Boolean) view.getTag(R.id.up)) {
            dismiss();
        }
    }

    public LinearLayout getLayoutLikeActionBarWithUpIcon(String title) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The row takes the current action bar height and the event's primary color, so it looks
        // like the action bar.
        linearLayoutParams.height = getActionBar(getActivity()).getHeight();
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

        Drawable imageIcon = new BitmapDrawable(getActivity().getResources(), Utils.
                getDecodedBitmapFromResources(getActivity(), R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        imageIcon.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_ATOP);
        ImageView imageView = new ImageView(getActivity());
        // The tag set here is what onClick checks before dismissing the dialog.
        imageView.setTag(R.id.up, true);
        imageView.setOnClickListener(this);
        imageView.setImageDrawable(imageIcon);
        LinearLayout.LayoutParams imageViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewlp.setMargins(Utils.dpToPx(15, getActivity()), Utils.dpToPx(15, getActivity()),
                Utils.dpToPx(15, getActivity()), Utils.dpToPx(15, getActivity()));
        imageView.setLayoutParams(imageViewlp);

        TextView titleText = new TextView(getActivity());
        titleText.setTextSize(20);
        titleText.setText(title);
        // The title color is chosen to contrast with the event's primary color string.
        titleText.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));
        titleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Utils.dpToPx(15, getActivity()), Utils.dpToPx(15, getActivity()), Utils.dpToPx(15, getActivity()));
        titleText.setLayoutParams(lp);

        linearLayout.addView(imageView);
        linearLayout.addView(titleText);

        return linearLayout;

    }

    public VolleyNetworkQueue getVolley() {
        return volley;
    }

    @Override
    public void onDrawerClosed(View arg0) {
    }

    @Override
    public void onDrawerOpened(View arg0) {
    }

    /**
     * Final and empty, so subclasses cannot react to drawer sliding or drawer state changes.
     */
    @Override
    public final void onDrawerSlide(View arg0, float arg1) {
    }

    @Override
    public final void onDrawerStateChanged(int arg0) {
    }

    public String getSearchBoxHint() {
        return searchBoxHint;
    }

    public void setSearchBoxHint(String searchBoxHint) {
        this.searchBoxHint = searchBoxHint;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hide the soft keyboard
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

        if (searchView != null) {
            searchView.setQuery("", true);
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Any non-empty text keeps the search item expanded. Returning true marks the change as
        // handled.
        boolean textEmpty = TextUtils.isEmpty(text);
        if (!textEmpty) {
            searchMenuItem.expandActionView();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Restores the navigation mode that opening search replaced with standard mode.
        getActionBar(getActivity()).setNavigationMode(navigationMode);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Always allows the search item to expand.
        return true;
    }

}
