/*
 * Maps each named string entry to a fixed int id, so other code can refer to a string by field
 * name instead of a raw number. Most ids are hex literals written on the declaration, which makes
 * them constant expressions that javac copies into every class that reads them. The rest are blank
 * finals given decimal values in the static block at the end, so callers read them from this class
 * at runtime, after its initializer has run. There are no methods and no instance state, and every
 * value is fixed once class initialization finishes.
 */
package app.common;

/**
 * String resource ids.
 */
public final class StringIds {
	/**
	 * This run holds 31 consecutive ids, from 0x7f0d0002 up to 0x7f0d0020, each one higher than
	 * the line before, so there is no unused number between any two neighbours in this block.
	 */
	public static final int abc_action_bar_home_description = 0x7f0d0002;

	public static final int abc_action_bar_home_description_format = 0x7f0d0003;

	public static final int abc_action_bar_home_subtitle_description_format = 0x7f0d0004;

	public static final int abc_action_bar_up_description = 0x7f0d0005;

	public static final int abc_action_menu_overflow_description = 0x7f0d0006;

	public static final int abc_action_mode_done = 0x7f0d0007;

	public static final int abc_activity_chooser_view_see_all = 0x7f0d0008;

	public static final int abc_activitychooserview_choose_application = 0x7f0d0009;

	public static final int abc_capital_off = 0x7f0d000a;

	public static final int abc_capital_on = 0x7f0d000b;

	/**
	 * The twelve font family ids continue the run above without a gap, from 0x7f0d000c for body_1
	 * up to 0x7f0d0017 for title.
	 */
	public static final int abc_font_family_body_1_material = 0x7f0d000c;

	public static final int abc_font_family_body_2_material = 0x7f0d000d;

	public static final int abc_font_family_button_material = 0x7f0d000e;

	public static final int abc_font_family_caption_material = 0x7f0d000f;

	public static final int abc_font_family_display_1_material = 0x7f0d0010;

	public static final int abc_font_family_display_2_material = 0x7f0d0011;

	public static final int abc_font_family_display_3_material = 0x7f0d0012;

	public static final int abc_font_family_display_4_material = 0x7f0d0013;

	public static final int abc_font_family_headline_material = 0x7f0d0014;

	public static final int abc_font_family_menu_material = 0x7f0d0015;

	public static final int abc_font_family_subhead_material = 0x7f0d0016;

	public static final int abc_font_family_title_material = 0x7f0d0017;

	public static final int abc_search_hint = 0x7f0d0018;

	public static final int abc_searchview_description_clear = 0x7f0d0019;

	public static final int abc_searchview_description_query = 0x7f0d001a;

	public static final int abc_searchview_description_search = 0x7f0d001b;

	public static final int abc_searchview_description_submit = 0x7f0d001c;

	public static final int abc_searchview_description_voice = 0x7f0d001d;

	public static final int abc_shareactionprovider_share_with = 0x7f0d001e;

	public static final int abc_shareactionprovider_share_with_application = 0x7f0d001f;

	public static final int abc_toolbar_collapse_description = 0x7f0d0020;

	/**
	 * Unlike the run above, the ids skip here: accent is 0x7f0d0021 but activation is 0x7f0d0026,
	 * so an id can't be computed from a field's position in the list.
	 */
	public static final int accent = 0x7f0d0021;

	public static final int activation = 0x7f0d0026;

	public static final int acute = 0x7f0d0027;

	public static final int afternoon = 0x7f0d0043;

	public static final int agree = 0x7f0d0044;

	/**
	 * Blank final assigned in the static block. 2131558471 minus 2131558400 (which is 0x7f0d0000)
	 * is 71, or 0x47, so its id is 0x7f0d0047, between agree at 0x44 and ampersand at 0x4d. As a
	 * non-constant it can't serve as a switch case label.
	 */
	public static final int all_selected;

	public static final int ampersand = 0x7f0d004d;

	/**
	 * Assigned 2131558478 in the static block, which is 0x7f0d004e. That puts it between ampersand
	 * at 0x4d and android_icon at 0x4f, so the three ids run in sequence.
	 */
	public static final int an_exception_occurr;

	public static final int android_icon = 0x7f0d004f;

	public static final int anger = 0x7f0d0050;

	/**
	 * The long-press entry at 0x7f0d0060 leads a run where digit n sits at 0x7f0d0061 + n. For
	 * example, 5 maps to 0x66 and 9 to 0x6a. The six named keys that follow use 0x6b to 0x70 in
	 * name order, not keypad order.
	 */
	public static final int answer_key_long_press = 0x7f0d0060;

	public static final int answer_key_plus_0 = 0x7f0d0061;

	public static final int answer_key_plus_1 = 0x7f0d0062;

	public static final int answer_key_plus_2 = 0x7f0d0063;

	public static final int answer_key_plus_3 = 0x7f0d0064;

	public static final int answer_key_plus_4 = 0x7f0d0065;

	public static final int answer_key_plus_5 = 0x7f0d0066;

	public static final int answer_key_plus_6 = 0x7f0d0067;

	public static final int answer_key_plus_7 = 0x7f0d0068;

	public static final int answer_key_plus_8 = 0x7f0d0069;

	public static final int answer_key_plus_9 = 0x7f0d006a;

	public static final int answer_key_plus_down = 0x7f0d006b;

	public static final int answer_key_plus_left = 0x7f0d006c;

	public static final int answer_key_plus_pound = 0x7f0d006d;

	public static final int answer_key_plus_right = 0x7f0d006e;

	public static final int answer_key_plus_star = 0x7f0d006f;

	public static final int answer_key_plus_up = 0x7f0d0070;

	public static final int app_name = 0x7f0d0075;

	public static final int applause = 0x7f0d0078;

	public static final int approx = 0x7f0d007a;

	public static final int are_you_sure_del = 0x7f0d007d;

	public static final int are_you_sure_del_backup = 0x7f0d007e;

	public static final int are_you_sure_recover = 0x7f0d0080;

	public static final int are_you_sure_upgrade = 0x7f0d0081;

	public static final int arrogance = 0x7f0d0093;

	public static final int at_night = 0x7f0d0096;

	public static final int at_symbol = 0x7f0d0097;

	public static final int attention_each_symbol = 0x7f0d0099;

	public static final int automatic_determina = 0x7f0d00a2;

	public static final int awkward = 0x7f0d00a7;

	/**
	 * The static block gives back 2131558568 (0x7f0d00a8), backkey 0x7f0d00aa and backkey_to_cance
	 * 0x7f0d00ab. These fit between awkward at 0xa7 and backup_0 at 0xac.
	 */
	public static final int back;

