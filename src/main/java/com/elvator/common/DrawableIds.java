/*
 * Holds named int constants for drawables used by lists, dialogs, badges, close buttons and
 * selectors; most are fixed in their declaration, and six are set in the static block.
 */
package com.elvator.common;

public final class DrawableIds {
    public static final int ai = 2131165267;
    public static final int bg_unread_badge = 2131165269;
    public static final int btnbackground = 2131165275;
    public static final int close_normal = 2131165277;
    public static final int close_press = 2131165278;
    public static final int close_selector = 2131165279;
    public static final int common_guide_bulb = 2131165280;
    public static final int dialog_bg = 2131165283;
    public static final int focused_application_background = 2131165290;
    public static final int grid_selector = 2131165292;
    public static final int ic_launcher_folder;
    public static final int ic_mp_song_playback;
    public static final int ic_star = 2131165320;
    public static final int icon_book;
    public static final int ind_unread;
    public static final int item_focused_background;
    public static final int multi_selected;
    public static final int quickcontact_slider_presence_active = 2131165353;
    public static final int round_corner = 2131165356;

    static {
        // These six are final but not constant expressions, so code that needs a compile-time
        // constant, such as a case label, cannot use them.
        ic_launcher_folder = 2131165310;
        ic_mp_song_playback = 2131165317;
        icon_book = 2131165325;
        ind_unread = 2131165330;
        item_focused_background = 2131165331;
        multi_selected = 2131165337;
    }
}
