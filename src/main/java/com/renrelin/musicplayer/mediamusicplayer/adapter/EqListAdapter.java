/*
 * Rows come from SystemUtil.getEqList over the preset names. The click listener is a static field
 * read at click time, so setListener on any instance replaces it for every row, including rows
 * that already exist.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.extra.Eq;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

import java.io.InputStream;
import java.util.List;

/**
 * Equalizer preset list sized by the preset_name array. Each row shows its preset name, and a
 * click on it is reported to onItemClick.
 */
public class EqListAdapter extends RecyclerView.Adapter<EqListAdapter.ViewHolder> {

    private List<Eq> eqLists = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView eqName;

        public ViewHolder(View v) {
            super(v);
            eqName = (TextView) v.findViewById(R.id.eqName);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(getPosition());
                    }
                }
            });
        }
    }

    private static Resources resources;
    private InputStream inStream;
    private BitmapFactory.Options opt;
    private int selectedStyle;
    private static View selectedView;

    /**
     * The preset list is built once here from the resource array; the rows never change
     * afterwards.
     */
    public EqListAdapter(Resources resources, int selectedStyle) {
        this.eqLists = SystemUtil.getEqList(resources.getStringArray(R.array.preset_name));
        opt = null;
        EqListAdapter.resources = resources;
        this.selectedStyle = selectedStyle;
        opt = new BitmapFactory.Options();
        opt.inSampleSize = 2;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Shared by all instances; a click is ignored while it is null.
     */
    public static OnItemClickListener onItemClick;

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        onItemClick = listener;
    }

    /**
     * Stores the index on this instance and the view in a static field shared across instances.
     */
    public void setSelectStyle(int position, View selectedView) {
        this.selectedStyle = position;
        EqListAdapter.selectedView = selectedView;
    }


    @Override
    public int getItemCount() {
        return eqLists == null ? 0 : eqLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Each row shows only the preset's name.
        viewHolder.eqName.setText(eqLists.get(position).getName());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.eqlist_item, viewGroup, false);

        return new ViewHolder(v);
    }

}