	public static final int backkey;

	public static final int backkey_to_cance;

	public static final int backup_0 = 0x7f0d00ac;

	public static final int backup_device = 0x7f0d00ad;

	public static final int backup_failed_unab = 0x7f0d00ae;

	public static final int bad = 0x7f0d00af;

	public static final int bar = 0x7f0d00b0;

	public static final int basketball = 0x7f0d00b1;

	public static final int beauty = 0x7f0d00b4;

	public static final int beer = 0x7f0d00b5;

	public static final int bibliographic_file = 0x7f0d00b6;

	public static final int blow_kisses = 0x7f0d00cc;

	public static final int blow_teeth = 0x7f0d00cd;

	public static final int bomb = 0x7f0d00cf;

	public static final int book_download_path = 0x7f0d00d0;

	public static final int bookfilelist_w = 0x7f0d00d1;

	public static final int bookkeeping = 0x7f0d00d2;

	public static final int break_vertical_bar = 0x7f0d00d4;

	public static final int browser_favorites = 0x7f0d00e0;

	public static final int by_number_or_center_key = 0x7f0d00e7;

	public static final int bytes = 0x7f0d00e9;

	public static final int cake = 0x7f0d00ea;

	/**
	 * Set in the static block to 2131558665, which is 0x7f0d0109. That is one below
	 * cancel_backup_unab at 0x10a and well above cake at 0xea.
	 */
	public static final int cancel;

	public static final int cancel_backup_unab = 0x7f0d010a;

	public static final int cancel_logon = 0x7f0d010b;

	public static final int cancel_return = 0x7f0d010d;

	public static final int cannot_back_up_more = 0x7f0d010f;

	public static final int cellphone_card_not = 0x7f0d0119;

	public static final int cent_symbol = 0x7f0d011a;

	/**
	 * centerkey is 0x7f0d011b and centerkey_to_conf is 0x7f0d011c, both assigned in the static
	 * block. With cent_symbol at 0x11a and check_your_networ at 0x11d, the four ids are
	 * consecutive.
	 */
	public static final int centerkey;

	public static final int centerkey_to_conf;

	public static final int check_your_networ = 0x7f0d011d;

	public static final int chinese = 0x7f0d011e;

	public static final int chopper = 0x7f0d0121;

	public static final int click = 0x7f0d0130;

	public static final int close = 0x7f0d013b;

	public static final int closing_bracket = 0x7f0d013c;

	public static final int closing_parenthesis = 0x7f0d013d;

	public static final int cloud_backup = 0x7f0d013e;

	public static final int cloud_sync_configur = 0x7f0d013f;

	public static final int clover = 0x7f0d0140;

	public static final int clv_serial_num_report = 0x7f0d0141;

	public static final int cm = 0x7f0d0142;

	public static final int coffee = 0x7f0d0143;

	public static final int cold_sweat = 0x7f0d0144;

	public static final int colon = 0x7f0d0145;

	public static final int color = 0x7f0d0146;

	public static final int comma = 0x7f0d0147;

	public static final int common_currency_sym = 0x7f0d0149;

	public static final int common_phrases = 0x7f0d014a;

	public static final int communication_scena = 0x7f0d014b;

	/**
	 * Assigned 2131558734 in the static block, so 2131558734 − 2131558400 = 334 = 0x14e, giving an
	 * id of 0x7f0d014e. That lies between communication_scena at 0x14b and confirmdialog_w at
	 * 0x151.
	 */
	public static final int confirm;

	public static final int confirmdialog_w = 0x7f0d0151;

	public static final int contacts = 0x7f0d016c;

	public static final int content_cannot_be_e = 0x7f0d0170;

	public static final int convert = 0x7f0d0181;

	public static final int cool = 0x7f0d0184;

	public static final int copyright_symbol = 0x7f0d0194;

	public static final int crazy = 0x7f0d0196;

	public static final int cry = 0x7f0d0198;

	public static final int currency_symbol = 0x7f0d019a;

	/**
	 * Static block value 2131558812 is 0x7f0d019c, between currency_symbol at 0x19a and currently
	 * at 0x1a0.
	 */
	public static final int current_directory;

	public static final int currently = 0x7f0d01a0;

	public static final int curse = 0x7f0d01a1;

	public static final int d_hours_d_minute = 0x7f0d01a5;

	public static final int d_minutes_d_seco = 0x7f0d01a6;

	public static final int d_seconds = 0x7f0d01a7;

	public static final int dash = 0x7f0d01a8;

	public static final int data = 0x7f0d01a9;

	public static final int data_ready_to_sync = 0x7f0d01ab;

	public static final int day = 0x7f0d01ac;

	public static final int decay = 0x7f0d01ad;

	/**
	 * delete becomes 0x7f0d01b6 (2131558838), just under delete_backup_conte at 0x1bd. deselected,
	 * assigned two fields later, becomes 0x7f0d01d0 (2131558864), below desktop_icon at 0x1d2.
	 */
	public static final int delete;

	public static final int delete_backup_conte = 0x7f0d01bd;

	public static final int deselected;

	public static final int desktop_icon = 0x7f0d01d2;

	public static final int despise = 0x7f0d01d3;

	public static final int directory = 0x7f0d01dd;

	public static final int directory_file_list = 0x7f0d01de;

	public static final int disagree_and_exit = 0x7f0d01e2;

	public static final int diverter = 0x7f0d01e4;

	public static final int do_switch = 0x7f0d01f1;

	public static final int dollar_sign = 0x7f0d01f8;

	public static final int dont = 0x7f0d01f9;

	public static final int dot = 0x7f0d01fa;

	public static final int dot_1 = 0x7f0d01fb;

	public static final int dot_2 = 0x7f0d01fc;

	public static final int double_click = 0x7f0d01fd;

	public static final int double_quotes = 0x7f0d0205;

	public static final int doubleclick_f3 = 0x7f0d020d;

	public static final int doubleclick_volume_down = 0x7f0d020e;

	public static final int doubleclick_volume_up = 0x7f0d020f;

	public static final int down_arrow = 0x7f0d0210;

	public static final int download_failed_fi = 0x7f0d0215;

	public static final int download_failed_pl = 0x7f0d0216;

	public static final int download_path = 0x7f0d0218;

	public static final int download_successful = 0x7f0d021a;

	public static final int downloaded_persent = 0x7f0d021b;

	public static final int drag_up_and_down_wi = 0x7f0d0225;

	public static final int dummyTagId = 0x7f0d0227;

	public static final int early_morning = 0x7f0d0228;

	public static final int ellipsis = 0x7f0d0236;

