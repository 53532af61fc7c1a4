/*
 * Holds one list row's root view, looks up its title, description, icon and badge children by id
 * on first request, and caches each for later calls. viewType is a tag that callers set and read.
 */
package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.ViewIds;

public class ListItemHolder {
	
	private View baseView;
	
	private TextView titleView = null;
	private TextView descriptionView = null;
	private TextView description2View = null;
	private ImageView iconView = null;
	private TextView unreadBadgeView = null;
	private ImageView staredBadgeView = null;
	
	
	public ListItemHolder(View baseView) {
		if (baseView == null) {
			// Rejecting a null root here lets every getter call findViewById on baseView.
			throw new IllegalArgumentException("Base view of view wrapper must not be null!");
		}
		this.baseView = baseView;
	}
	
	/**
	 * Stored and returned unchanged; nothing here interprets it.
	 */
	private int viewType;
	
	public TextView getDescriptionView() {
		if (descriptionView == null) {
			// If the id is absent, findViewById returns null, which leaves the field unset, so the
			// next call searches again.
			descriptionView = (TextView) baseView.findViewById(ViewIds.tv_list_item_description);
		}
		return descriptionView;
	}
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public TextView getDescription2View() {
		if (description2View == null) {
			description2View = (TextView) baseView.findViewById(ViewIds.tv_list_item_description2);
		}
		return description2View;
	}
	
	public ImageView getIconView() {
		if (iconView == null) {
			iconView = (ImageView) baseView.findViewById(ViewIds.iv_list_item_icon);
		}
		return iconView;
	}
	
	public ImageView getStaredBadgeView() {
		if (staredBadgeView == null) {
			staredBadgeView = (ImageView) baseView.findViewById(ViewIds.im_stared_badge);
		}
		return staredBadgeView;
	}
	
	public TextView getTitleView() {
		if (titleView == null) {
			titleView = (TextView) baseView.findViewById(ViewIds.tv_list_item_title);
		}
		return titleView;
	}
	
	public TextView getUnreadBadgeView() {
		if (unreadBadgeView == null) {
			unreadBadgeView = (TextView) baseView.findViewById(ViewIds.tv_unread_badge);
		}
		return unreadBadgeView;
	}
	
	public int getViewType() {
		return viewType;
	}
	
}
