/*
 * Callback that receives the position of a clicked list item.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

public interface OnItemClickListener {
	void onItemClick(int position);
}