	/**
	 * These four blank finals get 2131558968 to 2131558971, which is 0x7f0d0238 to 0x7f0d023b, one
	 * each in declaration order, right after ellipsis at 0x236.
	 */
	public static final int emotion;

	public static final int emotion_selection_s;

	public static final int emotionstrength;

	public static final int emotionstrength_selection_s;

	public static final int english = 0x7f0d0243;

	public static final int english_1 = 0x7f0d0244;

	public static final int enter = 0x7f0d0245;

	/**
	 * Assigned 2131558984, which is 0x7f0d0248. It falls between enter at 0x245 and enterkey at
	 * 0x257, even though those two are adjacent in the list.
	 */
	public static final int enter_multi_select;

	public static final int enterkey = 0x7f0d0257;

	public static final int equal_sign = 0x7f0d0258;

	public static final int euro_symbol = 0x7f0d025a;

	public static final int excited = 0x7f0d025b;

	public static final int exclamation_mark = 0x7f0d025c;

	public static final int exit_multi_select_m = 0x7f0d0260;

	public static final int expression = 0x7f0d0261;

	public static final int expression_input = 0x7f0d0262;

	public static final int extension = 0x7f0d0263;

	/**
	 * Sixteen consecutive ids, 0x7f0d0270 to 0x7f0d027f, with digit n at 0x7f0d0270 + n; for
	 * example, f3_key_plus_7 is 0x277. The answer_key_plus digits start one higher relative to
	 * their block, so any digit-to-id mapping needs each family's own base.
	 */
	public static final int f3_key_plus_0 = 0x7f0d0270;

	public static final int f3_key_plus_1 = 0x7f0d0271;

	public static final int f3_key_plus_2 = 0x7f0d0272;

	public static final int f3_key_plus_3 = 0x7f0d0273;

	public static final int f3_key_plus_4 = 0x7f0d0274;

	public static final int f3_key_plus_5 = 0x7f0d0275;

	public static final int f3_key_plus_6 = 0x7f0d0276;

	public static final int f3_key_plus_7 = 0x7f0d0277;

	public static final int f3_key_plus_8 = 0x7f0d0278;

	public static final int f3_key_plus_9 = 0x7f0d0279;

	public static final int f3_key_plus_down = 0x7f0d027a;

	public static final int f3_key_plus_left = 0x7f0d027b;

	public static final int f3_key_plus_pound = 0x7f0d027c;

	public static final int f3_key_plus_right = 0x7f0d027d;

	public static final int f3_key_plus_star = 0x7f0d027e;

	public static final int f3_key_plus_up = 0x7f0d027f;

	public static final int f_megabytes = 0x7f0d028d;

	public static final int fade = 0x7f0d0292;

	public static final int fahrenheit = 0x7f0d0293;

	/**
	 * failed is set to 2131559060 (0x7f0d0294), between fahrenheit at 0x293 and failed_the_service
	 * at 0x295. failed_with_msg, declared further down, is set to 0x7f0d02a6.
	 */
	public static final int failed;

	public static final int failed_the_service = 0x7f0d0295;

	public static final int failed_to_recover_d = 0x7f0d0299;

	public static final int failed_to_restore_d = 0x7f0d029b;

	public static final int failed_with_msg;

	public static final int file_size = 0x7f0d02b3;

	public static final int files_selected_count_w = 0x7f0d02b5;

	public static final int fingertip_input_met = 0x7f0d02b9;

	public static final int fist = 0x7f0d02ba;

	/**
	 * follow_screen_readi and follow_the_voice_of become 0x7f0d02c7 and 0x7f0d02c8. The three
	 * format_input fields after them take 0x2cb, 0x2cc and 0x2cd, with football at 0x2ca in
	 * between.
	 */
	public static final int follow_screen_readi;

	public static final int follow_the_voice_of;

	public static final int football = 0x7f0d02ca;

	public static final int format_input_max;

	public static final int format_input_prefix;

	public static final int format_input_remain;

	public static final int full_text_reading = 0x7f0d02de;

	public static final int full_width_quotatio = 0x7f0d02df;

	public static final int fullwidth_apostroph = 0x7f0d02e0;

	public static final int get_synchronization = 0x7f0d02e1;

	public static final int gift = 0x7f0d02e3;

	public static final int give_a_kiss = 0x7f0d02e4;

	public static final int goodbye = 0x7f0d02ed;

	public static final int grievance = 0x7f0d02ef;

	public static final int h_point_mm_min_ss_s = 0x7f0d02f5;

	public static final int halo = 0x7f0d02f6;

	public static final int handshake = 0x7f0d02f8;

	public static final int hatching_fire = 0x7f0d02f9;

	public static final int heartbreak = 0x7f0d02fa;

	public static final int heifangkuai = 0x7f0d02fb;

	public static final int heilingxing = 0x7f0d02fc;

	public static final int heiyuanquan = 0x7f0d02fd;

	public static final int hh_point_mm_minute = 0x7f0d02fe;

	public static final int hh_points_mm_minute = 0x7f0d02ff;

	public static final int high = 0x7f0d0302;

	public static final int hold_the_fist = 0x7f0d0306;

	public static final int hour_point = 0x7f0d0308;

	public static final int hours = 0x7f0d0309;

	public static final int how_words_are_prono = 0x7f0d030a;

	public static final int huawei_voice_input = 0x7f0d030b;

	public static final int hug = 0x7f0d030c;

	public static final int hum_left = 0x7f0d030d;

	public static final int hum_right = 0x7f0d030e;

	public static final int hungry = 0x7f0d030f;

	public static final int i_m_going_to_cry = 0x7f0d0310;

	public static final int identify = 0x7f0d0316;

	/**
	 * Static value 2131559191 is 0x7f0d0317. It sits between identify at 0x316 and identify_shares
	 * at 0x319.
	 */
	public static final int identify_account_nu;

	public static final int identify_shares = 0x7f0d0319;

	public static final int image_or_button_translation = 0x7f0d031e;

	public static final int in_a_daze = 0x7f0d0326;

	/**
	 * in_progress and in_progress_percent take 0x7f0d0328 and 0x7f0d0329. input_cannot_be_emp, two
	 * fields later, takes 0x7f0d0335, below input_maxlen_limit_w at 0x33a.
	 */
	public static final int in_progress;

	public static final int in_progress_percent;

	public static final int input_cannot_be_emp;

	public static final int input_maxlen_limit_w = 0x7f0d033a;

	public static final int input_method_thesau = 0x7f0d033b;

	public static final int input_minlen_limit_w = 0x7f0d033c;

	public static final int input_not_enough_w = 0x7f0d033e;

