/*
 * Maps names to fixed int values: a final class of public static final int fields, with no
 * methods, no instance state and no call order to keep. Each field is a compile-time constant, so
 * Java copies its number into each class that reads it when that class is compiled, and a changed
 * value reaches those classes only once they are recompiled too. From top to bottom the values
 * rise as the names move through ASCII order, with uneven gaps between neighbours, so no two
 * fields share a value and no field's number can be worked out from its position. Being constant
 * variables, the fields can serve as case labels in a switch over an int, where two labels with
 * equal values would not compile.
 */
package app.res.strings;

/**
 * Being final, the class can't be subclassed, and since every member is static, callers read each
 * value as StringIds followed by the field name, with no instance.
 */
public final class StringIds {
    /**
     * Lowest value in the class, 2131558402; the highest is zero at 2131560468, so all values lie
     * within a span of 2066, and subtracting 2131558402 from any of them gives an offset from 0 to
     * 2066, which would need 2067 slots if used as an array index.
     */
    public static final int abc_action_bar_home_description = 2131558402;
    public static final int abc_action_bar_home_description_format = 2131558403;
    public static final int abc_action_bar_home_subtitle_description_format = 2131558404;
    public static final int abc_action_bar_up_description = 2131558405;
    public static final int abc_action_menu_overflow_description = 2131558406;
    public static final int abc_action_mode_done = 2131558407;
    public static final int abc_activity_chooser_view_see_all = 2131558408;
    public static final int abc_activitychooserview_choose_application = 2131558409;

    /**
     * The abc_ fields run without a break from 2131558402 to 2131558432, 31 fields on 31
     * consecutive values; abc_capital_off is 2131558402 plus 8, matching its place as the ninth
     * field of that run.
     */
    public static final int abc_capital_off = 2131558410;
    public static final int abc_capital_on = 2131558411;
    public static final int abc_font_family_body_1_material = 2131558412;
    public static final int abc_font_family_body_2_material = 2131558413;
    public static final int abc_font_family_button_material = 2131558414;
    public static final int abc_font_family_caption_material = 2131558415;
    public static final int abc_font_family_display_1_material = 2131558416;

    /**
     * abc_font_family_display_2_material follows display_1 by exactly one, 2131558416 to
     * 2131558417, and the font_family fields stay contiguous from body_1 at 2131558412 to title at
     * 2131558423, twelve values for twelve names.
     */
    public static final int abc_font_family_display_2_material = 2131558417;
    public static final int abc_font_family_display_3_material = 2131558418;
    public static final int abc_font_family_display_4_material = 2131558419;
    public static final int abc_font_family_headline_material = 2131558420;
    public static final int abc_font_family_menu_material = 2131558421;

    public static final int abc_font_family_subhead_material = 2131558422;
    public static final int abc_font_family_title_material= 2131558423;

    /**
     * abc_search_hint at 2131558424 opens the search and share fields that close the abc_ run at
     * abc_toolbar_collapse_description, 2131558432: nine values in a row.
     */
    public static final int abc_search_hint = 2131558424;
    public static final int abc_searchview_description_clear = 2131558425;
    public static final int abc_searchview_description_query = 2131558426;
    public static final int abc_searchview_description_search = 2131558427;
    public static final int abc_searchview_description_submit = 2131558428;
    public static final int abc_searchview_description_voice = 2131558429;
    public static final int abc_shareactionprovider_share_with = 2131558430;
    public static final int abc_shareactionprovider_share_with_application = 2131558431;
    public static final int abc_toolbar_collapse_description = 2131558432;
    /**
     * accent, 2131558433, is one above the end of the abc_ run, but the next field,
     * accessible_access_s, is 2131558435; no field in the class holds 2131558434, so code must
     * never assume that neighbouring names differ by one.
     */
    public static final int accent = 2131558433;
    public static final int accessible_access_s = 2131558435;
    public static final int accessible_volume_a = 2131558436;

    /**
     * activation at 2131558438 and acute at 2131558439 are adjacent, but add_call jumps to
     * 2131558443, and the two fields after it step by 11 each (2131558454, then 2131558465), so
     * the spacing follows no fixed stride.
     */
    public static final int activation = 2131558438;
    public static final int acute = 2131558439;
    public static final int add_call = 2131558443;
    public static final int add_what_you_just_h = 2131558454;
    public static final int adjust_the_progress = 2131558465;

    /**
     * after_performing_th at 2131558466 sorts before afternoon at 2131558467 because, after the
     * shared prefix after, the underscore (0x5F in ASCII) is lower than n; the same character rule
     * decides where every name with an underscore lands.
     */
    public static final int after_performing_th = 2131558466;
    public static final int afternoon = 2131558467;
    public static final int agree = 2131558468;
    public static final int all_selected = 2131558471;
    public static final int ampersand = 2131558477;
    public static final int an_exception_occurr = 2131558478;
    public static final int android_icon = 2131558479;
    public static final int anger = 2131558480;

    /**
     * answer through answer_or_end_phone fill 34 consecutive values, 2131558481 to 2131558514;
     * within the run answer_k equals 2131558482 plus k for k from 0 to 9, and answer_3_keys,
     * despite its longer name, is 2131558485, which is 2131558482 plus 3.
     */
    public static final int answer = 2131558481;
    public static final int answer_0 = 2131558482;
    public static final int answer_1 = 2131558483;
    public static final int answer_2 = 2131558484;
    public static final int answer_3_keys = 2131558485;
    public static final int answer_4 = 2131558486;
    public static final int answer_5 = 2131558487;
    public static final int answer_6 = 2131558488;
    public static final int answer_7 = 2131558489;
    public static final int answer_8 = 2131558490;
    public static final int answer_9 = 2131558491;
    public static final int answer_down = 2131558492;
    public static final int answer_key = 2131558493;
    public static final int answer_key_key = 2131558494;
    public static final int answer_key_left_k = 2131558495;
    public static final int answer_key_long_press = 2131558496;
    /**
     * answer_key_plus_k equals 2131558497 plus k for k from 0 to 9 (plus_9 is 2131558506), and the
     * six word suffixes after the digits, down, left, pound, right, star and up, take 2131558507
     * to 2131558512 in that alphabetical order.
     */
    public static final int answer_key_plus_0 = 2131558497;
    public static final int answer_key_plus_1 = 2131558498;
    public static final int answer_key_plus_2 = 2131558499;
    public static final int answer_key_plus_3 = 2131558500;
    public static final int answer_key_plus_4 = 2131558501;
    public static final int answer_key_plus_5 = 2131558502;
    public static final int answer_key_plus_6 = 2131558503;
    public static final int answer_key_plus_7 = 2131558504;
    public static final int answer_key_plus_8 = 2131558505;
    public static final int answer_key_plus_9 = 2131558506;
    public static final int answer_key_plus_down = 2131558507;
    public static final int answer_key_plus_left = 2131558508;
    public static final int answer_key_plus_pound = 2131558509;
    public static final int answer_key_plus_right = 2131558510;
    public static final int answer_key_plus_star = 2131558511;
    public static final int answer_key_plus_up = 2131558512;
    public static final int answer_key_right = 2131558513;
    public static final int answer_or_end_phone = 2131558514;

    /**
     * app_management (2131558516) and app_name (2131558517) are adjacent, then append_replication
     * is 2131558519, so even names that sort next to each other can differ by two.
     */
    public static final int app_management = 2131558516;
    public static final int app_name = 2131558517;
    public static final int append_replication = 2131558519;
    public static final int applause = 2131558520;
    public static final int application_selecti = 2131558521;
    public static final int approx = 2131558522;
    public static final int are_you_sure_del = 2131558525;
    public static final int are_you_sure_del_backup = 2131558526;

    public static final int are_you_sure_recover = 2131558528;
    public static final int are_you_sure_upgrade = 2131558529;


    /**
     * arrogance, 2131558547, sits 18 above are_you_sure_upgrade at 2131558529, one of the wider
     * steps in this part of the file.
     */
    public static final int arrogance = 2131558547;

    public static final int at_night = 2131558550;
    public static final int at_symbol = 2131558551;

    public static final int attention_each_symbol = 2131558553;
    public static final int auto_image_descript = 2131558558;
    /**
     * automatic_determina and automatic_screen_ro (2131558562, 2131558563) come before the three
     * automatically_ fields (2131558564 to 2131558566) because an underscore sorts below l.
     */
    public static final int automatic_determina = 2131558562;
    public static final int automatic_screen_ro = 2131558563;
    public static final int automatically_doubl = 2131558564;
    public static final int automatically_ident = 2131558565;
    public static final int automatically_tap_t = 2131558566;
    public static final int awkward = 2131558567;

    /**
     * back starts no new numbering: at 2131558568 it is one past awkward at 2131558567, so the run
     * from automatic_determina (2131558562) to basketball (2131558577) holds 16 consecutive values
     * across the change from a to b.
     */
    public static final int back = 2131558568;
    public static final int back_to_previous_in = 2131558569;
    public static final int backkey = 2131558570;
    public static final int backkey_to_cance = 2131558571;
    public static final int backup_0 = 2131558572;
    public static final int backup_device = 2131558573;
    public static final int backup_failed_unab = 2131558574;
    public static final int bad = 2131558575;
    public static final int bar = 2131558576;
    public static final int basketball = 2131558577;

    public static final int beauty = 2131558580;
    public static final int beer = 2131558581;
    public static final int bibliographic_file = 2131558582;

    public static final int black_screen_power = 2131558583;
    /**
     * blow_kisses at 2131558604 is 21 above black_screen_power at 2131558583, while blow_teeth
     * through book_download_path then climb by one each to 2131558608.
     */
    public static final int blow_kisses = 2131558604;
    public static final int blow_teeth = 2131558605;
    public static final int bluetooth_switch = 2131558606;
    public static final int bomb = 2131558607;
    public static final int book_download_path = 2131558608;

