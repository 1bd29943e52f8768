/*
 * Builds a sectioned list of albums from CooApplication.allMusicList every time its view is
 * created. MusicDao.groupAlbums groups the library into albums. Their sort letters go to
 * MusicDao.buildSections, which fills the section and position lists the adapter uses for its
 * headers. The adapter is also the HeadListView's scroll listener, which drives the pinned header.
 * A tap opens an AllMusicFragment with the album's songs, taken from the same library list, and
 * the album art as its header.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllAlbumsAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.EqListAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.Album;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.HeadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's albums in letter sections, with the current section's letter pinned on top. A
 * tap opens the album's songs under its art.
 */
public class AllbumsFragment extends Fragment {
    public static AllbumsFragment getInstance() {
        return new AllbumsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.headlist_fragment, container, false);
        v.findViewById(R.id.titleLayout).setBackgroundColor(MainActivity.selectColor);
        ((TextView) v.findViewById(R.id.titleText)).setText(R.string.albums);
        v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBack();
            }
        });
        HeadListView albumList = (HeadListView) v.findViewById(R.id.headList);
        albumList.setPadding(0, 0, 0, MainActivity.playBottomHeight);
        // The pinned header is inflated against the list for its layout params but not attached;
        // the list takes it over.
        albumList.setPinnedHeaderView(inflater.inflate(R.layout.pinned_header, albumList, false));
        final List<Album> albums = MusicDao.groupAlbums(CooApplication.allMusicList);
        List<String> letters = new ArrayList<String>();
        for (Album a : albums) {
            letters.add(a.getSortLetters());
        }
        List<String> sections = new ArrayList<String>();
        List<Integer> positions = new ArrayList<Integer>();
        // buildSections fills the two empty lists passed in, and the adapter reads them.
        MusicDao.buildSections(letters, sections, positions);
        AllAlbumsAdapter adapter = new AllAlbumsAdapter(getActivity(), albums, sections, positions);
        adapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Album a = albums.get(position);
                // The true flag and the album's id select the album's songs. Passing the art path
                // gives the page its header image, and then its rows skip loading art. The -1
                // means the page is not a song list.
                MainActivity.instance.addAllMusicFragment(a.getName(),
                        MusicDao.songsOf(CooApplication.allMusicList, a.getId(), true),
                        AlbumPicUtil.getAlbumArtPath(a.getId()), -1);
            }
        });
        albumList.setAdapter(adapter);
        // The adapter also listens to scrolling, so the list can update the pinned header as it
        // scrolls.
        albumList.setOnScrollListener(adapter);
        return v;
    }
}