	public static final int input_ok = 0x7f0d033f;

	public static final int input_too_many_w = 0x7f0d0344;

	/**
	 * Assigned 2131559237, which is 0x7f0d0345, between input_too_many_w at 0x344 and insidious at
	 * 0x347. intonation, further down, is 0x7f0d034d.
	 */
	public static final int inputdialog_made_chang_w;

	public static final int insidious = 0x7f0d0347;

	public static final int install_phonepackage_w = 0x7f0d0348;

	public static final int intonation;

	public static final int it_s_embarrassing = 0x7f0d0354;

	public static final int item_backup = 0x7f0d0355;

	public static final int item_list_sync_manage = 0x7f0d0356;

	public static final int item_recover = 0x7f0d0357;

	public static final int item_setselected_w = 0x7f0d0359;

	public static final int jump = 0x7f0d035a;

	public static final int kilograms = 0x7f0d0366;

	public static final int kilometers = 0x7f0d0367;

	/**
	 * Static value 2131559272 is 0x7f0d0368. That is directly between kilometers at 0x367 and kiss
	 * at 0x369.
	 */
	public static final int kim_voice_setti;

	public static final int kiss = 0x7f0d0369;

	public static final int knife = 0x7f0d036a;

	public static final int knock = 0x7f0d036b;

	public static final int kongxinghao = 0x7f0d036c;

	public static final int kowtow = 0x7f0d036d;

	public static final int ladybug = 0x7f0d036e;

	public static final int last_modified_on = 0x7f0d0370;

	public static final int launch_dmvoice = 0x7f0d0372;

	public static final int leave_blank_to_clea = 0x7f0d0373;

	public static final int left_angle_bracket = 0x7f0d0374;

	public static final int left_angle_bracket_1 = 0x7f0d0375;

	public static final int left_arrow = 0x7f0d0376;

	public static final int left_book_name = 0x7f0d0377;

	public static final int left_bracket = 0x7f0d0378;

	/**
	 * Assigned 2131559289, which is 0x7f0d0379, one below left_fling_edit at 0x37a.
	 */
	public static final int left_fling;

	public static final int left_fling_edit = 0x7f0d037a;

	public static final int left_hexagon_parent = 0x7f0d037b;

	public static final int left_pointing_doubl = 0x7f0d037c;

	public static final int left_pointing_singl = 0x7f0d037d;

	public static final int left_single_dan = 0x7f0d037e;

	public static final int left_slash = 0x7f0d037f;

	public static final int left_tai_chi = 0x7f0d0380;

	public static final int letter_pronunciatio = 0x7f0d0384;

	public static final int letters_index_w = 0x7f0d0385;

	public static final int light_clock = 0x7f0d0387;

	public static final int light_up_the_music = 0x7f0d0388;

	public static final int lightning = 0x7f0d0389;

	public static final int line_feed = 0x7f0d038a;

	public static final int lingxing = 0x7f0d038d;

	public static final int log_in_to_identify = 0x7f0d0398;

	public static final int login_failed_accou = 0x7f0d0399;

	/**
	 * These ids don't step evenly. Key 0 is 0x7f0d039a and key 1 is 0x39b; from then on each digit
	 * is two higher, so key n for n ≥ 1 is 0x39b + 2(n−1). For example, key 9 is 0x39b + 16 =
	 * 0x3ab. pound and star then return to steps of one, at 0x3ad and 0x3ae.
	 */
	public static final int long_press_key_0 = 0x7f0d039a;

	public static final int long_press_key_1 = 0x7f0d039b;

	public static final int long_press_key_2 = 0x7f0d039d;

	public static final int long_press_key_3 = 0x7f0d039f;

	public static final int long_press_key_4 = 0x7f0d03a1;

	public static final int long_press_key_5 = 0x7f0d03a3;

	public static final int long_press_key_6 = 0x7f0d03a5;

	public static final int long_press_key_7 = 0x7f0d03a7;

	public static final int long_press_key_8 = 0x7f0d03a9;

	public static final int long_press_key_9 = 0x7f0d03ab;

	public static final int long_press_key_pound = 0x7f0d03ad;

	public static final int long_press_key_star = 0x7f0d03ae;

	public static final int longpress_f3 = 0x7f0d03af;

	public static final int longpress_volume_down = 0x7f0d03b0;

	public static final int longpress_volume_up = 0x7f0d03b1;

	public static final int love = 0x7f0d03b3;

	public static final int love_1 = 0x7f0d03b4;

	public static final int love_you = 0x7f0d03b5;

	public static final int lovely = 0x7f0d03b6;

	public static final int low = 0x7f0d03b7;

	public static final int lowercase = 0x7f0d03b8;

	public static final int m_d_eeee = 0x7f0d03b9;

	public static final int m_month_d = 0x7f0d03bc;

	public static final int m_month_d_h_point_m = 0x7f0d03bd;

	public static final int m_month_d_h_point_m_without_s = 0x7f0d03be;

	/**
	 * Ten consecutive ids, from 0x7f0d03c5 for appmarket to 0x7f0d03ce for timer, in name order.
	 */
	public static final int mapp_appmarket = 0x7f0d03c5;

	public static final int mapp_appsmanager = 0x7f0d03c6;

	public static final int mapp_browser = 0x7f0d03c7;

	public static final int mapp_calllog = 0x7f0d03c8;

	public static final int mapp_contact = 0x7f0d03c9;

	public static final int mapp_filemanager = 0x7f0d03ca;

	public static final int mapp_phonecall = 0x7f0d03cb;

	public static final int mapp_settings = 0x7f0d03cc;

	public static final int mapp_sms = 0x7f0d03cd;

	public static final int mapp_timer = 0x7f0d03ce;

	public static final int medium = 0x7f0d03d4;

	/**
	 * Assigned 2131559381, which is 0x7f0d03d5, the id right after medium at 0x3d4.
	 */
	public static final int memory_card;

	public static final int micro_symbol = 0x7f0d03dd;

	public static final int mill = 0x7f0d03de;

	public static final int milligrams = 0x7f0d03df;

	public static final int millimeters = 0x7f0d03e0;

	public static final int min = 0x7f0d03e1;

	public static final int minutes = 0x7f0d03e2;

	public static final int mm_dd_dd_yyyy = 0x7f0d03e7;

	public static final int mm_dd_dd_yyyy_hh_hh = 0x7f0d03e8;

	public static final int mm_dd_hh_hh_hh_hh_m = 0x7f0d03e9;

	public static final int mm_dd_yyyy = 0x7f0d03ea;

	public static final int mm_month_dd_hh_poin = 0x7f0d03eb;