    /**
     * bookfilelist_w at 2131558609 sits one above book_download_path at 2131558608 because book_
     * sorts below bookf, and bookkeeping follows at 2131558610 since f is below k.
     */
    public static final int bookfilelist_w = 2131558609;
    public static final int bookkeeping = 2131558610;


    /**
     * break_vertical_bar through browser_favorites are 13 consecutive values, 2131558612 to
     * 2131558624; names ending in _1, _2 or _3 come straight after their base, so
     * broadcast_the_curre is 2131558618 and broadcast_the_curre_3 is 2131558621.
     */
    public static final int break_vertical_bar = 2131558612;
    public static final int broadcast_current_l = 2131558613;
    public static final int broadcast_current_s = 2131558614;
    public static final int broadcast_current_t = 2131558615;
    public static final int broadcast_current_t_1 = 2131558616;
    public static final int broadcast_current_w = 2131558617;
    public static final int broadcast_the_curre = 2131558618;
    public static final int broadcast_the_curre_1 = 2131558619;
    public static final int broadcast_the_curre_2 = 2131558620;
    public static final int broadcast_the_curre_3 = 2131558621;
    public static final int broadcast_the_remai = 2131558622;
    public static final int broadcast_the_remai_1 = 2131558623;
    public static final int browser_favorites = 2131558624;



    public static final int by_number_or_center_key = 2131558631;

    /**
     * by_number_or_center_key (2131558631) sorts before bytes (2131558633) since an underscore is
     * below t; cake and calculator follow at 2131558634 and 2131558635.
     */
    public static final int bytes = 2131558633;
    public static final int cake = 2131558634;

    public static final int calculator = 2131558635;








    /**
     * cancel is 2131558665, 30 above calculator at 2131558635; cancel, cancel_backup_unab and
     * cancel_logon then take 2131558665 to 2131558667.
     */
    public static final int cancel = 2131558665;
    public static final int cancel_backup_unab = 2131558666;
    public static final int cancel_logon = 2131558667;

    public static final int cancel_return = 2131558669;

    public static final int cannot_back_up_more = 2131558671;
    public static final int capture_and_share = 2131558672;

    public static final int card_two = 2131558679;
    public static final int cellphone_card_not = 2131558681;
    public static final int cent_symbol = 2131558682;
    /**
     * centerkey at 2131558683 and centerkey_to_conf at 2131558684 are adjacent, as are backkey
     * (2131558570) and backkey_to_cance (2131558571): in each pair the short name sits one below
     * its longer form.
     */
    public static final int centerkey = 2131558683;
    public static final int centerkey_to_conf = 2131558684;
    public static final int check_your_networ = 2131558685;
    public static final int chinese = 2131558686;

    public static final int chopper = 2131558689;

    public static final int clear_edit_box = 2131558692;

    public static final int clear_quit_contact = 2131558694;
    public static final int clear_quit_contact_prompt = 2131558695;

    /**
     * click (2131558704) is 9 above clear_quit_contact_prompt (2131558695); click_and_hold_with
     * follows at 2131558705, and the remaining click_ fields take 2131558707 to 2131558709.
     */
    public static final int click = 2131558704;

    public static final int click_and_hold_with = 2131558705;

    public static final int click_wechat = 2131558707;
    public static final int click_with_three_fi = 2131558708;
    public static final int click_with_two_fing = 2131558709;
    public static final int clipboard_edit = 2131558710;

    public static final int clipboard_manager = 2131558712;
    /**
     * From clock_settings at 2131558714 to comma at 2131558727 the values climb by one for 14
     * fields, so no free int lies between any two of them; a new name sorted between two of these
     * fields can't keep the ascending order unless every later value is renumbered.
     */
    public static final int clock_settings = 2131558714;
    public static final int close = 2131558715;
    public static final int closing_bracket = 2131558716;
    public static final int closing_parenthesis = 2131558717;
    public static final int cloud_backup = 2131558718;
    public static final int cloud_sync_configur = 2131558719;
    public static final int clover = 2131558720;
    public static final int clv_serial_num_report = 2131558721;
    public static final int cm = 2131558722;

    public static final int coffee = 2131558723;
    public static final int cold_sweat = 2131558724;
    public static final int colon = 2131558725;
    public static final int color = 2131558726;
    public static final int comma = 2131558727;


    /**
     * common_currency_sym, common_phrases and communication_scena are 2131558729 to 2131558731;
     * common_ sorts below communi because an underscore is below u.
     */
    public static final int common_currency_sym = 2131558729;
    public static final int common_phrases = 2131558730;
    public static final int communication_scena = 2131558731;

    public static final int configure_voice_sce = 2131558733;
    public static final int confirm = 2131558734;


    public static final int confirmdialog_w = 2131558737;


    public static final int contact_list_interf = 2131558747;

    /**
     * contacts, 2131558764, is 17 above contact_list_interf at 2131558747; contact_list_ sorts
     * below contacts because an underscore is below s.
     */
    public static final int contacts = 2131558764;



    public static final int contactselector_query_input_prompt = 2131558766;


    public static final int content_cannot_be_e = 2131558768;




    /**
     * continuous_auto_tap through control_to_move_the_1 are nine consecutive values, 2131558772 to
     * 2131558780, each _1 name one above its base.
     */
    public static final int continuous_auto_tap = 2131558772;
    public static final int continuous_auto_tap_1 = 2131558773;
    public static final int continuous_full_scr = 2131558774;
    public static final int control_center = 2131558775;
    public static final int control_radio_playb = 2131558776;
    public static final int control_system_play = 2131558777;
    public static final int control_system_play_1 = 2131558778;
    public static final int control_to_move_the = 2131558779;
    public static final int control_to_move_the_1 = 2131558780;

    public static final int convert = 2131558785;

    public static final int cool = 2131558788;


    public static final int copy = 2131558790;

    public static final int copy_current_locati = 2131558794;



    public static final int copy_phone_serial_n = 2131558798;


    public static final int copy_the_serial_num = 2131558802;
    public static final int copy_what_you_just = 2131558803;
    public static final int copyright_symbol = 2131558804;

    public static final int crazy = 2131558806;

    public static final int cry = 2131558808;

    /**
     * currency_symbol (2131558810), current_directory (2131558812), current_time_broadc
     * (2131558815) and currently (2131558816): the current_ names come before currently because an
     * underscore sorts below l.
     */
    public static final int currency_symbol = 2131558810;

    public static final int current_directory = 2131558812;
    public static final int current_time_broadc = 2131558815;
    public static final int currently = 2131558816;
    public static final int curse = 2131558817;
    public static final int custom_countdown = 2131558818;

    /**
     * Nine consecutive values from 2131558821 to 2131558829; data, data_network_switch and
     * data_ready_to_sync sit at 2131558825 to 2131558827, grouped by their shared prefix.
     */
    public static final int d_hours_d_minute = 2131558821;
    public static final int d_minutes_d_seco = 2131558822;
    public static final int d_seconds = 2131558823;
    public static final int dash = 2131558824;
    public static final int data = 2131558825;
    public static final int data_network_switch = 2131558826;
    public static final int data_ready_to_sync = 2131558827;
    public static final int day = 2131558828;
    public static final int decay = 2131558829;

    public static final int delete = 2131558838;



    public static final int delete_backup_conte = 2131558845;

    public static final int describe_the_scene = 2131558863;




    public static final int deselected = 2131558864;

    public static final int desktop_icon = 2131558866;
    public static final int despise = 2131558867;

    /**
     * directory (2131558877) is one below directory_file_list (2131558878): a bare name sits
     * directly below the first name it prefixes when nothing else sorts between them.
     */
    public static final int directory = 2131558877;

    public static final int directory_file_list = 2131558878;

    public static final int disable_screen_read = 2131558880;
    public static final int disagree_and_exit = 2131558882;
    public static final int display = 2131558883;
    public static final int diverter = 2131558884;

    /**
     * dm_call_history to dm_voice are eight consecutive values, 2131558886 to 2131558893, so
     * dm_voice minus dm_call_history is 7; the names sort call_history, clock, contacts, market,
     * phone, settings, sms, voice, and the values follow that order.
     */
    public static final int dm_call_history = 2131558886;
    public static final int dm_clock = 2131558887;
    public static final int dm_contacts = 2131558888;
    public static final int dm_market = 2131558889;
    public static final int dm_phone = 2131558890;
    public static final int dm_settings = 2131558891;
    public static final int dm_sms = 2131558892;
    public static final int dm_voice = 2131558893;

    public static final int do_not_display = 2131558895;
    public static final int do_nothing = 2131558896;
    public static final int do_switch = 2131558897;

    public static final int document_edit = 2131558901;

    public static final int dollar_sign = 2131558904;
    public static final int dont = 2131558905;
    public static final int dot = 2131558906;
    public static final int dot_1 = 2131558907;
    public static final int dot_2 = 2131558908;
    public static final int double_click = 2131558909;
    public static final int double_click_1 = 2131558910;
    public static final int double_click_and_ho = 2131558911;
    public static final int double_click_f = 2131558912;

    /**
     * double_finger_strik jumps to 2131558915, three above double_click_f at 2131558912, and from
     * there values run unbroken for 17 fields to down_then_up at 2131558931.
     */
    public static final int double_finger_strik = 2131558915;
    public static final int double_finger_strik_1 = 2131558916;
    public static final int double_quotes = 2131558917;

