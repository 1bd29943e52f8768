/*
 * Shows a list of songs and carries out what the user does with them. getInstance stores the
 * handler, the caller's song list object, the title, an optional album art path and a song list
 * id, and onCreateView builds the title bar, the header image and the RecyclerView from them. A
 * tap copies the page's songs into CooApplication's queue and broadcasts a play action. The row's
 * operation button asks MainActivity's handler to hide the play bar and registers a callback that
 * opens the operations dialog. Each choice there writes through SongListDao or MusicDao, then
 * updates the shared lists, the adapter and the home page counts.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllMusicAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.ListAddMusicAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.entity.SongList;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of songs: the library, the recently added, a singer's, an album's, a folder's or a song
 * list's. A tap plays the page's songs from that row; the row's "…" button opens the operations
 * on the song. On a song list page (playID is the list's id) songs can also be removed from the
 * list and added to it.
 */
public class AllMusicFragment extends Fragment {
    /**
     * MainActivity's handler, which gets the messages that hide and show the play bar.
     */
    private Handler handler;
    /**
     * The caller's list object itself, so adding and removing here also changes the caller's list.
     * When the page shows all music, this is CooApplication.allMusicList.
     */
    private List<Music> musics;
    private String title;
    /** Album art file shown above the songs, or null for none. */
    private String albumArt;
    /** Id of the song list shown, -1 when the page is not a song list. */
    private int playID;
    private AllMusicAdapter adapter;