	public static final int money = 0x7f0d041e;

	public static final int month = 0x7f0d0420;

	public static final int moon = 0x7f0d0421;

	public static final int morning = 0x7f0d0424;

	public static final int move_left = 0x7f0d0427;

	public static final int move_right = 0x7f0d0428;

	public static final int multiple_lines_al = 0x7f0d042f;

	public static final int multiplication_sign = 0x7f0d0430;

	public static final int music_download_path = 0x7f0d0432;

	public static final int music_file = 0x7f0d0433;

	public static final int musicfilelist_w = 0x7f0d0434;

	public static final int naughty = 0x7f0d0438;

	/**
	 * naver_tts_valid_w is 0x7f0d0439 and naverclova_voice_des is 0x7f0d043a, both from the static
	 * block. Together with naverclova_voice_setti at 0x43b they form three ids in a row.
	 */
	public static final int naver_tts_valid_w;

	public static final int naverclova_voice_des;

	public static final int naverclova_voice_setti = 0x7f0d043b;

	public static final int need_to_enter_pin_o = 0x7f0d043c;

	public static final int need_to_enter_puk_c = 0x7f0d043d;

	/**
	 * Static value 2131559487 is 0x7f0d043f, between need_to_enter_puk_c at 0x43d and
	 * new_version_detecte at 0x441.
	 */
	public static final int network_request_fai;

	public static final int new_version_detecte = 0x7f0d0441;

	public static final int next_page = 0x7f0d0444;

	public static final int nextstep = 0x7f0d0445;

	public static final int no_data_to_recover = 0x7f0d0450;

	public static final int no_data_to_sync = 0x7f0d0451;

	/**
	 * The first two no_files fields get 0x7f0d0453 and 0x7f0d0454 from the static block.
	 * no_files_in_this_di follows as a literal at 0x455, completing a run of three.
	 */
	public static final int no_files_in_in_the;

	public static final int no_files_in_the_dir;

	public static final int no_files_in_this_di = 0x7f0d0455;

	public static final int no_network_connecti = 0x7f0d0458;

	public static final int no_selected_items = 0x7f0d045c;

	public static final int no_sim_card_found = 0x7f0d045e;

	public static final int no_synced_content_f = 0x7f0d0460;

	public static final int non_symbolic = 0x7f0d0464;

	public static final int not_equal_to = 0x7f0d046a;

	/**
	 * Assigned 2131559532, which is 0x7f0d046c, between not_equal_to at 0x46a and not_sign at
	 * 0x46e.
	 */
	public static final int not_selected;

	public static final int not_sign = 0x7f0d046e;

	public static final int notepad = 0x7f0d0472;

	public static final int notification_ringto = 0x7f0d0476;

	public static final int number_cannot_be_em = 0x7f0d0478;

	/**
	 * Static value 2131559551 is 0x7f0d047f. Because it isn't a constant expression, callers read
	 * it from this class instead of holding a copied value.
	 */
	public static final int ok;

	public static final int one_sentence_at_a_t = 0x7f0d0489;

	public static final int open = 0x7f0d048a;

	public static final int open_brace = 0x7f0d048b;

	public static final int open_double_quotati = 0x7f0d048c;

	public static final int opening_parenthesis = 0x7f0d0492;

	public static final int or = 0x7f0d0497;

	public static final int other_files = 0x7f0d0498;

	public static final int page_reading = 0x7f0d049e;

	public static final int panic = 0x7f0d049f;

	public static final int paused = 0x7f0d04af;

	public static final int percent_sign = 0x7f0d04b0;

	public static final int period = 0x7f0d04b4;

	public static final int phone_call_error = 0x7f0d04b6;

	public static final int phone_card_network = 0x7f0d04b7;

	public static final int phone_ringtone_set = 0x7f0d04bb;

	public static final int pick_your_nose = 0x7f0d04c0;

	public static final int pig_s_head = 0x7f0d04c2;

	public static final int ping_pong = 0x7f0d04c3;

	public static final int plain_and_simple = 0x7f0d04c4;

	public static final int please_install_a_ne = 0x7f0d04d5;

	/**
	 * Assigned 0x7f0d04dd (2131559645), directly below please_select_the_d at 0x4de.
	 */
	public static final int please_select_an_ex;

	public static final int please_select_the_d = 0x7f0d04de;

	public static final int please_select_which = 0x7f0d04df;

	/**
	 * These three take 0x7f0d04e2, 0x4e3 and 0x4e4 in declaration order, all assigned in the
	 * static block.
	 */
	public static final int please_set_the_pron;

	public static final int please_set_the_read;

	public static final int please_set_the_scre;

	public static final int please_wait = 0x7f0d04ea;

	public static final int plus = 0x7f0d04eb;

	public static final int point = 0x7f0d04ec;

	public static final int point_note = 0x7f0d04ee;

	public static final int point_out_reading = 0x7f0d04f0;

	public static final int point_zero = 0x7f0d04f2;

	public static final int poo = 0x7f0d04f3;

	public static final int poor = 0x7f0d04f4;

	public static final int popup_more_actions = 0x7f0d04f5;

	public static final int pound_no = 0x7f0d04f8;

	public static final int pound_sign = 0x7f0d04f9;

	public static final int pout = 0x7f0d04fa;

	public static final int press_and_hold_th = 0x7f0d0508;

	public static final int press_ok = 0x7f0d050c;

	public static final int press_volume_down_up_at_the_same_time = 0x7f0d050d;

	public static final int previous_page = 0x7f0d0511;

	public static final int pride = 0x7f0d0512;

	/**
	 * The three pronunciation fields and put_away_keyboard take 0x7f0d051c to 0x7f0d051f. query
	 * follows as a literal at 0x520, so five ids in a row are split between the static block and
	 * inline literals.
	 */
	public static final int pronunciation_role;

	public static final int pronunciation_speed;

	public static final int pronunciation_voice;

	public static final int put_away_keyboard;

	public static final int query = 0x7f0d0520;

	public static final int question_mark = 0x7f0d0522;

	public static final int question_mark_1 = 0x7f0d0523;

	/**
	 * Assigned 2131559743, which is 0x7f0d053f, between question_mark_1 at 0x523 and
	 * read_numbers_by_num at 0x54b.
	 */
	public static final int quit_select_all;

	public static final int read_numbers_by_num = 0x7f0d054b;

	public static final int read_numbers_numeri = 0x7f0d054c;

	/**
	 * read_screen_tone is 0x7f0d054e and read_screen_volume is 0x7f0d054f, both below
	 * registered_trademar at 0x560.
	 */
	public static final int read_screen_tone;