    public static final int double_tap_and_hold = 2131558918;
    public static final int double_tap_and_hold_1 = 2131558919;
    public static final int double_tap_and_long = 2131558920;
    public static final int double_tap_volume = 2131558921;
    public static final int double_tap_volume_d = 2131558922;
    public static final int double_tap_with_fou = 2131558923;
    public static final int double_tap_with_thr = 2131558924;
    /**
     * doubleclick_f3, doubleclick_volume_down and doubleclick_volume_up are 2131558925 to
     * 2131558927; longpress_f3, longpress_volume_down and longpress_volume_up repeat those
     * suffixes at 2131559343 to 2131559345, 418 higher for each matching name.
     */
    public static final int doubleclick_f3 = 2131558925;
    public static final int doubleclick_volume_down = 2131558926;
    public static final int doubleclick_volume_up = 2131558927;
    public static final int down_arrow = 2131558928;
    /**
     * down_then_left, down_then_right and down_then_up take 2131558929 to 2131558931; the
     * left_then_, right_then_ and up_then_ trios likewise each occupy three consecutive values,
     * with their second word in alphabetical order.
     */
    public static final int down_then_left = 2131558929;
    public static final int down_then_right = 2131558930;
    public static final int down_then_up = 2131558931;

    public static final int download_failed_fi = 2131558933;
    public static final int download_failed_pl = 2131558934;

    public static final int download_path = 2131558936;


    public static final int download_successful = 2131558938;
    public static final int downloaded_persent = 2131558939;

    public static final int drag_bar_reposition = 2131558948;

    public static final int drag_up_and_down_wi = 2131558949;

    public static final int dummyTagId = 2131558951;
    public static final int early_morning = 2131558952;

    public static final int eject_ime_switch_au = 2131558965;

    public static final int ellipsis = 2131558966;

    public static final int emotion = 2131558968;

    public static final int emotion_selection_s = 2131558969;
    public static final int emotionstrength = 2131558970;
    public static final int emotionstrength_selection_s = 2131558971;


    public static final int english = 2131558979;
    public static final int english_1 = 2131558980;
    public static final int enter = 2131558981;

    public static final int enter_multi_select = 2131558984;
    public static final int enter_numbering_mod = 2131558985;

    public static final int enter_telnumber = 2131558987;
    public static final int enter_the_continuou = 2131558988;
    public static final int enter_the_phone_s_n = 2131558989;
    public static final int enter_the_recently = 2131558990;
    public static final int enter_the_screen_re = 2131558991;
    public static final int enter_the_screen_vo = 2131558992;
    public static final int enter_the_system_ba = 2131558993;

    public static final int enter_the_system_me = 2131558995;
    public static final int enter_the_system_ri = 2131558996;
    public static final int enter_the_system_sc = 2131558997;
    public static final int enter_youtube_search = 2131558998;
    /**
     * enterkey is 2131558999 and equal_sign 2131559000: the values carry over the round number
     * with no gap, so the digit change there marks no grouping of names.
     */
    public static final int enterkey = 2131558999;
    public static final int equal_sign = 2131559000;

    public static final int euro_symbol = 2131559002;
    public static final int excited = 2131559003;
    public static final int exclamation_mark = 2131559004;
    public static final int execute_by_action = 2131559005;
    public static final int execute_lock_screen = 2131559006;


    public static final int exit_multi_select_m = 2131559008;
    public static final int expression = 2131559009;
    public static final int expression_input = 2131559010;
    public static final int extension = 2131559011;

    public static final int extract_links_and_n = 2131559018;

    public static final int f = 2131559023;
    /**
     * f3_key_plus_0 through f3_key_plus_up hold 2131559024 to 2131559039 in the same suffix order
     * as answer_key_plus_, and each is exactly 527 above its answer_key_plus_ match, e.g.
     * 2131559039 minus 2131558512 for the up pair; that offset holds only while both 16-field runs
     * stay unbroken.
     */
    public static final int f3_key_plus_0 = 2131559024;
    public static final int f3_key_plus_1 = 2131559025;
    public static final int f3_key_plus_2 = 2131559026;
    public static final int f3_key_plus_3 = 2131559027;
    public static final int f3_key_plus_4 = 2131559028;
    public static final int f3_key_plus_5 = 2131559029;
    public static final int f3_key_plus_6 = 2131559030;
    public static final int f3_key_plus_7 = 2131559031;
    public static final int f3_key_plus_8 = 2131559032;
    public static final int f3_key_plus_9 = 2131559033;
    public static final int f3_key_plus_down = 2131559034;
    public static final int f3_key_plus_left = 2131559035;
    public static final int f3_key_plus_pound = 2131559036;
    public static final int f3_key_plus_right = 2131559037;
    public static final int f3_key_plus_star = 2131559038;
    public static final int f3_key_plus_up = 2131559039;

    /**
     * f_0 through f_9 are 2131559040 plus the digit, ending at 2131559049; f_down, f_key, f_left
     * and f_megabytes continue to 2131559053, after which f_right_key jumps to 2131559056.
     */
    public static final int f_0 = 2131559040;
    public static final int f_1 = 2131559041;
    public static final int f_2 = 2131559042;
    public static final int f_3 = 2131559043;
    public static final int f_4 = 2131559044;
    public static final int f_5 = 2131559045;
    public static final int f_6 = 2131559046;
    public static final int f_7 = 2131559047;
    public static final int f_8 = 2131559048;
    public static final int f_9 = 2131559049;
    public static final int f_down = 2131559050;
    public static final int f_key = 2131559051;
    public static final int f_left = 2131559052;
    public static final int f_megabytes = 2131559053;

    public static final int f_right_key = 2131559056;
    public static final int f_star = 2131559057;

    public static final int fade = 2131559058;
    public static final int fahrenheit = 2131559059;
    public static final int failed = 2131559060;
    public static final int failed_the_service = 2131559061;


    /**
     * failed_to_recover_d (2131559065) and failed_to_restore_d (2131559067) are two apart, and
     * failed_with_msg jumps 11 further to 2131559078.
     */
    public static final int failed_to_recover_d = 2131559065;


    public static final int failed_to_restore_d = 2131559067;


    public static final int failed_with_msg = 2131559078;



    public static final int file_manager = 2131559088;

    public static final int file_size = 2131559091;



    public static final int files_selected_count_w = 2131559093;


    public static final int fingertip_input_met = 2131559097;
    public static final int fist = 2131559098;


    /**
     * flashlight_switch (2131559101) through focus_visual_dialog (2131559109) are nine consecutive
     * values; the seven focus_ names among them keep alphabetical order, with focus_edit first at
     * 2131559103 and focus_to_bottom one below focus_to_top.
     */
    public static final int flashlight_switch = 2131559101;
    public static final int flight_mode_switch = 2131559102;
    public static final int focus_edit = 2131559103;
    public static final int focus_guided_tap = 2131559104;
    public static final int focus_image_descrip = 2131559105;
    public static final int focus_text_recognit = 2131559106;
    public static final int focus_to_bottom = 2131559107;
    public static final int focus_to_top = 2131559108;
    public static final int focus_visual_dialog = 2131559109;
    public static final int follow_screen_readi = 2131559111;
    public static final int follow_the_voice_of = 2131559112;
    public static final int football = 2131559114;
    /**
     * format_input_max, format_input_prefix and format_input_remain are 2131559115 to 2131559117,
     * three adjacent values ordered by their last word.
     */
    public static final int format_input_max = 2131559115;
    public static final int format_input_prefix = 2131559116;
    public static final int format_input_remain = 2131559117;

    /**
     * four_finger_click sorts before four_fingers_down because the underscore after four_finger is
     * compared with s and is lower; the six four_finger fields fill 2131559120 to 2131559125.
     */
    public static final int four_finger_click = 2131559120;
    public static final int four_finger_left_sl = 2131559121;
    public static final int four_fingers_down = 2131559122;
    public static final int four_fingers_slide = 2131559123;
    public static final int four_fingers_swipe = 2131559124;
    public static final int four_fingers_three = 2131559125;
    public static final int freeze_the_screen_t = 2131559126;

    /**
     * full_screen_boot_ta at 2131559128 starts a run of 24 consecutive values that ends at
     * grievance, 2131559151, passing through the get_, gi, global_ and go_ names without a break.
     */
    public static final int full_screen_boot_ta = 2131559128;
    public static final int full_screen_image_d = 2131559129;
    public static final int full_screen_text_re = 2131559130;
    public static final int full_screen_visual = 2131559131;
    public static final int full_text_copy = 2131559132;
    public static final int full_text_editing = 2131559133;
    public static final int full_text_reading = 2131559134;
    public static final int full_width_quotatio = 2131559135;
    public static final int fullwidth_apostroph = 2131559136;
    public static final int get_synchronization = 2131559137;
    public static final int get_the_current_scr = 2131559138;


    public static final int gift = 2131559139;
    public static final int give_a_kiss = 2131559140;

    public static final int global_shortcut_men = 2131559141;
    public static final int go_directly_to_the = 2131559142;
    public static final int go_to_system_contro = 2131559143;
    public static final int go_to_the_alert_not = 2131559144;
    public static final int go_to_the_light_and = 2131559145;
    public static final int go_to_the_list_of_q = 2131559146;
    public static final int go_to_the_super_edi = 2131559147;
    public static final int go_to_the_system_no = 2131559148;

    public static final int goodbye = 2131559149;
    public static final int graphic_translation = 2131559150;
    public static final int grievance = 2131559151;

    /**
     * h_point_mm_min_ss_s through hh_points_mm_minute run without a break from 2131559157 to
     * 2131559167, eleven fields on eleven values.
     */
    public static final int h_point_mm_min_ss_s = 2131559157;
    public static final int halo = 2131559158;


    public static final int hand_up_activation = 2131559159;
    public static final int handshake = 2131559160;


    public static final int hatching_fire = 2131559161;
    public static final int heartbreak = 2131559162;

    public static final int heifangkuai = 2131559163;
    public static final int heilingxing = 2131559164;
    public static final int heiyuanquan = 2131559165;

    public static final int hh_point_mm_minute = 2131559166;
    public static final int hh_points_mm_minute = 2131559167;


    public static final int high = 2131559170;


