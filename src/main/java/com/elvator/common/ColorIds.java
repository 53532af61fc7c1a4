/*
 * Holds named int constants for guide, list, unread-badge, focus-highlight and transparent
 * colours, as bare fields plus a static initializer. Constants given their value in the
 * declaration are constant expressions, so they can serve as switch case labels; the others are
 * final but only get their value when the class initializes.
 */
package com.elvator.common;

public final class ColorIds {

    public static final int accessibility_focus_highlight_color = 2131034138;
    public static final int common_guide_bg = 2131034166;
    public static final int common_guide_label = 2131034167;
    public static final int common_guide_text = 2131034168;
    public static final int common_list_bg;
    public static final int common_list_bg_2;
    public static final int common_list_divider;
    public static final int common_list_divider_2;
    public static final int common_list_item_bg_normal;
    public static final int common_list_item_bg_normal_2;
    public static final int common_list_item_bg_pressed;
    public static final int common_list_item_bg_selected = 2131034176;
    public static final int common_list_item_bg_selected_2 = 2131034177;
    public static final int common_list_item_des_color_normal;
    public static final int common_list_item_des_color_normal_2;
    public static final int common_list_item_title_color_normal;
    public static final int common_list_item_title_color_normal_2;
    public static final int common_unread_badge_bg = 2131034182;
    public static final int transparent;

    static {
        // Set here instead of at the declaration, so these fields are not constant expressions:
        // each read goes to this class at run time, and none can be a case label.
        common_list_bg = 2131034169;
        common_list_bg_2 = 2131034170;
        common_list_divider = 2131034171;
        common_list_divider_2 = 2131034172;
        common_list_item_bg_normal = 2131034173;
        common_list_item_bg_normal_2 = 2131034174;
        common_list_item_bg_pressed = 2131034175;
        common_list_item_des_color_normal = 2131034178;
        common_list_item_des_color_normal_2 = 2131034179;
        common_list_item_title_color_normal = 2131034180;
        common_list_item_title_color_normal_2 = 2131034181;
        transparent = 2131034245;
    }
}
