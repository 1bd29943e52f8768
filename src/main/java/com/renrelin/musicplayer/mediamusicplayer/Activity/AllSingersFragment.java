/*
 * Builds a sectioned list of singers from CooApplication.allMusicList every time its view is
 * created. MusicDao.groupArtists groups the library into artists. Their sort letters go to
 * MusicDao.buildSections, which fills the section and position lists the adapter uses for its
 * headers. The adapter is also the HeadListView's scroll listener, which drives the pinned header.
 * A tap opens an AllMusicFragment with the singer's songs, taken from the same library list.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllSingersAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.EqListAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.Artist;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.view.HeadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's singers in letter sections, with the current section's letter pinned on top. A
 * tap opens the singer's songs.
 */
public class AllSingersFragment extends Fragment {
    /**
     * No arguments are needed, because the data is read from the shared library in onCreateView.
     */
    public static AllSingersFragment getInstance() {
        return new AllSingersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.headlist_fragment, container, false);
        v.findViewById(R.id.titleLayout).setBackgroundColor(MainActivity.selectColor);
        ((TextView) v.findViewById(R.id.titleText)).setText(R.string.singers);
        v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBack();
            }
        });
        HeadListView singerList = (HeadListView) v.findViewById(R.id.headList);
        // Bottom padding of the play bar's height lets the last rows scroll clear of the bar.
        singerList.setPadding(0, 0, 0, MainActivity.playBottomHeight);
        // The pinned header is inflated against the list for its layout params but not attached;
        // the list takes it over.
        singerList.setPinnedHeaderView(inflater.inflate(R.layout.pinned_header, singerList, false));
        // The list is final because the click listener looks singers up in it by position.
        final List<Artist> artists = MusicDao.groupArtists(CooApplication.allMusicList);
        List<String> letters = new ArrayList<String>();
        for (Artist a : artists) {
            letters.add(a.getSortLetters());
        }
        List<String> sections = new ArrayList<String>();
        List<Integer> positions = new ArrayList<Integer>();
        // buildSections fills the two empty lists passed in, and the adapter reads them.
        MusicDao.buildSections(letters, sections, positions);
        AllSingersAdapter adapter = new AllSingersAdapter(getActivity(), artists, sections, positions);
        adapter.setOnItemClick(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Artist a = artists.get(position);
                // The false flag and the singer's id select the singer's songs. The null art and
                // -1 make a plain page with no header image and no add button.
                MainActivity.instance.addAllMusicFragment(a.getName(),
                        MusicDao.songsOf(CooApplication.allMusicList, a.getId(), false), null, -1);
            }
        });
        singerList.setAdapter(adapter);
        // The adapter also listens to scrolling, so the list can update the pinned header as it
        // scrolls.
        singerList.setOnScrollListener(adapter);
        return v;
    }
}