    /**
     * hold_the_fist at 2131559174 is four above high at 2131559170; from there the values climb by
     * one through i_m_going_to_cry at 2131559184, eleven fields.
     */
    public static final int hold_the_fist = 2131559174;
    public static final int hold_the_line = 2131559175;

    public static final int hour_point = 2131559176;
    public static final int hours = 2131559177;
    public static final int how_words_are_prono = 2131559178;
    public static final int huawei_voice_input = 2131559179;
    public static final int hug = 2131559180;
    public static final int hum_left = 2131559181;
    public static final int hum_right = 2131559182;
    public static final int hungry = 2131559183;
    public static final int i_m_going_to_cry = 2131559184;


    /**
     * identifies_a_one_se through identify_shares are eight consecutive values, 2131559186 to
     * 2131559193; the four identifies_ names come before identify because s sorts above nothing
     * when identify ends, so the shorter identify falls after identifie only through the letter e,
     * which is below y.
     */
    public static final int identifies_a_one_se = 2131559186;
    public static final int identifies_the_enti = 2131559187;
    public static final int identifies_the_imag = 2131559188;
    public static final int identifies_the_text = 2131559189;
    public static final int identify = 2131559190;
    public static final int identify_account_nu = 2131559191;
    public static final int identify_record = 2131559192;
    public static final int identify_shares = 2131559193;


    public static final int image_content_recog = 2131559197;
    public static final int image_or_button_translation = 2131559198;


    /**
     * in_progress (2131559208) and in_progress_percent (2131559209) are adjacent;
     * in_the_place_where follows two later at 2131559211.
     */
    public static final int in_a_daze = 2131559206;
    public static final int in_focus_guided_tap = 2131559207;
    public static final int in_progress = 2131559208;
    public static final int in_progress_percent = 2131559209;
    public static final int in_the_place_where = 2131559211;


    public static final int input_cannot_be_emp = 2131559221;


    /**
     * input_maxlen_limit_w (2131559226) and input_minlen_limit_w (2131559228) are two apart, with
     * input_method_thesau between them at 2131559227 because input_me sorts after input_ma and
     * before input_mi.
     */
    public static final int input_maxlen_limit_w = 2131559226;
    public static final int input_method_thesau = 2131559227;
    public static final int input_minlen_limit_w = 2131559228;

    public static final int input_not_enough_w = 2131559230;
    public static final int input_ok = 2131559231;

    public static final int input_too_many_w = 2131559236;
    public static final int inputdialog_made_chang_w = 2131559237;
    public static final int insidious = 2131559239;
    public static final int install_phonepackage_w = 2131559240;

    public static final int intonation = 2131559245;
    /**
     * it_is_convenient_to (2131559251) sorts ahead of it_s_embarrassing (2131559252) since i
     * precedes s, and both come before item_backup (2131559253) because an underscore is below e.
     */
    public static final int it_is_convenient_to = 2131559251;
    public static final int it_s_embarrassing = 2131559252;
    public static final int item_backup = 2131559253;
    public static final int item_list_sync_manage = 2131559254;
    public static final int item_recover = 2131559255;

    public static final int item_setselected_w = 2131559257;
    public static final int jump = 2131559258;

    /**
     * ka_i through ladybug take 17 consecutive values, 2131559262 to 2131559278, crossing the
     * key_, ki, kn and ko names without a gap.
     */
    public static final int ka_i = 2131559262;
    public static final int key_collection_and_num = 2131559263;
    public static final int key_del_name = 2131559264;

    public static final int key_dpad_left = 2131559265;
    public static final int key_dpad_right = 2131559266;
    /**
     * key_f1_name, key_f2_name and key_f3_name are 2131559267 to 2131559269, so key_fN_name equals
     * 2131559266 plus N for N from 1 to 3.
     */
    public static final int key_f1_name = 2131559267;
    public static final int key_f2_name = 2131559268;
    public static final int key_f3_name = 2131559269;
    public static final int kilograms = 2131559270;
    public static final int kilometers = 2131559271;
    public static final int kim_voice_setti = 2131559272;

    public static final int kiss = 2131559273;
    public static final int knife = 2131559274;
    public static final int knock = 2131559275;
    public static final int kongxinghao = 2131559276;
    public static final int kowtow = 2131559277;


    public static final int ladybug = 2131559278;



    public static final int last_modified_on = 2131559280;
    public static final int launch_app = 2131559281;
    public static final int launch_dmvoice = 2131559282;


    public static final int leave_blank_to_clea = 2131559283;

    /**
     * last_modified_on through letters_index_w fill 22 consecutive values, 2131559280 to
     * 2131559301, including all the left_ fields, which end with left_then_down, left_then_right
     * and left_then_up at 2131559297 to 2131559299.
     */
    public static final int left_angle_bracket = 2131559284;
    public static final int left_angle_bracket_1 = 2131559285;
    public static final int left_arrow = 2131559286;
    public static final int left_book_name = 2131559287;
    public static final int left_bracket = 2131559288;

    public static final int left_fling = 2131559289;
    public static final int left_fling_edit = 2131559290;
    public static final int left_hexagon_parent = 2131559291;
    public static final int left_pointing_doubl = 2131559292;
    public static final int left_pointing_singl = 2131559293;
    public static final int left_single_dan = 2131559294;
    public static final int left_slash = 2131559295;
    public static final int left_tai_chi = 2131559296;
    public static final int left_then_down = 2131559297;
    public static final int left_then_right = 2131559298;
    public static final int left_then_up = 2131559299;

    public static final int letter_pronunciatio = 2131559300;
    public static final int letters_index_w = 2131559301;

    public static final int light_clock = 2131559303;
    public static final int light_up_the_music = 2131559304;
    public static final int lightning = 2131559305;
    public static final int line_feed = 2131559306;

    public static final int lingxing = 2131559309;

    public static final int list_scroll_prompt = 2131559311;
    public static final int list_scrolls_to_nex = 2131559312;
    public static final int list_scrolls_to_pre = 2131559313;
    public static final int listen_and_repeat_w = 2131559315;
    public static final int location_informatio = 2131559317;
    public static final int location_informatio_1 = 2131559318;
    public static final int location_service_sw = 2131559319;
    public static final int log_in_to_identify = 2131559320;
    public static final int login_failed_accou = 2131559321;
    /**
     * Here long_press_key_k is 2131559321 plus 2k for k from 1 to 9, and each
     * long_press_key_k_plus_num sits one above its key because the two names for a digit sort
     * together; long_press_key_0 at 2131559322 doesn't fit that formula, which would give
     * 2131559321.
     */
    public static final int long_press_key_0 = 2131559322;
    public static final int long_press_key_1 = 2131559323;
    public static final int long_press_key_1_plus_num = 2131559324;
    public static final int long_press_key_2 = 2131559325;
    public static final int long_press_key_2_plus_num = 2131559326;
    public static final int long_press_key_3 = 2131559327;
    public static final int long_press_key_3_plus_num = 2131559328;
    public static final int long_press_key_4 = 2131559329;
    public static final int long_press_key_4_plus_num = 2131559330;
    public static final int long_press_key_5 = 2131559331;
    public static final int long_press_key_5_plus_num = 2131559332;
    public static final int long_press_key_6 = 2131559333;
    public static final int long_press_key_6_plus_num = 2131559334;
    public static final int long_press_key_7 = 2131559335;
    public static final int long_press_key_7_plus_num = 2131559336;
    public static final int long_press_key_8 = 2131559337;
    public static final int long_press_key_8_plus_num = 2131559338;
    public static final int long_press_key_9 = 2131559339;
    public static final int long_press_key_9_plus_num = 2131559340;
    public static final int long_press_key_pound = 2131559341;
    public static final int long_press_key_star = 2131559342;

    /**
     * longpress_f3 through longpress_volume_up take 2131559343 to 2131559345, directly after
     * long_press_key_star at 2131559342, because long_ sorts below longp.
     */
    public static final int longpress_f3 = 2131559343;
    public static final int longpress_volume_down = 2131559344;
    public static final int longpress_volume_up = 2131559345;

    public static final int look_at_the_picture = 2131559346;
    public static final int love = 2131559347;
    /**
     * love_1 (2131559348) comes before love_you (2131559349) since the digit 1 is below y, and
     * both precede lovely (2131559350) because an underscore is below l.
     */
    public static final int love_1 = 2131559348;
    public static final int love_you = 2131559349;
    public static final int lovely = 2131559350;
    public static final int low = 2131559351;
    public static final int lowercase = 2131559352;
    public static final int m_d_eeee = 2131559353;

    public static final int m_month_d = 2131559356;
    public static final int m_month_d_h_point_m = 2131559357;
    public static final int m_month_d_h_point_m_without_s = 2131559358;
    public static final int make_a_fixed_call = 2131559361;


    public static final int manage_call = 2131559364;
    /**
     * mapp_appmarket through mapp_timer are ten consecutive values, 2131559365 to 2131559374,
     * following manage_call at 2131559364 with no gap, so mapp_timer minus manage_call is 10.
     */
    public static final int mapp_appmarket = 2131559365;
    public static final int mapp_appsmanager = 2131559366;
    public static final int mapp_browser = 2131559367;
    public static final int mapp_calllog = 2131559368;
    public static final int mapp_contact = 2131559369;
    public static final int mapp_filemanager = 2131559370;
    public static final int mapp_phonecall = 2131559371;
    public static final int mapp_settings = 2131559372;
    public static final int mapp_sms = 2131559373;
    public static final int mapp_timer = 2131559374;

    public static final int media_control = 2131559378;
    public static final int media_volume_adjust = 2131559379;
    public static final int medium = 2131559380;
    public static final int memory_card = 2131559381;

    public static final int merge_calls = 2131559383;



