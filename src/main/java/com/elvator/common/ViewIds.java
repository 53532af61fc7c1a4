/*
 * Holds named int constants for views in list rows, such as title, description, icon and
 * unread-badge views; four are fixed in their declaration and ten in the static block.
 */
package com.elvator.common;

public final class ViewIds {
    public static final int description = 2131230792;
    public static final int displayedtext;
    public static final int icon = 2131230824;
    public static final int icon1 = 2131230825;
    public static final int im_stared_badge;
    public static final int item = 2131230862;
    public static final int iv_list_item_icon;
    public static final int linearlayout;
    public static final int list;
    public static final int text;
    public static final int tv_list_item_description;
    public static final int tv_list_item_description2;
    public static final int tv_list_item_title;
    public static final int tv_unread_badge;

    static {
        // Assigned at class initialization, so these are not constant expressions and cannot
        // appear as switch case labels.
        displayedtext = 2131230795;
        im_stared_badge = 2131230831;
        iv_list_item_icon = 2131230870;
        linearlayout = 2131230898;
        list = 2131230900;
        text = 2131230980;
        tv_list_item_description = 2131231007;
        tv_list_item_description2 = 2131231008;
        tv_list_item_title = 2131231009;
        tv_unread_badge = 2131231020;
    }
}
