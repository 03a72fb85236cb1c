/*
 * Shows the app's settings screen and keeps each switch in step with its stored preference: switch
 * listeners and row clicks write the new value and, where needed, tell the player or other screens
 * through the event bus. The fragment is also the MediaScanner listener for a rescan. It shows a
 * progress dialog while the scan runs and then a toast with the total and new song counts. It
 * builds the language picker from the SIM or IP country and restarts the app after a change. It
 * also opens the dialogs for hidden tabs, the short-song filter, the sleep timer and sharing.
 */
package com.belvavex.music.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvavex.music.AppConfig;
import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.local.prefs.Preferences;
import com.belvavex.music.data.models.Song;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.pservices.MusicPlayerController;
import com.belvavex.music.scanner.ContextHelper;
import com.belvavex.music.scanner.MediaScanner;
import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.ui.base.BaseFragment;
import com.belvavex.music.ui.exclude.ExcludeSongActivity;
import com.belvavex.music.ui.lockscreen.LockScreenManager;
import com.belvavex.music.ui.player.SleepTimerDialog;
import com.belvavex.music.ui.theme.ChangeThemeActivity;
import com.belvavex.music.utils.AppIntents;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.music.utils.sendanywheresdk.ReceiverService;
import com.belvavex.musicplayer.R;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implementing ScanListener lets the MediaScanner started in onScanMusic report back through
 * onScanStarted, onFileFound and onSongsLoaded.
 */
public class SettingsFragment extends BaseFragment implements MediaScanner.ScanListener {
    /**
     * Set from getActivity in onCreate. restartApp casts it to BaseActivity, so the host activity
     * must be a BaseActivity.
     */
    private Context context;
    /**
     * Comes from ButterKnife.bind in onCreateView and is released in onDestroyView. After that the
     * bound view fields are nulled, which is why the lock-screen helpers check for null.
     */
    private Unbinder unbinder;

    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanauge;
    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;

    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;

    @BindView(R.id.ll_settings_get_pro_version)
    LinearLayout llGetProVersion;
    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;
    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;
    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;
    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;
    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;

    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;
    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;

    @BindView(R.id.ll_settings_fade_volume)
    View llSettingFadeVolume;
    @BindView(R.id.ll_settings_shake_change_song)
    View llSettingShakeChangeSong;
    @BindView(R.id.ll_settings_rescan_music)
    LinearLayout llScanMusic;
    private ContextHelper contextHelper;

    private int selectedIndex = 0;
    private int selectedCount = 0;
    /**
     * Stamped in onScanStarted so onSongsLoaded can keep the progress dialog up for at least 5
     * seconds. If onScanStarted returned early because the activity was paused, the stamp keeps
     * its old value (0 at first), so results show at once.
     */
    private long lastScanTimeMillis = 0;

    /**
     * Snapshot of the stored songs taken just before a rescan, used as the baseline when counting
     * new songs.
     */
    private List<Song> songs = new ArrayList<>();
    private RewardedVideoAd rewardedAd;
    private CountryDetector countryDetector;