    public static final int micro_symbol = 2131559389;
    /**
     * mill, milligrams, millimeters, min and minutes are 2131559390 to 2131559394; mill precedes
     * its longer forms because a shorter prefix sorts first, and millig comes before millim since
     * g is below m.
     */
    public static final int mill = 2131559390;
    public static final int milligrams = 2131559391;
    public static final int millimeters = 2131559392;
    public static final int min = 2131559393;
    public static final int minutes = 2131559394;



    public static final int mm_dd_dd_yyyy = 2131559399;
    public static final int mm_dd_dd_yyyy_hh_hh = 2131559400;
    public static final int mm_dd_hh_hh_hh_hh_m = 2131559401;
    public static final int mm_dd_yyyy= 2131559402;

    public static final int mm_month_dd_hh_poin = 2131559403;
    /**
     * money is 2131559454, 51 above mm_month_dd_hh_poin at 2131559403, the widest step between
     * neighbours up to this point.
     */
    public static final int money = 2131559454;
    public static final int monitor_the_selecte = 2131559455;
    public static final int month = 2131559456;
    public static final int moon = 2131559457;


    public static final int morning = 2131559460;
    /**
     * move_focus_to_first and move_focus_to_last (2131559461, 2131559462), then move_left and
     * move_right (2131559463, 2131559464): each pair stays adjacent, and move_the_screen_rea with
     * its _1 and _2 forms takes 2131559466 to 2131559468.
     */
    public static final int move_focus_to_first = 2131559461;
    public static final int move_focus_to_last = 2131559462;

    public static final int move_left = 2131559463;
    public static final int move_right = 2131559464;
    public static final int move_screen_reading = 2131559465;
    public static final int move_the_screen_rea = 2131559466;
    public static final int move_the_screen_rea_1 = 2131559467;
    public static final int move_the_screen_rea_2 = 2131559468;
    public static final int multiple_focuses_of = 2131559470;
    public static final int multiple_lines_al = 2131559471;
    public static final int multiplication_sign = 2131559472;


    public static final int music_download_path = 2131559474;

    public static final int music_file = 2131559475;
    public static final int musicfilelist_w = 2131559476;

    public static final int mute_mode_switch = 2131559478;

    public static final int naughty = 2131559480;
    public static final int naver_tts_valid_w = 2131559481;

    public static final int naverclova_voice_des = 2131559482;
    public static final int naverclova_voice_setti = 2131559483;
    /**
     * need_to_enter_pin_o through nextstep take ten consecutive values, 2131559484 to 2131559493;
     * next, next_focus, next_page and nextstep keep that order because an underscore sorts below
     * s.
     */
    public static final int need_to_enter_pin_o = 2131559484;
    public static final int need_to_enter_puk_c = 2131559485;
    public static final int network_and_sim_car = 2131559486;
    public static final int network_request_fai = 2131559487;
    public static final int new_edit = 2131559488;

    public static final int new_version_detecte = 2131559489;
    public static final int next = 2131559490;
    public static final int next_focus = 2131559491;

    public static final int next_page = 2131559492;
    public static final int nextstep = 2131559493;

    public static final int no_contacts_on_your = 2131559501;



    public static final int no_data_to_recover = 2131559504;
    public static final int no_data_to_sync = 2131559505;


    /**
     * The three no_files_ fields are 2131559507 to 2131559509; no_files_in_in_the sorts first
     * because, after in_, the letter i precedes t, and the_dir precedes this_di because e precedes
     * i.
     */
    public static final int no_files_in_in_the = 2131559507;
    public static final int no_files_in_the_dir = 2131559508;
    public static final int no_files_in_this_di = 2131559509;

    public static final int no_network_connecti = 2131559512;
    public static final int no_related_contacts = 2131559513;
    public static final int no_selected_items = 2131559516;
    public static final int no_set = 2131559517;

    public static final int no_sim_card_found = 2131559518;
    public static final int no_synced_content_f = 2131559520;

    public static final int non_symbolic = 2131559524;

    public static final int not_equal_to = 2131559530;


    public static final int not_selected = 2131559532;

    public static final int not_sign = 2131559534;
    public static final int notepad = 2131559538;
    /**
     * notification_bar, notification_broadc, notification_center and notification_ringto hold
     * 2131559539 to 2131559542, with notepad directly below at 2131559538, so these five form one
     * unbroken run.
     */
    public static final int notification_bar = 2131559539;
    public static final int notification_broadc = 2131559540;
    public static final int notification_center = 2131559541;
    public static final int notification_ringto = 2131559542;


    public static final int number_cannot_be_em = 2131559544;

    public static final int numbering_mode = 2131559549;

    public static final int ok = 2131559551;


    public static final int on_or_off = 2131559556;
    public static final int on_or_off_1 = 2131559557;

    public static final int one_sentence_at_a_t = 2131559561;

    public static final int open = 2131559562;
    public static final int open_brace = 2131559563;
    public static final int open_double_quotati = 2131559564;
    /**
     * open_point_phone jumps to 2131559568, four above open_double_quotati at 2131559564;
     * open_system_setting, opening_parenthesis and the three opens_ names then climb by one to
     * 2131559573.
     */
    public static final int open_point_phone = 2131559568;
    public static final int open_system_setting = 2131559569;
    public static final int opening_parenthesis = 2131559570;
    public static final int opens_a_blank_docum = 2131559571;
    public static final int opens_the_interface = 2131559572;
    public static final int opens_the_point_cli = 2131559573;
    public static final int or = 2131559575;
    public static final int other_files = 2131559576;
    public static final int page_reading = 2131559582;
    public static final int panic = 2131559583;
    public static final int paste = 2131559584;
    public static final int paste_sms_verificat = 2131559585;
    public static final int pause_all = 2131559587;
    public static final int pause_all_notificat = 2131559588;
    public static final int pause_automatic_bro = 2131559589;
    /**
     * The pause_or_resume_ fields take 2131559590 to 2131559595 in the order hig, pla, pla_1, rea,
     * rea_1, tim, each _1 name one above its base.
     */
    public static final int pause_or_resume_hig = 2131559590;
    public static final int pause_or_resume_pla = 2131559591;
    public static final int pause_or_resume_pla_1 = 2131559592;
    public static final int pause_or_resume_rea = 2131559593;
    public static final int pause_or_resume_rea_1 = 2131559594;

    public static final int pause_or_resume_tim = 2131559595;
    public static final int pause_playback_of_a = 2131559596;


    public static final int pause_timing_from_t = 2131559598;

    public static final int paused = 2131559599;
    public static final int percent_sign = 2131559600;
    public static final int perform_a_double_po = 2131559601;
    public static final int perform_a_double_po_1 = 2131559602;
    public static final int perform_double_clic = 2131559603;

    public static final int period = 2131559604;


    public static final int phone_call_error = 2131559606;
    public static final int phone_card_network = 2131559607;


    public static final int phone_number_settin = 2131559610;
    public static final int phone_ringtone_set = 2131559611;

    public static final int phone_status_announ = 2131559612;
    public static final int pick_your_nose = 2131559616;
    public static final int pig_s_head = 2131559618;
    public static final int ping_pong = 2131559619;
    public static final int plain_and_simple = 2131559620;

    public static final int please_enter_a_spec = 2131559625;



    /**
     * please_install_a_ne is 2131559637, twelve above please_enter_a_spec at 2131559625; the
     * please_ fields spread from 2131559625 to please_wait at 2131559658 with uneven steps, so
     * none can be located from another by a fixed offset.
     */
    public static final int please_install_a_ne = 2131559637;



    public static final int please_select_an_ex = 2131559645;

    public static final int please_select_the_d = 2131559646;
    public static final int please_select_which = 2131559647;


    /**
     * please_set_the_pron, please_set_the_read and please_set_the_scre are 2131559650 to
     * 2131559652, ordered by the first letter after please_set_the_.
     */
    public static final int please_set_the_pron = 2131559650;
    public static final int please_set_the_read = 2131559651;
    public static final int please_set_the_scre = 2131559652;




    public static final int please_wait = 2131559658;
    public static final int plus = 2131559659;
    public static final int point = 2131559660;

    /**
     * point_note, point_out_reading and point_zero step by two (2131559662, 2131559664,
     * 2131559666), then poo through power_broadcast climb by one each to 2131559675.
     */
    public static final int point_note = 2131559662;

    public static final int point_out_reading = 2131559664;

    public static final int point_zero = 2131559666;
    public static final int poo = 2131559667;
    public static final int poor = 2131559668;
    public static final int popup_more_actions = 2131559669;
    public static final int popup_the_global_sh = 2131559670;
    public static final int positive_timing_can = 2131559671;
    public static final int pound_no = 2131559672;
    public static final int pound_sign = 2131559673;
    public static final int pout = 2131559674;
    public static final int power_broadcast = 2131559675;
    /**
     * press_and_hold_0 through the last press_and_hold_ field fill sixteen consecutive values,
     * 2131559676 to 2131559691; digits sort below letters, so press_and_hold_k is 2131559676 plus
     * k for k from 0 to 9, whether or not the name carries a _ke tail.
     */
    public static final int press_and_hold_0 = 2131559676;
    public static final int press_and_hold_1_ke = 2131559677;
    public static final int press_and_hold_2 = 2131559678;
    public static final int press_and_hold_3_ke = 2131559679;
    public static final int press_and_hold_4_ke = 2131559680;
    public static final int press_and_hold_5 = 2131559681;
    public static final int press_and_hold_6_ke = 2131559682;
    public static final int press_and_hold_7 = 2131559683;
    public static final int press_and_hold_8_ke = 2131559684;
    public static final int press_and_hold_9 = 2131559685;
    public static final int press_and_hold_answ = 2131559686;
    public static final int press_and_hold_f_ke = 2131559687;
    public static final int press_and_hold_th = 2131559688;
    public static final int press_and_hold_volu = 2131559689;
    public static final int press_and_hold_volu_1 = 2131559690;
    public static final int press_and_hold_wech = 2131559691;

