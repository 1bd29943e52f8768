/*
 * Builds the home page from shared state and keeps its views in fields, so MainActivity can update
 * them later through the public methods. onCreateView sends nine buttons to one click handler,
 * shows the library count and the play state, adds one row per song list from SongListDao, and
 * applies the theme colour. A click sends MainActivity's handler a message, broadcasts play or
 * pause, or opens a page through MainActivity.instance. The public methods other than
 * notifyPlayBtn use these views, so they need onCreateView to have run. Rows in songListLayout
 * follow the getAllSongList order, and changeFavorite relies on that order.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.entity.SongList;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page, page 0 of MainActivity's pager: the menu and play buttons, the entries to the library
 * pages and the user's song lists with their counts. Pages are opened through MainActivity's
 * handler or its public members.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * MainActivity's handler, which receives the page-opening and menu messages.
     */
    private Handler handler;
    private View header, content;
    private ImageView playBtn;
    private TextView allMusicCount, songListTitle, newList;
    private LinearLayout songListLayout;

    /**
     * The handler is set directly on the new instance and must be given before any button is
     * clicked.
     */
    public static MainFragment getInstance(Handler handler) {
        MainFragment f = new MainFragment();
        f.handler = handler;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment, container, false);
        header = v.findViewById(R.id.homeHeader);
        content = v.findViewById(R.id.homeContent);
        playBtn = (ImageView) v.findViewById(R.id.homePlayBtn);
        allMusicCount = (TextView) v.findViewById(R.id.homeAllMusicCount);
        songListTitle = (TextView) v.findViewById(R.id.homeSongListTitle);
        newList = (TextView) v.findViewById(R.id.homeNewList);
        songListLayout = (LinearLayout) v.findViewById(R.id.homeSongLists);
        // Each of these buttons is handled by onClick, which switches on the view id.
        for (int id : new int[]{R.id.homeMenuBtn, R.id.homePlayBtn, R.id.homeAllMusic, R.id.homeSingers,
                R.id.homeAlbums, R.id.homeFolders, R.id.homeRecent, R.id.homeEq, R.id.homeNewList}) {
            v.findViewById(id).setOnClickListener(this);
        }
        // Returning true for every event claims the touch on ACTION_DOWN, which the header needs
        // in order to receive ACTION_UP.
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The player screen grows from the raw point where the finger left the header.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With no queue there is nothing to show, so the user gets a message instead
                    // of the player screen.
                    if (CooApplication.musicList == null || CooApplication.musicList.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.no_music_play, Toast.LENGTH_SHORT).show();
                    } else {
                        MainActivity.instance.addPlayMusicActivity(event.getRawX(), event.getRawY());
                    }
                }
                return true;
            }
        });
        allMusicCount.setText(String.valueOf(CooApplication.totalMusicSize));
        // A null player counts as not playing.
        notifyPlayBtn(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying());
        // The rows are added in getAllSongList order, and changeFavorite indexes them by that
        // order.
        for (SongList s : new SongListDao(getActivity()).getAllSongList()) {
            addSongPlay(s);
        }
        changeBg();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeMenuBtn:
                handler.sendEmptyMessage(MainActivity.TOGGLE_MENU);
                break;
            case R.id.homePlayBtn:
                if (CooApplication.musicList == null || CooApplication.musicList.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else if (CooApplication.mediaPlayer.isPlaying()) {
                    getActivity().sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PAUSE"));
                } else {
                    getActivity().sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PLAY"));
                }
                break;
            case R.id.homeAllMusic:
                // The library list object itself is handed over, so removals on that page change
                // the library list directly.
                MainActivity.instance.addAllMusicFragment(getString(R.string.all_music),
                        CooApplication.allMusicList, null, -1);
                break;
            case R.id.homeSingers:
                handler.sendEmptyMessage(MainActivity.ADD_ALL_SINGERS_FRAGMENT);
                break;
            case R.id.homeAlbums:
                handler.sendEmptyMessage(MainActivity.ADD_ALBUMS_FRAGMENT);
                break;
            case R.id.homeFolders:
                handler.sendEmptyMessage(MainActivity.ADD_MUSIC_FOLDERS);
                break;
            case R.id.homeRecent:
                handler.sendEmptyMessage(MainActivity.ADD_RECENTLY_FRAGMENT);
                break;
            case R.id.homeEq:
                handler.sendEmptyMessage(MainActivity.ENTER_EQ_FRAGMENT);
                break;
            case R.id.homeNewList:
                showNewListDialog(getActivity(), null);
                break;
        }
    }

    /**
     * The button shows pause while playing and play otherwise. A song may start before the pager
     * has made this page's views; onCreateView then shows the player's state.
     */
    public void notifyPlayBtn(boolean playing) {
        if (playBtn != null) {
            playBtn.setBackgroundResource(playing ? R.drawable.home_button11_2_selector : R.drawable.home_button11_bg);
        }
    }

    /** Reloads the library from MediaStore and shows its size. */
    public void updateTotalCount() {
        Context ctx = getActivity();
        // The favourite list's ids go to getAllMusic along with the reload. The result is a new
        // list object, so pages already holding the old one keep it.
        CooApplication.allMusicList = new MusicDao(ctx).getAllMusic(new SongListDao(ctx).getFavoriteMusicsID());
        CooApplication.totalMusicSize = CooApplication.allMusicList.size();
        allMusicCount.setText(String.valueOf(CooApplication.totalMusicSize));
    }

    /** Shows the song counts read again: of every list for -1, else of the list at position. */
    public void changeFavorite(int position) {
        // Row i of songListLayout is taken to be list i, which holds while rows are added in
        // getAllSongList order.
        List<SongList> lists = new SongListDao(getActivity()).getAllSongList();
        for (int i = 0; i < lists.size(); i++) {
            if (position == -1 || position == i) {
                ((TextView) songListLayout.getChildAt(i).findViewById(R.id.listCount))
                        .setText(String.valueOf(lists.get(i).getNum()));
            }
        }
    }

    public void changeBg() {
        header.setBackgroundColor(MainActivity.selectColor);
        allMusicCount.setTextColor(MainActivity.selectColor);
        songListTitle.setTextColor(MainActivity.selectColor);
        newList.setTextColor(MainActivity.selectColor);
    }

    /** Leaves room under the page for the play bar. */
    public void initBottomHeight(int height) {
        // The bottom padding is set to the play bar's height.
        content.setPadding(0, 0, 0, height);
    }

    /** Appends a row for the list; a tap opens its songs. */
    public void addSongPlay(final SongList songList) {
        // The row is inflated against the layout for its layout params, then attached at the end
        // of the method.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.songlist_item, songListLayout, false);
        ((TextView) row.findViewById(R.id.listName)).setText(songList.getName());
        ((TextView) row.findViewById(R.id.listCount)).setText(String.valueOf(songList.getNum()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's songs in the order they were added; ids no longer in the library are
                // skipped.
                List<Music> songs = new ArrayList<Music>();
                // Each id scans the whole library and takes the first match.
                for (int id : new SongListDao(getActivity()).getMusicIds(songList.getId())) {
                    for (Music m : CooApplication.allMusicList) {
                        if (m.getId() == id) {
                            songs.add(m);
                            break;
                        }
                    }
                }
                // Passing the list's id as playID makes the page a song list page, with the add
                // and remove actions.
                MainActivity.instance.addAllMusicFragment(songList.getName(), songs, null, songList.getId());
            }
        });
        songListLayout.addView(row);
    }

    /**
     * Asks a name and makes a song list, holding music when it is not null. MainActivity then
     * shows it on this page.
     */
    static void showNewListDialog(final Context ctx, final Music music) {
        // Works from any context, which is why it is static; AllMusicFragment calls it with the
        // song to add.
        final EditText nameEdit = new EditText(ctx);
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.new_list)
                .setView(nameEdit)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SongListDao dao = new SongListDao(ctx);
                        // A list is made for any name entered, including an empty one.
                        SongList list = dao.addSongList(nameEdit.getText().toString());
                        if (music != null) {
                            dao.addMusic(list.getId(), music.getId());
                            // The new list holds just this song, so its count is set to 1 for the
                            // row without reading the database again.
                            list.setNum(1);
                        }
                        // MainActivity adds the row to the home page.
                        MainActivity.instance.addSongPlay(list);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
