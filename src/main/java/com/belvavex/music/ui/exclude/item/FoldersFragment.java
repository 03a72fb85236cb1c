/*
 * Lists the library folders that fall on one side of the excluded-folder set, the side chosen by
 * the subclass through listsExcluded, and lets the user tick some to move them to the other side.
 * resetFolders rebuilds the list from the library and the stored set and clears the ticks. The
 * adapter reads and writes the shared folders and ticked lists. saveChanges writes the new set,
 * marks each ticked folder in the library, posts a song-list change and then calls onSaved, which
 * subclasses override to reload or to leave.
 */
package com.belvavex.music.ui.exclude.item;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvavex.music.data.DataManager;
import com.belvavex.music.data.models.Folder;
import com.belvavex.music.events.EventMessage;
import com.belvavex.music.events.EventType;
import com.belvavex.music.scanner.ExcludedFolders;
import com.belvavex.music.ui.exclude.ExcludeSongActivity;
import com.belvavex.music.ui.exclude.SongsIncludeExclueFragment;
import com.belvavex.musicplayer.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of folders to tick; a tap on a folder shows its songs. Saving moves the ticked folders
 * between the shown and the excluded ones: into the excluded folders the scan reads, and onto
 * their songs in the library.
 */
public abstract class FoldersFragment extends Fragment {

    /**
     * Holds only the folders on this fragment's side.
     */
    protected final List<Folder> folders = new ArrayList<>();
    /**
     * Holds folders ticked since the last reset; resetFolders and every save through onSaved empty
     * it.
     */
    private final List<Folder> ticked = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private TextView emptyView;

    /** True for the list of excluded folders, false for the others. */
    protected abstract boolean listsExcluded();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_fragment_folders, container, false);
        emptyView = view.findViewById(R.id.tv_no_data);
        RecyclerView list = view.findViewById(R.id.rv_folders);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FolderAdapter();
        list.setAdapter(adapter);
        // Runs after the adapter exists, so the adapter and empty-view updates in resetFolders
        // take effect on the first load.
        resetFolders();
        return view;
    }

    public boolean isEmptyState() {
        return folders.isEmpty();
    }

    /** Reloads the folders with none ticked. */
    public void resetFolders() {
        List<String> excluded = ExcludedFolders.getExcludedFolders(getContext());
        folders.clear();
        ticked.clear();
        for (Folder folder : DataManager.getInstance().getDaoHelper().getFolderList()) {
            // Keeps a folder when its presence in the stored set matches this list's side: in the
            // set for the excluded list, not in it for the other.
            if (excluded.contains(folder.getPath()) == listsExcluded()) {
                folders.add(folder);
            }
        }
        // Before onCreateView there are no views, so only the data is reloaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // The activity hides its save action when there is nothing to tick.
        if (getActivity() instanceof ExcludeSongActivity) {
            ((ExcludeSongActivity) getActivity()).setSaveItemHidden(folders.isEmpty());
        }
    }

    /** Moves the ticked folders to the other list; with none ticked nothing changes. */
    public void saveChanges() {
        if (ticked.isEmpty()) {
            return;
        }
        // Copies the stored list, edits the copy and writes the whole list back afterwards.
        List<String> excluded = new ArrayList<>(ExcludedFolders.getExcludedFolders(getContext()));
        for (Folder folder : ticked) {
            if (listsExcluded()) {
                excluded.remove(folder.getPath());
            } else {
                excluded.add(folder.getPath());
            }
            // The library flag follows the new side: excluded for a folder taken from the shown
            // list, shown for one taken from the excluded list.
            DataManager.getInstance().getDaoHelper().setFolderExcluded(folder.getPath(), !listsExcluded());
        }
        ExcludedFolders.setExcludedFolders(getContext(), excluded);
        // Posted once, after every folder and the stored set are written.
        EventBus.getDefault().post(new EventMessage(EventType.SONG_LIST_CHANGED));
        onSaved();
    }

    protected void onSaved() {
        resetFolders();
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.bakaza_item_folder, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Folder folder = folders.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(folder.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_item_subtitle)).setText(folder.getPath());
            CheckBox box = holder.itemView.findViewById(R.id.cb_folder);
            // Removes the listener before setting the box, so restoring a recycled row's state
            // doesn't add or remove ticks.
            box.setOnCheckedChangeListener(null);
            box.setChecked(ticked.contains(folder));
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    ticked.add(folder);
                } else {
                    ticked.remove(folder);
                }
            });
            // A tap on the row, not on the box, shows that folder's songs in a child fragment.
            holder.itemView.setOnClickListener(v -> SongsIncludeExclueFragment.newInstance(folder)
                    .show(getChildFragmentManager(), "SONGS_IN_FOLDER"));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
