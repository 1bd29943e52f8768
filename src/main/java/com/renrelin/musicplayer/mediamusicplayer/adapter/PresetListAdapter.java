/*
 * Lists equalizer presets with one extra row in front that holds the save-preset text. That row
 * can be hidden through setShowSave, and a new row view is inflated on every getView call.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.PresetEqualizer;

import java.util.List;

public class PresetListAdapter extends BaseAdapter{

	private List<PresetEqualizer> mpresetEqualizers;
	private LayoutInflater listContainer;
	/**
	 * Starts false, so the save row is invisible until setShowSave(true) and a redraw.
	 */
	private boolean isShowSave = false;

	public PresetListAdapter(Context context, List<PresetEqualizer> presetEqualizers) {
		this.mpresetEqualizers = presetEqualizers;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The extra row is the save row at position 0. The preset list must not be null, and an
		// empty list still gives one row.
		return mpresetEqualizers.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setShowSave(boolean b){
		isShowSave = b;
	}

	public boolean getShowSave(){
		return isShowSave;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// position 0 is the "save preset" row, the rest map to presets
		if (position==0){
			view = listContainer.inflate(R.layout.save_preset_txt, null);
			if (!isShowSave){
				// INVISIBLE keeps the row's space in the list, so preset rows do not move up when
				// the save row is hidden.
				view.setVisibility(View.INVISIBLE);
			}
		}else {
			// The passed-in view is replaced rather than reused, because row 0 and the preset rows
			// come from different layouts.
			view = listContainer.inflate(R.layout.preset_item, null);
			TextView textView = (TextView) view.findViewById(R.id.preset_name);
			// Position 1 maps to preset 0, shifting past the save row.
			textView.setText(mpresetEqualizers.get(position-1).getName());
		}
		return view;
	}
}
