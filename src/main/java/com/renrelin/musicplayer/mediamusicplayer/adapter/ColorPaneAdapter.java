/*
 * Shows colour swatches with one selection mark. The selected index, the visible mark and the
 * click listener are static, so they are shared by every instance. Building a new adapter resets
 * the selection for all of them. A click hides the previous mark through lastView, shows its own
 * mark and records the position. Binding re-marks whichever row matches selectP.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrelin.musicplayer.mediamusicplayer.R;

public class ColorPaneAdapter extends RecyclerView.Adapter<ColorPaneAdapter.ViewHolder> {

    private int[] colors = null;
    public static int selectP;
    /**
     * Static, so each setOnItemClickListener call replaces the listener for every holder of every
     * instance.
     */
    static EqListAdapter.OnItemClickListener onItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorIma;
        final ImageView selectIcon;

        public ImageView getColorIma() {
            return colorIma;
        }

        public ViewHolder(View v) {
            super(v);

            colorIma = (ImageView) v.findViewById(R.id.colorIma);
            selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (onItemClickListener != null) {
                        // The listener runs before selectP is updated, so getSelectP still returns
                        // the previous selection inside it.
                        onItemClickListener.onItemClick(getPosition());
                    }
                    if (lastView != null) {
                        lastView.setVisibility(View.INVISIBLE);
                    }
                    lastView = selectIcon;
                    lastView.setVisibility(View.VISIBLE);
                    selectP = getPosition();
                }
            });
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }
    }

    /**
     * Mark view currently shown; the next click hides it before showing its own.
     */
    public static ImageView lastView;

    public ColorPaneAdapter(int[] colors, int selectP) {
        this.colors = colors;
        ColorPaneAdapter.selectP = selectP;
    }

    public void setOnItemClickListener(EqListAdapter.OnItemClickListener l) {
        onItemClickListener = l;
    }

    public int getSelectP() {
        return selectP;
    }


    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.getColorIma().setBackgroundColor(colors[position]);
        // With selectP 2, binding position 2 shows its mark and points lastView at it; every other
        // row hides its mark.
        if (selectP == position) {
            lastView = viewHolder.getSelectIcon();
            lastView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSelectIcon().setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.color_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (lastView != null) {
            lastView = null;
        }
        if (colors != null) {
            colors = null;
        }
    }

}
