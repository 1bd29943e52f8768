/*
 * Binds the shared CooApplication.musicList to RecyclerView rows on the playing screen, showing
 * title, artist and a favorite icon, and highlighting the row stored in selectP. The rows have no
 * duration, use white as their unselected color, and have their own layout and drawables. Click
 * handlers are attached once per ViewHolder. They forward the clicked position to listeners in
 * static fields, which every instance of this class shares.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;

public class PlayMusicListsAdapter extends
		RecyclerView.Adapter<PlayMusicListsAdapter.ViewHolder> {

	/**
	 * -1 matches no position, so nothing is highlighted until setSelectd is called.
	 */
	private int selectP = -1;
	/**
	 * Static so the static ViewHolder can read them; a setter call on any instance replaces the
	 * listener for all instances.
	 */
	static AllMusicAdapter.OnFavoriteListener onFavoriteListener;
	static AllMusicAdapter.OnPlayLinstener onPlayListener;
	static OnDeleteListener onDeleteListener;
	private int defaultColor;
	public PlayMusicListsAdapter(Context context) {
		// White text for unselected rows.
		defaultColor = context.getResources().getColor(R.color.white);
	}
	public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavorite) {
		onFavoriteListener = onFavorite;
	}

	public void setOnPlayLinstener(AllMusicAdapter.OnPlayLinstener onPlay) {
		onPlayListener = onPlay;
	}

	public void setOnDeleteLinstener(OnDeleteListener onDelete) {
		onDeleteListener = onDelete;
	}

	/**
	 * Only stores the index; rows pick it up when they are next bound.
	 */
	public void setSelectd(int position){
		selectP = position;
	}
	public int getSelectd(){
		return selectP;
	}

	public interface OnDeleteListener {
		public void delete(int position);
	}

	/**
	 * Provide a reference to the views for each data item(自定义的ViewHolder，持有每个Item的的所有界面元素)
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView songName;
		private final TextView artistName;
		private final ImageView favoriteBtn;
		private final ImageView deleteBtn;
		private final RelativeLayout playListItem;
		final ImageView line;

		public ViewHolder(View v) {
			super(v);
			playListItem = (RelativeLayout) v.findViewById(R.id.playListItem);
			line = (ImageView) v.findViewById(R.id.line);
			deleteBtn = (ImageView) v.findViewById(R.id.musicDelete);
			favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
			songName = (TextView) v.findViewById(R.id.songName);
			artistName = (TextView) v.findViewById(R.id.artistName);
			// getPosition() is read when the click happens, so a holder reused for another row
			// reports its current position.
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks do nothing while no listener is registered.
					if (onDeleteListener != null) {
						onDeleteListener.delete(getPosition());
					}
				}
			});
			favoriteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onFavoriteListener != null) {
						onFavoriteListener.onFavorite(getPosition(),v);
					}
				}

			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The line is shown right away on click; onBindViewHolder hides it again if
					// this row is not the selected one when it is rebound.
					line.setVisibility(View.VISIBLE);
					if (onPlayListener != null) {
						onPlayListener.onPlay(getPosition());
					}
				}
			});
		}

		public TextView getSongName() {
			return songName;
		}

		public TextView getArtistName() {
			return artistName;
		}

		public ImageView getFavoriteBtn() {
			return favoriteBtn;
		}

		public ImageView getLineImageView() {
			return line;
		}

		public RelativeLayout getPlayListItem() {
			return playListItem;
		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public PlayMusicListsAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {
		// create a new view
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.play_playlist_item, viewGroup, false);

		// Inflated against the parent for its layout params but not attached, since RecyclerView
		// adds the view itself.
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		// Get element from your dataset at this position and replace the contents of the view with that element
		viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
		viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());
		// The icon is chosen on every bind so a recycled holder does not keep another song's
		// favorite state.
		if (CooApplication.musicList.get(position).isFavorite()) {
			viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
		} else {
			viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_2);
		}
		// Each branch sets the text colors, line visibility and background, so a recycled holder
		// never keeps the previous row's highlight.
		if (position==selectP){
			viewHolder.getSongName().setTextColor(MainActivity.selectColor);
			viewHolder.getArtistName().setTextColor(MainActivity.selectColor);
			viewHolder.getLineImageView().setVisibility(View.VISIBLE);
			viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button13_bg_on);
		}else {
			viewHolder.getSongName().setTextColor(defaultColor);
			viewHolder.getArtistName().setTextColor(defaultColor);
			viewHolder.getLineImageView().setVisibility(View.GONE);
			viewHolder.getPlayListItem().setBackgroundResource(R.drawable.play_pop_up_list2_selector);
		}
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// A null list means zero rows, so binding never reads from it.
		return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
	}

}
