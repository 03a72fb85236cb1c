package com.belvavex.music.ui.editor;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belvavex.music.ui.base.ClickBinder;
import com.belvavex.music.ui.base.BaseActivity_ViewBinding;
import com.belvavex.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form of the generated bindings: binds RingtoneEditActivity's views, its
 * clicks, the two time fields' after-text-changed handlers and the preview seek bar's touch.
 */
public class RingtoneEditActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RingtoneEditActivity target;

  private final List<View> clicked = new ArrayList<>();

  private TextWatcher startTextWatcher;

  private TextWatcher endTextWatcher;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public RingtoneEditActivity_ViewBinding(final RingtoneEditActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mStartText = Utils.findRequiredViewAsType(source, R.id.starttext, "field 'mStartText'", EditText.class);
    target.mEndText = Utils.findRequiredViewAsType(source, R.id.endtext, "field 'mEndText'", EditText.class);
    target.mPlayButton = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'onClick'"), target::onClick), R.id.play, "field 'mPlayButton'", ImageButton.class);
    target.mDuplicate = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mDuplicate' and method 'onDuplicate'"), target::onDuplicate), R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
    target.mTrim = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.btn_trim, "field 'mTrim' and method 'onTrim'"), target::onTrim), R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
    target.mMiddle = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.btn_middle, "field 'mMiddle' and method 'onMidle'"), target::onMidle), R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
    target.mPlayPreview = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.play_preview, "field 'mPlayPreview' and method 'onPlayPreview'"), target::onPlayPreview), R.id.play_preview, "field 'mPlayPreview'", ImageButton.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar_preview, "field 'mSeekbar'", SeekBar.class);
    target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
    target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.time_size_preview, "field 'mTimerPreview'", TextView.class);
    target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
    target.mSavePreview = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.btn_save_preview, "field 'mSavePreview' and method 'onClick'"), target::onClick), R.id.btn_save_preview, "field 'mSavePreview'", ImageButton.class);
    target.mInfo = Utils.findRequiredViewAsType(source, com.utility.R.id.info, "field 'mInfo'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    target.mZoomInButton = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomInButton' and method 'startZoomIn'"), target::startZoomIn), R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
    target.mZoomOutButton = Utils.castView(ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOutButton' and method 'startZoomOut'"), target::startZoomOut), R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
    target.llScreenEdit = Utils.findRequiredViewAsType(source, R.id.ll_screen_edit, "field 'llScreenEdit'", LinearLayout.class);
    target.rlWaveArea = Utils.findRequiredViewAsType(source, R.id.rl_wave_area, "field 'rlWaveArea'", RelativeLayout.class);
    target.svControl = Utils.findRequiredViewAsType(source, R.id.sv_control, "field 'svControl'", ScrollView.class);
    ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.ffwd, "method 'onClick'"), target::onClick);
    ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.rew, "method 'onClick'"), target::onClick);
    ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.start_time_back, "method 'onClick'"), target::onClick);
    ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.start_time_ahead, "method 'onClick'"), target::onClick);
    ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.end_time_ahead, "method 'onClick'"), target::onClick);
    ClickBinder.click(clicked, Utils.findRequiredView(source, R.id.end_time_back, "method 'onClick'"), target::onClick);
    startTextWatcher = afterTextChanged(s -> target.afterTextChanged1(s));
    target.mStartText.addTextChangedListener(startTextWatcher);
    endTextWatcher = afterTextChanged(s -> target.afterTextChanged2(s));
    target.mEndText.addTextChangedListener(endTextWatcher);
    target.mSeekbar.setOnTouchListener((v, event) -> target.onTouch(v, event));
  }

  private interface AfterTextChanged {
    void call(Editable s);
  }

  private static TextWatcher afterTextChanged(AfterTextChanged callback) {
    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        callback.call(p0);
      }
    };
  }


  @Override
  public void unbind() {
    RingtoneEditActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mStartText.removeTextChangedListener(startTextWatcher);
    target.mEndText.removeTextChangedListener(endTextWatcher);
    target.mSeekbar.setOnTouchListener(null);
    for (View view : clicked) {
      view.setOnClickListener(null);
    }
    target.mStartText = null;
    target.mEndText = null;
    target.mPlayButton = null;
    target.mDuplicate = null;
    target.mTrim = null;
    target.mMiddle = null;
    target.mPlayPreview = null;
    target.mSeekbar = null;
    target.mTimerCurrentPreview = null;
    target.mTimerPreview = null;
    target.mAudioName = null;
    target.mSavePreview = null;
    target.mInfo = null;
    target.mToolbar = null;
    target.mWaveformView = null;
    target.mStartMarker = null;
    target.mEndMarker = null;
    target.mZoomInButton = null;
    target.mZoomOutButton = null;
    target.llScreenEdit = null;
    target.rlWaveArea = null;
    target.svControl = null;

    super.unbind();
  }
}