	public static final int read_screen_volume;

	public static final int registered_trademar = 0x7f0d0560;

	public static final int remote_control = 0x7f0d0566;

	public static final int restore = 0x7f0d057e;

	public static final int reversed_sigh = 0x7f0d0582;

	public static final int rice = 0x7f0d0583;

	public static final int right_angle_bracket = 0x7f0d0584;

	public static final int right_angle_bracket_1 = 0x7f0d0585;

	public static final int right_angle_left_do = 0x7f0d0586;

	public static final int right_arrow = 0x7f0d0587;

	public static final int right_bracket = 0x7f0d0588;

	public static final int right_double_quotat = 0x7f0d0589;

	/**
	 * Static value 2131559818 is 0x7f0d058a, directly between right_double_quotat at 0x589 and
	 * right_hexagon_paren at 0x58b.
	 */
	public static final int right_fling;

	public static final int right_hexagon_paren = 0x7f0d058b;

	public static final int right_pointed_doubl = 0x7f0d058c;

	public static final int right_pointed_singl = 0x7f0d058d;

	public static final int right_right_double = 0x7f0d058e;

	public static final int right_shumin = 0x7f0d058f;

	public static final int right_single_dan = 0x7f0d0590;

	public static final int right_slash = 0x7f0d0591;

	public static final int right_stroke_call = 0x7f0d0592;

	/**
	 * right_swipe_to_save and right_swipe_to_save_1 get 0x7f0d0596 and 0x7f0d0597. right_tai_chi
	 * follows as a literal at 0x598.
	 */
	public static final int right_swipe_to_save;

	public static final int right_swipe_to_save_1;

	public static final int right_tai_chi = 0x7f0d0598;

	public static final int rmb_symbol = 0x7f0d05a8;

	public static final int rose = 0x7f0d05a9;

	public static final int sad = 0x7f0d05aa;

	/**
	 * Assigned 2131559854, which is 0x7f0d05ae, after sad at 0x5aa and before scale at 0x5c1.
	 */
	public static final int save_changes;

	public static final int scale = 0x7f0d05c1;

	public static final int scare = 0x7f0d05c2;

	public static final int scenario = 0x7f0d05c3;

	public static final int search = 0x7f0d05d3;

	public static final int search_menu_title = 0x7f0d05d5;

	public static final int seconds = 0x7f0d05df;

	public static final int section_symbol = 0x7f0d05e0;

	public static final int seduction = 0x7f0d05e1;

	public static final int select = 0x7f0d05e2;

	/**
	 * The five blank finals from here to selected get 0x7f0d05e4, 0x5e6, 0x5e8, 0x5ec and 0x5ef.
	 * The gaps between them mean these ids are not consecutive either.
	 */
	public static final int select_all;

	public static final int select_directory_in;

	public static final int select_file_interfa;

	public static final int select_this_directo;

	public static final int selected;

	public static final int semicolon = 0x7f0d05f9;

	public static final int send = 0x7f0d05fa;

	/**
	 * server_returned_dat becomes 0x7f0d060b, and set_successfully becomes 0x7f0d0612, two below
	 * settings at 0x614.
	 */
	public static final int server_returned_dat;

	public static final int set_successfully;

	public static final int settings = 0x7f0d0614;

	public static final int setup_failed_file = 0x7f0d0615;

	public static final int shaking = 0x7f0d0617;

	/**
	 * Assigned 2131559964, which is 0x7f0d061c, below shh at 0x61f.
	 */
	public static final int share_screen_readin;

	public static final int shh = 0x7f0d061f;

	public static final int short_dash = 0x7f0d0620;

	public static final int short_horizontal = 0x7f0d0621;

	public static final int show_of_love = 0x7f0d0624;

	public static final int shut_up = 0x7f0d0626;

	public static final int shy = 0x7f0d0627;

	/**
	 * Static value 2131559976 is 0x7f0d0628, one below sijiao at 0x629.
	 */
	public static final int sign_in_and_identif;

	public static final int sijiao = 0x7f0d0629;

	public static final int simple_smile = 0x7f0d0633;

	public static final int single_dan_quot = 0x7f0d0635;

	public static final int size = 0x7f0d0636;

	public static final int skeleton = 0x7f0d0637;

	public static final int skipping_rope = 0x7f0d0638;

	public static final int sleep = 0x7f0d0639;

	/**
	 * slide_left_to_cance is 0x7f0d063a, next to its _s variant at 0x63b. slide_left_to_delet and
	 * slide_left_to_undo follow at 0x63c and 0x63e, and slide_right_to_conf is 0x641, next to its
	 * _s variant at 0x642.
	 */
	public static final int slide_left_to_cance;

	public static final int slide_left_to_cance_s = 0x7f0d063b;

	public static final int slide_left_to_delet;

	public static final int slide_left_to_undo;

	public static final int slide_right_to_conf;

	public static final int slide_right_to_conf_s = 0x7f0d0642;

	public static final int slide_up_and_down_t = 0x7f0d0644;

	public static final int smile = 0x7f0d064d;

	public static final int smile_1 = 0x7f0d064e;

	public static final int sms_ringtone_set_su = 0x7f0d0658;

	public static final int sneer = 0x7f0d0664;

	public static final int soldier = 0x7f0d0666;

	public static final int space = 0x7f0d066c;

	/**
	 * These five static-block fields take 0x7f0d066f, 0x670, 0x671, 0x672 and 0x674, stopping just
	 * below spit at 0x675.
	 */
	public static final int speech_test_content;

	public static final int speechrole;

	public static final int speechrole_selection_s;

	public static final int speechspeed;

	public static final int speek_test_text;

	public static final int spit = 0x7f0d0675;

	public static final int square_meter = 0x7f0d067e;

	public static final int square_root = 0x7f0d067f;

	/**
	 * Forty-three consecutive ids, from 0x7f0d0680 for st_call_someone through 0x7f0d06aa for
	 * st_undefined, each one higher than the previous line.
	 */
	public static final int st_call_someone = 0x7f0d0680;

	public static final int st_content_changed_prompt = 0x7f0d0681;

	public static final int st_dmvoice_notepad = 0x7f0d0682;

	public static final int st_focus_first_edittext = 0x7f0d0683;

	public static final int st_focus_last_edittext = 0x7f0d0684;

	public static final int st_launch_system_settings = 0x7f0d0685;

	public static final int st_list_scroll_last_page = 0x7f0d0686;

	public static final int st_list_scroll_next_page = 0x7f0d0687;

	public static final int st_move_focus_bottom = 0x7f0d0688;

	public static final int st_move_focus_top = 0x7f0d0689;

