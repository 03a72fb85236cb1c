package com.belvavex.music.ui.settings;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belvavex.music.ui.base.ClickBinder;
import com.belvavex.music.ui.base.BaseFragment_ViewBinding;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form of the generated bindings: SettingsFragment's rows, switches and
 * their handlers. The four rows the fragment names by number are pinned to those ids in
 * res/values/public.xml.
 */
public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SettingsFragment target;

  private final List<View> listened = new ArrayList<>();

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.swAlbumType = Utils.findRequiredViewAsType(source, R.id.tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
    target.llGetProVersion = Utils.findRequiredViewAsType(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
    target.rlGift = Utils.findRequiredViewAsType(source, R.id.ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
    target.swFadeVolume = Utils.findRequiredViewAsType(source, R.id.tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
    target.swShakeHand = Utils.findRequiredViewAsType(source, R.id.tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
    target.swLockScreen = Utils.findRequiredViewAsType(source, R.id.tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
    target.sw_hide_song = Utils.findRequiredViewAsType(source, R.id.sw_hide_song, "field 'sw_hide_song'", SwitchCompat.class);
    target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
    target.swRememberPlayedPosition = Utils.findRequiredViewAsType(source, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
    target.llSettingFadeVolume = Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "field 'llSettingFadeVolume'");
    target.llSettingShakeChangeSong = Utils.findRequiredView(source, R.id.ll_settings_shake_change_song, "field 'llSettingShakeChangeSong'");
    target.llScanMusic = Utils.findRequiredViewAsType(source, R.id.ll_settings_rescan_music, "field 'llScanMusic'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tg_album_type, "method 'onCheckedChanged'");
    listened.add(view);
    ((CompoundButton) view).setOnCheckedChangeListener((p0, p1) -> target.onCheckedChanged(p0, p1));
    view = Utils.findRequiredView(source, R.id.tg_fade_volume, "method 'onCheckedChangedFadeVolume'");
    listened.add(view);
    ((CompoundButton) view).setOnCheckedChangeListener((p0, p1) -> target.onCheckedChangedFadeVolume(p0, p1));
    view = Utils.findRequiredView(source, R.id.sw_remember_played_position, "method 'onCheckedRememberLocation'");
    listened.add(view);
    ((CompoundButton) view).setOnCheckedChangeListener((p0, p1) -> target.onCheckedRememberLocation(p0, p1));
    view = Utils.findRequiredView(source, R.id.tg_shake_change_song, "method 'onCheckedChangeShakeSong'");
    listened.add(view);
    ((CompoundButton) view).setOnCheckedChangeListener((p0, p1) -> target.onCheckedChangeShakeSong(p0, p1));
    view = Utils.findRequiredView(source, R.id.tg_play_lockscreen, "method 'onSwitchLockScreen'");
    listened.add(view);
    view.setOnTouchListener((p0, p1) -> target.onSwitchLockScreen(Utils.castParam(p0, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), p1));
    view = Utils.findRequiredView(source, R.id.sw_hide_song, "method 'onSwitchHideSong'");
    listened.add(view);
    view.setOnTouchListener((p0, p1) -> target.onSwitchHideSong(Utils.castParam(p0, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), p1));
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_album_type, "method 'OnClick'"), target::OnClick);
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "method 'onClickFadeVolume'"), v -> target.onClickFadeVolume());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_shake_change_song, "method 'onClickShakeHand'"), v -> target.onClickShakeHand());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_play_lockscreen, "method 'onClickPlayOnScreen'"), v -> target.onClickPlayOnScreen());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_rescan_music, "method 'onScanMusic'"), v -> target.onScanMusic());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_exclude_song, "method 'onExcludeSongs'"), v -> target.onExcludeSongs());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.iv_remember_note, "method 'onShowRememberNote'"), v -> target.onShowRememberNote());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "method 'onGetProVersion'"), v -> target.onGetProVersion());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'"), v -> target.onFeedback());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'"), v -> target.onRateUs());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'"), v -> target.onChangeThemes());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanague'"), v -> target.onChangeLanague());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_shareapp, "method 'onShareApp'"), v -> target.onShareApp());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_gift, "method 'onOpenGift'"), v -> target.onOpenGift());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_hiden_tabs, "method 'onHidenTabs'"), v -> target.onHidenTabs());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_hide_songs, "method 'onDurationHideSong'"), v -> target.onDurationHideSong());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_sleep_timer, "method 'onSleepTimer'"), v -> target.onSleepTimer());
    ClickBinder.click(listened, Utils.findRequiredView(source, R.id.ll_settings_SmartShare, "method 'onClickSmartShare'"), v -> target.onClickSmartShare());
  }


  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    for (View view : listened) {
      view.setOnClickListener(null);
      view.setOnTouchListener(null);
      if (view instanceof CompoundButton) {
        ((CompoundButton) view).setOnCheckedChangeListener(null);
      }
    }
    target.tvSettingLanauge = null;
    target.tvSettingsVersion = null;
    target.swAlbumType = null;
    target.llGetProVersion = null;
    target.rlGift = null;
    target.swFadeVolume = null;
    target.swShakeHand = null;
    target.swLockScreen = null;
    target.sw_hide_song = null;
    target.tv_hide_short_time = null;
    target.swRememberPlayedPosition = null;
    target.llSettingFadeVolume = null;
    target.llSettingShakeChangeSong = null;
    target.llScanMusic = null;

    super.unbind();
  }
}