    public static final int press_ok = 2131559692;
    public static final int press_volume_down_up_at_the_same_time = 2131559693;
    public static final int press_volume_up_and = 2131559694;
    /**
     * previous, previous_focus and previous_page are 2131559695 to 2131559697, while next,
     * next_focus and next_page are 2131559490 to 2131559492, so each matching pair is exactly 205
     * apart.
     */
    public static final int previous = 2131559695;
    public static final int previous_focus = 2131559696;
    public static final int previous_page = 2131559697;

    public static final int pride = 2131559698;


    public static final int pronunciation_role = 2131559708;
    public static final int pronunciation_speed = 2131559709;
    public static final int pronunciation_voice = 2131559710;
    public static final int put_away_keyboard = 2131559711;
    public static final int query = 2131559712;
    public static final int query_contacts = 2131559713;
    public static final int question_mark = 2131559714;
    public static final int question_mark_1 = 2131559715;
    public static final int quick_app_list = 2131559716;

    /**
     * quick_swipe_left (2131559718) and quick_swipe_right (2131559719) come before
     * quick_turn_on_or_of (2131559720), and all three precede quickly_activate_po because quick_
     * has an underscore where quickly has l.
     */
    public static final int quick_swipe_left = 2131559718;
    public static final int quick_swipe_right = 2131559719;
    public static final int quick_turn_on_or_of = 2131559720;

    /**
     * quickly_activate_po through quickly_turn_the_da take 18 consecutive values, 2131559721 to
     * 2131559738; within them quickly_start_or_st and its _1 to _4 forms fill 2131559726 to
     * 2131559730.
     */
    public static final int quickly_activate_po = 2131559721;
    public static final int quickly_open_a_spec = 2131559722;
    public static final int quickly_open_a_spec_1 = 2131559723;
    public static final int quickly_open_or_clo = 2131559724;
    public static final int quickly_start_a_cus = 2131559725;
    public static final int quickly_start_or_st = 2131559726;
    public static final int quickly_start_or_st_1 = 2131559727;
    public static final int quickly_start_or_st_2 = 2131559728;
    public static final int quickly_start_or_st_3 = 2131559729;
    public static final int quickly_start_or_st_4 = 2131559730;
    public static final int quickly_start_the_v = 2131559731;
    public static final int quickly_turn_airpla = 2131559732;
    public static final int quickly_turn_flashl = 2131559733;
    public static final int quickly_turn_mute_o = 2131559734;
    public static final int quickly_turn_on_or = 2131559735;
    public static final int quickly_turn_on_or_1 = 2131559736;
    public static final int quickly_turn_on_or_2 = 2131559737;
    public static final int quickly_turn_the_da = 2131559738;

    public static final int quit_select_all = 2131559743;

    public static final int radio_channel_switc = 2131559745;
    public static final int radio_channel_switc_1 = 2131559746;
    public static final int radio_headset_or_pl = 2131559747;
    public static final int radio_switch = 2131559748;
    /**
     * read_button_informa through reading_switch_for hold twelve consecutive values, 2131559750 to
     * 2131559761; reading_switch_for comes last because read_ sorts below readi.
     */
    public static final int read_button_informa = 2131559750;
    public static final int read_clipboard = 2131559751;
    public static final int read_from_beginning = 2131559752;
    public static final int read_from_the_curre = 2131559753;
    public static final int read_it_word_for_wo = 2131559754;
    public static final int read_numbers_by_num = 2131559755;
    public static final int read_numbers_numeri = 2131559756;

    public static final int read_picture_inform = 2131559757;
    public static final int read_screen_tone = 2131559758;
    public static final int read_screen_volume = 2131559759;
    public static final int read_what_you_ve_ju = 2131559760;
    public static final int reading_switch_for = 2131559761;


    public static final int recently_run_apps = 2131559769;

    public static final int recognize_the_image = 2131559771;
    public static final int recognize_the_text = 2131559772;
    public static final int recorder = 2131559773;

    public static final int registered_trademar = 2131559776;

    public static final int remote_control = 2131559782;



    /**
     * repeat sits at 2131559796, 14 above remote_control at 2131559782, and restore is another 10
     * higher at 2131559806, so these fields are sparse next to the runs around them.
     */
    public static final int repeat = 2131559796;


    public static final int restore = 2131559806;

    public static final int return_to_desktop = 2131559809;
    public static final int reversed_sigh = 2131559810;
    public static final int rice = 2131559811;
    /**
     * right_angle_bracket and right_angle_bracket_1 (2131559812, 2131559813) are 528 above
     * left_angle_bracket and left_angle_bracket_1 (2131559284, 2131559285), but other left_ and
     * right_ pairs don't keep that distance: right_arrow minus left_arrow is 2131559815 minus
     * 2131559286, 529.
     */
    public static final int right_angle_bracket = 2131559812;
    public static final int right_angle_bracket_1 = 2131559813;
    public static final int right_angle_left_do = 2131559814;
    public static final int right_arrow = 2131559815;
    public static final int right_bracket = 2131559816;
    public static final int right_double_quotat = 2131559817;
    public static final int right_fling = 2131559818;
    public static final int right_hexagon_paren = 2131559819;
    public static final int right_pointed_doubl = 2131559820;
    public static final int right_pointed_singl = 2131559821;
    public static final int right_right_double = 2131559822;
    public static final int right_shumin = 2131559823;
    public static final int right_single_dan = 2131559824;
    public static final int right_slash = 2131559825;
    public static final int right_stroke_call = 2131559826;

    public static final int right_swipe_to_save = 2131559830;
    public static final int right_swipe_to_save_1 = 2131559831;
    public static final int right_tai_chi = 2131559832;
    public static final int right_then_down = 2131559833;
    public static final int right_then_left = 2131559834;
    public static final int right_then_up = 2131559835;

    /**
     * ringer_mode_nomal, ringer_mode_silent and ringer_mode_vibrate are 2131559838 to 2131559840,
     * and ringing_volume_adju follows at 2131559841 because ringer_ sorts below ringi.
     */
    public static final int ringer_mode_nomal = 2131559838;
    public static final int ringer_mode_silent = 2131559839;
    public static final int ringer_mode_vibrate = 2131559840;
    public static final int ringing_volume_adju = 2131559841;

    public static final int rmb_symbol = 2131559848;

    public static final int rose = 2131559849;
    public static final int sad = 2131559850;


    public static final int save_changes = 2131559854;

    /**
     * scale is 2131559873, 19 above save_changes at 2131559854; from screen_brightness_a at
     * 2131559880 the screen_ fields then climb by one to screen_page_right at 2131559886.
     */
    public static final int scale = 2131559873;
    public static final int scare = 2131559874;
    public static final int scenario = 2131559875;
    public static final int scene_recognition = 2131559879;
    public static final int screen_brightness_a = 2131559880;
    public static final int screen_edit = 2131559881;
    public static final int screen_freeze = 2131559882;
    public static final int screen_freeze_switc = 2131559883;
    public static final int screen_lock = 2131559884;
    public static final int screen_page_left = 2131559885;
    public static final int screen_page_right = 2131559886;

    public static final int search = 2131559891;

    public static final int search_menu_title = 2131559893;

    public static final int seconds = 2131559903;
    public static final int section_symbol = 2131559904;
    public static final int seduction = 2131559905;
    /**
     * select (2131559906) through select_this_directo (2131559916) step by 2, 2, 2 and then 4, and
     * selected at 2131559919 follows them because an underscore sorts below e.
     */
    public static final int select = 2131559906;
    public static final int select_all = 2131559908;

    public static final int select_directory_in = 2131559910;

    public static final int select_file_interfa = 2131559912;

    public static final int select_this_directo = 2131559916;
    public static final int selected = 2131559919;


    public static final int semicolon = 2131559929;
    public static final int send = 2131559930;
    public static final int separate_links_and = 2131559946;

    public static final int server_returned_dat = 2131559947;

    /**
     * set_default_input_m through setup_failed_file are 2131559953 to 2131559957; settings sits
     * between set_up_a_fixed_numb and setup_failed_file because set_ sorts below sett and sett
     * below setu.
     */
    public static final int set_default_input_m = 2131559953;
    public static final int set_successfully = 2131559954;
    public static final int set_up_a_fixed_numb = 2131559955;
    public static final int settings = 2131559956;
    public static final int setup_failed_file = 2131559957;
    public static final int shaking = 2131559959;
    public static final int share_current_readi = 2131559963;
    public static final int share_screen_readin = 2131559964;
    public static final int shh = 2131559967;
    public static final int short_dash = 2131559968;
    public static final int short_horizontal = 2131559969;
    public static final int show_of_love = 2131559972;

    public static final int shut_up = 2131559974;
    public static final int shy = 2131559975;
    public static final int sign_in_and_identif = 2131559976;
    public static final int sijiao = 2131559977;
    public static final int sim_card_selection = 2131559986;
    public static final int simple_smile = 2131559987;

    public static final int single_dan_quot = 2131559989;
    public static final int size = 2131559990;
    public static final int skeleton = 2131559991;
    public static final int skipping_rope = 2131559992;
    public static final int sleep = 2131559993;
    /**
     * slide_left_to_cance and slide_left_to_cance_s (2131559994, 2131559995), and
     * slide_right_to_conf with slide_right_to_conf_s (2131560001, 2131560002), each put the _s
     * form one above its base; slide_left_with_two lands on 2131560000 with no special spacing at
     * the round number.
     */
    public static final int slide_left_to_cance = 2131559994;
    public static final int slide_left_to_cance_s = 2131559995;
    public static final int slide_left_to_delet = 2131559996;
    public static final int slide_left_to_undo = 2131559998;
    public static final int slide_left_with_thr = 2131559999;
    public static final int slide_left_with_two = 2131560000;
    public static final int slide_right_to_conf = 2131560001;
    public static final int slide_right_to_conf_s = 2131560002;
    public static final int slide_right_with_tw = 2131560003;
    public static final int slide_up_and_down_t = 2131560004;

