/*
 * Feeds the playlist screen a two-section list: a header, the leading system playlists, a second
 * header, then the remaining playlists. getItemViewType scans the list to find the second header's
 * position and stores it in systemPlaylistCount, which both holder types read when they bind. Item
 * rows work out a song count, load artwork, and wire a bottom-sheet action menu and a row click
 * that go out through the supplied PlaylistClickListener. The adapter keeps the caller's list
 * reference, so the owner changes content by mutating that list.
 */
package com.belvavex.music.ui.playlist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.scanner.PlaylistAction;
import com.belvavex.music.scanner.PlaylistActionMenu;
import com.belvavex.music.data.models.Playlist;
import com.belvavex.music.pservices.providers.MostPlayedSongsProvider;
import com.belvavex.music.pservices.providers.RecentSongsProvider;
import com.belvavex.music.ui.base.BaseViewHolder;
import com.belvavex.music.utils.ImageUtils;
import com.belvavex.music.utils.OnSafeClickListener;
import com.belvavex.musicplayer.R;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<Playlist> playlists;
  private PlaylistClickListener listener;
  /**
   * Adapter position of the second header, equal to 1 plus the number of leading system playlists;
   * recomputed on every getItemViewType call.
   */
  private int systemPlaylistCount = 0;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((BaseViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public PlaylistAdapter(Context context, List<Playlist> playlists, PlaylistClickListener listener) {
    this.context = context;
    this.playlists = playlists;
    this.listener = listener;
  }

  /**
   * Type 1 inflates a playlist row; any other type, in practice 0, inflates a section header.
   */
  public BaseViewHolder createHolder(ViewGroup parent, int type) {
    if (type == 1) {
      return new ViewHolder(
          LayoutInflater.from(context).inflate(R.layout.bakaza_item_playlist, parent, false));
    } else{
      return new HViewHolder(LayoutInflater.from(context).inflate(R.layout.bakaza_item_playlist_header, parent, false));
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Counting starts at 1 to step over the first header; the scan stops at the first playlist
    // that is neither a favorite nor negative-id, so system playlists are recognised only while
    // they stay at the front.
    systemPlaylistCount = 1;
    for (int i = 0; i < playlists.size(); i++) {
      if (playlists.get(i).getFavorite() || playlists.get(i).getId() < 0) {
        systemPlaylistCount ++;
      } else {
        break;
      }
    }
    // Example: playlists [favorite, id -1, id -2, A, B] give systemPlaylistCount 4, so positions 0
    // and 4 are headers, 1 to 3 the system playlists and 5 to 6 the others.
    if (position == 0 || position == systemPlaylistCount) {
      return 0;
    } else {
      return 1;
    }
  }

  public void bindViewHolder(BaseViewHolder holder, int position) {
    holder.bind(position);
  }

  @Override
  public int getItemCount() {
    // Two extra rows cover both headers; an empty list shows no headers at all.
    if (playlists.size() > 0) {
      return playlists.size() + 2;
    }
    return 0;
  }

  public class ViewHolder extends BaseViewHolder {

    @BindView(R.id.iv_playlist_art)
    ImageView ivPlaylistArt;
    @BindView(R.id.tv_playlist_name)
    TextView tvPlaylistName;
    @BindView(R.id.tv_playlist_info)
    TextView tvPlaylistInfo;
    @BindView(R.id.ib_item_playlist_more)
    ImageButton ibItemPlaylistMore;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override
    protected void clear() {
      tvPlaylistName.setText("");
      tvPlaylistInfo.setText("");
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      final Playlist selected;
      // Rows after the second header skip two header rows, earlier rows skip one; with
      // systemPlaylistCount 4, position 5 reads index 3 and position 2 reads index 1.
      if (position > systemPlaylistCount) {
        selected = playlists.get(position - 2);
      } else {
        selected = playlists.get(position - 1);
      }

      int songCount;

      // Ids -3, -2 and -1 take their counts from RecentSongsProvider, MostPlayedSongsProvider and
      // the history count of the DAO helper; any other playlist counts its own shown songs.
      if (selected.getId() == -3) {
        songCount = RecentSongsProvider.getSongs(context).size();
      } else if (selected.getId() == -2) {
        songCount = MostPlayedSongsProvider.getSongs(context).size();
      } else if (selected.getId() == -1) {
        songCount = (int) DataManager.getInstance().getDaoHelper().getSongCountInHistory();
      } else {
        songCount = selected.getSongShowInPlaylist().size();
      }

      String info = songCount + " ";
      // Zero and one both take the singular wording, so an empty playlist shows 0 followed by the
      // one-song string.
      if (songCount <= 1) {
        info += context.getString(R.string.info_song_one);
      } else {
        info += context.getString(R.string.info_song_multi);
      }

      // With no song avatar an empty path is passed, together with the default playlist drawable.
      ImageUtils.loadImage(context,
          selected.getSongAvatar() != null ? selected.getSongAvatar().data : "",
          R.drawable.bakaza_ic_img_playlist_default, ivPlaylistArt);

      tvPlaylistName.setText(selected.getShowedPlaylistName());
      tvPlaylistInfo.setText(info);

      // Nothing opens without a listener; each of the eight menu items runs its matching
      // PlaylistAction on this row's playlist, and any other id does nothing.
      ibItemPlaylistMore.setOnClickListener(v -> {
        if (listener != null) {
          PlaylistActionMenu actionMenu = new PlaylistActionMenu(context);
          new BottomSheetBuilder(context, R.style.AppTheme_BottomSheetDialog)
              .expandOnStart(true)
              .setMode(1)
              .setIconTintColor(0)
              .setBackground(R.drawable.bakaza_bg_menubottom_2)
              .setMenu(R.menu.bakaza_ctm_item_playlist_more)
              .setItemClickListener(new BottomSheetItemClickListener() {
                @Override
                public void onBottomSheetItemClick(MenuItem item) {
                  switch (item.getItemId()) {
                    case R.id.mi_playlist_add_to_favorites:
                      actionMenu.performAction(selected, PlaylistAction.ADD_TO_FAVORITES);
                      break;
                    case R.id.mi_playlist_add_to_playlist:
                      actionMenu.performAction(selected, PlaylistAction.ADD_TO_PLAY_LIST);
                      break;
                    case R.id.mi_playlist_add_to_queue:
                      actionMenu.performAction(selected, PlaylistAction.ADD_TO_QUEUE);
                      break;
                    case R.id.mi_playlist_delete:
                      actionMenu.performAction(selected, PlaylistAction.DELETE);
                      break;
                    case R.id.mi_playlist_play:
                      actionMenu.performAction(selected, PlaylistAction.PLAY);
                      break;
                    case R.id.mi_playlist_play_shuffle:
                      actionMenu.performAction(selected, PlaylistAction.SHUFFLE_ALL);
                      break;
                    case R.id.mi_playlist_rename:
                      actionMenu.performAction(selected, PlaylistAction.RENAME);
                      break;
                    case R.id.mi_playlist_share:
                      actionMenu.performAction(selected, PlaylistAction.SHARE);
                      break;
                  }
                }
              })
              .createDialog()
              .show();
        }
      });

      itemView.setOnClickListener(new OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
          if (listener != null)
            listener.onPlaylistClick(selected);
        }
      });
    }
  }

  public class HViewHolder extends BaseViewHolder {
    @BindView(com.utility.R.id.title)
    TextView tvTitle;

    public HViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override
    protected void clear() {
      tvTitle.setText("");
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      // Position 0 is the system header showing systemPlaylistCount - 1; the other header shows
      // size - systemPlaylistCount + 1. With five playlists and systemPlaylistCount 4, they read 3
      // and 2.
      if (position == 0) {
        tvTitle.setText(context.getString(R.string.s_system_playlists) + " (" + (systemPlaylistCount-1) + ")");
      } else {
        tvTitle.setText(context.getString(R.string.s_user_playlists) + " (" + (playlists.size() - systemPlaylistCount + 1) + ")");
      }

    }
  }
}
