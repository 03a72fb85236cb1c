/*
 * Hosts the music player's main screen: a tabbed pager of fragments, a navigation drawer, the mini
 * player view, and the bottom banner and interstitial ads. onCreate binds the views and normalizes
 * the saved tab selection. It then builds the pager and drawer through setupTabsAndDrawer, starts
 * the library load through the presenter when storage access is already granted, and registers on
 * the EventBus, which onDestroy unregisters. The bound music service drives the mini player:
 * onServiceConnected creates or reattaches it, and onServiceDisconnected hides and detaches it.
 * Drawer items open the language, hidden-tab, sleep-timer and rating dialogs, or start a media
 * rescan whose listener reports how many songs are new against a snapshot taken before the scan.
 */
package com.belvavex.music.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvavex.music.AppConfig;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.scanner.MediaScanner;
import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.music.ui.custom.smarttablayout.SmartTabLayout;
import com.belvavex.music.ui.lockscreen.LockScreenManager;
import com.belvavex.music.ui.player.PlayerActivity;
import com.belvavex.music.ui.player.SleepTimerDialog;
import com.belvavex.music.ui.settings.CountryDetector;
import com.belvavex.music.ui.settings.LanguageSettings;
import com.belvavex.music.ui.theme.ChangeThemeActivity;
import com.belvavex.music.utils.AdBannerBuilder;
import com.belvavex.music.utils.AdSlots;
import com.belvavex.music.utils.AppInitializer;
import com.belvavex.music.utils.AppIntents;
import com.belvavex.music.utils.AppRater;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.music.utils.InterstitialAds;
import com.belvavex.music.utils.StartupTasks;
import com.belvavex.music.utils.storage.FileUtils;
import com.belvavex.musicplayer.R;
import com.github.clans.fab.FloatingActionMenu;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements MainView {
    private static int SPLASH_DELAY_MS = 2000;
    private PlayerSongView playerSongView;
    private CountryDetector countryDetector;
    /**
     * Set in onCreate before anything else runs. Dialogs, preferences, toasts and the presenter
     * all read it, so it is null only before onCreate.
     */
    private Context context;
    /**
     * Counts onScanAdTick calls while ads are enabled. An ad is offered when the count is 0, 5, 10
     * and so on.
     */
    private int adCounter = 0;
    /**
     * Written on every page selection. showAdsForCurrentPage reads the pager's current item
     * directly rather than this field.
     */
    private int currentTabPosition;
    /**
     * The MainPresenter is attached in onCreate and detached in onDestroy. checkPermissionAndLoad
     * is called on it from onCreate, onResume, the permission result and the snackbar action.
     */
    private MainPresenter storagePermissionHelper;
    /**
     * A new adapter is assigned every time setupTabsAndDrawer runs, including after a
     * MAIN_TAB_CHANGE event. Null checks elsewhere guard only the window before the first setup.
     */
    private MainPagerAdapter mainPagerAdapter;
    @BindView(R.id.main_screen)
    View mainScreen;

    /** True when load done **/
    public boolean isLoadComplete = false;
    /** True when app is stop (activity not visible) **/
    public boolean isStopped = false;

    /**
     * Having a click listener makes the loading overlay consume taps, so touches do not reach the
     * tabs and lists underneath while it is visible.
     */
    @OnClick(R.id.progress_loading)
    void fakeClickProgress() {
      // do nothing
    }
    @OnClick(R.id.img_nav_left)
    void clickImageNavigationLeft() {
        drawerLayout.openDrawer(Gravity.START);
    }
    @OnClick(R.id.img_nav_right)
    void clickImageNavigationRight() {
        AppIntents.openProStore(context);
    }
    /**
     * The icon is visible only while an interstitial was ready at the last updateAdsVisibility
     * call. This check covers an ad that stopped being ready after the icon was shown.
     */
    @OnClick(R.id.toolbar_img_ads_gif)
    void onClickAds() {
        if (InterstitialAds.isInterstitialReady(context)) {
            InterstitialAds.showInterstitial(context);
        }
    }

    @BindView(R.id.pager_main)
    ViewPager pagerMain;
    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;
    @BindView(R.id.img_nav_left)
    ImageView imgNavLeft;
    @BindView(R.id.img_nav_right)
    ImageView imgNavRight;
    @BindView(R.id.toolbar_img_ads_gif)
    ImageView imgAdsGif;

    @BindView(R.id.fab_create_playlist)
    public FloatingActionMenu fabCreatePlaylist;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;
    /**
     * The drawer and its toggle are looked up by hand in onCreate rather than bound by
     * ButterKnife.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bakaza_activity_main);
        // Binding must follow setContentView so that every @BindView field resolves.
        // setupTabsAndDrawer and the permission flow below use those fields right away.
        ButterKnife.bind(this);
        context = MainActivity.this.getContext();

        // A fresh install, whose tabs are still the default six, shows all five tabs (0 to 4); a
        // saved choice stays.
        if (Preferences.getTabs(context).length == 6) {
            Preferences.setTabs(context, new Integer[] {0, 1, 2, 3, 4});
        }
        countryDetector = new CountryDetector();
        drawerLayout = findViewById(R.id.activity_main_drawer);
        // The two string resources are the toggle's open and close descriptions. The toggle's
        // indicator is synced later, in onPostCreate.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.common_open_on_phone, R.string.text_close);
        drawerLayout.addDrawerListener(drawerToggle);
        UtilsLib.preventCrashError(getApplicationContext());
        storagePermissionHelper = new MainPresenter(context);
        storagePermissionHelper.attachView(this);
        setupTabsAndDrawer();
        // The load starts here only when storage access is already granted. Otherwise it waits for
        // onResume or onRequestPermissionsResult. The loading overlay is shown only when
        // checkProVersionPrompt returns false, so a full version, whose check returns true, never
        // shows it from here.
        if (RuntimePermissions.checkAccessStoragePermission(this.getContext())) {
            storagePermissionHelper.checkPermissionAndLoad();
            if (!checkProVersionPrompt()) {
                StartupTasks.showLoading(mProgressLoading);
            }
        }
        // Registered after the pager and drawer exist, because MAIN_TAB_CHANGE and CHANGE_THEME
        // handlers touch them. onDestroy unregisters, and EventBus refuses a second registration
        // of the same subscriber.
        EventBus.getDefault().register(this);// register EventBus
        updateAdsVisibility();
    }

    /**
     * The ad icon follows interstitial readiness. It runs in onCreate and again in each onResume,
     * so an ad that loads later shows the icon on the next resume.
     */
    private void updateAdsVisibility() {
        boolean isReady = InterstitialAds.isInterstitialReady(context);
        imgAdsGif.setVisibility(isReady ? View.VISIBLE : View.GONE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item opens the drawer from the start edge instead of navigating
        // up.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pre-selects the saved tab indices. Because alwaysCallMultiChoiceCallback is set, the
     * callback runs on each toggle. When the selection holds exactly one index, it shows a toast
     * and returns false, refusing the change. Index 5 is disabled and cannot be toggled.
     */
    private void showHiddenTabsDialog() {
            new MaterialDialog.Builder(context).title(R.string.title_hiden_tab).items(R.array.titles)
                    .itemsCallbackMultiChoice(Preferences.getTabs(context), (dialog, which, text) -> {
                        if (dialog.getSelectedIndices().length == 1) {
                            ImageUtils.showToast(context, R.string.s_number_tab_need_greater_1);
                            return false;
                        }
                        return true;
                    }).itemsDisabledIndices(new Integer[] {5}).alwaysCallMultiChoiceCallback()
                    .positiveText(R.string.ok).onPositive((dialog, which) -> {
                // Arrays are compared by their string forms. For example, [0, 1, 2] against a
                // saved [0, 1, 2, 3] differs, so the choice is saved and MAIN_TAB_CHANGE is
                // posted, and onEvent rebuilds the pager. An unchanged selection saves and posts
                // nothing.
                if (!Arrays.toString(dialog.getSelectedIndices())
                        .equals(Arrays.toString(Preferences.getTabs(context)))) {
                    Preferences.setTabs(context, dialog.getSelectedIndices());
                    EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
                }
            }).show();

    }
    private void showLanguageDialog() {
        // SIM country first, then the network lookup, falling back to "US"
        Observable.concat(getCountryFromSim(), getCountryFromNetwork())
                .filter(s -> !TextUtils.isEmpty(s)).first("US").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(countryCode -> showLanguageList(countryCode), throwable -> showLanguageList("US"));
    }

    /**
     * Builds the list as: the "auto" label at 0, English at 1, the detected country's language
     * when it is supported and not English, then every other supported language sorted by its name
     * in its own locale. Entries such as "xx-YY" become a Locale with language and country; plain
     * codes become a language-only Locale.
     */
    private void showLanguageList(String countryCode) {
        String[] supportedLanguages = context.getResources().getStringArray(R.array.key_language_support);
        List<String> nameList = new ArrayList<>();
        // Starts as the "auto" label. It is replaced when a supported code matches the stored
        // language, so with no match the search below lands on index 0.
        String publicLanguages = context.getString(R.string.auto);
        String countryLanguage = ImageUtils.getLanguageByCountry(context, countryCode);
        boolean isContainCountryLanguage = false;
        for (String language : supportedLanguages) {
            String[] languageCode = language.split("-");
            Locale locale;
            if (languageCode.length > 1) {
                locale = new Locale(languageCode[0], languageCode[1]);
            } else {
                locale = new Locale(language);
            }
            if (language.equalsIgnoreCase(LanguageSettings.getLanguage(context))) {
                publicLanguages = locale.getDisplayName(locale);
            }
            // English is kept out of the sorted names and inserted at index 1 further down.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(countryLanguage)) {
                    isContainCountryLanguage = true;
                }
                nameList.add(ImageUtils.capitalize(locale.getDisplayName(locale)));
            }
        }
        Collections.sort(nameList);
        // A copy of the country language's name is put ahead of the sorted names. It also remains
        // in its sorted place.
        if (!countryLanguage.equalsIgnoreCase("en") && isContainCountryLanguage) {
            nameList.add(0, ImageUtils.capitalize(Locale.forLanguageTag(countryLanguage).getDisplayName(Locale.forLanguageTag(countryLanguage))));
        }
        // Each add(0) pushes earlier entries down, so after these two calls "auto" sits at 0 and
        // English at 1, followed by the country language when present.
        nameList.add(0, ImageUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        nameList.add(0, ImageUtils.capitalize(context.getString(R.string.auto)));
        // Linear, case-insensitive search for the current language's name. When nothing matches,
        // position falls back to 0. For example, with the stored language "en", publicLanguages is
        // English's name and position becomes 1.
        int position = 0;
        while (true) {
            if (position >= nameList.size()) {
                position = 0;
                break;
            }
            if (nameList.get(position).equalsIgnoreCase(publicLanguages)) {
                break;
            }
            position += 1;
        }
        LanguageSettings.getLanguage(context);
        // A final copy of the starting position, for use inside the dialog lambda.
        int value = position;
        // The single-choice callback accepts every pick. On OK, nothing happens unless the
        // selected index differs from the starting one.
        new MaterialDialog.Builder(context).title(R.string.tt_select_language).items(nameList).itemsCallbackSingleChoice(position, (dialog, itemView, which, text) -> {
            return true;
        }).positiveText(R.string.ok).onPositive((dialog, which) -> {
            if (dialog.getSelectedIndex() != value) {
                // Index 0 stores "auto". Any other pick is matched back to a code by comparing the
                // chosen name with each supported locale's own display name, ignoring case. The
                // first match is saved and the app restarts. If nothing matches, no setting
                // changes.
                if (dialog.getSelectedIndex() == 0) {
                    LanguageSettings.setLanguage(context, "auto");
                    showRestartDialog();
                } else {
                    String valueName = nameList.get(dialog.getSelectedIndex());
                    for (String language : supportedLanguages) {
                        Locale locale;
                        String[] languageCode = language.split("-");
                        if (languageCode.length > 1) {
                            locale = new Locale(languageCode[0], languageCode[1]);
                        } else {
                            locale = new Locale(language);
                        }
                        if (valueName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                            LanguageSettings.setLanguage(context, language);
                            showRestartDialog();
                            return;
                        }
                    }
                }
            }
        }).show();
    }

    /**
     * Shows a dialog that cannot be cancelled or dismissed for 3000 ms, then dismisses it and
     * restarts the app so the new language is applied.
     */
    private void showRestartDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(context).content(R.string.s_restart_to_change_config).autoDismiss(false).cancelable(false).show();
        new Handler().postDelayed(() -> {
            dialog.dismiss();
            ((BaseActivity) context).restartApp();
        }, 3000);
    }

    /**
     * The lookup blocks on the subscribing thread, which is io through subscribeOn in
     * showLanguageDialog. A lookup that throws falls through to an empty string, which the filter
     * in showLanguageDialog drops.
     */
    private Observable<String> getCountryFromNetwork() {
        return Observable.create(e -> {
            try {
                e.onNext(countryDetector.getCountryCode("http://gsp1.apple.com/pep/gcc").toLowerCase());
                e.onComplete();
            } catch (Exception ignored) {
                // You don't have to do anything here.
            }
            e.onNext("");
            e.onComplete();
        });
    }

    /**
     * Prefers the SIM's two-letter country code, lower-cased, then the network's. When neither
     * yields two letters, it completes with no value, so concat moves on to the network source. An
     * exception emits an empty string.
     */
    private Observable<String> getCountryFromSim() {
        return Observable.create(e -> {
            try {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String iso = telephonyManager.getSimCountryIso();
                if (iso != null && iso.length() == 2) {
                    e.onNext(iso.toLowerCase(Locale.US));
                } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {// don't get value if network type is CDMA, network value may be unavailable
                    String telephonyCountry = telephonyManager.getNetworkCountryIso();
                    if (telephonyCountry != null && telephonyCountry.length() == 2) {
                        e.onNext(telephonyCountry.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception ignored) {
                e.onNext("");
            }
            e.onComplete();
        });
    }

    /**
     * Returns true when the pro prompt is shown, and always in a full version, so onCreate skips
     * the loading overlay in those cases. Once the disable flag is set by OK or No thanks in
     * showGetProDialog, nothing runs here and it returns false.
     */
    private boolean checkProVersionPrompt() {
        if (AppConfig.IS_FULL_VERSION) {
            return true;
        }
        //  Show Prompt Go Pro
        boolean isShow = false;
        boolean isGetPro = SharedPreference.getBoolean(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION_DISABLE", false);
        if (!isGetPro) {
            // The count is the stored value plus one. For example, stored 2 gives 3 and prompts,
            // stored 4 gives 5 and prompts, and stored 6 gives 7, which runs the rater instead.
            // Nothing prompts while the first-open flag is still set.
            int firstOpen = SharedPreference.getInt(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION", 0) + 1;
            if (firstOpen > 0 && (firstOpen == 3 || firstOpen % 5 == 0) && !Preferences.isFirstAppOpened(context)) {
                if (firstOpen == 3) {
                    SharedPreference.setInt(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION", 5);
                }
                showGetProDialog();
                isShow = true;
            } else {
                AppRater.onLaunch(this);
            }
            if (Preferences.isFirstAppOpened(context)) {
                SharedPreference.setInt(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION", 1);
            }
            // The first-open flag is cleared after the first pass, so the prompt can show from the
            // next call on.
            Preferences.setFirstAppOpened(context, false);
            SharedPreference.setInt(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION", firstOpen);
        }
        return isShow;
    }

    /**
     * OK sets the disable flag and opens the store, and No thanks only sets the flag. Both end all
     * later prompts from checkProVersionPrompt. Later leaves the flag unset, so the prompt can
     * return.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(this).title(R.string.lbl_get_full_version).content(R.string.lbl_get_pro_version_title).negativeText(getString(R.string.lbl_later)).positiveText(getString(R.string.lbl_ok)).onPositive((dialog, which) -> {
            SharedPreference.setBoolean(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION_DISABLE", true);
            AppIntents.openProStore(getContext());
        })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(), "com.belvavex.musicplayerGET_PRO_APP_VERSION_DISABLE", true);
                }).build().show();
    }


    /**
     * Runs from onCreate and again on each MAIN_TAB_CHANGE event. Each run creates a fresh
     * adapter, reattaches the tab strip, reapplies the theme and sets the drawer and page
     * listeners.
     */
    public void setupTabsAndDrawer() {
        fabCreatePlaylist.setClosedOnTouchOutside(true);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this.context);
        pagerMain.setAdapter(mainPagerAdapter);
        // Keeps up to six pages on each side of the current one, so the pages are not destroyed
        // and recreated while swiping between tabs.
        pagerMain.setOffscreenPageLimit(6);
        pagerTab.setViewPager(pagerMain);
        this.applyTheme(mainScreen);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.change_language:
                        showLanguageDialog();
                        break;
                    case R.id.change_theme:
                        startActivity(new Intent(MainActivity.this.context, ChangeThemeActivity.class));
                        break;
                    case R.id.go_pro:
                        AppIntents.openProStore(context);
                        break;
                    case R.id.hide_tabs:
                        showHiddenTabsDialog();
                        break;
                    case R.id.play_queue:
                        // Reopens the current playing queue at index 0, starts PlayerActivity with
                        // the queue extra, and closes the drawer without animation.
                        MusicPlayerController.openQueue(MusicPlayerController.getPlayingQueue(), 0, true);
                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra(PlayerActivity.EXTRA_OPEN_QUEUE, "openQueue");
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START, false);
                        break;
                    case R.id.rate_app:
                        showRateAppDialog(context);
                        break;
                    case R.id.report_app:
                        AppIntents.sendFeedback(context);
                        break;
                    case R.id.scan_musics:
                        // Snapshot of the stored songs taken before the scan. showScanResult
                        // compares against it to count new songs.
                        previousSongs = DataManager.getInstance().getDaoHelper().getAllSongs();
                        new MediaScanner(context, scanListener).startFullScan();
                        drawerLayout.closeDrawer(Gravity.START, false);
                        break;
                    case R.id.share_app:
                        AppIntents.shareApp(context);
                        break;
                    case R.id.sleep_timer:
                        showSleepTimerDialog();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Fixed placeholder texts are used while no player view exists yet.
                View navigationHeader = navigationView.getHeaderView(0);
                TextView txtPlayingSongName = navigationHeader.findViewById(R.id.navigation_tv_song_name);
                TextView txtPlayingSongAuthor = navigationHeader.findViewById(R.id.navigation_tv_song_author);
                if (playerSongView != null) {
                    txtPlayingSongName.setText(playerSongView.tvPlayingSongTitle.getText());
                    txtPlayingSongAuthor.setText(playerSongView.tvPlayingSongAuthor.getText());
                } else {
                    txtPlayingSongName.setText("Music Player");
                    txtPlayingSongAuthor.setText("Best Music Player");
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The left toolbar icon reflects the drawer state: vertical while open, horizontal
                // once closed.
                imgNavLeft.setImageResource(R.drawable.bakaza_ic_nav_menu_vertical);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                imgNavLeft.setImageResource(R.drawable.bakaza_ic_nav_menu_horizon);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        this.pagerMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the tab and asks that page's fragment to show its ads.
                MainActivity.this.currentTabPosition = position;
                MainActivity.this.showAdsForCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state restore makes the toggle indicator match whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    /**
     * Shows the bottom banner, then fills the shared static ad slots. A slot is built only while
     * it is still null, with a primary unit id and a retry id, so later instances of this activity
     * reuse the banners already built.
     */
    @Override
    protected void loadBottomBanner() {
        this.showBanner(llBannerBottom);
        if (AdSlots.quaternaryAdSlot == null) {
            AdSlots.quaternaryAdSlot = (new AdBannerBuilder(this))
                    .createBanner(null, getString(R.string.banner_medium_id_exit_dialog), getString(R.string.banner_medium_id_exit_dialog_retry_1));
        }

        if (AdSlots.tertiaryAdSlot == null) {
            AdSlots.tertiaryAdSlot = (new AdBannerBuilder(this))
                    .createBanner(null, getString(R.string.banner_medium_id_empty_page), getString(R.string.banner_medium_id_empty_page_retry_1));
        }

        if (AdSlots.secondaryAdSlot == null) {
            AdSlots.secondaryAdSlot = (new AdBannerBuilder(this))
                    .createBanner(null, getString(R.string.banner_medium_id_player_page), getString(R.string.banner_medium_id_player_page_retry_1));
        }
    }


    /**
     * Called when a tab is selected.
     */
    private void showAdsForCurrentPage() {
        // Every page returned by the adapter must extend BaseFragment, or this cast throws
        // ClassCastException.
        if (AppConfig.adsEnabled && mainPagerAdapter != null) {
            ((BaseFragment) mainPagerAdapter.getItem(pagerMain.getCurrentItem())).showAds();
        }
    }

    /**
     * Removes any exit dialog still registered under the same tag so only one is shown. It is
     * added to the back stack, so Back dismisses the dialog.
     */
    private void showExitDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogExitFragment.newInstance().show(ft, "dialogExitApp");
    }

    private volatile boolean isInterstitialPending = false;
    private volatile boolean isBannerPending = false;
    private volatile boolean isRewardPending = false;
    /**
     * Runs on result code 12 in onActivityResult. The counter advances whether or not an ad is
     * ready, so a missed turn waits for the next multiple of five. For example, calls with the
     * counter at 0, 5 and 10 can each show an ad.
     */
    public void onScanAdTick() {
        if (AppConfig.adsEnabled) {
            if ((adCounter % 5 == 0) && AppInitializer.isAdReady()) {
                AppInitializer.showAd();
                isInterstitialPending = true;
            }
            adCounter++;
        }
    }

    /**
     * When an ad is ready it is shown in place of the exit dialog. Otherwise the exit dialog
     * opens.
     */
    public void onBackPressedAds() {
        if (AppInitializer.isAdReady()) {
            AppInitializer.showAd();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only for configuration changes the activity handles itself. The mini player is
        // told so it can adjust its own layout.
        super.onConfigurationChanged(newConfig);
        if (playerSongView != null) {
            playerSongView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStoragePermissionDenied() {
        ImageUtils.showToast(context, R.string.lbl_alert_storage_permission_denied);
        // The snackbar stays until acted on. Its Grant action retries checkPermissionAndLoad, and
        // the action text is coloured yellow by looking up the library's snackbar_action id.
        Snackbar snackbar = Snackbar.make(mainScreen, this.getString(R.string.lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.lbl_grant), view -> {
                    storagePermissionHelper.checkPermissionAndLoad();
                });
        TextView textView = snackbar.getView().findViewById(com.utility.R.id.snackbar_action);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage granted at the ask: the library loads now, and its end clears the indicator.
        if (RuntimePermissions.checkAccessStoragePermission(context)) {
            storagePermissionHelper.checkPermissionAndLoad();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The player view is created once, on the first service connection. A reconnection after
        // a disconnection, which hid and unsubscribed it, subscribes and refreshes it again.
        if (playerSongView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerSongView = new PlayerSongView(context);
            frPlayerControls.addView(playerSongView);
            addMediaChangeListener(playerSongView);
        } else {
            addMediaChangeListener(playerSongView);
            playerSongView.updateSongInfo();
        }
    }

    /**
     * The view is hidden and unsubscribed but kept, so the next onServiceConnected reuses it
     * instead of building another.
     */
    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        if (playerSongView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerSongView.setVisibility(View.GONE);
            removeMediaChangeListener(playerSongView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // On API 23 and later, a missing read or write storage permission sends the presenter
        // through its check on every resume, for example after returning from system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                storagePermissionHelper.checkPermissionAndLoad();
            }
        }
        // A load that finished while the overlay was still showing, such as while the activity was
        // stopped, clears the overlay here and runs the pro prompt check then.
        if (mProgressLoading.getVisibility() == View.VISIBLE && isLoadComplete) {
            mProgressLoading.setVisibility(View.GONE);
            checkProVersionPrompt();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(this, false);

        // With this interval of 50, the posted hides run at 50, 100, 150, 250, 350 and 500 ms
        // after resume, following the immediate hide above.
        final int KEYBOARD_HIDE_INTERVAL = 50;

        new Handler().postDelayed(() -> {
            UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        }, KEYBOARD_HIDE_INTERVAL * 1);

        new Handler().postDelayed(() -> {
            UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        }, KEYBOARD_HIDE_INTERVAL * 2);

        new Handler().postDelayed(() -> {
            UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        }, KEYBOARD_HIDE_INTERVAL * 3);

        new Handler().postDelayed(() -> {
            UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        }, KEYBOARD_HIDE_INTERVAL * 5);

        new Handler().postDelayed(() -> {
            UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        }, KEYBOARD_HIDE_INTERVAL * 7);

        new Handler().postDelayed(() -> {
            UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        }, KEYBOARD_HIDE_INTERVAL * 10);


        updateAdsVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Public flag that other code can read to tell whether this activity is visible.
        isStopped = true;
    }

    /**
     * Code 12 counts toward the ad cadence in onScanAdTick, and code 1234 with RESULT_OK announces
     * a changed song list. Code 1002 checks the overlay permission: denied shows a toast, while
     * granted refreshes the settings page, turns on the lock-screen preference and starts the
     * lock-screen manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            onScanAdTick();
        }
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // Song list changed
            EventBus.getDefault().post(new EventMessage(EventType.SONG_LIST_CHANGED));
        }

        if (requestCode == 1002) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                UtilsLib.showToast(getContext(), getString(R.string.msg_overlay_permission_denied));
                if (mainPagerAdapter != null && mainPagerAdapter.getSettingsFragment() != null) {
                    mainPagerAdapter.getSettingsFragment().newInstance();
                }
            } else {
                if (mainPagerAdapter != null && mainPagerAdapter.getSettingsFragment() != null) {
                    mainPagerAdapter.getSettingsFragment().refreshAds();
                    mainPagerAdapter.getSettingsFragment().checkLockScreen();
                }
                Preferences.setPlayLockscreen(context, true);
                LockScreenManager.start(getApplicationContext());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments get the first chance to consume Back. After that, the ".EXIT_APP_PREF"
        // preference decides: true finishes at once, false goes through the ad-or-exit-dialog
        // path.
        if (!BaseFragment.handleBackPressed(getSupportFragmentManager())) {
            if (!SharedPreference.getBoolean(this.getContext(), ".EXIT_APP_PREF", false)) {
                onBackPressedAds();
            } else {
                finish();
            }
        }
    }


    /**
     * Replaced with a snapshot each time a scan starts from the drawer. Songs are matched by their
     * data field in countNewSongs.
     */
    private List<Song> previousSongs = new ArrayList<>();
    /**
     * Start time of the last scan that began while the activity was not paused. onSongsLoaded
     * measures the minimum display time from it.
     */
    private long lastScanTime = 0;
    /**
     * Shows the scan progress and reports the result when the media scan finishes.
     */
    MediaScanner.ScanListener scanListener = new MediaScanner.ScanListener() {
        @Override
        public void onScanStarted() {
            // Returns before recording lastScanTime, so a scan that starts while the activity is
            // paused keeps the previous start time.
            if(isPaused())return;
            showProgressDialog(context.getString(R.string.lbl_scanning));
            lastScanTime = System.currentTimeMillis();
        }

        @Override
        public void onFileFound(String path) {
            // The progress label is rebuilt for each file, with the scanned path appended to the
            // scanning text.
            showProgressDialog(context.getString(R.string.lbl_scanning) + path);
        }

        @Override
        public void onSongsLoaded(List<Song> results) {
            // keep the progress visible for at least five seconds
            if (System.currentTimeMillis() - lastScanTime < 5000) {
                new Handler().postDelayed(() -> {
                    showScanResult(results);
                }, 5000 - System.currentTimeMillis() + lastScanTime);
            } else {
                showScanResult(results);
            }
        }
    };

    /**
     * Delivered on the main thread, so each handler can rebuild views directly. A tab change
     * rebuilds the pager, a permission request asks for storage access, and a theme change
     * restyles the main screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType eventType) {
        if (eventType == EventType.MAIN_TAB_CHANGE) {
            setupTabsAndDrawer();
        }
        if (eventType == EventType.REQUEST_PERMISSION) {
            FileUtils.requestPermission(MainActivity.this);
        }
        if (eventType == EventType.CHANGE_THEME) {
            applyTheme(mainScreen);
        }
    }

    @Override
    protected void onDestroy() {
        // The subscriber is removed and the presenter detached before super, so no event or
        // presenter callback reaches an activity being destroyed.
        EventBus.getDefault().unregister(this);
        storagePermissionHelper.detachView();
        super.onDestroy();
    }

    // region View Sleep Timer Dialog
    public void showSleepTimerDialog() {
        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
        sleepTimerDialog.setListener(new SleepTimerDialog.SleepTimerCallback() {

            @Override
            public long getTimerEnd() {
                return Preferences.getTimerSong(context);
            }

            @Override
            public void setTimerEnd(long timer) {
                Preferences.setTimerSong(context, timer);
            }
        });
        sleepTimerDialog.show(getSupportFragmentManager(), "dialog");
    }

    // endregion
    private void showScanResult(List<Song> songs) {
        // Complete Scan
        dismissProgressDialog();
        ImageUtils.showToast(context, R.string.lbl_rescan_audio_done);
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.lbl_found));
        sb.append(" ");
        sb.append(songs.size());
        sb.append(" ");
        sb.append(context.getString(R.string.s_song_total_including));
        sb.append(" ");
        int newSong = countNewSongs(songs, previousSongs);
        sb.append(newSong);
        sb.append(" ");
        if (newSong <= 1) {
            sb.append(context.getString(R.string.lbl_new_song));
        } else {
            sb.append(context.getString(R.string.lbl_new_songs));
        }

        ImageUtils.showToast(context, sb.toString());
    }

    /**
     * Compares every scanned song with every old one by data, so the cost grows with the product
     * of both sizes. A scanned song counts as new when no old song has equal data. For example,
     * old {a, b} and scanned {a, b, c} give 1. Duplicates in the scanned list are each counted.
     */
    private int countNewSongs(List<Song> scannedSongs, List<Song> oldSongs) {
        int count = 0;
        for (Song song : scannedSongs) {
            boolean isKnownSong = false;
            for (Song oldSong : oldSongs) {
                if (oldSong.data.equals(song.data)) {
                    isKnownSong = true;
                    break;
                }
            }
            if (!isKnownSong) {
                count++;
            }
        }
        return count;
    }

    /**
     * The dialog is created and shown before the rating listener is attached. No thanks only
     * dismisses it.
     */
    public void showRateAppDialog(Context context) {
        final View content = LayoutInflater.from(context).inflate(R.layout.bakaza_dialog_rate_app, null, false);
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
        RatingBar ratingBar = content.findViewById(R.id.ratingBar);
        TextView tv_rateTextShow = content.findViewById(R.id.tv_rate_text_show);
        TextView tv_rateTextNoThanks = content.findViewById(R.id.tv_rate_text_no_thanks);
        builderDialog.setTitle(com.utility.R.string.app_name)
                .setIcon(R.mipmap.bakaza_app_icon).setView(content);
        final AlertDialog dialog = builderDialog.create();
        dialog.show();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Holds the pending action for the current rating. Replaced after every cancel,
            // because a cancelled java.util.Timer cannot schedule further tasks.
            private Timer timer = new Timer();

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is truncated to an int. Five opens the store page and 1 to 4 open
                // feedback, each after a 1000 ms delay on a Timer thread. A rating of 0 clears the
                // text. A new rating cancels the one still waiting, so a drag opens one screen.
                timer.cancel();
                timer = new Timer();
                // For example, a rating of 4.5 becomes 4 and schedules feedback. Cases 1 to 4 show
                // the same text and schedule the same feedback action.
                switch ((int) ratingBar.getRating()) {
                    case 5:
                        tv_rateTextShow.setText("Awesome. Let's do it!");
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Open Store
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.belvavex.musicplayer")));
                                dialog.dismiss();
                            }
                        },1000);
                        break;
                    case 4:
                        tv_rateTextShow.setText("Thanks you, send us feedback");
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AppIntents.sendFeedback(context);
                                dialog.dismiss();
                            }
                        },1000);
                        break;
                    case 3:
                        tv_rateTextShow.setText("Thanks you, send us feedback");
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AppIntents.sendFeedback(context);
                                dialog.dismiss();
                            }
                        },1000);
                        break;
                    case 2:
                        tv_rateTextShow.setText("Thanks you, send us feedback");
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AppIntents.sendFeedback(context);
                                dialog.dismiss();
                            }
                        },1000);
                        break;
                    case 1:
                        tv_rateTextShow.setText("Thanks you, send us feedback");
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                AppIntents.sendFeedback(context);
                                dialog.dismiss();
                            }
                        },1000);
                        break;
                    default:
                        tv_rateTextShow.setText("");
                }

            }
        });

        tv_rateTextNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dialog.dismiss();
            }
        });
    }

}
