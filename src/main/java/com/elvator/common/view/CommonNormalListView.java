package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

/**
 * Plain list of the normal mode: the system handles focus, keys and the screen reader, and rows
 * use the normal layouts of CommonListAdapter2.
 */
public class CommonNormalListView extends ListView {

	public CommonNormalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommonNormalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonNormalListView(Context context) {
		super(context);
	}

	public void setItemsData(List<? extends com.elvator.common.CommonListItem> items) {
		setAdapter(new CommonListAdapter2(getContext(), items));
	}
}
