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

import java.util.ArrayList;
import java.util.List;

/**
 * View types index ITEM_LAYOUTS. Bit 0 means icon and bit 1 means description; 4 adds a second
 * description line and 5 adds a badge. Both 4 and 5 are drawn as type 3.
 */
public class CommonListAdapter extends CommonBaseAdapter {
	
	// 按视图类型索引的条目布局
	protected static final int[] ITEM_LAYOUTS = new int[] {
			LayoutIds.common_list_item_base,
			LayoutIds.common_list_item_icon,
			LayoutIds.common_list_item_description,
			LayoutIds.common_list_item_icon_description,
			LayoutIds.common_list_item_icon_description2,
			LayoutIds.common_list_item_icon_description_unread_badge,
	};
	
	protected List<? extends CommonListItem> items = null;
	protected LayoutInflater inflater = null;
	private Context context = null;
	
	public CommonListAdapter(Context context, int[] itemNames) {
		this(context, buildItems(context, itemNames));
	}
	
	private static List<CommonListItem> buildItems(Context context, int[] itemNames) {
		List<CommonListItem> items = new ArrayList<CommonListItem>();
		for (int i = 0; i < itemNames.length; i++) {
			items.add(new CommonListItem(itemNames[i], context.getResources().getString(itemNames[i]), null, -1, null));
		}
		return items;
	}

	public CommonListAdapter(Context context, List<? extends CommonListItem> mItemList) {
		this.context = context;
		this.items = mItemList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, boolean isDrawFile, View convertView, ViewGroup container, boolean attachToRoot) {
		if (getCount() <= position) {
			return convertView;
		}
		
		CommonListItem item = items.get(position);
		
        ListItemHolder holder = null;
		boolean inflated = true;
		
		int viewType = getItemViewType(position);
		
		if (convertView != null) {
			holder = (ListItemHolder) convertView.getTag();
			// A recycled view is reused only when its holder's type matches; otherwise a new
			// layout is inflated.
			inflated = holder.getViewType() != viewType;
		}
		
		if (inflated) {
			convertView = inflater.inflate(ITEM_LAYOUTS[viewType], container, false);
			holder = new ListItemHolder(convertView);
			holder.setViewType(viewType);
			convertView.setTag(holder);
		}
    	
    	convertView.getLayoutParams().height = item.getItemHeight(context);
    	
    	Drawable background = item.getBackground(context);
    	convertView.setBackgroundDrawable(background == null? CommonListItem.getDefBackground(context) : background);
    	
    	Object title = item.getTransFormedCommonTitle();
    	
    	holder.getTitleView().setText(title.toString());
    	CommonListItem.TextFont font = item.getTitleFont(context);
    	if (font == null) {
    		font = CommonListItem.getDefTitleFont(context);
        }
    	applyFont(holder.getTitleView(), font);
        
        // Type 4 overrides the item height and then carries on as type 3, icon plus description.
        if (viewType == 4) {
        	convertView.getLayoutParams().height = item.getItemHeight2(context);
        	
        	holder.getDescription2View().setText(item.getCommonDescription2().toString());
        	font = item.getDesFont(context);
        	if (font == null) {
        		font = CommonListItem.getDefDesFont(context);
            }
            applyFont(holder.getDescription2View(), font);
        	
        	viewType = 3;
        }
        
        if (viewType == 5) {
        	ImageView imStaredBadge = holder.getStaredBadgeView();
        	TextView tvStaredBadge = holder.getUnreadBadgeView();

        	// The star badge takes precedence; the unread count and "new" marker are shown only
        	// when the item is not starred.
        	if (item.isStared()) {//star优于new
        		imStaredBadge.setVisibility(View.VISIBLE);
        	} else {
        		imStaredBadge.setVisibility(View.GONE);
        		
	        	int unreadCount = item.getUnreadCount();
	        	
	        	tvStaredBadge.setVisibility(unreadCount > 0? View.VISIBLE: View.GONE);
	        	
	        	String badgeStr = String.valueOf(unreadCount);
	        	// Counts above 99 are shown as "99+".
	        	if (unreadCount > 99) {
	        		badgeStr = "99+";
	        	}
	        	tvStaredBadge.setText(badgeStr);
	        	// With no unread count, a "new" item shows an empty badge and any other item hides
	        	// it.
	        	if (unreadCount == 0) {
	        		Boolean is_new = item.isNew();
	        		if (is_new != null && is_new == true)
	        			tvStaredBadge.setVisibility(View.VISIBLE);
	        		else 
	        			tvStaredBadge.setVisibility(View.GONE);
	        		tvStaredBadge.setText("");
	        	}

	        	font = item.getUnreadFont(context);
	        	if (font == null) {
	        		font = CommonListItem.getDefUnreadFont(context);
	            }
	            applyFont(tvStaredBadge, font);
        	}
        	viewType = 3;
        }
        
        // Types 2 and 3 have a description. Subtracting 2 leaves only the icon bit for the next
        // step.
        if (viewType - 2 >= 0) {
            viewType -= 2;
            holder.getDescriptionView().setText(item.getCommonDescription().toString());
        	font = item.getDesFont(context);
        	if (font == null) {
        		font = CommonListItem.getDefDesFont(context);
            }
            applyFont(holder.getDescriptionView(), font);
        }
        
        // The pre-decrement makes only types 1 and 3 reach the icon branch.
        if (--viewType >= 0) {
	        ImageView iconView = holder.getIconView();
	        Drawable icon = item.isMultiSelected()? context.getResources().getDrawable(DrawableIds.multi_selected): item.getCommonIcon(context);
	        
	        if (icon == null) {
	        	try {
	        		// Falls back to the resource id. ICON_ID_NOT_SET (-1) throws
	        		// NotFoundException, and the null icon then clears the icon view.
	        		icon = context.getResources().getDrawable(item.getCommonIconId());
	        	} catch (Resources.NotFoundException e) {
				}
	        }
	        iconView.setImageDrawable(icon);
	        
	        Rect iconSize = item.getIconSize(context);
	        if (iconSize == null) {
        		iconSize = CommonListItem.getDefIconSize(context);
            }
	        
	        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
			layoutParams.width = iconSize.width();
			layoutParams.height = iconSize.height();
        }

    	return convertView;
	}
	