    /**
     * Uses an empty arguments bundle; the fragment reads all its state from Preferences rather
     * than from arguments.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bakaza_fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        contextHelper = new ContextHelper(getContext());
        countryDetector = new CountryDetector();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding so the switches exist. Setting a switch here also fires its bound
        // listener when the state changes, so the stored value is written back and, for the album
        // switch, GRID_VIEWS is posted.
        initSettings();
        hideProItems();
        // The locale name is shown in its own language, e.g. a French default locale gives
        // "français (France)".
        tvSettingLanauge.setText(context.getString(R.string.lb_st_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));
    }

    private void initSettings() {
        tvSettingsVersion.setText(context.getString(R.string.lbl_app_version) + " 1.07");
        swAlbumType.setChecked(Preferences.isGridAlbum(context));
        swFadeVolume.setChecked(Preferences.isFadeVolume(context));
        swShakeHand.setChecked(Preferences.isShakeHand(context));
        swLockScreen.setChecked(Preferences.isPlayLockscreen(context));
        // Applies the stored lock-screen state again. If it is on but overlay permission is
        // missing, the permission is only requested, and the switch and preference keep the stored
        // value.
        setLockScreenEnabled(swLockScreen.isChecked());
        ReactiveNetwork
                .checkInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    connected.booleanValue();
                });
        sw_hide_song.setChecked(Preferences.isHideSongOn(context));
        // The stored duration is in milliseconds; updateHideSongText turns it into whole seconds.
        updateHideSongText(Preferences.getHideSongDuration(context));

        swRememberPlayedPosition.setChecked(Preferences.isSavePlayedSong(context));
    }

    @OnCheckedChanged(R.id.tg_album_type)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.setGridAlbum(context, isChecked);
        // Album views listen for GRID_VIEWS to switch between grid and list at once.
        EventBus.getDefault().post(new EventMessage(EventType.GRID_VIEWS));
    }

    @OnClick(R.id.ll_settings_album_type)
    public void onClickAlbumType(View v) {
        // Tapping the row flips the switch and applies the new state as if the switch itself was
        // toggled.
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());
    }

    @OnCheckedChanged(R.id.tg_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton buttonView, boolean isChecked) {
        Preferences.setFadeVolume(context, isChecked);
    }

    @OnCheckedChanged(R.id.sw_remember_played_position)
    public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        Preferences.setSavePlayedSong(context, isChecked);
        // The value is read back from Preferences. When remembering is off, the saved positions
        // are cleared so nothing stale is resumed if it is turned on again.
        if (!Preferences.isSavePlayedSong(context)) {
            DataManager.getInstance().getDaoHelper().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_settings_fade_volume)
    public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnCheckedChanged(R.id.tg_shake_change_song)
    public void onCheckedChangeShakeSong(CompoundButton buttonView, boolean isChecked) {
        Preferences.setShakeHand(context, isChecked);
        // Also pushed to the player controller so shake detection starts or stops now, not only on
        // next launch.
        MusicPlayerController.setShakeEnabled(isChecked);
    }

    @OnClick(R.id.ll_settings_shake_change_song)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_play_lockscreen)
    public void onClickPlayOnScreen() {
        // As with a touch on the switch, setLockScreenEnabled alone moves it.
        setLockScreenEnabled(!swLockScreen.isChecked());
    }

    @OnTouch(R.id.tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat swt, MotionEvent motionEvent) {
        // Reacts only to ACTION_DOWN, so one tap toggles once.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setLockScreenEnabled(!swLockScreen.isChecked());
        }
        // Returning true consumes the touch, so the switch never toggles itself. Only
        // setLockScreenEnabled moves it, which keeps it unchecked while overlay permission is
        // missing.
        return true;
    }

    /**
     * Turning on needs overlay permission. Without it, the permission is requested and the switch,
     * preference and LockScreenManager stay unchanged, so the user must tap again after granting
     * it. Turning off always updates all three.
     */
    public void setLockScreenEnabled(boolean checkedChange) {
        if (checkedChange) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                Preferences.setPlayLockscreen(context, true);
                LockScreenManager.enable(getActivity().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            Preferences.setPlayLockscreen(context, false);
            LockScreenManager.disable(getActivity().getApplicationContext());
        }
    }

    public void uncheckLockScreen() {
        // Null when called after onDestroyView, because unbinding clears the bound fields.
        if (swLockScreen != null) {
            swLockScreen.setChecked(false);
        }
    }

    public void checkLockScreen() {
        if (swLockScreen != null) {
            swLockScreen.setChecked(true);
        }
    }

    public void hideProItems() {
        // The full build hides both the upgrade row and the gift row.
        if (AppConfig.IS_FULL_VERSION) {
            llGetProVersion.setVisibility(View.GONE);
            rlGift.setVisibility(View.GONE);
        }
    }

    /**
     * Does a blocking lookup, so it must be subscribed on a background thread, as onChangeLanague
     * does with Schedulers.io. A failure is swallowed and an empty string is emitted; the language
     * flow filters that out.
     */
    public Observable<String> getCountryFromIp() {
        return Observable.create(observer -> {
            try {
                String countryCode = countryDetector.getCountryCode("http://gsp1.apple.com/pep/gcc");
                observer.onNext(countryCode.toLowerCase());
                observer.onComplete();
            } catch (Exception e) {
                //ignore
            }
            observer.onNext("");
            observer.onComplete();
        });
    }

