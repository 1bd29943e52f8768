/*
 * Shows the colours from R.array.colors in a grid, with the index saved in MusicPreference marked
 * as the current one. Each tap saves the tapped position through the same MusicPreference object.
 * Nothing is repainted here; the saved index takes effect only when MainActivity reads it again.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.ColorPaneAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.EqListAdapter;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

/**
 * Skin colours in a grid. A pick saves its index; MainActivity applies it when this screen
 * returns to it (request 201).
 */
public class SkinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_activity);
        init(getString(R.string.menu_skin));
        final MusicPreference musicPref = new MusicPreference(this);
        ColorPaneAdapter adapter = new ColorPaneAdapter(getResources().getIntArray(R.array.colors),
                musicPref.getSelectColor());
        // The click listener type comes from EqListAdapter, and its position is the index into the
        // colour array.
        adapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The stored value is the index, not the colour, so it means the same colour only
                // while R.array.colors keeps its order.
                musicPref.saveSelectColor(position);
            }
        });
        RecyclerView colorGrid = (RecyclerView) findViewById(R.id.colorGrid);
        // The grid has three colours per row.
        colorGrid.setLayoutManager(new GridLayoutManager(this, 3));
        colorGrid.setAdapter(adapter);
    }
}