	public static final int st_next_frequency_fmradio = 0x7f0d068a;

	public static final int st_notify_state = 0x7f0d068b;

	public static final int st_open_close_data_roaming = 0x7f0d068c;

	public static final int st_open_close_fmradio = 0x7f0d068d;

	public static final int st_open_close_wifi = 0x7f0d068e;

	public static final int st_open_dm_apps = 0x7f0d068f;

	public static final int st_open_notification_bar = 0x7f0d0690;

	public static final int st_open_system_apps = 0x7f0d0691;

	public static final int st_open_virtual_window = 0x7f0d0692;

	public static final int st_openclose_dmphoneapp = 0x7f0d0693;

	public static final int st_openclose_revert_counter = 0x7f0d0694;

	public static final int st_openclose_voice = 0x7f0d0695;

	public static final int st_popup_menu = 0x7f0d0696;

	public static final int st_previous_frequency_fmradio = 0x7f0d0697;

	public static final int st_recent_apps = 0x7f0d0698;

	public static final int st_recognize = 0x7f0d0699;

	public static final int st_repeat_all = 0x7f0d069a;

	public static final int st_repeat_remain = 0x7f0d069b;

	public static final int st_report_time_and_revertcounter = 0x7f0d069c;

	public static final int st_screencap = 0x7f0d069d;

	public static final int st_show_app_shortcut_menu = 0x7f0d069e;

	public static final int st_simulate_longpress = 0x7f0d069f;

	public static final int st_start_pause_dmbook = 0x7f0d06a0;

	public static final int st_start_pause_dmmusic = 0x7f0d06a1;

	public static final int st_start_record = 0x7f0d06a2;

	public static final int st_start_stop_dmrecord = 0x7f0d06a3;

	public static final int st_start_universal_gestures = 0x7f0d06a4;

	public static final int st_super_reading = 0x7f0d06a5;

	public static final int st_suspendcontinue_revert_counter = 0x7f0d06a6;

	public static final int st_switch_screen_dim_state = 0x7f0d06a7;

	public static final int st_third_app_handup_activation = 0x7f0d06a8;

	public static final int st_toggle_audio_output_fmradio = 0x7f0d06a9;

	public static final int st_undefined = 0x7f0d06aa;

	public static final int star = 0x7f0d06ac;

	public static final int start_download = 0x7f0d06b1;

	public static final int status_bar_notification_info_overflow = 0x7f0d06be;

	public static final int street_dance = 0x7f0d06c1;

	public static final int stroke_right_to_con = 0x7f0d06f6;

	public static final int strong = 0x7f0d06f7;

	public static final int struggle = 0x7f0d06f8;

	/**
	 * Assigned 2131560185, which is 0x7f0d06f9, between struggle at 0x6f8 and sun at 0x6fa.
	 */
	public static final int success;

	public static final int sun = 0x7f0d06fa;

	public static final int super_edit = 0x7f0d06fb;

	public static final int surprised = 0x7f0d0702;

	public static final int sweat = 0x7f0d0706;

	public static final int switch_on = 0x7f0d070b;

	public static final int switch_to_multi_sel = 0x7f0d0719;

	public static final int swivel = 0x7f0d073e;

	public static final int sync_account = 0x7f0d073f;

	public static final int tap_and_hold = 0x7f0d0747;

	public static final int tears = 0x7f0d074a;

	public static final int text_edit = 0x7f0d0751;

	public static final int thai_baht = 0x7f0d0758;

	/**
	 * Static value 2131560287 is 0x7f0d075f, one below the_id_number_you_p at 0x760.
	 */
	public static final int the_directory_does;

	public static final int the_id_number_you_p = 0x7f0d0760;

	public static final int the_password_you_pr = 0x7f0d0763;

	public static final int this_synchronized_consume_data_w = 0x7f0d076e;

	public static final int thousand_semicolon = 0x7f0d076f;

	public static final int toggle_bluetooth_enable = 0x7f0d0779;

	public static final int toggle_confirmed_prompt = 0x7f0d077a;

	/**
	 * Assigned 0x7f0d077b (2131560315), filling the id between toggle_confirmed_prompt at 0x77a
	 * and toggle_flashlight at 0x77c.
	 */
	public static final int toggle_del_confirmed_prompt;

	public static final int toggle_flashlight = 0x7f0d077c;

	public static final int toggle_locationservice_enable = 0x7f0d077d;

	public static final int toggle_tp_state = 0x7f0d077e;

	public static final int torture = 0x7f0d0781;

	public static final int trademark_symbols = 0x7f0d0784;

	public static final int trapped = 0x7f0d0786;

	/**
	 * Static value 2131560327 is 0x7f0d0787, between trapped at 0x786 and turn_back at 0x788.
	 */
	public static final int tts_voice_select_w;

	public static final int turn_back = 0x7f0d0788;

	/**
	 * unable_to_access and unable_to_connect_t become 0x7f0d0798 and 0x7f0d0799 in the static
	 * block.
	 */
	public static final int unable_to_access;

	public static final int unable_to_connect_t;

	public static final int uncheck = 0x7f0d079d;

	public static final int underline = 0x7f0d07a1;

	public static final int unknown = 0x7f0d07a3;

	public static final int unknown_sim_card_st = 0x7f0d07a5;

	public static final int unselect = 0x7f0d07ab;

	public static final int unstable_version = 0x7f0d07af;

	public static final int up_arrow = 0x7f0d07b0;

	public static final int upload_progress = 0x7f0d07b9;

	public static final int upper_case = 0x7f0d07ba;

	/**
	 * These five fields, ending with user_cancel, take 0x7f0d07bb to 0x7f0d07bf. value_switch_off
	 * continues as a literal at 0x7c0, so the run crosses both ways of setting a value.
	 */
	public static final int use_naverclova_voice;

	public static final int use_the_same_voice;

	public static final int use_third_party_voi;

	public static final int use_third_party_voi_1;

	public static final int user_cancel;

	public static final int value_switch_off = 0x7f0d07c0;

	public static final int value_switch_on = 0x7f0d07c1;

	public static final int vcf_file_search_w = 0x7f0d07c2;

	public static final int vertical_bar = 0x7f0d07c3;

	public static final int victory = 0x7f0d07c4;

	/**
	 * The voice library fields are 0x7f0d07d6 and 0x7d7, the voice settings fields are 0x7da and
	 * 0x7db, and volume is 0x7dd, one below watermelon at 0x7de.
	 */
	public static final int voice_library_is_no;

	public static final int voice_library_selec;

	public static final int voice_settings_inte;

	public static final int voice_settings_list;

	public static final int volume;

