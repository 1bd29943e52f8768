/*
 * Lists history entries, one song text per row, each with a delete button. Both listeners are
 * static fields set through instance methods. The latest setter therefore wins for every instance,
 * and holders read them only at click time. A click before a listener is set does nothing. The
 * adapter keeps the caller's list reference, so the caller changes entries and notifies.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private List<History> histories;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView getSongTitle() {
            return songTitle;
        }

        private final TextView songTitle;

        public ViewHolder(View v) {
            super(v);
            songTitle = (TextView) v.findViewById(R.id.songTitle);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onItemClick(getPosition());
                    }
                }
            });
            // Delete only reports the row position; the caller must remove the entry and notify
            // the adapter.
            v.findViewById(R.id.historyDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.delete(getPosition());
                    }
                }
            });
        }
    }

    public HistoryAdapter(List<History> histories) {
        this.histories = histories;
    }

    public interface OnDeleteLisntener {
        void delete(int position);
    }

    /**
     * Static, so setting it on any instance replaces it for all holders.
     */
    static OnDeleteLisntener onDeleteListener;

    public void setOnDeleteListener(OnDeleteLisntener onDeleteListener) {
        HistoryAdapter.onDeleteListener = onDeleteListener;
    }

    /**
     * Static like the delete listener; it is null-checked at click time.
     */
    static OnItemClickListener onItemListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        onItemListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Row text is the entry's getSongs value.
        viewHolder.getSongTitle().setText(histories.get(position).getSongs());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_item, viewGroup, false);

        return new ViewHolder(v);
    }

}
