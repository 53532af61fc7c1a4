/*
 * Turns a list of CommonListItem entries into row views, picking one of five row layouts for each
 * item depending on whether it has an icon, a description or a second description. getItemViewType
 * computes the layout index, and getView reuses or inflates a row whose holder matches that index.
 * getView then fills the title and peels the index apart to decide which descriptions and which
 * icon to fill. Backgrounds, fonts and icon sizes come from the item, or from CommonListItem
 * defaults when the item gives none.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.DrawableIds;
import com.elvator.common.LayoutIds;
import com.elvator.common.view.CommonListItem.TextFont;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter2 extends CommonBaseAdapter { 
	
	/**
	 * Indexed by getItemViewType's result: 1 adds an icon, 2 adds a description, so 3 is icon plus
	 * description, and 4 is the two-description layout.
	 */
	protected static final int[] ITEM_LAYOUTS = {
		LayoutIds.normal_list_item_base,
		LayoutIds.normal_list_item_icon,
		LayoutIds.normal_list_item_description,
		LayoutIds.normal_list_item_icon_description,
		LayoutIds.common_list_item_icon_description2
	};
	
	protected List<? extends CommonListItem> items = null;
	protected LayoutInflater inflater = null;
	
	private Context context = null;
	
	public CommonListAdapter2(Context context, List<? extends CommonListItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	public CommonListAdapter2(Context context, int[] itemStrIds) {
		this(context,  createItems(context, itemStrIds));
	} 

	/**
	 * Sets the size in pixels and the color, and returns the previous size and default color; when
	 * either argument is null nothing changes and null is returned.
	 */
	private TextFont applyFont(TextView tv, TextFont font)
	{
		TextFont oldFont = null;
		if(tv != null && font != null) {
			oldFont = new TextFont(tv.getTextSize(), tv.getTextColors().getDefaultColor());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
			tv.setTextColor(font.color);
		}
		return oldFont;
	}
	
	/**
	 * Each item uses the string resource id as its id and the resolved string as its title, with
	 * the remaining fields null or -1; an empty array gives an empty list.
	 */
	private static List<CommonListItem> createItems(Context context, int[] itemStrIds)
	{
		List<CommonListItem> items = new ArrayList<CommonListItem>();
		for(int i = 0; i < itemStrIds.length; i++) {
			CommonListItem item = new CommonListItem(itemStrIds[i], context.getResources().getString(itemStrIds[i]), null, -1, null);
			items.add(item);
		}
		return items;
	}
	
	@Override
	public View getView(int position, boolean isSelected, View convertView, ViewGroup parent, boolean neighborSelected) {
		ListItemHolder holder = null;
		boolean inflate = true;
		
		// A position past the end returns the given recycled view unchanged, which may be null.
		if(getCount() <= position) return convertView;
		CommonListItem item = items.get(position);
		
		int viewType = getItemViewType(position);
		// A recycled row is reused only if its holder was built for the same layout, so the
		// holder's views always match the layout being filled.
		if(convertView != null) {
			holder = (ListItemHolder) convertView.getTag();
			if(holder.getViewType() == viewType) {
				inflate = false;
			}
		}
		
		if(inflate) {
			convertView = inflater.inflate(ITEM_LAYOUTS[viewType], parent, false);
			holder = new ListItemHolder(convertView);
			holder.setViewType(viewType);
			convertView.setTag(holder);
		}
		
		// The background is always set, because a recycled row would otherwise keep the previous
		// item's background.
		Drawable backGroud = item.getBackground(context);
		backGroud = (backGroud == null ? CommonListItem.getDefBackground(context) : backGroud);
		
		convertView.setBackgroundDrawable(backGroud);
		
		Object title = item.getTransFormedCommonTitle();
		holder.getTitleView().setText(title.toString());
		TextFont titleFont = item.getTitleFont(context);
		titleFont = (titleFont == null ? CommonListItem.getDefTitleFont(context) : titleFont);
		applyFont(holder.getTitleView(), titleFont);
		
		// 如果有两个备注
		if (viewType == 4) {
			// Type 4 overrides the row height and then becomes 3, so the next two blocks also fill
			// the first description and the icon of this layout.
			convertView.getLayoutParams().height = item.getItemHeight2(context);
			viewType = 3;
			holder.getDescription2View().setText(item.getCommonDescription2().toString());
			TextFont desFont = item.getDesFont(context);
			desFont = (desFont == null ? CommonListItem.getDefDesFont(context) : desFont);
			applyFont(holder.getDescription2View(), desFont);
		}
		// 如果有一个备注
		if (viewType - 2 >= 0) {
			viewType -= 2;
			holder.getDescriptionView().setText(item.getCommonDescription().toString());
			TextFont desFont = item.getDesFont(context);
			desFont = (desFont == null ? CommonListItem.getDefDesFont(context) : desFont);
			applyFont(holder.getDescriptionView(), desFont);
		}
		
		// 如果有Icon
		if (viewType - 1 >= 0) {
			ImageView iv = holder.getIconView();
			
			Drawable icon = null;
			
			// A multi-selected item shows the multi-select drawable in place of its own icon.
			if(item.isMultiSelected()) {
				icon = context.getResources().getDrawable(DrawableIds.multi_selected);
			} else {
				icon = item.getCommonIcon(context);
			}
			
			if(icon == null) {
				// A missing icon resource leaves icon null, which clears the recycled view's image.
				try {
					icon = context.getResources().getDrawable(item.getCommonIconId());
				} catch (Resources.NotFoundException e) {
				}
			}
			
			iv.setImageDrawable(icon);
			
			// The Rect's width and height become the icon view's layout size.
			Rect iconSize = item.getIconSize(context);
			iconSize = (iconSize == null ? CommonListItem.getDefIconSize(context) : iconSize);
			
			ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
			layoutParams.width = iconSize.width();
			layoutParams.height = iconSize.height();
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public CommonSpeaker getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 past the end or for a null entry.
		if(getCount() > position && items.get(position) != null)
			return items.get(position).itemId;
		return -1;
	}
	
	@Override
	public int getItemViewType(int position) {
		int iRet = 0;
		CommonListItem item = items.get(position);
		// A non-empty second description forces type 4, whatever the icon or first description;
		// otherwise, for example, an icon plus a description gives 1 + 2 = 3.
		if (item.getCommonDescription2() != null && item.getCommonDescription2().toString().length() != 0)
		{
			return 4;
		}
		else
		{
			// An icon counts when the item returns a drawable or has an icon id other than -1.
			iRet = iRet + ((item.getCommonIcon(context) != null || item.getCommonIconId() != -1) ? 1 : 0);
		}
		iRet = iRet + (((item.getCommonDescription() != null && item.getCommonDescription().toString().length() != 0) ? 2 : 0));
		return iRet;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the five entries of ITEM_LAYOUTS.
		return 5;
	}
}
