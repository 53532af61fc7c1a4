/*
 * A list row's data model holds the title, two description lines, an icon by id or Drawable, the
 * switch, click and selection flags, and an unread count, all exposed through plain getters and
 * setters. Default row styling is built lazily from resources into static fields shared by all
 * items: background, title, description and unread fonts, and icon size. Colors are picked by
 * ListTouchFormActivity.currentTheme at first use, and the instance getters delegate to these
 * statics. resetDefBackground clears part of that cache so the next getter call reads the theme
 * again. The spoken text, produced for the CommonSpeaker base, joins title and description.
 */
package com.elvator.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elvator.common.ColorIds;
import com.elvator.common.DimenIds;
import com.elvator.common.DrawableIds;
import com.elvator.common.ItemConfig;
import com.elvator.common.ListTouchFormActivity;

public class CommonListItem extends CommonSpeaker {
	public static final int ICON_ID_NOT_SET = -1;
	public static final int ICON_ID_DEFAULT = DrawableIds.ind_unread;
	
	public static final int ID_NOT_SET = -1;
	/**
	 * Starts at -1, the same value as ID_NOT_SET, when the no-argument constructor is used.
	 */
	public int itemId = -1;
	
	/**
	 * Every constructor with a title argument sets this through setCommonTitle, so it is non-null
	 * there; the no-argument constructor leaves it null.
	 */
	private Object title = null;
	private Object description = null;
	private Object description2 = null;
	private int iconId = ICON_ID_NOT_SET;
	private Drawable icon = null;
	
	/**
	 * 是否有开关
	 */
	private boolean switchable = false;
	
	private boolean switchOnOff = false;
	
	private boolean clickable = true;

	private boolean longClickable = false;
	
	private boolean multiSelectable = false;
	
	private boolean selectable = false;;
	
	/**
	 * Selection is split in two: setSelected drives this flag and setMultiSelected drives
	 * isMultiSelected, and isSelected reports either.
	 */
	private boolean selected = false;
	
	private boolean isMultiSelected = false;
	
	private int unreadCount = 0;
	
	
    /**
     * 构造空文本条目
     * 
     */
    public CommonListItem() {
        super();
    }
    
	/**
	 * 构造仅有标题的普通条目, 内容为空, 图标未设置
	 * 
	 */
	public CommonListItem(int itemId, Object title) {
		// Passes a null description, ICON_ID_NOT_SET and no Drawable, and the five-argument
		// constructor then passes a null ItemConfig to the base.
		this(itemId, title, null, ICON_ID_NOT_SET, null);
	}

    /**
     * 构造带图标的普通条目
     * 
     * @param title
     *            标题
     * @param iconId
     *            图标资源ID
     * @param icon
     *            图标图片对象
     */
    public CommonListItem(int itemId, Object title, Object description, int iconId, Drawable icon) {
    	this(itemId, title, description, iconId, icon, null);
    }

    /**
     * 构造带图标的普通条目
     * 
     * @param title
     *            标题
     * @param iconId
     *            图标资源ID
     * @param icon
     *            图标图片对象
     */
    public CommonListItem(int itemId, Object title, Object description, int iconId, Drawable icon,
            ItemConfig itemConfig) {
        // The ItemConfig goes to the CommonSpeaker base; description2 stays null with this
        // constructor.
        super(itemConfig);
        
        this.itemId = itemId;
        
        setCommonTitle(title);
        this.description = description;
        this.iconId = iconId;
        this.icon = icon;
    }
    
    public CommonListItem(int itemId, Object title, Object description, Object description2, int iconId, Drawable icon, ItemConfig itemConfig) {
        super(itemConfig);
        
        this.itemId = itemId;
        
        setCommonTitle(title);
        this.description = description;
        this.description2 = description2;
        this.iconId = iconId;
        this.icon = icon;
    }
    
	/**
	 * A pixel size, read with getDimensionPixelSize, paired with a packed color int from getColor.
	 */
	public static class TextFont {
		protected float size;
		protected int color;
		
