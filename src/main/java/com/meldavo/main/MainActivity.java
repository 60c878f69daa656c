/*
 * Builds the current event's screen and runs its startup flow. onCreate wires the drawer, the
 * shortcuts bar, the bottom bar and the title bar ads. It then shows the authentication and EULA
 * dialogs when needed and, on a fresh start only, pushes the home screen and the intent's meglink
 * under the loading and splash images. Two Handlers carry the delayed work (ad rotation and
 * startup image dismissal) and are emptied in onDestroy. The bottom bar has no logic of its own:
 * its clicks and spinner picks go to whatever fragment in fragment_container implements
 * OnCreateBottomBarListener at that moment.
 */
package com.meldavo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.dialogs.AuthenticationDialog;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.interfaces.OnAdsTitleBarListener;
import com.meldavo.menu.MenuFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

/**
 * The screen of the current event: the screens that FragmentLauncher pushes go to
 * fragment_container, the menu is in the drawer, the KM shortcuts bar and the bottom action bar
 * sit below, and the title bar ads above. It opens on the home screen, then on the meglink it was
 * started with, under the event's loading and splash images and its EULA.
 */
public class MainActivity extends BaseActivity implements OnAdsTitleBarListener {

    private DrawerLayout drawerLayout;
    /**
     * Decides whether the home button toggles the drawer or acts as back; onOptionsItemSelected
     * reads it and screens reach it through getDrawerToggle.
     */
    private DrawerToggle drawerToggle;
    private ImageView titleBarAdView;
    /**
     * Null when the event has ads disabled; titleBarAdsEnabled treats null and empty alike, and
     * the ad methods check it before touching titleBarAdView.
     */
    private ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> titleBarAds;
    /**
     * Index of the next ad to show, kept within 0..size-1 by the modulo in showNextTitleBarAd.
     */
    private int titleBarAdPosition;
    /**
     * Kept as fields so onDestroy can drop their pending runnables; otherwise a queued ad swap or
     * image dismissal could run after the activity is gone.
     */
    private final Handler titleBarAdsHandler = new Handler();
    /**
     * Holds the timed dismissals of the loading and splash images.
     */
    private final Handler startupScreensHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The indicator starts enabled, so the home button first opens the drawer; enabling also
        // tints the drawer icon with the event's font color.
        drawerToggle.setDrawerIndicatorEnabled(true);

        // These run on every creation, including recreation, because they bind to views of the
        // layout just set.
        configureShortcutsBar();
        configureBottomActionBar();
        configureTitleBarAds();

        // Not cancelable, so the back key can't dismiss the dialog; only the dialog itself decides
        // how it closes.
        if (AuthenticationDialog.authenticationRequired(this)) {
            AuthenticationDialog authenticationDialog = new AuthenticationDialog(this);
            authenticationDialog.setCancelable(false);
            authenticationDialog.show();
        }
        // The EULA is asked on each creation until the accepted flag is stored in the event's
        // shared preferences.
        if (CurrentEventConfigurationProvider.isEulaEnabled()
                && !EventsManager.getEventSharedPreferences(this).getBoolean(Constants.EULA_ACCEPTED, false)) {
            showEulaDialog();
        }