    public static final int slide_up_with_two_f = 2131560006;
    public static final int slip_right_with_thr = 2131560007;
    public static final int slip_up_with_three = 2131560008;
    public static final int slot_call = 2131560009;
    /**
     * smart_mode_forward, smart_mode_menu and smart_mode_reverse are 2131560010 to 2131560012,
     * with smile and smile_1 directly after at 2131560013 and 2131560014.
     */
    public static final int smart_mode_forward = 2131560010;
    public static final int smart_mode_menu = 2131560011;
    public static final int smart_mode_reverse = 2131560012;
    public static final int smile = 2131560013;
    public static final int smile_1 = 2131560014;


    public static final int sms_ringtone_set_su = 2131560024;

    public static final int sneer = 2131560036;

    public static final int solar_week_and_lun = 2131560037;
    public static final int soldier = 2131560038;

    public static final int some_apps_need_to_b = 2131560039;
    public static final int some_apps_need_to_t = 2131560040;
    public static final int some_focus_can_t_be = 2131560041;
    public static final int some_third_party_ap = 2131560042;
    public static final int space = 2131560044;

    public static final int speech_test_content = 2131560047;
    /**
     * speechrole (2131560048) is one below speechrole_selection_s (2131560049), as emotion and
     * emotion_selection_s are at 2131558968 and 2131558969, and emotionstrength with its
     * selection_s form at 2131558970 and 2131558971.
     */
    public static final int speechrole = 2131560048;
    public static final int speechrole_selection_s = 2131560049;
    public static final int speechspeed = 2131560050;

    public static final int speed_adjustment = 2131560051;
    public static final int speek_test_text = 2131560052;
    public static final int spit = 2131560053;


    public static final int square_meter = 2131560062;
    public static final int square_root = 2131560063;
    /**
     * st_call_someone through st_undefined fill 43 consecutive values, 2131560064 to 2131560106,
     * so st_undefined minus st_call_someone is 42; a new st_ name sorted into the middle would
     * find no free number, and keeping the order would mean renumbering every later field.
     */
    public static final int st_call_someone = 2131560064;
    public static final int st_content_changed_prompt = 2131560065;
    public static final int st_dmvoice_notepad= 2131560066;
    public static final int st_focus_first_edittext = 2131560067;
    public static final int st_focus_last_edittext = 2131560068;
    public static final int st_launch_system_settings = 2131560069;
    public static final int st_list_scroll_last_page = 2131560070;
    public static final int st_list_scroll_next_page = 2131560071;
    public static final int st_move_focus_bottom = 2131560072;
    public static final int st_move_focus_top = 2131560073;
    public static final int st_next_frequency_fmradio = 2131560074;
    public static final int st_notify_state = 2131560075;
    /**
     * st_open_close_data_roaming, st_open_close_fmradio and st_open_close_wifi are 2131560076 to
     * 2131560078; st_openclose_dmphoneapp comes at 2131560083, after the four other st_open_
     * names, because st_open_ sorts below st_openc.
     */
    public static final int st_open_close_data_roaming = 2131560076;
    public static final int st_open_close_fmradio = 2131560077;
    public static final int st_open_close_wifi = 2131560078;
    public static final int st_open_dm_apps = 2131560079;
    public static final int st_open_notification_bar = 2131560080;
    public static final int st_open_system_apps = 2131560081;
    public static final int st_open_virtual_window = 2131560082;
    public static final int st_openclose_dmphoneapp = 2131560083;
    public static final int st_openclose_revert_counter = 2131560084;
    public static final int st_openclose_voice = 2131560085;
    public static final int st_popup_menu = 2131560086;
    public static final int st_previous_frequency_fmradio = 2131560087;
    public static final int st_recent_apps = 2131560088;
    public static final int st_recognize = 2131560089;
    public static final int st_repeat_all = 2131560090;
    public static final int st_repeat_remain = 2131560091;
    public static final int st_report_time_and_revertcounter = 2131560092;
    public static final int st_screencap = 2131560093;
    public static final int st_show_app_shortcut_menu = 2131560094;
    public static final int st_simulate_longpress = 2131560095;
    public static final int st_start_pause_dmbook = 2131560096;
    public static final int st_start_pause_dmmusic = 2131560097;
    public static final int st_start_record = 2131560098;
    public static final int st_start_stop_dmrecord = 2131560099;
    public static final int st_start_universal_gestures = 2131560100;
    public static final int st_super_reading = 2131560101;
    public static final int st_suspendcontinue_revert_counter = 2131560102;
    public static final int st_switch_screen_dim_state = 2131560103;
    public static final int st_third_app_handup_activation = 2131560104;
    public static final int st_toggle_audio_output_fmradio = 2131560105;
    public static final int st_undefined = 2131560106;

    public static final int star = 2131560108;
    public static final int start_a_new_countdo = 2131560109;
    public static final int start_a_pointing_ap = 2131560110;
    public static final int start_a_system_app = 2131560111;
    public static final int start_download = 2131560113;
    /**
     * The start_or_stop_ fields take 2131560114 to 2131560120; start_or_stop_2_hou comes before
     * start_or_stop_90_mi because names compare character by character, 2 below 9, not by the
     * numbers they contain.
     */
    public static final int start_or_stop_2_hou = 2131560114;
    public static final int start_or_stop_90_mi = 2131560115;
    public static final int start_or_stop_count = 2131560116;
    public static final int start_or_stop_half = 2131560117;
    public static final int start_or_stop_one_h = 2131560118;
    public static final int start_or_stop_posit = 2131560119;
    public static final int start_or_stop_recor = 2131560120;

    public static final int start_reading_from = 2131560123;

    public static final int start_voice_assista = 2131560125;

    public static final int status_bar_notification_info_overflow = 2131560126;
    public static final int stfuntion_onoff = 2131560127;

    public static final int street_dance = 2131560129;



    /**
     * stroke_right_to_con is 2131560182, 53 above street_dance at 2131560129, the widest step
     * between neighbours in the class; strong through sun then climb by one to 2131560186.
     */
    public static final int stroke_right_to_con = 2131560182;

    public static final int strong = 2131560183;
    public static final int struggle = 2131560184;
    public static final int success = 2131560185;
    public static final int sun = 2131560186;

    public static final int super_edit = 2131560187;
    public static final int super_editor = 2131560189;
    public static final int super_reading_switc = 2131560192;
    public static final int surprised = 2131560194;
    /**
     * swap_call, swap_front_rear_camera and swap_video_voice are 2131560195 to 2131560197, with
     * surprised one below and sweat one above.
     */
    public static final int swap_call = 2131560195;
    public static final int swap_front_rear_camera = 2131560196;
    public static final int swap_video_voice = 2131560197;
    public static final int sweat = 2131560198;
    public static final int swiftup = 2131560199;
    public static final int swim_down = 2131560200;

    public static final int switch_notification = 2131560202;
    public static final int switch_on = 2131560203;


    /**
     * switch_onoff_camera through switch_onoff_speaker are 2131560204 to 2131560207, directly
     * after switch_on at 2131560203, because switch_on is a prefix of switch_onoff and a prefix
     * sorts before its extensions.
     */
    public static final int switch_onoff_camera = 2131560204;
    public static final int switch_onoff_mute = 2131560205;
    public static final int switch_onoff_recorder = 2131560206;
    public static final int switch_onoff_speaker = 2131560207;
    public static final int switch_report_kakao_msg_mode = 2131560208;
    public static final int switch_report_kakao_msg_mode_desc = 2131560209;
    public static final int switch_smart_mode_b = 2131560210;
    public static final int switch_smart_mode_f = 2131560211;

    public static final int switch_to_multi_sel = 2131560217;
    public static final int switch_to_next_radi = 2131560218;
    public static final int switch_to_next_spee = 2131560219;
    public static final int switch_to_previous = 2131560220;
    public static final int switch_to_previous_1 = 2131560221;
    /**
     * The swith_off_ and swith_on_ fields form two runs of 16, 2131560222 to 2131560237 and
     * 2131560238 to 2131560253, with the same suffixes in the same order, so each swith_on_ value
     * is its swith_off_ partner plus 16, e.g. swith_off_wlan 2131560237 and swith_on_wlan
     * 2131560253.
     */
    public static final int swith_off_all_notification_report = 2131560222;
    public static final int swith_off_auto_screen_image = 2131560223;
    public static final int swith_off_auto_show_ime = 2131560224;
    public static final int swith_off_bluetooth = 2131560225;
    public static final int swith_off_button_report = 2131560226;
    public static final int swith_off_data_network = 2131560227;
    public static final int swith_off_flash_light = 2131560228;
    public static final int swith_off_flight_mode = 2131560229;
    public static final int swith_off_iamge_report = 2131560230;
    public static final int swith_off_location_service = 2131560231;
    public static final int swith_off_stopspeek_proximity_close = 2131560232;
    public static final int swith_off_stream_accessibility = 2131560233;
    public static final int swith_off_super_reading = 2131560234;
    public static final int swith_off_thirdapp_handup_activicatiion = 2131560235;
    public static final int swith_off_view_scroll_effect = 2131560236;
    public static final int swith_off_wlan = 2131560237;
    /**
     * swith_on_all_notification_report, 2131560238, starts the on run one past swith_off_wlan; the
     * plus-16 pairing holds only while both runs keep identical suffix lists.
     */
    public static final int swith_on_all_notification_report = 2131560238;
    public static final int swith_on_auto_screen_image = 2131560239;
    public static final int swith_on_auto_show_ime = 2131560240;
    public static final int swith_on_bluetooth = 2131560241;
    public static final int swith_on_button_report = 2131560242;
    public static final int swith_on_data_network = 2131560243;
    public static final int swith_on_flash_light = 2131560244;
    public static final int swith_on_flight_mode = 2131560245;
    public static final int swith_on_iamge_report = 2131560246;
    public static final int swith_on_location_service = 2131560247;
    public static final int swith_on_stopspeek_proximity_close = 2131560248;
    public static final int swith_on_stream_accessibility = 2131560249;
    public static final int swith_on_super_reading = 2131560250;
    public static final int swith_on_thirdapp_handup_activicatiion = 2131560251;
    public static final int swith_on_view_scroll_effect = 2131560252;
    public static final int swith_on_wlan = 2131560253;
    public static final int swivel = 2131560254;
    public static final int sync_account = 2131560255;

