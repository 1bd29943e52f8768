/*
 * Shows the shared CooApplication.musicList in a ListView, one row per song with title, artist and
 * duration, and marks the row stored through setSelectd with a highlighted background and title
 * color. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;

public class MainSortAdapter extends BaseAdapter {

	/**
	 * -1 matches no position, so no row is highlighted at first.
	 */
	private int selectP = -1;
	private int defaultColor;
	public MainSortAdapter(Context context) {
		defaultColor = context.getResources().getColor(R.color.black);
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for one.
		return CooApplication.musicList == null ? 0
				: CooApplication.musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectd(int position){
		selectP = position;
	}

	public int getSelectd(){
		return selectP;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		// Child views are looked up only for a newly inflated row; a reused row gets its holder
		// back from the tag.
		if(view == null){
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_sort_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.playListItem = (RelativeLayout) view.findViewById(R.id.playListItem);
			viewHolder.songName = (TextView) view.findViewById(R.id.songName);
			viewHolder.artistName = (TextView) view.findViewById(R.id.artistName);
			viewHolder.totalTime = (TextView) view.findViewById(R.id.totalTime);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.songName.setText(CooApplication.musicList.get(position).getTitle());
		viewHolder.artistName.setText(CooApplication.musicList.get(position).getArtist());
		viewHolder.totalTime.setText(getTime(CooApplication.musicList.get(position).getDuration()));
		// Both branches reset the background and title color so a reused row drops the previous
		// highlight. Artist and duration keep their layout colors here.
		if (selectP==position) {
			viewHolder.playListItem.setBackgroundResource(R.drawable.list_button12_bg_on);
			viewHolder.songName.setTextColor(MainActivity.selectColor);
		} else {
			viewHolder.playListItem.setBackgroundResource(R.drawable.home_pop_up_list2_selector);
			viewHolder.songName.setTextColor(defaultColor);
		}
		return view;
	}
	/**
	 * Milliseconds to "m:ss", e.g. 65000 gives 65 s, which becomes "1:05". Under a minute only the
	 * seconds show, e.g. "09".
	 */
	private String getTime(int time) {
		StringBuilder builder = new StringBuilder();
		int m = time / 1000;
		if(m >= 60) {
			builder.append(m / 60).append(":");
			m = m % 60;
		}
		if(m < 10) {
			builder.append("0");
		}
		builder.append(m);
		return builder.toString();
	}
	static class ViewHolder {
		RelativeLayout playListItem;
		TextView songName;
		TextView artistName;
		TextView totalTime;
	}
}