	public static final int watermelon = 0x7f0d07de;

	public static final int wave = 0x7f0d07df;

	public static final int weak = 0x7f0d07e1;

	public static final int welcome = 0x7f0d07e3;

	public static final int white_eyes = 0x7f0d07e7;

	public static final int white_square_left_p = 0x7f0d07e8;

	public static final int white_square_right = 0x7f0d07e9;

	public static final int wipe_the_sweat = 0x7f0d07ea;

	public static final int words_are_limited_t = 0x7f0d07ed;

	public static final int wrong_number = 0x7f0d07f0;

	public static final int xinhao = 0x7f0d07f1;

	public static final int yawn = 0x7f0d07f2;

	public static final int year = 0x7f0d07f3;

	public static final int yen = 0x7f0d07f4;

	public static final int you_can_select_one = 0x7f0d07f9;

	/**
	 * you_currently_have is 0x7f0d07fa, you_have_not_saved is 0x7f0d0805 and you_need_to_log_in_2
	 * is 0x7f0d080a, each between the literal ids on either side of it.
	 */
	public static final int you_currently_have;

	public static final int you_do_not_seem_to = 0x7f0d07fb;

	public static final int you_have_not_insert = 0x7f0d0803;

	public static final int you_have_not_saved;

	public static final int you_have_not_select_1 = 0x7f0d0807;

	public static final int you_need_to_log_in_2;

	public static final int you_need_to_log_in_3 = 0x7f0d080b;

	public static final int your_current_entry = 0x7f0d080e;

	public static final int your_phone_039 = 0x7f0d080f;

	public static final int yuanquan = 0x7f0d0811;

	public static final int yuanquanneidian = 0x7f0d0812;

	/**
	 * At 0x7f0d0814 this is the largest id in the class. Its top bit is clear, so like every value
	 * here it is a positive int.
	 */
	public static final int zero = 0x7f0d0814;

	static {
		// Runs once when the class is initialized and must assign each blank final declared above
		// exactly once; the Java compiler rejects a missed or repeated assignment. To compare a
		// decimal value with the hex ids, subtract 2131558400, which is 0x7f0d0000. For example,
		// 2131558471 leaves 71, or 0x47, so all_selected is 0x7f0d0047.
		all_selected = 2131558471;
		an_exception_occurr = 2131558478;
		back = 2131558568;
		backkey = 2131558570;
		backkey_to_cance = 2131558571;
		cancel = 2131558665;
		centerkey = 2131558683;
		centerkey_to_conf = 2131558684;
		confirm = 2131558734;
		current_directory = 2131558812;
		delete = 2131558838;
		deselected = 2131558864;
		emotion = 2131558968;
		emotion_selection_s = 2131558969;
		emotionstrength = 2131558970;
		emotionstrength_selection_s = 2131558971;
		enter_multi_select = 2131558984;
		failed = 2131559060;
		// 2131559078 − 2131558400 = 678 = 0x2a6, so failed_with_msg is 0x7f0d02a6. That is above
		// failed_to_restore_d at 0x29b and below file_size at 0x2b3.
		failed_with_msg = 2131559078;
		follow_screen_readi = 2131559111;
		follow_the_voice_of = 2131559112;
		format_input_max = 2131559115;
		format_input_prefix = 2131559116;
		format_input_remain = 2131559117;
		identify_account_nu = 2131559191;
		in_progress = 2131559208;
		in_progress_percent = 2131559209;
		input_cannot_be_emp = 2131559221;
		inputdialog_made_chang_w = 2131559237;
		intonation = 2131559245;
		kim_voice_setti = 2131559272;
		left_fling = 2131559289;
		memory_card = 2131559381;
		naver_tts_valid_w = 2131559481;
		naverclova_voice_des = 2131559482;
		network_request_fai = 2131559487;
		no_files_in_in_the = 2131559507;
		no_files_in_the_dir = 2131559508;
		not_selected = 2131559532;
		// 2131559551 − 2131558400 = 1151 = 0x47f, so ok is 0x7f0d047f. That is between
		// number_cannot_be_em at 0x478 and one_sentence_at_a_t at 0x489.
		ok = 2131559551;
		please_select_an_ex = 2131559645;
		please_set_the_pron = 2131559650;
		please_set_the_read = 2131559651;
		please_set_the_scre = 2131559652;
		pronunciation_role = 2131559708;
		pronunciation_speed = 2131559709;
		pronunciation_voice = 2131559710;
		put_away_keyboard = 2131559711;
		quit_select_all = 2131559743;
		read_screen_tone = 2131559758;
		read_screen_volume = 2131559759;
		right_fling = 2131559818;
		right_swipe_to_save = 2131559830;
		right_swipe_to_save_1 = 2131559831;
		save_changes = 2131559854;
		select_all = 2131559908;
		select_directory_in = 2131559910;
		select_file_interfa = 2131559912;
		select_this_directo = 2131559916;
		selected = 2131559919;
		server_returned_dat = 2131559947;
		set_successfully = 2131559954;
		share_screen_readin = 2131559964;
		sign_in_and_identif = 2131559976;
		slide_left_to_cance = 2131559994;
		slide_left_to_delet = 2131559996;
		slide_left_to_undo = 2131559998;
		slide_right_to_conf = 2131560001;
		speech_test_content = 2131560047;
		speechrole = 2131560048;
		speechrole_selection_s = 2131560049;
		speechspeed = 2131560050;
		speek_test_text = 2131560052;
		// 2131560185 leaves 1785 = 0x6f9 after subtracting the base, so success is 0x7f0d06f9.
		success = 2131560185;
		the_directory_does = 2131560287;
		toggle_del_confirmed_prompt = 2131560315;
		tts_voice_select_w = 2131560327;
		unable_to_access = 2131560344;
		unable_to_connect_t = 2131560345;
		use_naverclova_voice = 2131560379;
		use_the_same_voice = 2131560380;
		use_third_party_voi = 2131560381;
		use_third_party_voi_1 = 2131560382;
		user_cancel = 2131560383;
		voice_library_is_no = 2131560406;
		voice_library_selec = 2131560407;
		voice_settings_inte = 2131560410;
		voice_settings_list = 2131560411;
		// 2131560413 leaves 2013 = 0x7dd, so volume is 0x7f0d07dd.
		volume = 2131560413;
		you_currently_have = 2131560442;
		you_have_not_saved = 2131560453;
		// 2131560458 leaves 2058 = 0x80a, so this last assignment gives 0x7f0d080a, one below the
		// literal you_need_to_log_in_3 at 0x80b.
		you_need_to_log_in_2 = 2131560458;
	}
}
