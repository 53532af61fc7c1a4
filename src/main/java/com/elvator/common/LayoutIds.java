/*
 * Holds named int constants for list, list-item, dialog and widget layouts, with a common and a
 * normal family of list item variants. Only icon_list_row and listnewui are fixed in their
 * declarations; the other fourteen are assigned in the static block.
 */
package com.elvator.common;

public final class LayoutIds {
    public static final int common_list_item_base;
    public static final int common_list_item_description;
    public static final int common_list_item_icon;
    public static final int common_list_item_icon_description;
    public static final int common_list_item_icon_description2;
    public static final int common_list_item_icon_description_unread_badge;
    public static final int dialog_activity;
    public static final int icon_list_row = 2131361842;
    public static final int list;
    public static final int listnewui = 2131361855;
    public static final int normal_list;
    public static final int normal_list_item_base;
    public static final int normal_list_item_description;
    public static final int normal_list_item_icon;
    public static final int normal_list_item_icon_description;
    public static final int selectwidget;

    static {
        // Because these are set here, they are not constant expressions: they can't be switch case
        // labels and are read from this class at run time.
        common_list_item_base = 2131361824;
        common_list_item_description = 2131361825;
        common_list_item_icon = 2131361826;
        common_list_item_icon_description = 2131361827;
        common_list_item_icon_description2 = 2131361828;
        common_list_item_icon_description_unread_badge = 2131361829;
        dialog_activity = 2131361832;
        list = 2131361854;
        normal_list = 2131361858;
        normal_list_item_base = 2131361859;
        normal_list_item_description = 2131361860;
        normal_list_item_icon = 2131361861;
        normal_list_item_icon_description = 2131361862;
        selectwidget = 2131361882;
    }
}