		public TextFont(float size, int color) {
			this.size = size;
			this.color = color;
		}
	}
	
	private static Drawable def_bg = null;
	public static Drawable getDefBackground(Context context) {
		// Built on the first call only. A theme other than THEME_DEFAULT or THEME_DARK leaves
		// def_bg null, so null is returned and the next call tries again. A later theme change has
		// no effect until resetDefBackground clears the field.
		if (def_bg == null) {
			if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT) {
				def_bg = new ColorDrawable(context.getResources().getColor(ColorIds.common_list_item_bg_normal));
			} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DARK) {
				def_bg = new ColorDrawable(context.getResources().getColor(ColorIds.common_list_item_bg_normal_2));
			}
		}
		return def_bg;
	}
	/**
	 * As instance methods, these hooks can be overridden per item type; the base versions return
	 * the shared static value.
	 */
	public Drawable getBackground(Context context) {
		return getDefBackground(context);
	}
	
	private static TextFont def_title_font = null;
	public static TextFont getDefTitleFont(Context context) {
		if (def_title_font == null) {
			// Both themes use the same title size dimension and differ only in color.
			if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT) {
				def_title_font = new TextFont(context.getResources().getDimensionPixelSize(DimenIds.common_list_item_title_size_normal), context.getResources().getColor(ColorIds.common_list_item_title_color_normal));
			} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DARK) {
				def_title_font = new TextFont(context.getResources().getDimensionPixelSize(DimenIds.common_list_item_title_size_normal), context.getResources().getColor(ColorIds.common_list_item_title_color_normal_2));
			}
		}
		
		return def_title_font;
	}
	public TextFont getTitleFont(Context context) {
		return getDefTitleFont(context);
	}
	
	private static TextFont def_unread_font = null;
	public static TextFont getDefUnreadFont(Context context) {
		// Uses one color whatever currentTheme is, and resetDefBackground does not clear it, so
		// once built it is kept.
		if (def_unread_font == null) {
			def_unread_font = new TextFont(context.getResources().getDimensionPixelSize(DimenIds.common_list_item_title_size_normal), context.getResources().getColor(ColorIds.common_list_item_des_color_normal_2));
		}
		
		return def_unread_font;
	}
	public TextFont getUnreadFont(Context context) {
		return getDefUnreadFont(context);
	}
	
	private static TextFont def_des_font = null;
	public static TextFont getDefDesFont(Context context) {
		if (def_des_font == null) {
			if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DEFAULT) {
				def_des_font = new TextFont(context.getResources().getDimensionPixelSize(DimenIds.common_list_item_des_size_normal), context.getResources().getColor(ColorIds.common_list_item_des_color_normal));
			} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DARK) {
				def_des_font = new TextFont(context.getResources().getDimensionPixelSize(DimenIds.common_list_item_des_size_normal), context.getResources().getColor(ColorIds.common_list_item_des_color_normal_2));
			}
		}
		
		return def_des_font;
	}

	public TextFont getDesFont(Context context) {
		return getDefDesFont(context);
	}
	
	public TextFont getSelectedTitleFont(Context context) {
		return null;
	}
	
	public TextFont getSelectedDesFont(Context context) {
		return null;
	}
	
	private static Rect def_icon_size = null;
	public static Rect getDefIconSize(Context context) {
		// The icon bound is a square from (0,0) to (size,size); a size of 48 px gives a 48x48
		// Rect. It is cached once and not cleared by resetDefBackground.
		if (def_icon_size == null) {
			int iconSize = context.getResources().getDimensionPixelSize(DimenIds.common_list_icon_size);
			def_icon_size = new Rect(0,  0, iconSize, iconSize);
		}
		return def_icon_size;
	}
	public Rect getIconSize(Context context) {
		return getDefIconSize(context);
	}
	
	/**
	 * Heights are read from resources on each call and are not cached, unlike the fonts.
	 */
	public static int getDefItemHeight(Context context) {
		return context.getResources().getDimensionPixelSize(DimenIds.common_list_item_height);
	}
	
	public int getItemHeight(Context context) {
		return getDefItemHeight(context);
	}
	
	public int getItemHeight2(Context context) {
		return context.getResources().getDimensionPixelSize(DimenIds.common_list_item_height2);
	}

	public Object getCommonTitle() {
		return title;
	}
	
	/**
	 * 设置新标题
	 * 
	 * @param title
	 *            新标题
	 */
	public void setCommonTitle(Object title) {
		// Null becomes the empty string, so callers can call toString on the title without a null
		// check.
		this.title = title == null ? "" : title;
	}
	
	public Object getCommonDescription() {
		return description;
	}

	public Object getTransFormedCommonTitle() {
		// The null check covers the no-argument constructor, which never calls setCommonTitle and
		// leaves the title null.
		Object obj = getCommonTitle();
		return obj == null ? "" : obj;
	}
	
	public void setCommonDescription(Object mCommonDescription) {
		this.description = mCommonDescription;
	}
	
	public Object getCommonDescription2() {
		return description2;
	}
	
	public void setCommonDescription2(Object mCommonDescription) {
		this.description2 = mCommonDescription;
	}
	
	/**
	 * Returns the Drawable given at construction or by setCommonIcon. It is kept apart from
	 * iconId, and neither setter clears the other.
	 */
	public Drawable getCommonIcon(Context context) {
		return icon;
	}

	public int getCommonIconId() {
		return iconId;
	}

	/**
	 * 设置新图标
	 * 
	 * @param icon
	 *            新图标图片资源
	 */
	public void setCommonIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int count) {
		this.unreadCount = count;
	}
	
	/**
	 * The base item returns null from isNew and false from isStared; the Boolean type allows a
	 * third, null, answer.
	 */
	public Boolean isNew() {
		return null;
	}
	
	public boolean isStared() {
		return false;
	}
	
	/**
	 * 设置新图标
	 * 
	 * @param iconId
	 *            新图标资源标识
	 */
	public void setCommonIconId(int iconId) {
		this.iconId = iconId;
	}
	
	public boolean isSwitchable() {
		return switchable;
	}

	public void setSwitchable(boolean switchable) {
		this.switchable = switchable;
	}

	public boolean isSwitchOnOff() {
		return switchOnOff;
	}
	
	public void setSwitchOnOff(boolean switchOnOff) {
		this.switchOnOff = switchOnOff;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public boolean isLongClickable() {
		return longClickable;
	}
	
	public void setLongClickable(boolean longClickable) {
		this.longClickable = longClickable;
	}
	
	public boolean isMultiSelectable() {
		return multiSelectable;
	}
	
	public void setMultiSelectable(boolean multiSelectable) {
		this.multiSelectable = multiSelectable;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	public boolean isSelected() {
		// True when either the single or the multi-selection flag is set, so clearing one alone
		// can leave the item reported as selected.
		return selected || isMultiSelected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	protected String getDfCommonSpeakString(Context context) {
		// For example, a title "Inbox" with description "3 new" yields "Inbox,3 new", and a null
		// description yields "Inbox," with the comma kept.
		Object description = getCommonDescription();
		return getTransFormedCommonTitle().toString() + ","
				+ (description == null ? "" : description);
	}

	public boolean isMultiSelected() {
		return isMultiSelected;
	}

	public boolean isInMultiMode() {
		// Multi mode is read from the selectable flag, not from multiSelectable.
		return isSelectable();
	}
	
	public void setMultiSelected(boolean selected) {
		isMultiSelected = selected;
	}

	public static void resetDefBackground() {
		// Clears only the background and the title and description fonts; the unread font and icon
		// size stay cached. After currentTheme changes, this makes those three be rebuilt from the
		// new theme on their next call.
		def_bg = null;
		def_des_font = null;
		def_title_font = null;
	}

}