    /**
     * The fields are assigned on the new instance directly, and onCreateView reads them, so
     * everything the page needs comes in through this call.
     */
    public static AllMusicFragment getInstance(Handler handler, List<Music> musics, String title, String albumArt, int playID) {
        AllMusicFragment f = new AllMusicFragment();
        f.handler = handler;
        f.musics = musics;
        f.title = title;
        f.albumArt = albumArt;
        f.playID = playID;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.allmusic_fragment, container, false);
        // The title bar takes MainActivity's current theme colour, the same as the other pages.
        v.findViewById(R.id.titleLayout).setBackgroundColor(MainActivity.selectColor);
        ((TextView) v.findViewById(R.id.titleText)).setText(title);
        v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBack();
            }
        });
        // Only a song list page shows the add button and gets its listener.
        if (playID != -1) {
            View addBtn = v.findViewById(R.id.addMusicBtn);
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddMusicDialog();
                }
            });
        }
        if (albumArt != null) {
            ImageView albumIma = (ImageView) v.findViewById(R.id.albumArtIma);
            // When getSingleBitmap gives null, the image view is still made visible, but it has no
            // bitmap.
            SoftReference<Bitmap> b = AlbumPicUtil.getSingleBitmap(albumArt);
            if (b != null) {
                albumIma.setImageBitmap(b.get());
            }
            albumIma.setVisibility(View.VISIBLE);
        }
        RecyclerView recycler = (RecyclerView) v.findViewById(R.id.musicRecycler);
        // Bottom padding of the play bar's height lets the last rows scroll clear of the bar.
        recycler.setPadding(0, 0, 0, MainActivity.playBottomHeight);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With a header image every song is of that album, so rows need not load art.
        adapter = new AllMusicAdapter(getActivity(), musics, albumArt == null);
        adapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener() {
            @Override
            public void onPlay(int position) {
                // The queue becomes a copy, so later changes to this page leave it alone.
                CooApplication.musicList = new ArrayList<Music>(musics);
                // The position indexes the copy, which keeps the order of musics, so the tapped
                // row is the song that starts.
                CooApplication.currentPosition = position;
                // The queue and the position are both set before the broadcast, so whatever
                // handles the play action finds them ready.
                getActivity().sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PLAY"));
            }
        });
        adapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
            @Override
            public void showOperationDialog(View view, final int position) {
                // The dialog opens once the play bar has slid down.
                MainActivity.instance.setOnShowDialog(new MainActivity.OnShowDialog() {
                    @Override
                    public void showOperation() {
                        openOperations(position);
                    }
                });
                // The callback is registered before this message is sent, so it is already in
                // place when the bar finishes hiding.
                handler.sendEmptyMessage(MainActivity.HIDE_PLAY_BOTTOM);
            }
        });
        recycler.setAdapter(adapter);
        return v;
    }

    /**
     * The menu is built from string resource ids, and a click is mapped back through
     * items.get(which), so indexes stay right whether or not the remove entry is present. For
     * example, on a non-list page the items are [add, edit, delete] and which 1 means edit; on a
     * list page which 1 means remove.
     */
    private void openOperations(final int position) {
        final Music music = musics.get(position);
        final List<Integer> items = new ArrayList<Integer>();
        items.add(R.string.add_to_list);
        if (playID != -1) {
            items.add(R.string.remove_from_list);
        }
        items.add(R.string.edit_music);
        items.add(R.string.delete_music);
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(items.get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(music.getTitle())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch is on the resource id, not on the index.
                        switch (items.get(which)) {
                            case R.string.add_to_list:
                                showPickListDialog(music);
                                break;
                            case R.string.remove_from_list:
                                removeFromList(music);
                                break;
                            case R.string.edit_music:
                                showEditDialog(music, position);
                                break;
                            case R.string.delete_music:
                                showDeleteDialog(music);
                                break;
                        }
                    }
                })
                .create();
        // Picking an item and cancelling both dismiss the dialog, so the play bar is asked back in
        // either case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.sendEmptyMessage(MainActivity.SHOW_PLAY_BOTTON);
            }
        });
        dialog.show();
    }

    /** The user's lists, then "New list". */
    private void showPickListDialog(final Music music) {
        // The names array holds one more entry than there are lists, and that last index means
        // "New list". With 2 lists, names has length 3 and which 2 opens the new-list dialog.
        final SongListDao dao = new SongListDao(getActivity());
        final List<SongList> lists = dao.getAllSongList();
        String[] names = new String[lists.size() + 1];
        for (int i = 0; i < lists.size(); i++) {
            names[i] = lists.get(i).getName();
        }
        names[lists.size()] = getString(R.string.new_list);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_to_list)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == lists.size()) {
                            MainFragment.showNewListDialog(getActivity(), music);
                            return;
                        }
                        SongList list = lists.get(which);
                        // A false result from addMusic is reported to the user as already being in
                        // the list, and nothing else changes.
                        if (dao.addMusic(list.getId(), music.getId())) {
                            // Adding to the favourite list also flags the in-memory song, so views
                            // reading the flag agree with the database.
                            if (list.getId() == SongListDao.FAVORITE_ID) {
                                music.setFavorite(true);
                            }
                            // The value of which is the list's index in getAllSongList, which is
                            // the same order MainFragment added the home page rows in.
                            MainActivity.instance.changeSongList(which);
                            Toast.makeText(getActivity(), getString(R.string.add_list_suc, list.getName()),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.already_in_list, list.getName()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * The row is removed from the database first, then from the in-memory flag and the page, and
     * last the home page count is refreshed.
     */
    private void removeFromList(Music music) {
        new SongListDao(getActivity()).removeMusic(playID, music.getId());
        if (playID == SongListDao.FAVORITE_ID) {
            music.setFavorite(false);
        }
        // The song came from musics.get, so the first entry equal to it is the one removed. This
        // changes the caller's list too.
        musics.remove(music);
        adapter.notifyDataSetChanged();
        // The lists are read again to find this list's row on the home page.
        MainActivity.instance.changeSongList(listPosition());
    }

    /**
     * The Music object is changed in place, so every list holding that same object shows the new
     * title and artist. The position comes from openOperations and is used only to refresh that
     * row.
     */
    private void showEditDialog(final Music music, final int position) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.edit_music, null);
        final EditText titleEdit = (EditText) v.findViewById(R.id.editTitle);
        final EditText artistEdit = (EditText) v.findViewById(R.id.editArtist);
        titleEdit.setText(music.getTitle());
        artistEdit.setText(music.getArtist());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_music)
                .setView(v)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        music.setTitle(titleEdit.getText().toString());
                        music.setArtist(artistEdit.getText().toString());
                        // The edit is written to the database through MusicDao before the views
                        // are refreshed.
                        new MusicDao(getActivity()).update(music);
                        adapter.notifyItemChanged(position);
                        // The edited song is passed to MainActivity for the title it shows at the
                        // bottom.
                        MainActivity.instance.changBottomTitleName(music);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showDeleteDialog(final Music music) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.delete_music_tip, music.getTitle()))
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(music);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the song's row and file, and takes it out of the library, every song list, the
     * queue and this page. Songs are matched by id, as the library may have been reloaded since
     * the page was made.
     */
    private void delete(Music music) {
        // The database row goes first. After that, every song list drops the id whether or not it
        // held the song.
        new MusicDao(getActivity()).delete(music);
        SongListDao dao = new SongListDao(getActivity());
        for (SongList list : dao.getAllSongList()) {
            dao.removeMusic(list.getId(), music.getId());
        }
        // The queue goes first: it may be the library list itself.
        int i = removeById(CooApplication.musicList, music.getId());
        // A song before the current one going shifts the current one down by one.
        if (i != -1 && i < CooApplication.currentPosition) {
            // For example, with the queue [A, B, C] and currentPosition 2 (C), deleting A at index
            // 0 gives [B, C] and position 1, which is still C. Deleting the current song itself
            // leaves the index as it is, so it then names the song that followed.
            CooApplication.currentPosition--;
        }
        // The song is removed from the library by id as well, because the queue may be a separate
        // copy.
        removeById(CooApplication.allMusicList, music.getId());
        // When this page's list is one of the shared lists, the song is already gone from it, and
        // this finds nothing.
        removeById(musics, music.getId());
        adapter.notifyDataSetChanged();
        // Passing -1 covers every list, because the song may have been in any of them.
        MainActivity.instance.changeSongList(-1);
        MainActivity.instance.updateMusicCount();
    }

    /** Removes the song with the id and returns where it was, or -1. */
    private static int removeById(List<Music> list, int id) {
        // Only the first entry with the id is removed; the loop stops there.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                list.remove(i);
                return i;
            }
        }
        return -1;
    }

    /** Picks songs of the library and adds them to this song list. */
    private void showAddMusicDialog() {
        // The dialog works on the library list object, and picked holds indexes into it, not song
        // ids.
        final List<Music> all = CooApplication.allMusicList;
        final List<Integer> picked = new ArrayList<Integer>();
        ListAddMusicAdapter addAdapter = new ListAddMusicAdapter(getActivity());
        addAdapter.setData(all);
        // The adapter gets the same picked list, so it can show the boxes already checked.
        addAdapter.setSelectIDs(picked);
        addAdapter.setOnBoxCheckListener(new ListAddMusicAdapter.OnBoxCheckListener() {
            @Override
            public void onBoxCheckListener(int position, boolean checked) {
                // Integer.valueOf makes remove(Object) run, so unchecking position 5 removes the
                // value 5, not the element at index 5.
                if (!checked) {
                    picked.remove(Integer.valueOf(position));
                } else if (!picked.contains(position)) {
                    picked.add(position);
                }
            }
        });
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(addAdapter);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_songs)
                .setView(list)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SongListDao dao = new SongListDao(getActivity());
                        // Songs are handled in the order their boxes were checked, so that is the
                        // order they are appended to the page.
                        for (int p : picked) {
                            Music m = all.get(p);
                            // Songs already in the list are not added to the page twice.
                            if (dao.addMusic(playID, m.getId())) {
                                if (playID == SongListDao.FAVORITE_ID) {
                                    m.setFavorite(true);
                                }
                                musics.add(m);
                            }
                        }
                        // The whole page is redrawn because the new songs are appended at the end.
                        adapter.notifyDataSetChanged();
                        // The home page row count for this list is refreshed.
                        MainActivity.instance.changeSongList(listPosition());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Where this song list is on the home page. */
    private int listPosition() {
        // The lists are read from the database again, and -1 means the list is no longer there.
        List<SongList> lists = new SongListDao(getActivity()).getAllSongList();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getId() == playID) {
                return i;
            }
        }
        return -1;
    }
}
