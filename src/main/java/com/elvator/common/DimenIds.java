/*
 * Holds named int constants for guide text sizes and widths, list icon size and margin, list item
 * heights, padding and text sizes, and a touch slop setting.
 */
package com.elvator.common;

public final class DimenIds {
    public static final int common_guide_act_name_font = 2131099724;
    public static final int common_guide_app_info_width = 2131099725;
    public static final int common_guide_app_name_font = 2131099726;
    public static final int common_guide_app_version_font = 2131099727;
    public static final int common_guide_bg_size = 2131099728;
    public static final int common_list_icon_margin_right = 2131099729;
    public static final int common_list_icon_size;
    public static final int common_list_item_des_size_normal;
    public static final int common_list_item_height;
    public static final int common_list_item_height2;
    public static final int common_list_item_padding = 2131099734;
    public static final int common_list_item_title_size_normal;
    public static final int config_viewConfigurationTouchSlop;

    static {
        // Assigned in the static block rather than at the declaration, so these six are not
        // constant expressions and cannot be switch case labels.
        common_list_icon_size = 2131099730;
        common_list_item_des_size_normal = 2131099731;
        common_list_item_height = 2131099732;
        common_list_item_height2 = 2131099733;
        common_list_item_title_size_normal = 2131099735;
        config_viewConfigurationTouchSlop = 2131099741;
    }
}
