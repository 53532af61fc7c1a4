package com.elvator.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of the common lists: rows are bound knowing whether they are the list's selected row,
 * and the list tells the adapter when a row gets or loses the selection.
 */
public abstract class CommonBaseAdapter extends BaseAdapter {

	public abstract View getView(int position, boolean isSelected, View convertView, ViewGroup parent,
			boolean neighborSelected);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int selectedPosition = parent instanceof CommonListView
				? ((CommonListView) parent).getSelectedPosition() : -1;
		return getView(position, selectedPosition >= 0 && position == selectedPosition, convertView, parent,
				selectedPosition >= 0 && Math.abs(position - selectedPosition) == 1);
	}

	@Override
	public abstract CommonSpeaker getItem(int position);

	public void onItemSelected(Context context, int position, View view) {
	}

	public void onItemDeselected(Context context, int position, View view) {
	}
}
