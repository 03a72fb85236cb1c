/*
 * Lets the user mark a range on an audio file's waveform and save a trimmed copy, a copy with the
 * range cut out, or a copy with the range played twice. The saved file is registered with the
 * media store and can be set as the default ringtone or notification sound. The source path comes
 * from the launching intent. loadFile prepares a MediaPlayer on one thread and decodes the audio
 * into a SoundFile on another, and onFileLoaded passes the SoundFile to the waveform view.
 * Selection and scroll state live in pixel fields shared by the marker, scroll and text callbacks,
 * and updateDisplay redraws everything from them. Saving runs on SaveThread, which posts back to
 * the main handler to register the result.
 */
package com.belvavex.music.ui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.ui.base.BaseActivity;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.music.utils.storage.MediaStoreUtils;
import com.belvavex.musicplayer.R;
import com.utility.UtilsLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Listens to both markers and the waveform, so every drag, scroll and fling lands here and ends in
 * updateDisplay. The intent's data must carry a file path, because onCreate reads it without a
 * null check.
 */
public class RingtoneEditActivity extends BaseActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener, View.OnClickListener {
  @BindView(R.id.starttext) EditText mStartText;
  @BindView(R.id.endtext) EditText mEndText;
  @BindView(R.id.play) ImageButton mPlayButton;
  @BindView(R.id.btn_duplicate) LinearLayout mDuplicate;
  @BindView(R.id.btn_trim) LinearLayout mTrim;
  @BindView(R.id.btn_middle) LinearLayout mMiddle;
  @BindView(R.id.play_preview) ImageButton mPlayPreview;
  @BindView(R.id.seekbar_preview) SeekBar mSeekbar;
  @BindView(R.id.timer_current_preview) TextView mTimerCurrentPreview;
  @BindView(R.id.time_size_preview) TextView mTimerPreview;
  @BindView(R.id.audio_name) TextView mAudioName;
  @BindView(R.id.btn_save_preview) ImageButton mSavePreview;
  @BindView(com.utility.R.id.info) TextView mInfo;
  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.waveform) WaveformView mWaveformView;
  @BindView(R.id.startmarker) MarkerView mStartMarker;
  @BindView(R.id.endmarker) MarkerView mEndMarker;
  @BindView(R.id.zoom_in) ImageView mZoomInButton;
  @BindView(R.id.zoom_out) ImageView mZoomOutButton;
  @BindView(R.id.ll_screen_edit) LinearLayout llScreenEdit;
  @BindView(R.id.rl_wave_area) RelativeLayout rlWaveArea;
  @BindView(R.id.sv_control) ScrollView svControl;

  private AudioManager audioManager;
  private int markerBottomMargin;
  private int markerTopMargin;
  private int screenWidth;

  /**
   * When true, the play methods hand the player only the byte range being played, and player times
   * are then offset by subsetOffset.
   */
  private boolean usingSubset;
  private float density;
  private int markerWidthPx;
  private int markerHeightPx;
  /**
   * Track whether each marker is shown, so updateDisplay changes a marker's alpha only when it
   * crosses the left edge of the view.
   */
  private boolean startMarkerVisible;
  private boolean endMarkerVisible;
  /**
   * Selection bounds captured at drag start. onMarkerDrag adds the total finger delta to these
   * rather than to the live values, so small moves do not pile up.
   */
  private int startAtDragStart;
  private int endAtDragStart;
  /**
   * Selection start and end in waveform pixels at the current zoom, with maxPixel the last pixel
   * of the file. Zooming rescales all three, so they are read back from the view after each zoom.
   */
  private int startPixel;
  private int endPixel;
  private int maxPixel;
  /**
   * Save kind from the save dialog: 1 alarm, 2 notification, 3 ringtone, anything else music. It
   * picks the output folder, the media store flags and what happens after saving.
   */
  private int fileKind;
  /**
   * Last pixel values written into the time fields. -1 forces the next sync to write them.
   */
  private int lastStartText;
  private int lastEndText;
  private EditText focusedTextField;

  /**
   * Touch state for a scroll: the finger x and the offset at touch down. They give the new offset
   * while scrolling, and the time tells a tap (under 300 ms) from a drag.
   */
  private float touchStartX;
  private int offsetAtScrollStart;
  /**
   * The scroll offset that updateDisplay eases toward. A non-zero scrollVelocity is a fling that
   * takes over from the easing until it decays.
   */
  private int targetOffset;
  private int scrollVelocity;
  private long touchDownTime;
  /**
   * One of the EDIT_MODE constants. It decides how preview, timer and save combine the selection
   * with the rest of the file.
   */
  private int editMode;

  /**
   * Decoded audio, set by SoundFileLoader on its own thread. The waveform, the byte-offset lookups
   * and SaveThread all read it.
   */
  private SoundFile soundFile;
  private String path;

  private File file;
  private String extension;
  /**
   * While touching is set, setTargetOffset and the easing step in updateDisplay do nothing. While
   * dragging is set by a marker nudge, onWaveformUpdated skips its easing refresh.
   */
  private boolean touching;
  private boolean dragging;
  private int offset;
  private MediaPlayer player;
  private boolean playing;
  private boolean autoPlayOnOpen;
  /**
   * Cleared when the load dialog is cancelled. The progress listener returns it, and the loader
   * closes the activity instead of showing the file once it is false.
   */
  private boolean loading;
  /**
   * Set only for a file picked through onActivityResult. onDestroy deletes both the file and its
   * content row.
   */
  private String tempPath;
  private Uri tempUri;
  private long lastProgressTime;
  private ProgressDialog progressDialog;
  /**
   * Milliseconds into the file at which the player's current data source begins; 0 for a
   * whole-file source.
   */
  private int subsetOffset;
  private String songTitle;
  private String artist;
  private Handler handler;
  private Handler textHandler = new Handler();
  /**
   * Runs two seconds after the last edit of either time field. It refills an emptied field with
   * the time of pixel 0. Then, if the edit left the start past the end, it snaps the edited field
   * to the other bound and warns. Example: the end is at 20.00 and the start is typed as 25, so
   * startPixel becomes endPixel and the start field shows 20.00.
   */
  private Runnable applyTextRunnable = () -> {
    if (TextUtils.isEmpty(mStartText.getText().toString().trim())) mStartText.setText(formatPixelTime(0));
    if (TextUtils.isEmpty(mEndText.getText().toString().trim())) mEndText.setText(formatPixelTime(0));

    if (focusedTextField != null) {
      if (focusedTextField == mStartText) {
        if (startPixel > endPixel) {
          startPixel = endPixel;
          mStartText.setText(formatPixelTime(startPixel));
          lastStartText = startPixel;
          ImageUtils.showToast(this, R.string.msg_start_time_cannot_greater_than_end_time);
        }
      } else if (focusedTextField == mEndText) {
        if (startPixel > endPixel) {
          endPixel = startPixel;
          mEndText.setText(formatPixelTime(endPixel));
          lastEndText = endPixel;
          ImageUtils.showToast(this, R.string.msg_start_time_cannot_greater_than_end_time);
        }
      }
    }
  };

  /**
   * Parses only while the field has focus. syncTextRunnable writes only to unfocused fields, so
   * its text never feeds back into startPixel. Text that cannot be parsed is ignored. Each
   * keystroke cancels and reposts the two-second check, so the check runs once typing pauses.
   */
  @OnTextChanged(R.id.starttext) public void onStartTextChanged(Editable s) {
    focusedTextField = mStartText;
    textHandler.removeCallbacks(applyTextRunnable);
    if (mStartText.hasFocus()) {
      try {
        startPixel = mWaveformView.secondsToPixels(Double.parseDouble(mStartText.getText().toString()));
        updateDisplay();
      } catch (NumberFormatException e) {
      }
    }
    textHandler.postDelayed(applyTextRunnable, 2000);
    updateTimerPreview();
  }

  /**
   * Works like the start field, except that an end past the file length is cut to maxPixel. Typing
   * 999 into a 60 s file sets endPixel to maxPixel, but this method leaves the text as typed.
   */
  @OnTextChanged(R.id.endtext) public void onEndTextChanged(Editable s) {
    focusedTextField = mEndText;
    textHandler.removeCallbacks(applyTextRunnable);
    if (mEndText.hasFocus()) {
      try {
        if (maxPixel < mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()))) {
          endPixel = maxPixel;
        } else {
          endPixel = mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()));
        }
        updateDisplay();
      } catch (NumberFormatException e) {
      }
    }
    textHandler.postDelayed(applyTextRunnable, 2000);
    updateTimerPreview();
  }

  /**
   * Looked up once and cached.
   */
  private AudioManager getAudioManager() {
    if (audioManager == null) {
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    return audioManager;
  }

  /**
   * Asks for lasting focus on the music stream. Callers start the player only when focus is
   * granted, and focusListener stops playback when focus is lost for good.
   */
  private boolean requestAudioFocus() {
    AudioManager audioManager = getAudioManager();
    return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
  }

  /**
   * Changing mode stops any playback, because the running preview was built for the previous mode.
   */
  @OnClick(R.id.btn_duplicate) public void onDuplicate(View view) {
    editMode = EDIT_MODE_DUPLICATE;
    updateModeBackground();
    updateTimerPreview();
    stopPlayback();
  }

  /**
   * Zooming rescales pixel coordinates inside the view, so selection, length and offset are copied
   * back. Setting targetOffset equal to offset keeps updateDisplay from animating a scroll
   * afterwards.
   */
  @OnClick(R.id.zoom_in) public void startZoomIn(View view) {
    mWaveformView.zoomIn();
    startPixel = mWaveformView.getStart();
    endPixel = mWaveformView.getEnd();
    maxPixel = mWaveformView.maxPos();
    offset = mWaveformView.getOffset();
    targetOffset = offset;
    updateZoomButtons();
    updateDisplay();
  }

  /**
   * Mirror of startZoomIn for the opposite direction.
   */
  @OnClick(R.id.zoom_out) public void startZoomOut(View view) {
    mWaveformView.zoomOut();
    startPixel = mWaveformView.getStart();
    endPixel = mWaveformView.getEnd();
    maxPixel = mWaveformView.maxPos();
    offset = mWaveformView.getOffset();
    targetOffset = offset;
    updateZoomButtons();
    updateDisplay();
  }


  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.bakaza_menu_ringtone, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Home sets RESULT_CANCELED and closes the editor. The guide item opens the guide dialog.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.act_guide) {
      new GuideDialog(this, true).show();
    }
    if (item.getItemId() == android.R.id.home) {
      Intent intent = new Intent();
      setResult(RESULT_CANCELED, intent);
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Previews, in byte-range mode, what saving would produce. Trim plays start to end. Middle plays
   * 0 to start, then end to the file end. Duplicate plays 0 to end, then start to the file end, so
   * the range is heard twice. For a 60000 ms file with a 10000 to 25000 selection, the length is
   * 45000 for middle and 75000 for duplicate. A non-preview playback is stopped first. A running
   * preview instead makes the play call below toggle it off.
   */
  @OnClick(R.id.play_preview) public void onPlayPreview(View view) {
    if (requestAudioFocus()) {
      if (playing && !previewing) {
        stopPlayback();
      }
      usingSubset = true;
      previewing = true;
      switch (editMode) {
        case EDIT_MODE_TRIM:
          playbackHelper.setStartMillis(mWaveformView.pixelsToMillisecs(startPixel));
          playbackHelper.setContinuous(false);
          startPlayback(startPixel);
          break;
        case EDIT_MODE_MIDDLE:
          int cutMiddleLength = mWaveformView.pixelsToMillisecs(maxPixel) - (mWaveformView.pixelsToMillisecs(endPixel) - mWaveformView.pixelsToMillisecs(startPixel));
          playbackHelper.setStartMillis(mWaveformView.pixelsToMillisecs(startPixel));
          playbackHelper.setContinuous(true);
          playSegment(playbackHelper.isContinuous(), cutMiddleLength, 0, startPixel);
          break;
        case EDIT_MODE_DUPLICATE:
          int duplicateLength = mWaveformView.pixelsToMillisecs(maxPixel) + (mWaveformView.pixelsToMillisecs(endPixel) - mWaveformView.pixelsToMillisecs(startPixel));
          playbackHelper.setStartMillis(mWaveformView.pixelsToMillisecs(endPixel));
          playbackHelper.setContinuous(true);
          playEndSegment(playbackHelper.isContinuous(), duplicateLength, 0, endPixel);
          break;
        default:
          startPlayback(startPixel);
      }
    }
  }

  /**
   * Warns when the selection is empty but still switches to trim mode.
   */
  @OnClick(R.id.btn_trim) public void onTrim(View view) {
    editMode = EDIT_MODE_TRIM;
    updateModeBackground();
    if (startPixel == endPixel) {
      ImageUtils.showToast(this, R.string.lbl_start_time_equal_end_time);
    }
    updateTimerPreview();
    stopPlayback();
  }

  /**
   * Returning true consumes the touch, so the seek bar accepts drags only while a preview is
   * playing.
   */
  @OnTouch(R.id.seekbar_preview) public boolean onTouch(View v, MotionEvent event) {
    return !playbackHelper.isPreviewActive();
  }

  @OnClick(R.id.btn_middle) public void onMiddle(View view) {
    editMode = EDIT_MODE_MIDDLE;
    updateModeBackground();
    updateTimerPreview();
    stopPlayback();
  }

  /**
   * handler and playbackHelper are created first because initViews and updateDisplay use them.
   * initViews must come before loadFile, which works on the bound views. syncTextRunnable then
   * reschedules itself every 200 ms for the life of the activity. The guide opens by itself until
   * it is flagged as shown or has been shown three times.
   */
  @Override public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    tempPath = null;
    tempUri = null;
    player = null;
    playing = false;
    autoPlayOnOpen = false;
    Intent intent = getIntent();
    this.path = intent.getData().getPath();
    soundFile = null;
    dragging = false;
    editMode = EDIT_MODE_TRIM;
    handler = new Handler();
    playbackHelper = new PlaybackHelper();
    initViews();
    handler.postDelayed(syncTextRunnable, 200);
    loadFile();
    updateTimerPreview();
    if (!GuidePrefs.isGuideShown(this) && GuidePrefs.getGuideShownCount(this) < 3) {
      new GuideDialog(this, false).show();
    }
  }

  /**
   * Releases the player and removes both repeating callbacks so they stop running. A temporary
   * file picked through onActivityResult is deleted along with its content row, and any failure is
   * shown in a dialog.
   */
  @Override
  protected void onDestroy() {
    Log.i("RingtoneMaker", "EditActivity OnDestroy");
    if (player != null && player.isPlaying()) {
      player.stop();
    }
    if (player != null) {
      player.release();
    }
    player = null;
    handler.removeCallbacks(syncTextRunnable);
    progressHandler.removeCallbacks(progressRunnable);

    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (tempPath != null) {
      try {
        File fTemp = new File(tempPath);
        if (!fTemp.delete()) {
          CharSequence errorMessage = getString(R.string.delete_tmp_error);
          Exception exception = new Exception();
          showResultDialog(exception, errorMessage);
        }
        getContentResolver().delete(tempUri, null, null);
      } catch (Exception e) {
        CharSequence errorMessage = getString(R.string.delete_tmp_error);
        showResultDialog(e, errorMessage);
      }
    }
    super.onDestroy();
  }

  /**
   * Request codes 9991 and 9992 return from the write-settings screen opened to set a default
   * ringtone or notification. If the grant is now present, savedUri becomes that default. Code 2
   * just finishes with OK. Any other OK result carrying data is taken as a newly picked audio
   * file, which is resolved to a path and loaded. Anything else closes the editor.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 2) {
      finishWithResult();
    } else if (requestCode == 9991) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.System.canWrite(this)) {
          RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, savedUri);
          ImageUtils.showToast(this, R.string.default_ringtone_success_message);
          finishWithResult();
        } else {
          ImageUtils.showToast(this, R.string.lbl_alert_write_settings_has_been_denied);
        }
      }
    } else if (requestCode == 9992) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.System.canWrite(this)) {
          RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, savedUri);
          ImageUtils.showToast(this, R.string.default_ringtone_success_message);
          finishWithResult();
        } else {
          ImageUtils.showToast(this, R.string.lbl_alert_write_settings_has_been_denied);
        }
      }
    } else if (resultCode == RESULT_OK && intent != null) {
      tempUri = intent.getData();
      tempPath = getPathFromUri(tempUri);
      path = tempPath;
      loadFile();
    } else {
      finish();
    }
  }

  /**
   * In landscape, places the wave area and the controls side by side, with the controls fixed at
   * 300 dp. In portrait, stacks them at full width.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      llScreenEdit.setOrientation(LinearLayout.HORIZONTAL);
      svControl.getLayoutParams().width = UtilsLib.convertDPtoPixel(this, 300);
      rlWaveArea.getLayoutParams().width = 0;
    } else {
      llScreenEdit.setOrientation(LinearLayout.VERTICAL);
      rlWaveArea.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      svControl.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
  }

  /**
   * Space toggles playback of the selection from the start marker. startPlayback stops instead of
   * starting when something is already playing.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_SPACE:
        playbackHelper.setPreviewActive(false);
        startPlayback(startPixel);
        return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Called by the waveform view. It refreshes viewWidth and redraws only while something moves:
   * the offset is still easing toward targetOffset, playback is running, or a fling is decaying.
   */
  @Override
  public void onWaveformUpdated() {
    viewWidth = mWaveformView.getMeasuredWidth();
    if (targetOffset != offset && !dragging) {
      updateDisplay();
    } else if (playing) {
      updateDisplay();
    } else if (scrollVelocity != 0) {
      updateDisplay();
    }
  }

  /**
   * Records the touch-down point for onScroll and for the tap test in onScrollEnd, and stops any
   * running fling.
   */
  @Override
  public void onScrollStart(float x) {
    touching = true;
    touchStartX = x;
    offsetAtScrollStart = offset;
    scrollVelocity = 0;
    touchDownTime = System.currentTimeMillis();
  }

  /**
   * Dragging left scrolls forward. With a start offset of 50 and the finger moving from 300 to
   * 200, the offset becomes 150, clamped to 0..maxPixel.
   */
  @Override
  public void onScroll(float x) {
    offset = clampPixel((int) (offsetAtScrollStart + (touchStartX - x)));
    updateDisplay();
  }

  /**
   * A touch shorter than 300 ms counts as a tap on waveform pixel touchStartX + offset. While
   * playing, a tap inside the current play range seeks there and a tap outside it stops playback.
   * When idle, a tap starts whole-file playback from the tapped pixel.
   */
  @Override
  public void onScrollEnd() {
    touching = false;
    targetOffset = offset;
    if (System.currentTimeMillis() - touchDownTime >= 300L) return;
    if (playing) {
      // seekMillis is the tapped position in ms, measured against file time. subsetOffset turns it
      // into a player position.
      int seekMillis = mWaveformView.pixelsToMillisecs((int) (touchStartX + offset));
      if (seekMillis >= playStartMillis && seekMillis < playEndMillis) {
        player.seekTo(seekMillis - subsetOffset);
      } else {
        stopPlayback();
      }
    } else {
      playbackHelper.setPreviewActive(false);
      startPlayback((int) (touchStartX + offset));
    }
  }

  /**
   * Flips the sign of the fling speed so it matches the scroll direction. updateDisplay applies it
   * and lets it decay.
   */
  @Override
  public void onFling(float x) {
    touching = false;
    targetOffset = offset;
    scrollVelocity = (int) - x;
    updateDisplay();
  }

  /**
   * Snapshots both bounds so onMarkerDrag can apply the total finger delta, and hides the soft
   * keyboard.
   */
  @Override
  public void onMarkerDragStart(MarkerView markerView, float x) {
    touching = true;
    touchStartX = x;
    startAtDragStart = startPixel;
    endAtDragStart = endPixel;
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(markerView.getWindowToken(), 0);
  }

  /**
   * Dragging the start marker moves the whole selection. Each end is clamped separately, so
   * pushing against a file edge shrinks the range. Dragging the end marker moves only the end and
   * never lets it fall below the start.
   */
  @Override
  public void onMarkerDrag(MarkerView markerView, float x) {
    float delta = x - touchStartX;
    if (markerView == mStartMarker) {
      startPixel = clampPixel((int) (startAtDragStart + delta));
      endPixel = clampPixel((int) (endAtDragStart + delta));
    } else {
      endPixel = clampPixel((int) (endAtDragStart + delta));
      if (endPixel < startPixel) {
        endPixel = startPixel;
      }
    }
    updateDisplay();
  }

  /**
   * Scrolls so the released marker sits at the centre of the view.
   */
  @Override
  public void onMarkerTouchEnd(MarkerView markerView) {
    touching = false;
    if (markerView == mStartMarker) {
      scrollToStartMarker();
    } else {
      scrollToEndMarker();
    }
  }

  /**
   * Nudges a marker backward. The start marker pulls the end by the distance it really moved after
   * clamping: start 10, end 50 and a nudge of 30 give start 0 and end 40. The end marker moves
   * alone, unless the range is empty, in which case both move together.
   */
  @Override
  public void onMarkerMoveBackward(MarkerView markerView, int pixels) {
    dragging = true;
    if (markerView == mStartMarker) {
      int oldStart = startPixel;
      startPixel = clampPixel(startPixel - pixels);
      endPixel = clampPixel(endPixel - (oldStart - startPixel));
      scrollToStartMarker();
    }
    if (markerView == mEndMarker) {
      if (endPixel == startPixel) {
        startPixel = clampPixel(startPixel - pixels);
        endPixel = startPixel;
      } else {
        endPixel = clampPixel(endPixel - pixels);
      }
      scrollToEndMarker();
    }
    updateDisplay();
  }

  /**
   * Nudges a marker forward. The start moves up to maxPixel, and the end follows by the amount the
   * start really moved, again capped at maxPixel. The end marker moves alone, capped at maxPixel.
   */
  @Override
  public void onMarkerMoveForward(MarkerView markerView, int pixels) {
    dragging = true;
    if (markerView == mStartMarker) {
      int oldStart = startPixel;
      startPixel += pixels;
      if (startPixel > maxPixel) startPixel = maxPixel;
      endPixel += (startPixel - oldStart);
      if (endPixel > maxPixel) endPixel = maxPixel;
      scrollToStartMarker();
    }
    if (markerView == mEndMarker) {
      endPixel += pixels;
      if (endPixel > maxPixel) {
        endPixel = maxPixel;
      }
      scrollToEndMarker();
    }
    updateDisplay();
  }

  /**
   * Clears dragging so onWaveformUpdated resumes its easing refreshes.
   */
  @Override
  public void onScrollFinished() {
    dragging = false;
    updateDisplay();
  }

  /**
   * Sets the scroll target to centre the released marker. The updateDisplay posted 100 ms later
   * starts easing toward it.
   */
  @Override
  public void onMarkerDragEnd(MarkerView markerView) {
    dragging = false;
    if (markerView == mStartMarker) {
      setOffsetToStart();
    } else {
      setOffsetToEnd();
    }
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        updateDisplay();
      }
    }, 100);
  }

  @Override
  public void onMarkerTap(MarkerView markerView) {

  }

  @Override
  public void onMarkerDrawn() {

  }

  /**
   * Binds the views, reads the screen density and converts marker sizes from dp to pixels. At
   * density 2.0 a marker is 92 by 96 px with 20 px margins. It then resets the selection state and
   * hands an already decoded SoundFile back to the waveform.
   */
  private void initViews() {
    setContentView(R.layout.bakaza_editor);
    ButterKnife.bind(this);
    updateButtons();

    setSupportActionBar(mToolbar);
    setStatusColor(findViewById(com.utility.R.id.container));
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    density = metrics.density;
    screenWidth = metrics.widthPixels;

    markerWidthPx = (int) (46 * density);
    markerHeightPx = (int) (48 * density);
    markerTopMargin = (int) (10 * density);
    markerBottomMargin = (int) (10 * density);

    mZoomInButton.bringToFront();
    mZoomOutButton.bringToFront();

    mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Seek bar progress is in whole seconds. In trim mode it maps straight to the player. In
      // middle and duplicate modes, playbackHelper says which preview segment the position falls
      // in. Segment 0 restarts the first part, segment 2 switches to the second part, and segment
      // 1 only seeks. A seek subtracts the helper's seek offset while the second part is loaded.
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          int segment = playbackHelper.getSegmentIndex(progress);
          switch (editMode) {
            case EDIT_MODE_TRIM:
              player.seekTo(progress * 1000);
              break;
            case EDIT_MODE_MIDDLE:
              // playing is cleared before each call because playSegment and playEndSegment stop
              // and return, rather than start, when it is set.
              if (segment == 0) {
                playbackHelper.setSecondPart(false);
                playing = false;
                playbackHelper.setContinuous(true);
                playSegment(playbackHelper.isContinuous(), 0, 0, startPixel);
                if (playbackHelper.isSecondPart()) {
                  player.seekTo(progress * 1000 - playbackHelper.getSeekOffset());
                } else {
                  player.seekTo(progress * 1000);
                }
              } else if (segment == 1) {
                if (playbackHelper.isSecondPart()) {
                  player.seekTo(progress * 1000 - playbackHelper.getSeekOffset());
                } else {
                  player.seekTo(progress * 1000);
                }
              } else if (segment == 2) {
                playbackHelper.setSecondPart(true);
                playing = false;
                playbackHelper.setContinuous(false);
                playSegment(playbackHelper.isContinuous(), 0, endPixel, maxPixel);
                if (playbackHelper.isSecondPart()) {
                  player.seekTo(progress * 1000 - playbackHelper.getSeekOffset());
                } else {
                  player.seekTo(progress * 1000);
                }
              }
              break;
            case EDIT_MODE_DUPLICATE: {
              if (segment == 0) {
                playbackHelper.setSecondPart(false);
                playing = false;
                playbackHelper.setContinuous(true);
                playEndSegment(playbackHelper.isContinuous(), 0, 0, endPixel);
                if (playbackHelper.isSecondPart()) {
                  player.seekTo(progress * 1000 - playbackHelper.getSeekOffset());
                } else {
                  player.seekTo(progress * 1000);
                }
              } else if (segment == 1) {
                if (playbackHelper.isSecondPart()) {
                  player.seekTo(progress * 1000 - playbackHelper.getSeekOffset());
                } else {
                  player.seekTo(progress * 1000);
                }
              } else if (segment == 2) {
                playbackHelper.setSecondPart(true);
                playing = false;
                playbackHelper.setContinuous(false);
                playEndSegment(playbackHelper.isContinuous(), 0, startPixel, maxPixel);
                if (playbackHelper.isSecondPart()) {
                  player.seekTo(progress * 1000 - playbackHelper.getSeekOffset());
                } else {
                  player.seekTo(progress * 1000);
                }
              }
              break;
            }
          }
        }
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    updateButtons();

    mWaveformView.setListener(this);
    maxPixel = 0;
    lastStartText = -1;
    lastEndText = -1;
    // Hands an already decoded SoundFile to a freshly bound waveform and keeps maxPixel in step
    // with it.
    if (soundFile != null && !mWaveformView.hasSoundFile()) {
      mWaveformView.setSoundFile(soundFile);
      mWaveformView.recomputeHeights(density);
      maxPixel = mWaveformView.maxPos();
    }

    // Both markers start fully opaque and focusable, and this activity receives their drag and
    // nudge callbacks.
    mStartMarker.setListener(this);
    mStartMarker.setAlpha(255);
    mStartMarker.setFocusable(true);
    mStartMarker.setFocusableInTouchMode(true);
    startMarkerVisible = true;
    mEndMarker.setListener(this);
    mEndMarker.setAlpha(255);
    mEndMarker.setFocusable(true);
    mEndMarker.setFocusableInTouchMode(true);
    endMarkerVisible = true;
    updateDisplay();
  }

  /**
   * Returns early while the preview button reads stop, so the seek bar range does not change under
   * a running preview. Otherwise it shows the length the current mode would save and uses its
   * whole-second part as the seek bar max. Example: a 60 s file with a 10 to 25 s selection shows
   * 45.00 in middle mode and sets the max to 45. Before the waveform is ready the text is empty,
   * and the parse exception is caught.
   */
  private void updateTimerPreview() {
    if (mPlayPreview.getContentDescription() == null || (mPlayPreview.getContentDescription() != null && mPlayPreview.getContentDescription().equals(getString(R.string.stop)))) {
      return;
    }
    String timePreview = "00:00";
    switch (editMode) {
      case EDIT_MODE_TRIM:
        timePreview = formatPixelTime(endPixel - startPixel);
        break;
      case EDIT_MODE_MIDDLE:
        timePreview = formatPixelTime(maxPixel - (endPixel - startPixel));
        break;
      case EDIT_MODE_DUPLICATE:
        timePreview = formatPixelTime(maxPixel + endPixel - startPixel);
      default:
        break;
    }
    mTimerPreview.setText(timePreview);
    try {
      mSeekbar.setMax((int) Double.parseDouble(timePreview));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts two background loads. One prepares a MediaPlayer on the whole file. The other decodes
   * the audio into a SoundFile behind a cancellable progress dialog. The title shows the song
   * title, with the artist added when known.
   */
  private void loadFile() {
    file = new File(this.path);
    extension = getExtensionFromFilename(this.path);
    SongInfo songInfo = new SongInfo(this, this.path);
    songTitle = songInfo.title;
    artist = songInfo.artist;
    String titleLabel = songTitle;
    if (artist != null && artist.length() > 0) {
      titleLabel += " - " + artist;
    }
    setTitle(titleLabel);
    lastProgressTime = System.currentTimeMillis();
    loading = true;
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setTitle(R.string.progress_dialog_loading);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        loading = false;
      }
    });
    progressDialog.show();
    usingSubset = false;
    // Prepares the MediaPlayer off the main thread. A read error is posted back to the main
    // handler as a failure dialog.
    new Thread(() -> {
      System.out.println("Seek test done, creating media player.");
      try {
        player = new MediaPlayer();
        player.setDataSource(file.getAbsolutePath());
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.prepare();
        player.setOnPreparedListener(mp -> {
          mStartText.setFilters(new InputFilter[] { new TimeInputFilter(0, mp.getDuration()) });
          mEndText.setFilters(new InputFilter[] { new TimeInputFilter(0, mp.getDuration()) });
        });
      } catch (final IOException e) {
        handler.post(() -> showSaveFailure(getString(R.string.read_error)));
      }
    }).start();
    // Updates dialog progress at most once per 100 ms. The listener returns loading, which turns
    // false once the dialog is cancelled.
    new SoundFileLoader((double fractionComplete) -> {
      long now = System.currentTimeMillis();
      if (now - lastProgressTime > 100) {
        progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
        lastProgressTime = now;
      }
      return loading;
    }).start();
  }

  /**
   * Resets scroll and touch state for the new file and selects the first 15 seconds, cut at
   * maxPixel for shorter files. infoText gathers type, sample rate, bitrate and length for
   * updateDisplay to show.
   */
  private void onFileLoaded() {
    mWaveformView.setSoundFile(soundFile);
    mWaveformView.recomputeHeights(density);
    maxPixel = mWaveformView.maxPos();
    lastStartText = -1;
    lastEndText = -1;
    touching = false;
    offset = 0;
    targetOffset = 0;
    scrollVelocity = 0;
    setDefaultRange();
    if (endPixel > maxPixel) endPixel = maxPixel;
    infoText = soundFile.getFiletype() + ", " + soundFile.getSampleRate() + " Hz, " + soundFile.getAvgBitrateKbps() + " kbps, "
        + formatPixelTime(maxPixel) + " " + getString(R.string.time_seconds);
    updateDisplay();
  }

  /**
   * Runs on every visible change and animation step. While playing, it follows the player, keeps
   * the playhead centred and stops at playEndMillis. It then moves offset by one step, either by
   * the fling or by easing toward targetOffset. Last, it pushes the selection to the waveform and
   * places both markers.
   */
  private synchronized void updateDisplay() {
    if (playing) {
      // Adds subsetOffset because a byte-range source reports times from the start of that range,
      // not of the file.
      int currentPosition = player.getCurrentPosition() + subsetOffset;
      int position = mWaveformView.millisecsToPixels(currentPosition);
      mWaveformView.setPlayback(position);
      setTargetOffset(position - viewWidth / 2);
      // Continuous previews are not cut at playEndMillis. Their parts end through the completion
      // listeners instead.
      if ((currentPosition >= playEndMillis) && !playbackHelper.isContinuous()) {
        stopPlayback();
      }
    }
    if (!touching) {
      // Fling step: moves by a thirtieth of the velocity and sheds 80 per call. A velocity of 1000
      // moves 33 px and leaves 920, and a value within ±80 ends the fling. Reaching either end of
      // the scroll range stops it at once.
      int velocity;
      if (scrollVelocity != 0) {
        int nextVelocity;
        velocity = scrollVelocity / 30;
        if (scrollVelocity > 80) {
          nextVelocity = scrollVelocity - 80;
        } else if (scrollVelocity < -80) {
          nextVelocity = scrollVelocity + 80;
        } else {
          nextVelocity = 0;
        }
        scrollVelocity = nextVelocity;
        offset += velocity;
        if (offset + viewWidth / 2 > maxPixel) {
          offset = maxPixel - viewWidth / 2;
          scrollVelocity = 0;
        }
        if (offset < 0) {
          offset = 0;
          scrollVelocity = 0;
        }
        targetOffset = offset;
      } else {
        // Easing step: a tenth of the remaining distance when more than 10 px away, otherwise 1
        // px. With 250 px to go it moves 25.
        int delta = targetOffset - offset;
        if (delta > 10) {
          velocity = (delta / 10);
        } else if (delta > 0) {
          velocity = 1;
        } else if (delta < -10) {
          velocity = (delta / 10);
        } else if (delta < 0) {
          velocity = -1;
        } else {
          velocity = 0;
        }
        offset += velocity;
      }
    }
    mWaveformView.setParameters(startPixel, endPixel, offset);
    mWaveformView.invalidate();
    mStartMarker.setContentDescription(getString(R.string.start_marker) + " " + formatPixelTime(startPixel));
    mEndMarker.setContentDescription(getString(R.string.end_marker) + " " + formatPixelTime(endPixel));
    // Centres the marker on its pixel. A marker fully left of the view is hidden and parked at x
    // 0. Once it is back in range, it is shown again through the handler.
    int startX = startPixel - offset - mStartMarker.getWidth() / 2;
    if (startX + mStartMarker.getWidth() >= 0) {
      if (!startMarkerVisible) {
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            startMarkerVisible = true;
            mStartMarker.setAlpha(1.0f);
          }
        }, 0);
      }
    } else {
      if (startMarkerVisible) {
        mStartMarker.setAlpha(0.0f);
        startMarkerVisible = false;
      }
      startX = 0;
    }

    // Same visibility and placement rule for the end marker.
    int endX = endPixel - offset - mEndMarker.getWidth() / 2;
    if (endX + mEndMarker.getWidth() >= 0) {
      if (!endMarkerVisible) {
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            endMarkerVisible = true;
            mEndMarker.setAlpha(1.0f);
          }
        }, 0);
      }
    } else {
      if (endMarkerVisible) {
        mEndMarker.setAlpha(0.0f);
        endMarkerVisible = false;
      }
      endX = 0;
    }
    // The start marker sits at the top of the wave area, and the end marker at the bottom of the
    // measured waveform height.
    RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    startParams.setMargins(startX, markerTopMargin, -mStartMarker.getWidth(), -mStartMarker.getHeight());
    mStartMarker.setLayoutParams(startParams);
    RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    endParams.setMargins(endX, mWaveformView.getMeasuredHeight() - mEndMarker.getHeight() - markerBottomMargin, -mStartMarker.getWidth(), -mStartMarker.getHeight());
    mEndMarker.setLayoutParams(endParams);
    // Looks up the song name by path on every call. A failed lookup is only logged.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      try {
        mAudioName.setText(DataManager.getInstance().getDaoHelper().getSongByPath(path).title);
        mInfo.setText(infoText);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * True when the current playback came from the preview button rather than the main play button.
   * It decides which button shows the pause state and whether preview tracking is switched on.
   */
  private boolean previewing = false;

  /**
   * In the idle branch the preview button is reset to play before updateTimerPreview runs, because
   * that method returns early while the button reads stop.
   */
  private void updateButtons() {
    if (playing) {
      if (previewing) {
        mPlayPreview.setImageResource(R.drawable.bakaza_ic_pause_result);
        mPlayPreview.setContentDescription(getString(R.string.stop));
      } else {
        mPlayButton.setBackgroundResource(R.drawable.bakaza_btn_pause_selector);
        mPlayButton.setContentDescription(getString(R.string.stop));
      }
    } else {
      mPlayPreview.setImageResource(R.drawable.bakaza_ic_play_result);
      mPlayButton.setBackgroundResource(R.drawable.bakaza_btn_play_selector);
      mPlayPreview.setContentDescription(getString(R.string.play));
      mPlayButton.setContentDescription(getString(R.string.play));
      updateTimerPreview();
    }
  }

  private void setDefaultRange() {
    startPixel = mWaveformView.secondsToPixels(0.0);
    endPixel = mWaveformView.secondsToPixels(15.0);
  }

  /**
   * Keeps a pixel inside 0..maxPixel.
   */
  private int clampPixel(int pixel) {
    if (pixel < 0) pixel = 0;
    if (pixel > maxPixel) pixel = maxPixel;
    return pixel;
  }

  /**
   * The scrollTo variants set the target and redraw at once. The setOffsetTo variants only set the
   * target and leave the move to the next updateDisplay.
   */
  private void scrollToStartMarker() {
    scrollToOffset(startPixel - viewWidth / 2);
  }

  private void setOffsetToStart() {
    setTargetOffset(startPixel - viewWidth / 2);
  }

  private void scrollToEndMarker() {
    scrollToOffset(endPixel - viewWidth / 2);
  }

  private void setOffsetToEnd() {
    setTargetOffset(endPixel - viewWidth / 2);
  }

  private void scrollToOffset(int desiredOffset) {
    setTargetOffset(desiredOffset);
    updateDisplay();
  }

  /**
   * Does nothing while a finger is down. Otherwise it clamps the target so the view centre never
   * passes maxPixel and the offset never goes below 0. When maxPixel is less than half the view
   * width, the result is 0.
   */
  private void setTargetOffset(int desiredOffset) {
    if (touching) {
      return;
    }
    targetOffset = desiredOffset;
    if (targetOffset + viewWidth / 2 > maxPixel) {
      targetOffset = maxPixel - viewWidth / 2;
    }
    if (targetOffset < 0) {
      targetOffset = 0;
    }
  }

  /**
   * Returns an empty string until the waveform has loaded a file.
   */
  private String formatPixelTime(int pixels) {
    if (mWaveformView == null || !mWaveformView.isInitialized()) {
      return "";
    }
    return formatSeconds(mWaveformView.pixelsToSeconds(pixels));
  }

  // Formats seconds with two rounded decimals, e.g. "12.05".
  private String formatSeconds(double time) {
    int secs = (int) time;
    // Rounding carries into the seconds: 12.996 gives frac 100, so secs becomes 13 and frac 0,
    // printed as 13.00.
    int frac = (int) ((time - secs) * 100.0 + 0.5);
    if (frac >= 100) {
      secs++;
      frac -= 100;
      if (frac < 10) {
        frac *= 10;
      }
    }
    if (frac < 10) {
      return secs + ".0" + frac;
    } else {
      return secs + "." + frac;
    }
  }

  /**
   * Pauses rather than stops, so the player stays prepared for the next seek and start. It resets
   * the preview seek bar, timer and helper flags, and passes -1 to the waveform as the playback
   * position.
   */
  private synchronized void stopPlayback() {
    if (player != null && player.isPlaying()) {
      player.pause();
    }
    mSeekbar.setProgress(0);
    mTimerCurrentPreview.setText("0.00");
    playbackHelper.setStartMillis(0);
    playbackHelper.setSecondPart(false);
    playbackHelper.setPreviewActive(false);
    mWaveformView.setPlayback(-1);
    playing = false;
    updateButtons();
  }

  private int playStartMillis;
  /**
   * playStartMillis and playEndMillis hold milliseconds, taken from pixelsToMillisecs, not waveform
   * pixels. Compare them only with player or file times.
   */
  private int playEndMillis;
  /**
   * Measured waveform width, refreshed in onWaveformUpdated. Half of it centres the view on a
   * position.
   */
  private int viewWidth;

  /**
   * Toggles playback starting at waveform pixel start. Where playback ends depends on where start
   * falls. Before the selection it plays to the selection start, after the selection to the file
   * end, and inside it to the selection end. With start 50 and a selection of 100 to 300, it plays
   * 50 to 100. The matching frames are turned into seekable byte offsets so a byte range can be
   * given to the player.
   */
  private synchronized void startPlayback(int start) {
    if (playing) {
      stopPlayback();
      return;
    }
    if (player == null) {
      return;
    }
    try {
      playStartMillis = mWaveformView.pixelsToMillisecs(start);
      if (start < startPixel) {
        playEndMillis = mWaveformView.pixelsToMillisecs(startPixel);
      } else if (start > endPixel) {
        playEndMillis = mWaveformView.pixelsToMillisecs(maxPixel);
      } else {
        playEndMillis = mWaveformView.pixelsToMillisecs(endPixel);
      }
      subsetOffset = 0;
      int startFrame = mWaveformView.secondsToFrames(playStartMillis * 0.001);
      int endFrame = mWaveformView.secondsToFrames(playEndMillis * 0.001);
      int startByte = soundFile.getSeekableFrameOffset(startFrame);
      int endByte = soundFile.getSeekableFrameOffset(endFrame);
      // Without subset mode the whole file is reloaded, and the seek bar max becomes the full
      // duration in seconds, the seek bar's unit.
      if (!usingSubset) {
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(file.getAbsolutePath());
        player.prepare();
        subsetOffset = 0;
        mSeekbar.setMax(player.getDuration() / 1000);
        updateProgress();
      } else if (usingSubset) {
        if (startByte >= 0 && endByte >= 0 && endByte > startByte) {
          try {
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
              player.setDataSource(in.getFD(), startByte, endByte - startByte);
            }
            player.prepare();
            subsetOffset = playStartMillis;
          } catch (Exception e) {
            System.out.println("Exception trying to play file subset");
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            subsetOffset = 0;
          }
        }
      }
      // Marking the preview active lets the seek bar accept touches and lets updateProgress move
      // it.
      if (previewing) {
        playbackHelper.setPreviewActive(true);
      }
      playing = true;
      // A byte-range source already begins at playStartMillis, so only a whole-file source needs a
      // seek.
      if (subsetOffset == 0) {
        player.seekTo(playStartMillis);
      }
      if (requestAudioFocus()) {
        player.start();
      }
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override public synchronized void onCompletion(MediaPlayer arg0) {
          stopPlayback();
        }
      });

      updateDisplay();
      updateButtons();
      updateProgress();
    } catch (Exception e) {
      CharSequence errorMessage = getString(R.string.play_error);
      showResultDialog(e, errorMessage);
    }
  }

  /**
   * Plays waveform pixels segmentStart to segmentEnd as one part of a middle-cut preview. A
   * continuous call whose segment start equals startPixel, as happens when the selection begins at
   * 0, goes straight to the second part, from end to file end. In subset mode with valid offsets,
   * the player is replaced by a new one on that byte range. When a continuous first part
   * completes, its listener flags the second part and plays from end to file end.
   */
  private synchronized void playSegment(boolean continuous, int previewLength, int segmentStart, int segmentEnd) {
    if (playing) {
      stopPlayback();
      return;
    }
    if (player == null) {
      return;
    }
    try {
      // playing is cleared so the recursive call is not taken as a toggle.
      if (continuous && segmentStart == startPixel) {
        playing = false;
        playSegment(false, previewLength, endPixel, maxPixel);

      } else {
        playStartMillis = mWaveformView.pixelsToMillisecs(segmentStart);
        playEndMillis = mWaveformView.pixelsToMillisecs(segmentEnd);
        subsetOffset = 0;
        int startFrame = mWaveformView.secondsToFrames(playStartMillis * 0.001);
        int endFrame = mWaveformView.secondsToFrames(playEndMillis * 0.001);
        int startByte = soundFile.getSeekableFrameOffset(startFrame);
        int endByte = soundFile.getSeekableFrameOffset(endFrame);
        // Without subset mode or a valid byte range the player keeps its current source, and the
        // seek below positions it at playStartMillis.
        if (!usingSubset || (!(startByte >= 0) || !(endByte >= 0))) {
        } else {
          try {
            player.release();
            player = null;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
              player.setDataSource(in.getFD(), startByte, endByte - startByte);
            }
            player.prepare();
            subsetOffset = playStartMillis;
          } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception trying to play file subset");
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            subsetOffset = 0;
          }
        }
        if (previewing) {
          playbackHelper.setPreviewActive(true);
        }
        playing = true;
        if (subsetOffset == 0) {
          player.seekTo(playStartMillis);
        }
        if (requestAudioFocus()) {
          player.start();
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override public synchronized void onCompletion(MediaPlayer arg0) {
            if (continuous) {
              playbackHelper.setSecondPart(true);
              playing = false;
              playbackHelper.setContinuous(false);
              playSegment(playbackHelper.isContinuous(), 0, endPixel, maxPixel);
            } else {
              stopPlayback();
            }
          }
        });
        updateDisplay();
        updateButtons();
        updateProgress();
      }
    } catch (Exception e) {
      CharSequence errorMessage = getString(R.string.play_error);
      showResultDialog(e, errorMessage);
    }
  }

  /**
   * Duplicate-preview counterpart of playSegment. The first part runs from 0 to endPixel, and on
   * completion the second part runs from startPixel to the file end, so the selection plays twice.
   * With an empty selection, the continuous call plays the whole file once.
   */
  private synchronized void playEndSegment(boolean continuous, int previewLength, int segmentStart, int segmentEnd) {
    if (playing) {
      stopPlayback();
      return;
    }
    if (player == null) {
      return;
    }
    try {
      if (continuous && endPixel == startPixel) {
        playing = false;
        playEndSegment(false, previewLength, 0, maxPixel);
      } else {
        playStartMillis = mWaveformView.pixelsToMillisecs(segmentStart);
        playEndMillis = mWaveformView.pixelsToMillisecs(segmentEnd);
        subsetOffset = 0;
        int startFrame = mWaveformView.secondsToFrames(playStartMillis * 0.001);
        int endFrame = mWaveformView.secondsToFrames(playEndMillis * 0.001);
        int startByte = soundFile.getSeekableFrameOffset(startFrame);
        int endByte = soundFile.getSeekableFrameOffset(endFrame);
        if (!usingSubset || (!(startByte >= 0) || !(endByte >= 0))) {
        } else {
          try {
            player.release();
            player = null;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);
            try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
              player.setDataSource(in.getFD(), startByte, endByte - startByte);
            }
            player.prepare();
            subsetOffset = playStartMillis;
          } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception trying to play file subset");
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            subsetOffset = 0;
          }
        }
        if (previewing) {
          playbackHelper.setPreviewActive(true);
        }
        playing = true;
        if (subsetOffset == 0) {
          player.seekTo(playStartMillis);
        }
        if (requestAudioFocus()) {
          player.start();
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override public synchronized void onCompletion(MediaPlayer arg0) {
            if (continuous) {
              playbackHelper.setSecondPart(true);
              playing = false;
              playbackHelper.setContinuous(false);
              playEndSegment(playbackHelper.isContinuous(), 0, startPixel, maxPixel);
            } else {
              stopPlayback();
            }
          }
        });
        updateDisplay();
        updateButtons();
        updateProgress();
      }
    } catch (Exception e) {
      CharSequence errorMessage = getString(R.string.play_error);
      showResultDialog(e, errorMessage);
    }
  }

  /**
   * An error marks the activity result as cancelled. The dialog cannot be dismissed except by OK,
   * which closes the activity.
   */
  private void showResultDialog(final Exception err, CharSequence message) {
    String title;
    if (err != null) {
      title = getString(R.string.alert_title_failure);
      setResult(RESULT_CANCELED, new Intent());
    } else {
      title = getString(R.string.alert_title_success);
    }
    new AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setPositiveButton(R.string.alert_ok_button, (dialog, whichButton) -> finish()).setCancelable(false).show();
  }

  private void showResultMessage(final Exception err, int message) {
    showResultDialog(err, getString(message));
  }

  /**
   * Chooses a folder under external storage by fileKind and creates it if missing. It then finds
   * the first unused name by trying to open each candidate read-only: song.mp3, then song1.mp3,
   * song2.mp3 and so on. The first candidate that fails to open is returned.
   */
  private String buildOutputPath(CharSequence title, String extension) {
    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    String outputDir;
    switch (fileKind) {
      case 1:
        outputDir = sdcardPath + "/RingtoneMaker/alarms";
        break;
      case 2:
        outputDir = sdcardPath + "/RingtoneMaker/notifications";
        break;
      case 3:
        outputDir = sdcardPath + "/RingtoneMaker/ringtones";
        break;
      default:
        outputDir = sdcardPath + "/RingtoneMaker/music";
        break;
    }
    new File(outputDir).mkdirs();
    String filename = title.toString();
    int index = 0;
    while (true) {
      String testPath;
      if (index > 0) {
        testPath = outputDir + "/" + filename + index + extension;
      } else {
        testPath = outputDir + "/" + filename + extension;
      }
      try {
        RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
        f.close();
        index++;
      } catch (Exception e) {
        return testPath;
      }
    }
  }

  /**
   * Turns the selection into one or two frame ranges for SaveThread. Trim keeps start to end.
   * Middle keeps 0 to start and end to the file end. Duplicate keeps 0 to end, then start to the
   * file end. Duration is in whole seconds: for a 60 s file with a 10 to 25 s selection, trim
   * gives 15, middle 45 and duplicate 75.
   */
  private void saveAudio(CharSequence title) {
    final String outPath = buildOutputPath(title, extension);
    if (outPath == null) {
      showResultMessage(new Exception(), R.string.no_unique_filename);
      return;
    }
    final int startFrame;
    final int endFrame;
    final int secondStartFrame;
    final int secondEndFrame;

    int duration;
    double startTime = mWaveformView.pixelsToSeconds(startPixel);
    double endTime = mWaveformView.pixelsToSeconds(endPixel);
    // A start past the end collapses to the end, so the selection is empty rather than negative.
    if (startTime > endTime) {
      startTime = endTime;
    }
    switch (editMode) {
      case EDIT_MODE_TRIM: {
        startFrame = mWaveformView.secondsToFrames(startTime);
        endFrame = mWaveformView.secondsToFrames(endTime);
        secondStartFrame = 0;
        secondEndFrame = 0;
        // Trim rounds to the nearest second, while the other modes truncate.
        duration = (int) (0.5 + endTime - startTime);
        break;
      }
      case EDIT_MODE_MIDDLE: {
        double allDuration = mWaveformView.pixelsToSeconds(maxPixel);
        startFrame = mWaveformView.secondsToFrames(0.0);
        endFrame = mWaveformView.secondsToFrames(startTime);
        secondStartFrame = mWaveformView.secondsToFrames(endTime);
        secondEndFrame = mWaveformView.secondsToFrames(allDuration);
        duration = (int) (allDuration - (endTime - startTime));
        break;
      }
      case EDIT_MODE_DUPLICATE: {
        double allDuration = mWaveformView.pixelsToSeconds(maxPixel);
        startFrame = mWaveformView.secondsToFrames(0.0);
        endFrame = mWaveformView.secondsToFrames(endTime);
        secondStartFrame = mWaveformView.secondsToFrames(startTime);
        secondEndFrame = mWaveformView.secondsToFrames(allDuration);
        duration = (int) (allDuration + (endTime - startTime));
        break;
      }
      default:
        startFrame = 0;
        endFrame = 0;
        secondStartFrame = 0;
        duration = 0;
        secondEndFrame = 0;
        break;
    }
    // A spinner that cannot be cancelled; SaveThread dismisses it when it finishes.
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setTitle(R.string.progress_dialog_saving);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
    final SaveThread thread = new SaveThread(editMode, outPath, startFrame, endFrame, secondStartFrame,
        secondEndFrame, title, duration);
    thread.start();
  }

  /**
   * Content URI of the last saved file. It is used again when the write-settings grant returns in
   * onActivityResult.
   */
  private Uri savedUri;

  /**
   * Runs on the main thread after a save, with duration in milliseconds. Output of 512 bytes or
   * less is deleted and reported as too small. Otherwise the file is inserted into the media store
   * with flags taken from fileKind. If the insert returns null, the row whose DATA matches the
   * path is updated instead.
   */
  private void registerAudioFile(CharSequence title, String outPath, File outputFile, int duration) {
    if (outputFile.length() <= 512) {
      outputFile.delete();
      new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error)
          .setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
      return;
    }
    long fileSize = outputFile.length();
    String artist = getString(R.string.artist_name);
    final String mimeType = "audio/mpeg";
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, outPath);
    values.put(MediaStore.MediaColumns.TITLE, title.toString());
    values.put(MediaStore.MediaColumns.SIZE, fileSize);
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.Audio.Media.ARTIST, artist);
    values.put(MediaStore.Audio.Media.DURATION, duration);
    values.put(MediaStore.Audio.Media.IS_RINGTONE, fileKind == 3);
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, fileKind == 2);
    values.put(MediaStore.Audio.Media.IS_ALARM, fileKind == 1);
    values.put(MediaStore.Audio.Media.IS_MUSIC, fileKind == 0);
    Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
    savedUri = getContentResolver().insert(uri, values);
    if (savedUri == null) {
      getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{outPath});
    }

    // Passes savedUri back to the caller and counts successful saves in the activity's private
    // preferences.
    setResult(Activity.RESULT_OK, new Intent().setData(savedUri));
    SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
    int successCount = prefs.getInt("success_count", 0);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("success_count", successCount + 1);
    editor.commit();

    MediaStoreUtils.scanFile(this, outPath);

    // Music and alarms finish at once. For notifications, a dialog offers to make the file the
    // default, first asking for the write-settings grant on Android M and later; onActivityResult
    // completes that under request code 9992. Ringtones go through AfterSaveActionDialog, whose
    // reply reaches DefaultRingtoneHandler.
    if (fileKind == 0 || fileKind == 1) {
      ImageUtils.showToast(this, R.string.save_success_message);
      finishWithResult();
    } else if (fileKind == 2) {
      new AlertDialog.Builder(this)
          .setTitle(R.string.alert_title_success)
          .setMessage(R.string.set_default_notification)
          .setPositiveButton(R.string.alert_ok_button,
              (dialog, which) -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || Settings.System.canWrite(RingtoneEditActivity.this)) {
                  RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
                      RingtoneManager.TYPE_NOTIFICATION, savedUri);
                  ImageUtils.showToast(this, R.string.default_ringtone_success_message);
                  finishWithResult();
                } else {
                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  intent.setData(Uri.parse("package:" + getPackageName()));
                  startActivityForResult(intent, 9992);
                }
              })
          .setNegativeButton(R.string.file_save_button_cancel,
              (dialog, which) -> finishWithResult())
          .setCancelable(false)
          .show();
    } else {
      Message message = Message.obtain(new DefaultRingtoneHandler(savedUri));
      new AfterSaveActionDialog(RingtoneEditActivity.this, message).show();
    }
  }

  /**
   * Error dialog for load and save failures. OK cancels the result and closes the editor.
   */
  private void showSaveFailure(CharSequence message) {
    new AlertDialog.Builder(RingtoneEditActivity.this).setTitle(R.string.alert_title_failure).setMessage(message)
        .setPositiveButton(R.string.alert_ok_button,
            (dialog, whichButton) -> {
              setResult(RESULT_CANCELED, new Intent());
              finish();
            }).setCancelable(false).show();
  }

  /**
   * Stops playback, then opens the save dialog. Its reply carries the file kind in arg1 and the
   * title in obj.
   */
  private void showFileSaveDialog() {
    if (playing) {
      stopPlayback();
    }
    new FileSaveDialog(RingtoneEditActivity.this, songTitle, Message.obtain(new Handler() {
      @Override
      public void handleMessage(Message response) {
        fileKind = response.arg1;
        saveAudio((CharSequence) response.obj);
      }
    })).show();
  }

  /**
   * Disables each zoom button once the waveform reaches that zoom limit.
   */
  private void updateZoomButtons() {
    boolean canZoomIn = mWaveformView.canZoomIn();
    mZoomInButton.setEnabled(canZoomIn);
    boolean canZoomOut = mWaveformView.canZoomOut();
    mZoomOutButton.setEnabled(canZoomOut);
  }

  /**
   * Returns the text from the last dot, keeping the dot, so /music/song.mp3 gives .mp3. A path
   * with no dot gives .null.
   */
  private String getExtensionFromFilename(String filename) {
    if (filename.contains(".")) {
      return filename.substring(filename.lastIndexOf('.'), filename.length());
    }

    return ".null";
  }

  /**
   * Reads the DATA column of the first row for the URI. A query with no rows gives null.
   */
  private String getPathFromUri(Uri contentUri) {
    Cursor outCursor = this.getContentResolver().query(contentUri, null, "", null, null);
    if (outCursor.getCount() == 0) {
      outCursor.close();
      return null;
    }
    outCursor.moveToFirst();
    String path = outCursor.getString(outCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
    outCursor.close();
    return path;
  }

  private void finishWithResult() {
    setResult(RESULT_OK, new Intent());
    finish();
  }

  /**
   * Handles the main play button, the ±5 second seek buttons, the save button and the ±0.01 second
   * nudges for each time field.
   */
  @Override
  @OnClick({
      R.id.play, R.id.ffwd, R.id.rew, R.id.btn_save_preview, R.id.start_time_back,
      R.id.start_time_ahead, R.id.end_time_ahead, R.id.end_time_back
  }) public void onClick(View v) {
    // The main play button switches to whole-file, non-preview playback from pixel 0, stopping a
    // running preview first.
    if (v.getId() == R.id.play) {
      if (playing && previewing) {
        stopPlayback();
      }
      usingSubset = false;
      previewing = false;
      playbackHelper.setContinuous(true);
      startPlayback(0);
    } else if (v.getId() == R.id.ffwd) {
      if (playing) {
        int newPos = player.getCurrentPosition() + 5000;
        if (previewing && newPos + subsetOffset > playEndMillis) {
          newPos = playEndMillis - subsetOffset;
        }
        player.seekTo(newPos);
      } else {
        mEndMarker.requestFocus();
        onMarkerDragEnd(mEndMarker);
      }
    } else if (v.getId() == R.id.rew) {
      if (playing) {
        int newPos = player.getCurrentPosition() - 5000;
        if (previewing && newPos + subsetOffset < playStartMillis) {
          newPos = playStartMillis - subsetOffset;
        }
        player.seekTo(newPos);
      } else {
        mStartMarker.requestFocus();
        onMarkerDragEnd(mStartMarker);
      }
    } else if (v.getId() == R.id.btn_save_preview) {
      showFileSaveDialog();
    } else if (v.getId() == R.id.start_time_back) {
      try {
        double seconds = Double.parseDouble("0" + mStartText.getText().toString()) - 0.01;
        if (seconds < 0) {
          seconds = 0.0;
        }
        startPixel = mWaveformView.secondsToPixels(seconds);
        mStartText.setText(String.format("%.2f", seconds).replace(",", "."));
        updateTimerPreview();
        updateDisplay();
      } catch (Exception e) {
      }
    } else if (v.getId() == R.id.end_time_back) {
      try {
        double seconds = Double.parseDouble("0" + mEndText.getText().toString()) - 0.01;
        if (seconds < 0) {
          seconds = 0.0;
        }
        endPixel = mWaveformView.secondsToPixels(seconds);
        mEndText.setText(String.format("%.2f", seconds).replace(",", "."));
        updateTimerPreview();
        updateDisplay();
      } catch (Exception e) {
      }
    } else if (v.getId() == R.id.start_time_ahead) {
      try {
        double seconds = Double.parseDouble("0" + mStartText.getText().toString()) + 0.01;
        if (seconds < 0) {
          seconds = 0.0;
        }
        startPixel = mWaveformView.secondsToPixels(seconds);
        mStartText.setText(String.format("%.2f", seconds).replace(",", "."));
        updateTimerPreview();
        updateDisplay();
      } catch (Exception e) {
      }
    } else if (v.getId() == R.id.end_time_ahead) {
      // Will not move the end past the file end.
      try {
        double seconds = Double.parseDouble("0" + mEndText.getText().toString()) + 0.01;
        if (seconds < 0) {
          seconds = 0.0;
        }
        if (maxPixel < mWaveformView.secondsToPixels(seconds)) {
          return;
        }
        endPixel = mWaveformView.secondsToPixels(seconds);
        mEndText.setText(String.format("%.2f", seconds).replace(",", "."));
        updateTimerPreview();
        updateDisplay();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Polling loop that refreshes the preview seek bar and timer every 100 ms.
   */
  private Handler progressHandler = new Handler();
  private Runnable progressRunnable = () -> updateProgress();

  /**
   * Receives the reply from the after-save dialog for a ringtone. The make-default action sets the
   * saved URI as the default ringtone, and any other action finishes with OK.
   */
  private class DefaultRingtoneHandler extends Handler {
    private final Uri uri;

    DefaultRingtoneHandler(Uri uri) {
      this.uri = uri;
    }

    @Override public void handleMessage(Message response) {

      int actionId = response.arg1;
      if (actionId == R.id.button_make_default) {
        // From Android M, setting a default needs the WRITE_SETTINGS grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || Settings.System.canWrite(RingtoneEditActivity.this)) {
          RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
              RingtoneManager.TYPE_RINGTONE, uri);
          ImageUtils.showToast(RingtoneEditActivity.this,
              R.string.default_ringtone_success_message);
          finishWithResult();
        } else {
          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
          intent.setData(Uri.parse("package:" + getPackageName()));
          startActivityForResult(intent, 9991);
        }
      } else {
        finishWithResult();
      }
    }
  }

  /**
   * Writes the chosen frame ranges to the output file off the main thread. It then posts either
   * registration or an error dialog to the main handler.
   */
  private class SaveThread extends Thread {
    private final int startFrame;
    private final int endFrame;
    private final String outputPath;
    private final CharSequence title;
    private final int durationSeconds;
    private final int secondStartFrame;
    private final int secondEndFrame;
    private final int mode;

    SaveThread(int mode, String outputPath, int startFrame, int endFrame, int secondStartFrame, int secondEndFrame,
               CharSequence title, int durationSeconds) {
      this.outputPath = outputPath;
      this.startFrame = startFrame;
      this.endFrame = endFrame;
      this.title = title;
      this.durationSeconds = durationSeconds;
      this.secondStartFrame = secondStartFrame;
      this.secondEndFrame = secondEndFrame;
      this.mode = mode;
    }

    @Override public void run() {
      // Process audio on another thread
      final File outputFile = new File(outputPath);
      try {
        switch (mode) {
          case EDIT_MODE_TRIM: {
            soundFile.writeSegment(outputFile, startFrame, endFrame - startFrame);
            break;
          }
          case EDIT_MODE_MIDDLE: {
            soundFile.writeSegmentCutMiddle(outputFile, startFrame, endFrame - startFrame, secondStartFrame, secondEndFrame - secondStartFrame);
            break;
          }
          case EDIT_MODE_DUPLICATE: {
            soundFile.writeSegmentDuplicate(outputFile, startFrame, endFrame - startFrame, secondStartFrame, secondEndFrame - secondStartFrame);
            break;
          }
        }
        // Reads the written file back. An exception from that read is reported the same way as a
        // write failure.
        SoundFile.create(outputPath, d -> true);
        progressDialog.dismiss();
        handler.post(() -> registerAudioFile(title, outputPath, outputFile, durationSeconds * 1000));
      } catch (Exception e) {
        progressDialog.dismiss();
        CharSequence errorMessage;
        // The no-space case is recognised only by the exception's message text.
        if ("No space left on device".equals(e.getMessage())) errorMessage = getString(R.string.no_space_error);
        else errorMessage = getString(R.string.write_error);
        handler.post(() -> showSaveFailure(errorMessage));
      }
    }
  }

  /**
   * Decodes the source file into soundFile on its own thread, reporting progress through the given
   * listener.
   */
  class SoundFileLoader extends Thread {
    final SoundFile.ProgressListener listener;

    SoundFileLoader(SoundFile.ProgressListener listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      try {
        soundFile = SoundFile.create(file.getAbsolutePath(), listener);
        // A null result is reported by extension. A name with no dot gets the no-extension
        // message; otherwise the last dot-separated part is shown, so song.xyz names xyz.
        if (soundFile == null) {
          progressDialog.dismiss();
          String[] components = file.getName().toLowerCase(Locale.getDefault()).split("\\.");
          String errorMessage;
          if (components.length < 2) errorMessage = getString(R.string.no_extension_error);
          else errorMessage = getString(R.string.bad_extension_error) + " " + components[components.length - 1];
          handler.post(() -> showSaveFailure(errorMessage));
          return;
        }
        progressDialog.dismiss();
        // A cancelled load closes the activity instead of showing the file.
        if (loading) handler.post(() -> onFileLoaded());
        else finish();
      } catch (final Exception e) {
        progressDialog.dismiss();
        e.printStackTrace();
        handler.post(() -> showSaveFailure(getString(R.string.read_error)));
      }
    }
  }

  /**
   * Edit modes, matched by the preview, timer, seek bar, save and background code.
   */
  private static final int EDIT_MODE_TRIM = 0;
  private static final int EDIT_MODE_MIDDLE = 1;
  private static final int EDIT_MODE_DUPLICATE = 2;
  /**
   * Holds preview state shared by the play methods, the seek bar and the progress loop: start
   * time, continuous flag, second-part flag, seek offset and whether a preview is active.
   */
  private PlaybackHelper playbackHelper;
  /**
   * Only a lasting loss of focus stops playback; short losses are ignored.
   */
  private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override public void onAudioFocusChange(int focusChange) {
      if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
        if (player != null && player.isPlaying()) {
          stopPlayback();
        }
      }
    }
  };

  /**
   * Runs every 100 ms through progressRunnable and changes nothing unless a preview is playing. In
   * the second part it adds the helper's seek offset to the player position. Progress is shown in
   * whole seconds, so 12.7 s shows as 12.00 and sets the bar to 12.
   */
  private void updateProgress() {
    if (player == null || !player.isPlaying() || !playbackHelper.isPreviewActive()) {
      progressHandler.postDelayed(progressRunnable, 100);
      return;
    }

    int currentPosition = playbackHelper.isSecondPart() ? player.getCurrentPosition() + playbackHelper.getSeekOffset() : player.getCurrentPosition();
    int currentSeconds = currentPosition / 1000;
    String time = formatSeconds(currentSeconds);
    mSeekbar.setProgress(currentSeconds);
    mTimerCurrentPreview.setText(time);

    progressHandler.postDelayed(progressRunnable, 100);
  }

  /**
   * Resets all three mode buttons to the light background, then highlights the current mode. An
   * unknown mode highlights trim.
   */
  private void updateModeBackground() {
    mTrim.setBackgroundResource(R.drawable.bakaza_bg_kind_light_editor);
    mMiddle.setBackgroundResource(R.drawable.bakaza_bg_kind_light_editor);
    mDuplicate.setBackgroundResource(R.drawable.bakaza_bg_kind_light_editor);
    switch (editMode) {
      case EDIT_MODE_TRIM:
        mTrim.setBackgroundResource(R.drawable.bakaza_bg_kind_editor);
        break;
      case EDIT_MODE_MIDDLE:
        mMiddle.setBackgroundResource(R.drawable.bakaza_bg_kind_editor);
        break;
      case EDIT_MODE_DUPLICATE:
        mDuplicate.setBackgroundResource(R.drawable.bakaza_bg_kind_editor);
        break;
      default: {
        mTrim.setBackgroundResource(R.drawable.bakaza_bg_kind_editor);
        break;
      }
    }
  }

  /**
   * Every 200 ms, copies the marker positions into the time fields when they have changed and the
   * field lacks focus, so text being typed is never overwritten. The lastStartText and lastEndText
   * checks skip unchanged values, which would otherwise fire the text listeners again.
   */
  private Runnable syncTextRunnable = () -> {
    if (startPixel != lastStartText && !mStartText.hasFocus()) {
      mStartText.setText(formatPixelTime(startPixel));
      lastStartText = startPixel;
    }
    if (endPixel != lastEndText && !mEndText.hasFocus()) {
      mEndText.setText(formatPixelTime(endPixel));
      lastEndText = endPixel;
    }
    handler.postDelayed(this.syncTextRunnable, 200);
  };

  /**
   * Summary line built in onFileLoaded and shown by updateDisplay.
   */
  private String infoText = "";
}
