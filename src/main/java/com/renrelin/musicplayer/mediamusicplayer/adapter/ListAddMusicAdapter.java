/*
 * Checkable song list. The checked rows come from mSelectID, a list of row positions. Each bind
 * re-applies that list to the row's box, and checked changes are reported through
 * onBoxCheckListener so the caller can update it. setData and setSelectIDs only store references,
 * so the caller must notify the adapter afterwards.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;

import java.util.List;

public class ListAddMusicAdapter extends RecyclerView.Adapter<ListAddMusicAdapter.ViewHolder> {

    private List<Music> musics;
    /**
     * Checked rows by position; contains(position) boxes the int, so it compares by value.
     */
    private List<Integer> mSelectID;
    /**
     * Title colour for unchecked rows, read once from resources.
     */
    private int defaultColor;

    public static interface OnBoxCheckListener {
        void onBoxCheckListener(int position, boolean checked);
    }

    private OnBoxCheckListener onBoxCheckListener;

    public void setOnBoxCheckListener(OnBoxCheckListener onBoxCheckListener) {
        this.onBoxCheckListener = onBoxCheckListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView getMusicItemIcon() {
            return musicItemIcon;
        }

        public TextView getSongName() {
            return songName;
        }

        public TextView getDuration() {
            return mDuration;
        }

        public ImageView getMusicIma() {
            return musicIma;
        }
        public CheckBox getSelectBox() {
            return selectBox;
        }

        private final ImageView musicItemIcon;

        private final TextView songName;

        private final TextView mDuration;

        private final ImageView musicIma;
        private final CheckBox selectBox;

        public ViewHolder(View v) {
            super(v);
            musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
            songName = (TextView) v.findViewById(R.id.songName);
            mDuration = (TextView) v.findViewById(R.id.mDuration);
            musicIma = (ImageView) v.findViewById(R.id.musicIma);
            selectBox = (CheckBox) v.findViewById(R.id.selectBox);
        }
    }

    public ListAddMusicAdapter(Context context) {
        this.defaultColor = context.getResources().getColor(R.color.black);
    }

    public void setSelectIDs(List<Integer> selectID) {
        mSelectID = selectID;
    }

    public void setData(List<Music> musics) {
        this.musics = musics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listaddmusic_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.getSongName().setText(musics.get(position).getTitle());
        holder.getDuration().setText(getTime(musics.get(position).getDuration()));
        holder.getMusicItemIcon().setBackgroundColor(MainActivity.selectColor);
        // Replaced before the checked state is set below. Without this, a recycled holder's old
        // listener would report its old position when setChecked fires.
        holder.getSelectBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.getSongName().setTextColor(MainActivity.selectColor);
                } else {
                    holder.getSongName().setTextColor(defaultColor);
                }
                if (onBoxCheckListener != null) {
                    onBoxCheckListener.onBoxCheckListener(position, isChecked);
                }

            }
        });
        // setChecked runs only when the state differs, so an unchanged box triggers no callback
        // and keeps its current title colour.
        if (mSelectID != null && mSelectID.contains(position)) {
            if (!holder.getSelectBox().isChecked()) {
                holder.getSelectBox().setChecked(true);
            }
        } else {
            if (holder.getSelectBox().isChecked()) {
                holder.getSelectBox().setChecked(false);
            }
        }
        // Tapping the image flips the box, which goes through the same colour and report path as a
        // direct tap.
        holder.getMusicIma().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getSelectBox().isChecked()) {
                    holder.getSelectBox().setChecked(false);
                } else {
                    holder.getSelectBox().setChecked(true);
                }
            }
        });
    }

    /**
     * Turns milliseconds into m:ss, with no hour part. 125000 gives t 125, m 2, remainder 5, so
     * "2:05". 5000 gives "05", 45000 gives "45", and 3725000 gives "62:05".
     */
    private String getTime(int time) {
        StringBuilder sb = new StringBuilder();
        int t = time / 1000;
        if (t >= 60) {
            int m = t / 60;
            sb.append(m).append(":");
            t = t % 60;
        }
        if (t < 10) {
            sb.append("0");
        }
        sb.append(t);
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mSelectID != null) {
            mSelectID = null;
        }
        if (musics != null) {
            musics = null;
        }
    }


}