    /**
     * Prefers the two-letter SIM country. It falls back to the network country only on non-CDMA
     * phones. If neither gives two letters, it completes without emitting, so the concat in
     * onChangeLanague moves on to the IP lookup.
     */
    private Observable<String> getCountryFromSim() {
        return Observable.create(observer -> {
            try {
                final TelephonyManager tm = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                final String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    observer.onNext(simCountry.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        observer.onNext(networkCountry.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                // An exception, for example a missing telephony service, gives an empty code,
                // which the filter discards.
                observer.onNext("");
            }
            observer.onComplete();
        });
    }

    @Override
    public void onScanStarted() {
        // No progress dialog is shown while the activity is paused, and the scan start time is not
        // stamped.
        if (getBaseActivity().isPaused()) return;
        String scanning = context.getString(R.string.lbl_scanning);
        getBaseActivity().showProgressDialog(scanning);
        lastScanTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onFileFound(String filename) {
        String scanning = context.getString(R.string.lbl_scanning);
        // The file name is joined straight onto the scanning label, so the dialog text changes for
        // each file found.
        getBaseActivity().showProgressDialog(scanning + filename);
    }

    @Override
    public void onSongsLoaded(final List<Song> songs) {
        // The scan result waits until 5 seconds after the start. For example, songs loaded 1200 ms
        // after start are shown after a further 5000 - 1200 = 3800 ms.
        if (System.currentTimeMillis() - lastScanTimeMillis < 5000) {
            // new Handler() binds to the calling thread's looper, so this callback must arrive on
            // a thread with a looper.
            new Handler().postDelayed(() -> {
                showScanResult(songs);
            }, 5000 - System.currentTimeMillis() + lastScanTimeMillis);
        } else showScanResult(songs);
    }

    private void showScanResult(final List<Song> songs) {
        getBaseActivity().dismissProgressDialog();
        ImageUtils.showToast(context, R.string.lbl_rescan_audio_done);
        StringBuilder msg = new StringBuilder();
        msg.append(context.getString(R.string.lbl_found) + " ");
        msg.append(songs.size() + " ");
        msg.append(context.getString(R.string.s_song_total_including) + " ");
        // Compares against the snapshot taken in onScanMusic; without that snapshot every song
        // would count as new.
        int newSongCount = countNewSongs(songs, this.songs);
        msg.append(newSongCount + " ");
        // Uses the singular label for 0 or 1 new songs and the plural for 2 or more.
        if (newSongCount <= 1) msg.append(context.getString(R.string.lbl_new_song));
        else msg.append(context.getString(R.string.lbl_new_songs));

        ImageUtils.showToast(context, msg.toString());
    }

    /**
     * Counts songs whose data value matches no old song, using a nested scan (new × old
     * comparisons). For example, new paths {a, b, c} against old {a, c} gives 1. A duplicate new
     * path missing from the old list counts each time it appears.
     */
    private int countNewSongs(List<Song> newSongs, List<Song> oldSongs) {
        int count = 0;
        for (Song newSong : newSongs) {
            boolean exist = false;
            for (Song oldSong : oldSongs) {
                if (oldSong.data.equals(newSong.data)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) count++;
        }
        return count;
    }

    @OnClick(R.id.ll_settings_rescan_music)
    void onScanMusic() {
        // Must run before the scan starts so the new-song count has a baseline.
        songs = DataManager.getInstance().getDaoHelper().getAllSongs();
        new MediaScanner(context, this).rescanChangedFiles();
    }

    @OnClick(R.id.ll_settings_exclude_song)
    void onExcludeSongs() {
        Intent intent = new Intent(context, ExcludeSongActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_remember_note)
    void onShowRememberNote() {
        new MaterialDialog.Builder(context)
                .content(R.string.s_remember_position_detail)
                .positiveText(R.string.ok)
                .show();
    }

    @OnClick(R.id.ll_settings_get_pro_version)
    void onGetProVersion() {
        AppIntents.openProStore(context);
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        AppIntents.sendFeedback(context);
    }

    @OnClick(R.id.ll_settings_rate)
    void onRateUs() {
        AppIntents.openStore(context);
    }

    @OnClick(R.id.ll_settings_change_theme)
    void onChangeThemes() {
        Intent intent = new Intent(context, ChangeThemeActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_settings_language)
    void onChangeLanague() {
        // concat subscribes to the IP lookup only after the SIM source completes, and first stops
        // at the first non-empty code. A usable SIM or network code therefore skips the IP
        // request. "US" is used when both give nothing or on error.
        Observable
                .concat(getCountryFromSim(), getCountryFromIp())
                .filter(country -> !TextUtils.isEmpty(country))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(country -> showLanguageDialog(country), e -> showLanguageDialog("US"));

    }

    private void showLanguageDialog(String country) {
        // Keys may carry a region after a hyphen, e.g. "pt-BR" becomes Locale("pt", "BR"). Plain
        // keys become a language-only Locale.
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        List<String> displayLanguages = new ArrayList<>();
        String defaultItem = context.getString(R.string.auto);
        int indexDef = 0;
        boolean haveCountryCode = false;
        // Maps the detected country to a language key, which is then compared with the supported
        // keys.
        String countryCode = ImageUtils.getLanguageByCountry(context, country);
        for (String languageItem : languages) {
            Locale locale;
            String[] parts = languageItem.split("-");
            if (parts.length > 1)
                locale = new Locale(parts[0], parts[1]);
            else locale = new Locale(languageItem);

            // Stays the localized "auto" label unless a supported key matches the stored language.
            if (languageItem.equalsIgnoreCase(LanguageSettings.getLanguage(context)))
                defaultItem = locale.getDisplayName(locale);

            // English is left out here because it is put at a fixed place near the top.
            if (!languageItem.equalsIgnoreCase("en")) {
                if (languageItem.equalsIgnoreCase(countryCode))
                    haveCountryCode = true;

                displayLanguages.add(ImageUtils.capitalize(locale.getDisplayName(locale)));
            }
        }
        // Final order: Auto, English, then the country's language when it is supported and not
        // English, then the rest sorted. The country's language therefore also appears in the
        // sorted part.
        Collections.sort(displayLanguages);

        if (!countryCode.equalsIgnoreCase("en") && haveCountryCode)
            displayLanguages.add(0, ImageUtils.capitalize(Locale.forLanguageTag(countryCode).getDisplayName(Locale.forLanguageTag(countryCode))));

        displayLanguages.add(0, ImageUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        displayLanguages.add(0, ImageUtils.capitalize(context.getString(R.string.auto)));

        // Finds the first entry equal to the current language, ignoring case, since the entries
        // are capitalized and defaultItem is not. If nothing matches, Auto at index 0 is
        // preselected.
        for (int i = 0; i < displayLanguages.size(); i++) {
            if (displayLanguages.get(i).equalsIgnoreCase(defaultItem)) {
                indexDef = i;
                break;
            }
        }

        // A final copy of the preselected index so the positive-button lambda can use it.
        int def = indexDef;
        LanguageSettings.getLanguage(context);

        new MaterialDialog.Builder(context)
                .title(R.string.tt_select_language)
                .items(displayLanguages)
                .itemsCallbackSingleChoice(indexDef, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> {
                    // Pressing OK on the already-selected entry does nothing and skips the
                    // restart.
                    if (dialog.getSelectedIndex() != def) {
                        if (dialog.getSelectedIndex() == 0) {
                            LanguageSettings.setLanguage(context, "auto");
                            restartApp();
                        } else {
                            // Finds the key again by rebuilding each key's display name and
                            // comparing without case. The first matching key is stored. Index 1
                            // (English) resolves to "en" this way too.
                            String language = displayLanguages.get(dialog.getSelectedIndex());
                            for (String item : languages) {
                                Locale locale;
                                String[] parts = item.split("-");
                                if (parts.length > 1)
                                    locale = new Locale(parts[0], parts[1]);
                                else locale = new Locale(item);
                                if (language.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    LanguageSettings.setLanguage(context, item);
                                    restartApp();
                                    break;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a dialog the user cannot dismiss, then after 3 seconds asks the host BaseActivity to
     * restart so the new language is loaded.
     */
    private void restartApp() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(R.string.s_restart_to_change_config)
                .autoDismiss(false)
                .cancelable(false)
                .show();
        new Handler().postDelayed(() -> {
            dialog.dismiss();
            ((BaseActivity) context).restartApp();
        }, 3000);
    }

    @OnClick(R.id.ll_settings_shareapp)
    void onShareApp() {
        AppIntents.shareApp(context);
    }

    @OnClick(R.id.ll_settings_gift)
    void onOpenGift() {
        // Does nothing unless an ad is set and finished loading.
        if (rewardedAd != null && rewardedAd.isLoaded())
            rewardedAd.show();
    }

    @OnClick(R.id.ll_settings_hiden_tabs)
    void onHidenTabs() {
        new MaterialDialog.Builder(context)
                .title(R.string.title_hiden_tab)
                .items(R.array.titles)
                .itemsCallbackMultiChoice(Preferences.getTabs(context), (dialog, which, text) -> {
                    // A change is rejected when dialog.getSelectedIndices() has length 1, and a toast says that
                    // more than one tab is needed.
                    if (dialog.getSelectedIndices().length == 1) {
                        ImageUtils.showToast(context, R.string.s_number_tab_need_greater_1);
                        return false;
                    }
                    return true;
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> {
                    // Compares the index arrays as strings, so order counts. Tabs are saved and
                    // MAIN_TAB_CHANGE is posted only when the selection really changed. The bare
                    // EventType is posted, not an EventMessage.
                    if (!Arrays.toString(dialog.getSelectedIndices()).equals(Arrays.toString(Preferences.getTabs(context)))) {
                        Preferences.setTabs(context, dialog.getSelectedIndices());
                        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
                    }
                })
                .show();
    }

    /**
     * Takes milliseconds and divides as integers, so 45500 ms shows as 45 seconds. Visibility
     * follows the stored on/off flag, not the argument.
     */
    private void updateHideSongText(long time) {
        if (Preferences.isHideSongOn(context)) {
            tv_hide_short_time.setVisibility(View.VISIBLE);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
        String text = getResources().getString(R.string.lbl_hide_song_small) + " "
                + time / 1000 + " "
                + getResources().getString(R.string.lbl_seconds);
        tv_hide_short_time.setText(text);
    }

    @OnClick(R.id.ll_settings_hide_songs)
    public void onDurationHideSong() {
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog();
        dialog.setOnButtonClickListener(v -> {
            switch (v.getId()) {
                case R.id.btn_ok:
                    // The switch is set after a 50 ms delay. It is turned on only if it is not
                    // already on.
                    new Handler().postDelayed(() -> {
                        if (!sw_hide_song.isChecked())
                            sw_hide_song.setChecked(true);
                    }, 50);
                    Preferences.setHideSongOnOff(getContext(), true);
                    // The OK button's tag holds the chosen duration in milliseconds.
                    updateHideSongText((long) v.getTag());
                    break;
                case R.id.btn_cancel:
                    new Handler().postDelayed(() -> {
                        sw_hide_song.setChecked(false);
                        tv_hide_short_time.setVisibility(View.GONE);
                    }, 50);
                    Preferences.setHideSongOnOff(getContext(), false);
                    tv_hide_short_time.setVisibility(View.GONE);
                    break;
            }

            // Posted for OK and for cancel so song lists apply or drop the short-song filter.
            EventBus.getDefault().post(new EventMessage(EventType.SONG_LIST_CHANGED));
        });
        dialog.show(getFragmentManager(), "choose_duration");
    }

    /**
     * Consumes the touch, so the switch never flips by itself. Turning on goes through the
     * duration dialog, and the switch becomes checked only when OK is pressed there. Turning off
     * takes effect at once.
     */
    @OnTouch(R.id.sw_hide_song)
    public boolean onSwitchHideSong(SwitchCompat view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            if (sw_hide_song.isChecked()) {
                sw_hide_song.setChecked(false);
                Preferences.setHideSongOnOff(getContext(), false);
                EventBus.getDefault().post(new EventMessage(EventType.SONG_LIST_CHANGED));
                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                onDurationHideSong();
                // The duration label is shown as soon as the dialog opens, before a duration is
                // chosen. Cancel hides it again.
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }
        return true;
    }

    @OnClick(R.id.ll_settings_sleep_timer)
    public void onSleepTimer() {
        SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
        // The dialog reads and stores the timer end time through Preferences, so the same value is
        // seen wherever the timer is shown.
        sleepTimerDialog.setListener(new SleepTimerDialog.SleepTimerCallback() {
            @Override
            public long getTimerEnd() {
                return Preferences.getTimerSong(getContext());
            }

            @Override
            public void setTimerEnd(long timeEnd) {
                Preferences.setTimerSong(getContext(), timeEnd);
            }
        });
        sleepTimerDialog.show(getFragmentManager(), "dialog");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views. After this the fields are null, so callbacks such as
        // uncheckLockScreen must check for that.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_settings_SmartShare)
    public void onClickSmartShare() {
        // The share dialog opens only when a network is available; otherwise a toast explains why.
        if (UtilsLib.isNetworkConnect(getContext())) {
            SmartShareDialog dialog = SmartShareDialog.newInstance();
            dialog.show(getFragmentManager(), "SmartShare");
            // Each submitted key starts ReceiverService with it in the "key_extra" extra and shows
            // a processing toast.
            dialog.setOnSubmitListener(key -> {
                Intent intent = new Intent(context, ReceiverService.class);
                intent.putExtra("key_extra", key);
                ReceiverService.start(context, intent);
                ImageUtils.showToast(context, getResources().getString(R.string.message_processing));
            });
        } else {
            ImageUtils.showToast(context,
                    context.getResources().getString(R.string.smartshare_no_network));
        }
    }
}