        // After a recreation the fragment manager restores the menu fragment, so a new
        // MenuFragment is added only when none is there, keeping the restored one and its state.
        if (getSupportFragmentManager().findFragmentById(R.id.menu_container) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, new MenuFragment()).commit();
        }
        // A restored fragment_container means the activity is being recreated, so the home screen,
        // the intent's meglink and the startup images come only on a fresh start. Home is opened
        // first so the meglink's screen is pushed on top of it, and the loading image then covers
        // both.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            FragmentUtils.openHomeScreeenFragment(this);
            openMeglinkOfIntent(getIntent());
            showLoadingScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads; openMeglinkOfIntent clears the
        // action, so the same meglink is not opened twice.
        setIntent(intent);
        openMeglinkOfIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, keeping the pair balanced;
        // broadcasts sent while paused are not received.
        registerReceiver(changeCurrentTabReceiver, new IntentFilter("changeCurrentTab"));
        // Runs on every resume, so notifications stored while no screen was in front are shown as
        // soon as this screen returns.
        showPendingNotifications();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(changeCurrentTabReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message of each handler, stopping the ad
        // rotation and the timed image dismissals.
        titleBarAdsHandler.removeCallbacksAndMessages(null);
        startupScreensHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The bottom action bar belongs to the screen in fragment_container, so it is built again
     * whenever that screen asks for a new options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        View bottomActionBar = findViewById(R.id.bottomActionBar);
        OnCreateBottomBarListener listener = getBottomBarListener();
        // Example: a fragment whose onCreateBottomBar returns false, or one that does not
        // implement the listener, leaves the bar GONE; only a true return shows it.
        boolean bottomBarShown = listener != null && listener.onCreateBottomBar(bottomActionBar);
        bottomActionBar.setVisibility(bottomBarShown ? View.VISIBLE : View.GONE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's home button; with the indicator on it toggles the
        // drawer, otherwise it acts as the back key, which can also close the drawer or finish on
        // the first screen.
        if (item.getItemId() == android.R.id.home) {
            if (drawerToggle.isDrawerIndicatorEnabled()) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer first; from the first screen (the home screen) it leaves the event.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // Example: with one back stack entry (just the home screen) back finishes the activity
            // instead of popping to an empty fragment_container; with two entries it pops back to
            // the home screen.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public DrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    @Override
    public void onDownScrolling() {
        // Scrolling down hides the ad bar and scrolling up shows it again; both do nothing when
        // the event has no ads.
        hideAdsTitleBar();
    }

    @Override
    public void onUpScrolling() {
        showAdsTitleBar();
    }

    @Override
    public void hideAdsTitleBar() {
        // The guard keeps the view hidden for an event without ads, where configureTitleBarAds set
        // it GONE for good.
        if (titleBarAdsEnabled()) {
            titleBarAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAdsTitleBar() {
        if (titleBarAdsEnabled()) {
            titleBarAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the same MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT action as EventsListActivity, but opens
     * the meglink through FragmentLauncher.handleMeglink instead of a MegDialogManager redirect.
     */
    private void openMeglinkOfIntent(Intent intent) {
        if ("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT".equals(intent.getAction())) {
            String meglink = intent.getStringExtra("MAIN_ACTIVITY_OPEN_DIFFERENT_EVENT_MEGLINK");
            // Clearing the action marks the intent as handled, so a later call with the same
            // intent does nothing.
            intent.setAction(null);
            if (!TextUtils.isEmpty(meglink)) {
                FragmentLauncher.handleMeglink(this, "", meglink, 0, null);
            }
        }
    }

    /**
     * The event's licence agreement (its eula.html) until it is accepted: accepting stores
     * EULA_ACCEPTED, declining closes the event as the password dialog's Cancel does.
     */
    private void showEulaDialog() {
        WebView eulaView = new WebView(this);
        eulaView.getSettings().setAllowFileAccess(true);
        eulaView.loadUrl("file://" + CurrentEventConfigurationProvider.getEulaFilePath());
        // Not cancelable, so only the two buttons close it; leaving without accepting means the
        // dialog returns on the next onCreate.
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar))
                .setView(eulaView)
                .setCancelable(false)
                .setPositiveButton(LocalizationManager.getString("eula_accept"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the flag is stored before any later
                        // onCreate reads it.
                        EventsManager.getEventSharedPreferences(MainActivity.this).edit().putBoolean(Constants.EULA_ACCEPTED, true).commit();
                    }
                })
                .setNegativeButton(LocalizationManager.getString("eula_decline"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The event's loading screen, until it has been displayed once, then its splash screen.
     */
    private void showLoadingScreen() {
        // LOADING_SCREEN_DISPLAYED is stored only when the loading image is dismissed, so if the
        // activity goes away before that, the loading screen shows again next time.
        if (CurrentEventConfigurationProvider.isLoadingScreenEnabled()
                && !EventsManager.getEventSharedPreferences(this).getBoolean(Constants.LOADING_SCREEN_DISPLAYED, false)) {
            showImageOverScreen(CurrentEventConfigurationProvider.getLoadingScreenImage(),
                    CurrentEventConfigurationProvider.getLoadingScreenDuration(), null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Chains the two images: the splash starts only after the loading
                            // image's timer closes it, since the loading image has no link and so
                            // no tap handler.
                            EventsManager.getEventSharedPreferences(MainActivity.this).edit().putBoolean(Constants.LOADING_SCREEN_DISPLAYED, true).commit();
                            showSplashScreen();
                        }
                    });
        } else {
            showSplashScreen();
        }
    }

    private void showSplashScreen() {
        if (CurrentEventConfigurationProvider.isSplashScreenEnabled()) {
            // No dismiss listener is passed, so nothing follows the splash image.
            showImageOverScreen(CurrentEventConfigurationProvider.getSplashScreenImage(),
                    CurrentEventConfigurationProvider.getSplashScreenDuration(), CurrentEventConfigurationProvider.getSplashScreenLink(), null);
        }
    }

    /**
     * Shows the image over the screen for its duration in seconds; a tap on it closes it and opens
     * its link, when it has one.
     */
    private void showImageOverScreen(Bitmap image, int duration, final String link, DialogInterface.OnDismissListener onDismissListener) {
        // A fullscreen theme without a title bar, so the image covers the whole screen, the action
        // bar included.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(image);
        // Without a link the image gets no click listener, and setCancelable(false) stops the back
        // key, so the timer is the only way to close it.
        if (!TextUtils.isEmpty(link)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    FragmentLauncher.handleMeglink(MainActivity.this, "", link, 0, null);
                }
            });
        }
        dialog.setContentView(imageView);
        dialog.setCancelable(false);
        // The listener fires both for the timed dismissal and for a tap, so the caller's follow-up
        // does not depend on how the image was closed.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        // Example: a duration of 3 posts the dismissal 3000 ms later. The 1000L makes the product
        // a long, so large durations don't overflow int, and onDestroy drops the pending runnable.
        startupScreensHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, duration * 1000L);
    }

    /**
     * Shows, once, the notifications that arrived while no screen was visible.
     */
    private void showPendingNotifications() {
        // Push and beacon notifications go through the shared EventsListActivity helper; only this
        // screen handles session reminders.
        EventsListActivity.showPendingNotifications(this);

        MultiEventsApplication application = MultiEventsApplication.getInstance();
        if (!TextUtils.isEmpty(application.sessionReminder)) {
            new MegDialogManager(this).showSessionReminderNotificationDialog(application.sessionReminder,
                    application.sessionReminderUuid, application.sessionReminderEventIdentifier);
        }
        // All five reminder fields are cleared whether or not a dialog was shown, so a reminder
        // with empty text is dropped and none is shown twice.
        application.sessionReminder = null;
        application.sessionReminderUuid = null;
        application.sessionReminderEventIdentifier = null;
        application.sessionReminderEventIcon = null;
        application.sessionReminderEventName = null;
    }

    private void configureShortcutsBar() {
        KMShortcutsManager shortcutsManager = KMShortcutsManager.getInstance(this);
        if (EventsManager.getInstance().isKMApp()) {
            // Views bound earlier are cleared before the bar of this layout is attached, so the
            // manager does not keep views of a previous activity instance.
            shortcutsManager.clearShortcutViews();
            shortcutsManager.setShortcutsLayoutView(findViewById(R.id.shortcutsBar));
            shortcutsManager.customizeKMShortcutViews();
            shortcutsManager.showShortcutsBar();
        } else {
            shortcutsManager.hideShortcutsBar();
        }
    }

    /**
     * Looks up the top screen on each call instead of caching it, because fragment_container's
     * content changes as screens are pushed and popped; null when that screen does not implement
     * the listener.
     */
    private OnCreateBottomBarListener getBottomBarListener() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof OnCreateBottomBarListener ? (OnCreateBottomBarListener) fragment : null;
    }

    private void configureBottomActionBar() {
        View bottomActionBar = findViewById(R.id.bottomActionBar);
        // One listener serves both icons; the fragment tells them apart by the view id passed to
        // onBottomBarItemClick.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnCreateBottomBarListener listener = getBottomBarListener();
                if (listener != null) {
                    listener.onBottomBarItemClick(view.getId());
                }
            }
        };
        bottomActionBar.findViewById(R.id.bottomActionLeftIcon).setOnClickListener(onClickListener);
        bottomActionBar.findViewById(R.id.bottomActionRightIcon).setOnClickListener(onClickListener);
        ((Spinner) bottomActionBar.findViewById(R.id.bottomActionBarSpinner)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position is passed on; the current fragment maps it to its own
                        // items.
                        OnCreateBottomBarListener listener = getBottomBarListener();
                        if (listener != null) {
                            listener.onBottomBarSpinnerItemSelected(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Example: a null list (ads disabled) and an empty list both give false.
     */
    private boolean titleBarAdsEnabled() {
        return titleBarAds != null && titleBarAds.size() > 0;
    }

    /**
     * The event's title bar ads take turns, each for its duration in seconds; a tap opens the
     * link of the ad shown.
     */
    private void configureTitleBarAds() {
        titleBarAdView = (ImageView) findViewById(R.id.titleBarAd);
        // titleBarAds stays null when the event has ads disabled, which titleBarAdsEnabled reads
        // as no ads.
        if (CurrentEventConfigurationProvider.isTitleBarAdsEnabled()) {
            titleBarAds = CurrentEventConfigurationProvider.getTitleBarAdsList();
        }
        if (!titleBarAdsEnabled()) {
            titleBarAdView.setVisibility(View.GONE);
            return;
        }
        // The link is read from the view's tag when tapped, so the tap opens the ad on screen at
        // that moment, not the one shown when the listener was set.
        titleBarAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = (String) view.getTag();
                if (!TextUtils.isEmpty(link)) {
                    FragmentLauncher.handleMeglink(MainActivity.this, "", link, 0, null);
                }
            }
        });
        // Run directly rather than posted, so the first ad is in place before the view is made
        // visible.
        showNextTitleBarAd.run();
        titleBarAdView.setVisibility(View.VISIBLE);
    }

    /**
     * A meglink tapped in the Seroki page opens through the launcher, as in the other web views.
     */
    private final BroadcastReceiver changeCurrentTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentLauncher.handleMeglink(MainActivity.this, "", "meglink://" + intent.getStringExtra("targetList") + "/"
                    + intent.getStringExtra(EntityColumns.UUID), 0, null);
        }
    };

    private final Runnable showNextTitleBarAd = new Runnable() {
        @Override
        public void run() {
            // Example with three ads: position 0 shows ad 0 and moves to 1, then 2, then wraps to
            // 0. With one ad, or an ad whose duration is not positive, nothing is reposted and the
            // rotation stops on that ad.
            TitlebarAdsConfiguration.TitlebarAdItem titleBarAd = titleBarAds.get(titleBarAdPosition);
            titleBarAdView.setImageBitmap(titleBarAd.getAdFile());
            // The link is stored on the view's tag for the tap listener set in
            // configureTitleBarAds.
            titleBarAdView.setTag(titleBarAd.getLink());
            titleBarAdPosition = (titleBarAdPosition + 1) % titleBarAds.size();
            if (titleBarAds.size() > 1 && titleBarAd.getDuration() > 0) {
                titleBarAdsHandler.postDelayed(this, titleBarAd.getDuration() * 1000L);
            }
        }
    };

    /**
     * Whether the home button opens the drawer (the drawer indicator shows) or goes back (the up
     * arrow that the screen sets shows).
     */
    public class DrawerToggle {

        private boolean drawerIndicatorEnabled;

        /**
         * Disabling only clears the flag and leaves the action bar's indicator as it is; setting
         * the up arrow is left to the screen that disables it.
         */
        public void setDrawerIndicatorEnabled(boolean enabled) {
            drawerIndicatorEnabled = enabled;
            if (enabled) {
                // The icon is decoded and tinted with SRC_ATOP each time it is enabled, so it
                // always takes the current event's font color.
                Drawable indicator = new BitmapDrawable(getResources(),
                        Utils.getDecodedBitmapFromResources(MainActivity.this, R.drawable.ic_drawer));
                indicator.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(indicator);
            }
        }

        public boolean isDrawerIndicatorEnabled() {
            return drawerIndicatorEnabled;
        }
    }
}