	/**
	 * Returns the view's previous size and colour so it can be restored later, or null when either
	 * argument is null.
	 */
	public CommonListItem.TextFont applyFont(TextView textView, CommonListItem.TextFont font) {
		CommonListItem.TextFont oldFont = null;
		if (textView != null && font != null) {
			float oldSize = textView.getTextSize();
			int oldColor = textView.getTextColors().getDefaultColor();
			oldFont = new CommonListItem.TextFont(oldSize, oldColor);
        	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        	textView.setTextColor(font.color);
		}
		return oldFont;
	}
	
	@Override
	public void onItemSelected(Context context, int position, View view) {
		if (view != null) {
			ListItemHolder holder = (ListItemHolder) view.getTag();
	        CommonListItem item = items.get(position);
	        
	        CommonListItem.TextFont font = item.getSelectedTitleFont(context);
	        selectedTitleFont = applyFont(holder.getTitleView(), font);

	        // The result from the description view is overwritten by the next line, so deselect
	        // restores both descriptions from the description2 view's previous font.
	        selectedDesFont = applyFont(holder.getDescriptionView(), item.getSelectedDesFont(context));
        	
	        selectedDesFont = applyFont(holder.getDescription2View(), item.getSelectedDesFont(context));
		}
	}
	
	private CommonListItem.TextFont selectedTitleFont;
	private CommonListItem.TextFont selectedDesFont;
	@Override
	public void onItemDeselected(Context context, int position, View view) {
			if (view != null) {
				ListItemHolder holder = (ListItemHolder) view.getTag();
				
		        CommonListItem.TextFont font = selectedTitleFont;
				applyFont(holder.getTitleView(), font);
				
		        font = selectedDesFont;
		        applyFont(holder.getDescriptionView(), font);
		        applyFont(holder.getDescription2View(), font);
			}
			selectedTitleFont = null;
			selectedDesFont = null;
	}

	@Override
	public int getCount() {
		return items != null? items.size(): 0;
	}
	
	@Override
	public CommonSpeaker getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return getCount() > position && items.get(position) != null ? items.get(position).itemId : -1;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the end report type 4.
		if (position >= items.size()) {
			return 4;
		} else {
			CommonListItem item = items.get(position);
			if (item.getCommonDescription2() != null && item.getCommonDescription2().toString().length() != 0) {
				return 4;
			}
			// Any non-null isNew(), including FALSE, selects the badge layout.
			if (item.getUnreadCount() > 0 || item.isNew() != null || item.isStared()) {
				return 5;
			}
			CommonListItem itemSrc = item;
			int itemType = 0;
			if (itemSrc.getCommonIcon(context) != null || itemSrc.getCommonIconId() != -1) {
				itemType++;
			}
			if (itemSrc.getCommonDescription() != null && !itemSrc.getCommonDescription().toString().isEmpty()) {
				itemType += 2;
			}
			return itemType;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 6;
	}
}
