/*
 * Shows the library grouped into folders and lets the user either browse one folder or play it.
 * MusicDao.groupFolders builds the folder list from CooApplication.allMusicList, and
 * ListFolderAdapter shows it. A row tap hands that folder's songs to MainActivity, which opens
 * them in a song fragment. The adapter's operate callback replaces the shared play queue instead.
 * Both callbacks read the same final folders list, so a position is always an index into the list
 * on screen.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.ListFolderAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.MusicFolder;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;

import java.util.List;

/**
 * The folders that hold the library's songs. A tap opens a folder's songs; its play button plays
 * them from the first.
 */
public class MusicFoldersFragment extends Fragment {

    public static MusicFoldersFragment getInstance() {
        return new MusicFoldersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.folders_fragment, container, false);
        // The skin colour is read from MainActivity.selectColor once, when the view is created.
        v.findViewById(R.id.titleLayout).setBackgroundColor(MainActivity.selectColor);
        ((TextView) v.findViewById(R.id.titleText)).setText(R.string.folders);
        v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBack();
            }
        });
        ListView folderList = (ListView) v.findViewById(R.id.folderList);
        folderList.setPadding(0, 0, 0, MainActivity.playBottomHeight);
        // The folders are worked out once per view creation, so songs added later show only after
        // the view is built again.
        final List<MusicFolder> folders = MusicDao.groupFolders(CooApplication.allMusicList);
        ListFolderAdapter adapter = new ListFolderAdapter(getActivity(), folders);
        adapter.setOnOperateListener(new ListFolderAdapter.OnOperateClickListener() {
            @Override
            public void showOperate(View view, int position) {
                // songsOfFolder gives a new list, so the queue is a copy.
                CooApplication.musicList = MusicDao.songsOfFolder(CooApplication.allMusicList,
                        folders.get(position).getPath());
                // The queue and the index must both be set before PLAY is sent, because the
                // broadcast carries neither and the service reads them from CooApplication.
                CooApplication.currentPosition = 0;
                getActivity().sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action.PLAY"));
            }
        });
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicFolder folder = folders.get(position);
                // Each tap asks MusicDao for a fresh song list filtered by the folder's path.
                MainActivity.instance.addAllMusicFragment(folder.getName(),
                        MusicDao.songsOfFolder(CooApplication.allMusicList, folder.getPath()), null, -1);
            }
        });
        return v;
    }
}