    public static final int take_a_screenshot_o = 2131560261;
    public static final int take_whatever_you_w = 2131560262;
    public static final int tap_and_hold = 2131560263;

    public static final int tears = 2131560266;

    public static final int temporarily_switch = 2131560270;

    public static final int text_content_can_be = 2131560272;
    public static final int text_edit = 2131560273;
    public static final int text_image_recognit = 2131560274;

    public static final int thai_baht = 2131560280;



    /**
     * the_current_system through the_text_image_reco spread over 2131560286 to 2131560293;
     * the_id_number_you_p (2131560288) and the_password_you_pr (2131560291) are three apart, the
     * rest adjacent.
     */
    public static final int the_current_system = 2131560286;

    public static final int the_directory_does = 2131560287;
    public static final int the_id_number_you_p = 2131560288;

    public static final int the_password_you_pr = 2131560291;

    public static final int the_smart_mode_menu = 2131560292;
    public static final int the_text_image_reco = 2131560293;

    /**
     * this_function_allow and this_function_allow_1 are 2131560297 and 2131560298;
     * this_second_gestur follows at 2131560301 and this_synchronized_consume_data_w at 2131560302.
     */
    public static final int this_function_allow = 2131560297;
    public static final int this_function_allow_1 = 2131560298;
    public static final int this_second_gestur = 2131560301;
    public static final int this_synchronized_consume_data_w = 2131560302;
    public static final int thousand_semicolon = 2131560303;
    /**
     * three_fingers_down, three_fingers_thre and three_fingers_thre_1 are 2131560304 to
     * 2131560306, while four_fingers_down is 2131559122 and two_fingers_down 2131560342: the first
     * word alone decides where each lands.
     */
    public static final int three_fingers_down = 2131560304;
    public static final int three_fingers_thre = 2131560305;
    public static final int three_fingers_thre_1 = 2131560306;
    public static final int time_gregorian_cal = 2131560308;
    public static final int timed_time_broadcas = 2131560309;
    /**
     * toggle_bluetooth_enable through toggle_tp_state are six consecutive values, 2131560313 to
     * 2131560318, ordered by the word after toggle_.
     */
    public static final int toggle_bluetooth_enable = 2131560313;
    public static final int toggle_confirmed_prompt = 2131560314;
    public static final int toggle_del_confirmed_prompt = 2131560315;
    public static final int toggle_flashlight = 2131560316;
    public static final int toggle_locationservice_enable = 2131560317;
    public static final int toggle_tp_state = 2131560318;
    public static final int torture = 2131560321;

    public static final int touch_screen_switch = 2131560323;
    public static final int trademark_symbols = 2131560324;

    public static final int trapped = 2131560326;
    public static final int tts_voice_select_w = 2131560327;
    public static final int turn_back = 2131560328;
    public static final int turn_bluetooth_on_o = 2131560329;
    public static final int turn_fm_radio_on_or = 2131560330;
    /**
     * turn_off_ fields take 2131560331 to 2131560335 and turn_on_ fields 2131560336 to 2131560340;
     * unlike the swith_ runs, the suffixes differ between the groups (turn_off_pointing_s against
     * turn_on_or_off_inte, for one), so no offset maps an off field to an on field by name.
     */
    public static final int turn_off_automatic = 2131560331;
    public static final int turn_off_automatic_4 = 2131560332;
    public static final int turn_off_black_scre = 2131560333;
    public static final int turn_off_pointing_s = 2131560334;
    public static final int turn_off_screen_rea = 2131560335;
    public static final int turn_on_automatic_i = 2131560336;
    public static final int turn_on_automatic_s = 2131560337;
    public static final int turn_on_black_scree = 2131560338;
    public static final int turn_on_or_off_inte = 2131560339;
    public static final int turn_on_or_off_the = 2131560340;
    public static final int turn_screen_reading = 2131560341;
    public static final int two_fingers_down = 2131560342;
    public static final int two_step_mode = 2131560343;
    public static final int unable_to_access = 2131560344;
    public static final int unable_to_connect_t = 2131560345;

    public static final int uncheck = 2131560349;
    public static final int undefined = 2131560352;
    public static final int underline = 2131560353;

    public static final int unknown = 2131560355;
    public static final int unknown_sim_card_st = 2131560357;


    public static final int unselect = 2131560363;

    public static final int unstable_version = 2131560367;
    /**
     * up_arrow at 2131560368 is followed directly by the up_then_ trio; the four arrow fields
     * down_arrow, left_arrow, right_arrow and up_arrow are 2131558928, 2131559286, 2131559815 and
     * 2131560368, each placed by its name's sort position alone.
     */
    public static final int up_arrow = 2131560368;
    public static final int up_then_down = 2131560369;
    public static final int up_then_left = 2131560370;
    public static final int up_then_right = 2131560371;



    /**
     * upload_progress (2131560377) comes before upper_case (2131560378) because l sorts below p
     * after the shared up.
     */
    public static final int upload_progress = 2131560377;
    public static final int upper_case = 2131560378;
    public static final int use_naverclova_voice = 2131560379;

    public static final int use_the_same_voice = 2131560380;
    public static final int use_third_party_voi = 2131560381;
    public static final int use_third_party_voi_1 = 2131560382;
    public static final int user_cancel = 2131560383;
    /**
     * value_switch_off and value_switch_on are 2131560384 and 2131560385, so on is off plus one;
     * the pair follows user_cancel at 2131560383 with no gap.
     */
    public static final int value_switch_off = 2131560384;
    public static final int value_switch_on = 2131560385;
    public static final int vcf_file_search_w = 2131560386;
    public static final int vertical_bar = 2131560387;
    public static final int victory = 2131560388;
    public static final int view_contacts = 2131560394;
    public static final int view_recognition_re = 2131560396;
    /**
     * voice_engine_forwar through voice_settings_list are eight consecutive values, 2131560404 to
     * 2131560411, with voice_engine_forwar just below voice_engine_revers because f sorts before
     * r.
     */
    public static final int voice_engine_forwar = 2131560404;
    public static final int voice_engine_revers = 2131560405;
    public static final int voice_library_is_no = 2131560406;
    public static final int voice_library_selec = 2131560407;
    public static final int voice_notes = 2131560408;
    public static final int voice_scene_configuration = 2131560409;
    public static final int voice_settings_inte = 2131560410;
    public static final int voice_settings_list = 2131560411;

    public static final int volume = 2131560413;
    public static final int watermelon = 2131560414;
    public static final int wave = 2131560415;

    public static final int weak = 2131560417;
    public static final int weather_report = 2131560418;
    /**
     * welcome through wireless_network_sw fill 2131560419 to 2131560427 without a gap;
     * when_the_current_pa and its _1 form hold 2131560421 and 2131560422.
     */
    public static final int welcome = 2131560419;
    public static final int when_enabled_touch = 2131560420;
    public static final int when_the_current_pa = 2131560421;
    public static final int when_the_current_pa_1 = 2131560422;

    public static final int white_eyes = 2131560423;
    public static final int white_square_left_p = 2131560424;
    public static final int white_square_right = 2131560425;
    public static final int wipe_the_sweat = 2131560426;
    public static final int wireless_network_sw = 2131560427;
    public static final int words_are_limited_t = 2131560429;


    /**
     * wrong_number at 2131560432 starts a run of twelve consecutive values that crosses from w
     * through x into y and ends at you_do_not_seem_to, 2131560443.
     */
    public static final int wrong_number = 2131560432;
    public static final int xinhao = 2131560433;
    public static final int yawn = 2131560434;
    public static final int year = 2131560435;
    public static final int yen = 2131560436;
    public static final int you_can_choose_to_r = 2131560437;
    public static final int you_can_enter_the_p = 2131560438;
    public static final int you_can_obtain_the = 2131560439;
    public static final int you_can_rename_the = 2131560440;


    public static final int you_can_select_one = 2131560441;
    public static final int you_currently_have = 2131560442;
    public static final int you_do_not_seem_to = 2131560443;


    /**
     * you_have_not_insert is 2131560451, eight above you_do_not_seem_to, and the you_ fields after
     * it step by two or more: 2131560453, 2131560455, 2131560458, 2131560459.
     */
    public static final int you_have_not_insert = 2131560451;


    public static final int you_have_not_saved = 2131560453;


    public static final int you_have_not_select_1 = 2131560455;


    /**
     * you_need_to_log_in_2 (2131560458) and you_need_to_log_in_3 (2131560459) are adjacent, and
     * your_current_entry follows three later at 2131560462 because you_ sorts below your.
     */
    public static final int you_need_to_log_in_2 = 2131560458;
    public static final int you_need_to_log_in_3 = 2131560459;


    public static final int your_current_entry = 2131560462;
    public static final int your_phone_039 = 2131560463;

    /**
     * yuanquan and yuanquanneidian are 2131560465 and 2131560466, the base name one below its
     * longer form.
     */
    public static final int yuanquan = 2131560465;
    public static final int yuanquanneidian = 2131560466;

    /**
     * zero is the highest value in the class, 2131560468; adding 15923179 to it reaches
     * Integer.MAX_VALUE, 2147483647, and any larger int offset wraps around to a negative value.
     */
    public static final int zero = 2131560468;
}
