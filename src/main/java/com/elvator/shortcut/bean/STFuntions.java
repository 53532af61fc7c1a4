/*
 * Enumerates the shortcut actions. Each action pairs a name string resource with an optional
 * description resource, an optional number, and a flag that decides whether it stays valid when
 * isValid is asked with isDMApp true. Callers turn a constant into display text with getName and
 * getDesc. getName can tailor the label from a parameter: a '#'-separated string for calls and app
 * launches, or a Boolean state for toggles. isValid gates each action on Build.VERSION.SDK_INT, a
 * DeviceUtil check or the isOhos reflection test. Shortcut ids are made by OR-ing a menu, key or
 * gesture flag bit onto the ordinal, and getSTFuntionsById strips those bits to map an id back to
 * its constant.
 */
package com.elvator.shortcut.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.res.strings.StringIds;

import com.elvator.common.DeviceUtil;

/**
 * Six constructors cover the argument shapes used below, and every one takes a name resource id.
 * Anything a constructor does not set keeps its field default: descResId 0, num -1, isValidInDMApp
 * true.
 */
public enum STFuntions {

    /**
     * Ordinal 0. getSTFuntionsById returns it for any id it cannot map, and isValid has no case
     * for it, so it is always reported invalid.
     */
    UNDEFINE(StringIds.undefined, StringIds.do_nothing),
    SHOW_SHORTCUT_MENU(StringIds.global_shortcut_men, StringIds.popup_the_global_sh),//点击弹出全局快捷菜单
    GO_BACK(StringIds.back, StringIds.back_to_previous_in),//返回上一层
    GO_HOME(StringIds.return_to_desktop, StringIds.go_directly_to_the),//返回桌面
    SHOW_RECENTS(StringIds.recently_run_apps, StringIds.enter_the_recently),//开启最近使用的应用
    SHOW_NOTIFICATIONS(StringIds.notification_bar, StringIds.go_to_the_system_no),//进入系统通知栏界面
    /**
     * The boolean false is isValidInDMApp, so isValid(true) returns false for this constant before
     * any SDK check. The same holds for every constant built with false.
     */
    NAVIGATE_FORWARD(StringIds.next_focus, false, StringIds.move_the_screen_rea_2),//向下、右移动焦点
    NAVIGATE_BACKWARD(StringIds.previous_focus, false, StringIds.move_the_screen_rea_1),//向上、左移动焦点
    /**
     * Four-argument form: name, isValidInDMApp, num, description. The 115 is stored as num and is
     * only returned by getNum.
     */
    IMAGE_REMARKS(StringIds.graphic_translation, false, 115, StringIds.you_can_rename_the),// 图像标签
    GRANULARITY_INCREASE(StringIds.smart_mode_forward, false, StringIds.switch_smart_mode_b),// 切换颗粒度更大
    GRANULARITY_DECREASE(StringIds.smart_mode_reverse, false, StringIds.switch_smart_mode_f),// 切换颗粒度更小
    NAVIGATE_TO_BEGINNING(StringIds.focus_to_top, false, StringIds.move_the_screen_rea),//移动焦点到顶部
    NAVIGATE_TO_END(StringIds.focus_to_bottom, false, StringIds.move_screen_reading),//移动焦点到底部
    NAVIGATE_LAST_PAGE(StringIds.list_scrolls_to_pre, StringIds.when_the_current_pa_1),//列表滚动到上一页
    NAVIGATE_NEXT_PAGE(StringIds.list_scrolls_to_nex, StringIds.when_the_current_pa),//列表滚动到下一页
    DM_VIRTUAL_SCREEN(StringIds.screen_edit, StringIds.get_the_current_scr),//获取当前屏幕的字符组织，方便阅读及编辑
    FULL_SCREEN_READ_FROM_BEGINNING(StringIds.full_text_reading, false, StringIds.read_from_beginning),// 从头开始朗读全文
    FULL_SCREEN_READ_FROM_CURSOR(StringIds.start_reading_from, false, 122, StringIds.read_from_the_curre),// 从当前焦点朗读全文
    SHOW_OCR_MENU(StringIds.text_image_recognit, false, StringIds.the_text_image_reco),//文字识别，Ocr
    LAUNCH_DMVOICE(StringIds.dm_voice, StringIds.quickly_activate_po),//快捷启动
    VOICE_NOTES(StringIds.voice_notes, StringIds.quickly_start_the_v),//快速启动语音记事本制作
    /**
     * Three-int form: name, num, description. Because isValidInDMApp keeps its default true, this
     * constant passes the first check in isValid(true).
     */
    ADJUST_SPEED_OF_SPEECH(StringIds.speed_adjustment, 70, StringIds.enter_the_screen_re),//调节屏幕朗读语速
    REPORT_CURRENT_STATE(StringIds.phone_status_announ, 66, StringIds.broadcast_the_curre_3),//播报手机当前状态
    SWITCH_ONOFF_DATA_NETWORK(StringIds.data_network_switch, 62, StringIds.quickly_turn_the_da),//打开关闭数据联网
    SWITCH_ONOFF_WLAN(StringIds.wireless_network_sw, 63, StringIds.quickly_turn_on_or_1),//打开关闭WLan功能，无线网络
    SWITCH_ONOFF_LOCATION_SERVICE(StringIds.location_service_sw, 117, StringIds.quick_turn_on_or_of),//关闭、打开位置服务
    SWITCH_ONOFF_BLUETOOTH(StringIds.bluetooth_switch, 61, StringIds.turn_bluetooth_on_o),//打开、关闭蓝牙
    SCREENSHOTS_AND_SHARE(StringIds.capture_and_share, 90, StringIds.take_a_screenshot_o),//截屏并分享
    COPY(StringIds.copy, false, 74, StringIds.copy_what_you_just),//复制当前焦点内容
    COPY_WITH_APPEND(StringIds.append_replication, false, 75, StringIds.add_what_you_just_h),//追加复制上次复制内容
    EXTRACT_URL(StringIds.extract_links_and_n, false, 76, StringIds.separate_links_and),//分离链接并获取网址
    ADJUST_MEDIA_VOLUME(StringIds.media_volume_adjust, 71, StringIds.enter_the_system_me),//调节媒体音量
    MAKE_PHONE_CALL(StringIds.open_point_phone, 112, StringIds.opens_the_interface),//打开电话的用户界面
    SWITCH_ONOFF_COUNT_DOWN(StringIds.start_or_stop_count, StringIds.start_a_new_countdo),// 开始/停止倒计时
    START_OR_SUSPEND_COUNT_DOWN(StringIds.pause_or_resume_tim, StringIds.pause_timing_from_t),// 暂停/继续倒计时
    START_OR_SUSPEND_DMMUSIC(StringIds.pause_or_resume_hig, StringIds.this_function_allow),
    START_OR_SUSPEND_DMBOOK(StringIds.pause_or_resume_rea, StringIds.this_function_allow_1),
    /**
     * num is chosen once at class load: 64 on API 23 or newer, otherwise -1. That -1 is the same
     * value getNum returns for constants built without a number.
     */
    SWITCH_ONOFF_FLASHLIGHT(StringIds.flashlight_switch, Build.VERSION.SDK_INT >= 23 ? 64 : -1, StringIds.quickly_turn_flashl),//手机闪光灯开关
    /**
     * Passes 0 as the description id, so getDesc returns null for it without reading resources;
     * DMCLOCK_SETTINGS does the same.
     */
    SWITCH_ONOFF_AUTO_SHOW_IME(StringIds.eject_ime_switch_au, 120, 0),// 关闭或开启系统输入法自动弹出
    SWITCH_ONOFF_REPORT_KAKAOTALK_MSG(StringIds.switch_report_kakao_msg_mode, 77, StringIds.switch_report_kakao_msg_mode_desc),
    SWITCH_ONOFF_REPORT_SYSTEM_NOTIFICATION(StringIds.notification_broadc, 79, StringIds.switch_notification),

    REPORT_CURSOR(StringIds.repeat, false, StringIds.listen_and_repeat_w),//重复阅读当前焦点发出的声音
    REPORT_CURSOR_WITH_EXPLAIN(StringIds.read_it_word_for_wo, false, 121, StringIds.read_what_you_ve_ju),// 逐字朗读当前焦点
    /**
     * Name-only constants leave descResId at 0, so getDesc returns null for them.
     */
    DISABLE_DMPHONEAPP_VOICE(StringIds.turn_off_screen_rea),//读屏的关闭语音控制
    LAUNCH_DMSETTINGS(StringIds.dm_settings),//显示快捷设置界面
    ADJUST_DMPHONEAPP_VOLUME(StringIds.read_screen_volume, StringIds.enter_the_screen_vo),//调节读屏音量
    SWITCH_ONOFF_IMAGE_REPORT(StringIds.read_picture_inform),//图像语音的开、关控制
    SWITCH_ONOFF_BUTTON_REPORT(StringIds.read_button_informa),//按钮信息播报开、关控制
    ADJUST_RING_VOLUME(StringIds.ringing_volume_adju, 72, StringIds.enter_the_system_ri),//调节铃声音量
    DISABLE_DMPHONEAPP(StringIds.turn_off_pointing_s),//读屏的关闭控制
    SWITCH_ONOFF_SCREEN_DIM(StringIds.black_screen_power, StringIds.quickly_turn_on_or),//快速开启、关闭黑屏省电功能
    /**
     * Its name resource is the same one getName picks for SWITCH_ONOFF_SCREEN_DIM with a false
     * Boolean, and CLOSE_SCREEN_DIM_STATE matches the true case.
     */
    OPEN_SCREEN_DIM_STATE(StringIds.turn_on_black_scree),
    CLOSE_SCREEN_DIM_STATE(StringIds.turn_off_black_scre),

    REPORT_TIME_AND_REVERT_COUNTER(StringIds.broadcast_current_t_1, StringIds.broadcast_the_curre_1),//播报当前时间以及剩余倒计时
    SWITCH_ONOFF_DMPHONEAPP_VOICE(StringIds.turn_screen_reading),// 关闭或开启屏幕语音
    SWITCH_ONOFF_DMPHONEAPP(StringIds.disable_screen_read, StringIds.temporarily_switch),//读屏功能的开、关控制
    START_RECORD(StringIds.start_or_stop_recor, 65, StringIds.quickly_start_or_st),//快速停止、启动电话录音功能

    START_VOICE_ASSISTANT(StringIds.start_voice_assista),// 启动语音助手
    LAUNCH_DM_APP(StringIds.start_a_pointing_ap, StringIds.quickly_open_a_spec),//快速开启指定的自家软件应用
    LAUNCH_SYSTEM_APP(StringIds.start_a_system_app, StringIds.quickly_open_a_spec_1),//快速开启指定的系统软件应用
    FOCUS_FIRST_EDITTEXT(StringIds.move_focus_to_first, false, StringIds.control_to_move_the),// 移动焦点到第一个文字输入框
    SWITCH_ONOFF_AUDIO_RECORD(StringIds.start_or_stop_recor),// 开始/停止录音
    LAUNCH_SYSTEM_SETTINGS(StringIds.open_system_setting, StringIds.enter_the_phone_s_n),// 进入手机系统设置界面
    TOGGLE_TP_STATE(StringIds.touch_screen_switch, StringIds.turn_on_or_off_the),//手机触屏开、关切换
    SWITCH_ONOFF_FMRADIO(StringIds.radio_switch, StringIds.turn_fm_radio_on_or),//打开或关闭FM收音机
    FMRADIO_NEXT_FREQUENCY(StringIds.radio_channel_switc_1, StringIds.switch_to_next_radi),//调到下一个电台频道
    TOGGLE_OUTPUT_FMRADIO(StringIds.radio_headset_or_pl, StringIds.control_radio_playb),//控制收音机从耳机或扬声器播放
    /**
     * getName builds this constant's label from a two- or three-part '#'-separated string
     * parameter instead of the plain name.
     */
    CALL_SOMEONE(StringIds.make_a_fixed_call, StringIds.set_up_a_fixed_numb),//设置固定号码打电话
    FMRADIO_LAST_FREQUENCY(StringIds.radio_channel_switc, StringIds.switch_to_previous_1),//调到上一个电台频道
    FOCUS_LAST_EDITTEXT(StringIds.move_focus_to_last, false, StringIds.control_to_move_the_1),// 移动焦点到最后一个文字输入框

    START_COUNT_DOWN_90MIN(StringIds.start_or_stop_90_mi, 69, StringIds.quickly_start_or_st_2),// 快速停止、启动90倒计时
    START_COUNT_DOWN_30MIN(StringIds.start_or_stop_half, 67, StringIds.quickly_start_or_st_4),// 快速停止、启动30分钟
    START_COUNT_DOWN_60MIN(StringIds.start_or_stop_one_h, 68, StringIds.quickly_start_or_st_3),// 快速停止、启动60分钟
    START_COUNT_DOWN_120MIN(StringIds.start_or_stop_2_hou, 123, StringIds.quickly_start_or_st_1),// 快速停止、启动120分钟
    REPORT_LOCATION_INFO(StringIds.location_informatio_1, 60, StringIds.broadcast_current_l),// 播报当前位置信息
    COPY_DEVICE_ID(StringIds.copy_phone_serial_n, 91, StringIds.copy_the_serial_num),// 复制手机序列号

    TOGGLE_DEFAULT_IME(StringIds.set_default_input_m, 119, StringIds.it_is_convenient_to),// 切换默认输入法

    ADJUST_BRIGHTNESS(StringIds.screen_brightness_a, 73, StringIds.enter_the_system_sc),// 调节屏幕亮度

    FOCUS_OCR(StringIds.focus_text_recognit, false, 107, StringIds.identifies_the_text),// 识别当前焦点
    FULL_SCREEN_OCR(StringIds.full_screen_text_re, false, 108, StringIds.recognize_the_text),// 识别全屏幕文字
    /**
     * IMAGE_OCR, SCENE_OCR, DESCRIBING_PICTURE and START_COMBINED_GESTURES have no case in
     * isValid, so it returns false for them.
     */
    IMAGE_OCR(StringIds.image_content_recog, false),// 图片内容识别
    SCENE_OCR(StringIds.scene_recognition, false),// 场景识别
    FOCUS_CLICK_GUIDE(StringIds.focus_guided_tap, false, 104,StringIds.some_focus_can_t_be),// 焦点引导点击
    FOCUS_CHARATER_CLICK_GUIDE(StringIds.in_focus_guided_tap, false, 105,StringIds.some_apps_need_to_t),// 焦点内逐字引导点击
    FULL_SCREEN_WORDS_CLICK_GUIDE(StringIds.full_screen_boot_ta, false, 106,StringIds.multiple_focuses_of),// 全屏焦点引导点击
    DESCRIBING_PICTURE(StringIds.look_at_the_picture, false, StringIds.describe_the_scene),// 描述图片
    FOCUS_LONG_PRESS(StringIds.execute_by_action, false, StringIds.automatically_doubl ),// 长按
    START_COMBINED_GESTURES(StringIds.two_step_mode, StringIds.after_performing_th),// 二级手势
    START_UNIVERSAL_GESTURE(StringIds.numbering_mode, StringIds.enter_numbering_mod),// 序号模式

    COPY_AND_SHARE_LOCATION_INFO(StringIds.copy_current_locati, 92, StringIds.location_informatio),
    REPORT_CLIPBOARD_CONTENT(StringIds.read_clipboard),
    INSERT_VERIFICATION_CODE(StringIds.paste_sms_verificat, StringIds.in_the_place_where),
    UNIVERSAL_EDITOR(StringIds.focus_edit, false, StringIds.you_can_obtain_the),
    CURRENT_TEXT_SHARE(StringIds.share_current_readi, false),
    THIRDAPP_HANDUP_ACTIVICATION(StringIds.hand_up_activation, false, StringIds.when_enabled_touch),
    ADJUST_ACCESSIBILITY_VOLUME(StringIds.accessible_volume_a, StringIds.enter_the_system_ba),
    REPORT_TIME(StringIds.current_time_broadc, StringIds.broadcast_the_curre),
    REPORT_WEATHER(StringIds.weather_report, StringIds.broadcast_current_w),
    REPORT_DETAILED_DATE(StringIds.time_gregorian_cal, StringIds.broadcast_current_t),
    REPORT_BATTERY_LEVEL(StringIds.power_broadcast, StringIds.broadcast_the_remai),
    REPORT_NETWORK_INFO(StringIds.network_and_sim_car, StringIds.broadcast_the_curre_2),
    REPORT_REVERT_COUNTER(StringIds.timed_time_broadcas, StringIds.broadcast_the_remai_1),
    QUICK_APP_LIST(StringIds.quick_app_list, StringIds.go_to_the_list_of_q),
    SWITCH_ONOFF_CONTENT_CHANGED_PROMPT(StringIds.reading_switch_for, StringIds.monitor_the_selecte),
    SHOW_GRANULARITY_MENU(StringIds.smart_mode_menu, StringIds.the_smart_mode_menu),
    FOCUS_DOUBLE_CLICK(StringIds.perform_double_clic, StringIds.some_apps_need_to_b),
    SWITCH_ONOFF_SUPER_READING(StringIds.super_reading_switc, StringIds.some_third_party_ap),
    SWITCH_ONOFF_VIEW_SCROLL_EFFECT(StringIds.list_scroll_prompt),
    LAUNCH_DMMARKET(StringIds.dm_market),
    FULL_COPY(StringIds.full_text_copy),
    SCREEN_LOCK(StringIds.screen_lock, StringIds.execute_lock_screen),
    STOPSPEAK_PROXIMITY_CLOSE(StringIds.turn_on_or_off_inte),
    DM_EDITOR_SELECTOR( StringIds.super_editor, 111,StringIds.go_to_the_super_edi ),
    DM_EDITOR_FULL( StringIds.full_text_editing, false, StringIds.text_content_can_be ),
    DM_EDITOR_CLIPBOARD( StringIds.clipboard_edit, StringIds.the_current_system ),
    DM_EDITOR_FILE( StringIds.document_edit, StringIds.you_can_choose_to_r ),
    SCREEN_FREEZE( StringIds.screen_freeze, StringIds.freeze_the_screen_t),
    SWITCH_ONOFF_SCREEN_FREEZE( StringIds.screen_freeze_switc),

    SHOW_CONTROL_CENTER( StringIds.control_center, StringIds.go_to_system_contro ),
    ENTER_NOTIFICATION_CENTER( StringIds.notification_center, 110, StringIds.go_to_the_alert_not),
    DM_EDITOR_NEW( StringIds.new_edit, StringIds.opens_a_blank_docum ),
    MEDIA_CONTROL_MENU( StringIds.media_control, 113, StringIds.you_can_enter_the_p ),
    MEDIA_PLAY_PAUSE( StringIds.pause_or_resume_pla_1, 114, StringIds.pause_or_resume_pla),
    MEDIA_PREVIOUS( StringIds.previous, StringIds.control_system_play_1 ),
    MEDIA_NEXT( StringIds.next, StringIds.control_system_play ),
    MEDIA_PAUSE( StringIds.pause_all, StringIds.pause_playback_of_a ),
    SWITCH_ONOFF_ALL_NOTIFICATION_REPORT(StringIds.pause_all_notificat, StringIds.pause_automatic_bro),

    SWITCH_ONOFF_TIME_KEEPING(StringIds.start_or_stop_posit, StringIds.positive_timing_can),
    CLIPBOARD_MANAGEMENT(StringIds.clipboard_manager, StringIds.opens_the_point_cli),
    KANKAN_TAKEPICTURE(StringIds.take_whatever_you_w, StringIds.go_to_the_light_and),
    CONTINUOUS_CLICK(StringIds.continuous_auto_tap_1, false, 127, StringIds.automatically_tap_t),
    SWITCH_ONOFF_SCREEN_ROTATION(StringIds.automatic_screen_ro, StringIds.quickly_turn_on_or_2),
    /**
     * Its name resource is the one getName returns for SWITCH_ONOFF_SCREEN_ROTATION with a true
     * Boolean; SCREEN_ROTATION_ON matches the false case.
     */
    SCREEN_ROTATION_OFF(StringIds.turn_off_automatic),
    SCREEN_ROTATION_ON(StringIds.turn_on_automatic_s),
    CONTINUOUS_CLICK_SETTINGS(StringIds.continuous_auto_tap, 128, StringIds.enter_the_continuou),
    CHECK_OCR_RECORD(StringIds.identify_record, StringIds.view_recognition_re),
    SWITCH_ONOFF_AUTO_SCREEN_IMAGE(StringIds.auto_image_descript, StringIds.automatically_ident),
    FOCUS_IMAGE_RECOGNITION(StringIds.focus_visual_dialog, false, StringIds.identifies_the_imag),
    SCREEN_IMAGE_RECOGNITION(StringIds.full_screen_visual, false, StringIds.recognize_the_image),
    FOCUS_IMAGE_WORDS(StringIds.focus_image_descrip, false, StringIds.identifies_a_one_se),
    SCREEN_IMAGE_WORDS(StringIds.full_screen_image_d, false, StringIds.identifies_the_enti),
    SCREEN_PAGE_LEFT(StringIds.screen_page_left, false, StringIds.perform_a_double_po_1),
    SCREEN_PAGE_RIGHT(StringIds.screen_page_right, false, StringIds.perform_a_double_po),
    DMCLOCK_SETTINGS(StringIds.clock_settings, 129, 0),
    REPORT_WEEK_DATE(StringIds.solar_week_and_lun,StringIds.broadcast_current_s),
    TTS_ENGINE_NEXT(StringIds.voice_engine_forwar,StringIds.switch_to_next_spee),
    TTS_ENGINE_PREVIOUS(StringIds.voice_engine_revers,StringIds.switch_to_previous),
    SWITCH_ONOFF_STREAM_ACCESSIBILITY(StringIds.accessible_access_s,StringIds.quickly_open_or_clo),
    SWITCH_ONOFF_FLIGHT_MODE(StringIds.flight_mode_switch,StringIds.quickly_turn_airpla),
    SWITCH_ONOFF_SLIENT_MODE(StringIds.mute_mode_switch,StringIds.quickly_turn_mute_o),
    START_COUNT_DOWN_MINS(StringIds.custom_countdown,StringIds.quickly_start_a_cus),
    SEEKBAR_SET_PROGRESS(StringIds.drag_bar_reposition,StringIds.adjust_the_progress),
    CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE(StringIds.continuous_full_scr),
    SUSPEND_CONTINUOUS_MAIN_SPEAK(StringIds.pause_or_resume_rea_1),

    PASTE(StringIds.paste, false),
    EDITTEXT_CLEAR(StringIds.clear_edit_box, false),
    AUTO_SCREEN_IMAGE_ON(StringIds.turn_on_automatic_i),
    AUTO_SCREEN_IMAGE_OFF(StringIds.turn_off_automatic_4),
    SETUP_APP_SCENCE_TTS(StringIds.configure_voice_sce, false),
    PHONECALL_ANSWER_OR_HANGUP(StringIds.answer_or_end_phone),
    /**
     * Ordinals feed the shortcut ids, so inserting or reordering constants shifts the id of every
     * later constant, while appending here leaves existing ids unchanged. Ordinals must also stay
     * below 1024 so they never overlap the flag bits.
     */
    ENTER_YOUTUBE_SEARCH(StringIds.enter_youtube_search);

    public static final String LAUNCH_APP_KEY_SUFFIX = "App";
    public static final String CALL_SOMEONE_KEY_SUFFIX = "CallSomeOne";

    /**
     * Bits 10 to 12 together (0x1C00, 7168), the union of the three flag masks below; used to test
     * for and strip the flags.
     */
    private static final int SHORTCUT_MASK = 0x7 << 10;
    /**
     * Flag bits OR-ed onto an ordinal: 4096 marks a menu id, 2048 a key id and 1024 a gesture id.
     */
    private static final int SHORTCUT_MENU_MASK = 1 << 12;
    private static final int SHORTCUT_KEY_MASK = 1 << 11;
    private static final int SHORTCUT_GESTURE_MASK = 1 << 10;

    /**
     * String resource ids; a descResId of 0 means the constant has no description.
     */
    private int nameResId;
    private int descResId;

    /**
     * Cleared by the constructors that take false; isValid(true) then rejects the constant at
     * once.
     */
    private boolean isValidInDMApp = true;

    /**
     * Returns true only when the named class can be loaded and its class loader's parent is null,
     * meaning the loader sits directly under the bootstrap loader. A missing class gives false.
     * The lookup runs again on every call, and isValid calls it for the rotation and
     * control-center cases.
     */
    public static boolean isOhos() {
        try {
            Class<?> abilityClass = Class.forName("ohos.aafwk.ability.Ability");
            ClassLoader abilityClassLoader = abilityClass.getClassLoader();
            Log.d("Util_", "abilityClassLoader: " + abilityClassLoader);
            // A null loader means the class came from the bootstrap loader itself, and this check
            // treats that as false.
            return abilityClassLoader != null && abilityClassLoader.getParent() == null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Enum static initializers run only after all constants are constructed, so no constructor may
     * read these flags; they would still be false at that point.
     */
    static final boolean isNoainX7;
    static final boolean isAlpsMy2016;
    static final boolean isMiWangM2s;
    static {
        // The flags are fixed once at class initialization by exact, case-sensitive comparison
        // with the build key; any other key leaves them false.
        String deviceId = DeviceUtil.getBuildKey();
        // Each comparison calls equals on the literal, so a null build key yields false rather
        // than an exception.
        isNoainX7 = "NOAIN_NOAIN X7-C_NOAIN_X7-C".equals(deviceId)
                || "N11_N11_N11".equals(deviceId)
                || "alps_HT-F8_HT-F8".equals(deviceId)
                || "alps_HT-F8_full_nx35asm".equals(deviceId)
                || "Coobe X909_Coobe X909_Coobe X909".equals(deviceId)
                || "alps_HC15_HC15".equals(deviceId)
                || "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(deviceId);

        isAlpsMy2016 = ("alps_DM-2016_DM-2016".equals(deviceId))
                || ("alps_MY-2016_MY-2016".equals(deviceId));
        // Caches DeviceUtil.isMiWangM2s(); isValid calls that method directly instead of reading
        // this field.
        isMiWangM2s = DeviceUtil.isMiWangM2s();
    }

    /**
     * Stays -1 unless a three- or four-argument constructor sets it; getNum returns it unchanged.
     */
    private int num = -1;

    STFuntions(int nameResId){
        this.nameResId = nameResId;
    }

    STFuntions(int nameResId, int descResId) {
        this.nameResId = nameResId;
        this.descResId = descResId;
    }

    STFuntions(int nameResId, int num, int descResId) {
        this.nameResId = nameResId;
        this.num = num;
        this.descResId = descResId;
    }

    STFuntions(int nameResId, boolean isValidInDMApp) {
        this.nameResId = nameResId;
        this.isValidInDMApp = isValidInDMApp;
    }

    STFuntions(int nameResId, boolean isValidInDMApp, int descResId) {
        this.nameResId = nameResId;
        this.isValidInDMApp = isValidInDMApp;
        this.descResId = descResId;
    }

    STFuntions(int nameResId, boolean isValidInDMApp, int num, int descResId) {
        this.nameResId = nameResId;
        this.isValidInDMApp = isValidInDMApp;
        this.num = num;
        this.descResId = descResId;
    }

    /**
     * Returns null when no description was given (id 0), otherwise the localized string. The
     * context is only dereferenced in the second case.
     */
    public String getDesc(Context context){
        if (descResId == 0) {
            return null;
        }
        return context.getString(descResId);
    }
    /**
     * Plain localized name, used as the fallback by every branch of the overload below.
     */
    public String getName(Context context){
        return context.getString(nameResId);
    }

    /**
     * Builds a label that can depend on param. Null, an empty string, an Integer, any other type,
     * or a string for a constant without special handling all fall through to the plain name.
     * Non-empty strings are parsed for CALL_SOMEONE, LAUNCH_DM_APP, LAUNCH_SYSTEM_APP and
     * SETUP_APP_SCENCE_TTS. Booleans choose between on and off labels for the toggles listed in
     * the switch.
     */
    public String getName(Context context, Object param) {
        if (param == null) {
            return getName(context);
        }
        if (param instanceof String && !TextUtils.isEmpty((String) param)) {
            if (this == STFuntions.CALL_SOMEONE) {
                // Part 0 is a slot value, part 1 the number, and an optional part 2 is placed in
                // front of part 1. For "1#12345" the label uses card_two and "12345"; for
                // "0#100#9" it uses ka_i and "9100".
                String[] splits = param.toString().split("#");
                // A string without '#' gives a single part, so splits[1] throws
                // ArrayIndexOutOfBoundsException. Four or more parts are handled like two.
                String numStr = splits.length == 3 ? splits[2] + splits[1] : splits[1];
                // Integer.valueOf throws NumberFormatException if part 0 is not numeric. A value
                // of 0 selects ka_i; any other value selects card_two.
                String cardStr = context.getString(Integer.valueOf(splits[0]) == 0
                        ? StringIds.ka_i : StringIds.card_two);
                return context.getString(StringIds.slot_call, cardStr, numStr);
            }
            if (this == STFuntions.LAUNCH_DM_APP|| this == STFuntions.LAUNCH_SYSTEM_APP) {
                // Only the text before the first '#' goes into launch_app; for example "Notes#x.y"
                // gives "Notes". A string without '#' is used whole.
                String[] splits = param.toString().split("#");
                return context.getString(StringIds.launch_app, splits[0]);
            }
            if (this == STFuntions.SETUP_APP_SCENCE_TTS) {
                // The whole parameter string is inserted, including any '#'.
                return context.getString(StringIds.voice_scene_configuration, param.toString());
            }
        } else if (param instanceof Boolean) {
            // The instanceof check guarantees a non-null Boolean, so the ternaries below cannot
            // fail on unboxing. In each case true selects the off string and false the on string.
            Boolean isChecked = (Boolean) param;
            switch (this) {
                case SWITCH_ONOFF_WLAN:
                    return isChecked ? context.getString(StringIds.swith_off_wlan) : context.getString(StringIds.swith_on_wlan);
                case SWITCH_ONOFF_DATA_NETWORK:
                    return isChecked ? context.getString(StringIds.swith_off_data_network) : context.getString(StringIds.swith_on_data_network);
                case SWITCH_ONOFF_SCREEN_ROTATION:
                    return isChecked ? context.getString(StringIds.turn_off_automatic) : context.getString(StringIds.turn_on_automatic_s);
                case SWITCH_ONOFF_BLUETOOTH:
                    return isChecked ? context.getString(StringIds.swith_off_bluetooth) : context.getString(StringIds.swith_on_bluetooth);
                case SWITCH_ONOFF_SCREEN_DIM:
                    return isChecked ? context.getString(StringIds.turn_off_black_scre) : context.getString(StringIds.turn_on_black_scree);
                case SWITCH_ONOFF_VIEW_SCROLL_EFFECT:
                    return isChecked ? context.getString(StringIds.swith_off_view_scroll_effect) : context.getString(StringIds.swith_on_view_scroll_effect);
                case SWITCH_ONOFF_ALL_NOTIFICATION_REPORT:
                    return isChecked ? context.getString(StringIds.swith_off_all_notification_report) : context.getString(StringIds.swith_on_all_notification_report);
                case SWITCH_ONOFF_AUTO_SHOW_IME:
                    return isChecked ? context.getString(StringIds.swith_off_auto_show_ime) : context.getString(StringIds.swith_on_auto_show_ime);
                case SWITCH_ONOFF_LOCATION_SERVICE:
                    return isChecked ? context.getString(StringIds.swith_off_location_service) : context.getString(StringIds.swith_on_location_service);
                case SWITCH_ONOFF_IMAGE_REPORT:
                    return isChecked ? context.getString(StringIds.swith_off_iamge_report) : context.getString(StringIds.swith_on_iamge_report);
                case SWITCH_ONOFF_BUTTON_REPORT:
                    return isChecked ? context.getString(StringIds.swith_off_button_report) : context.getString(StringIds.swith_on_button_report);
                case THIRDAPP_HANDUP_ACTIVICATION:
                    return isChecked ? context.getString(StringIds.swith_off_thirdapp_handup_activicatiion) : context.getString(StringIds.swith_on_thirdapp_handup_activicatiion);
                case SWITCH_ONOFF_SUPER_READING:
                    return isChecked ? context.getString(StringIds.swith_off_super_reading) : context.getString(StringIds.swith_on_super_reading);
                case STOPSPEAK_PROXIMITY_CLOSE:
                    return isChecked ? context.getString(StringIds.swith_off_stopspeek_proximity_close)
                            : context.getString(StringIds.swith_on_stopspeek_proximity_close);
                case SWITCH_ONOFF_STREAM_ACCESSIBILITY:
                    return isChecked ? context.getString(StringIds.swith_off_stream_accessibility)
                            : context.getString(StringIds.swith_on_stream_accessibility);
                case SWITCH_ONOFF_FLIGHT_MODE:
                    return isChecked ? context.getString(StringIds.swith_off_flight_mode)
                            : context.getString(StringIds.swith_on_flight_mode);
                case SWITCH_ONOFF_FLASHLIGHT:
                    return isChecked ? context.getString(StringIds.swith_off_flash_light)
                            : context.getString(StringIds.swith_on_flash_light);
                case SWITCH_ONOFF_AUTO_SCREEN_IMAGE:
                    return isChecked ? context.getString(StringIds.swith_off_auto_screen_image)
                            : context.getString(StringIds.swith_on_auto_screen_image);
                // A Boolean for any constant not listed above gets the plain name.
                default:
                    return getName(context);
            }
        } else if (param instanceof Integer) {

        }
        return getName(context);
    }


    /**
     * Returns whether the action can be offered. With isDMApp true, constants built with
     * isValidInDMApp false are rejected first. Every other constant is then matched to one rule:
     * an SDK level, a device check or plain true.
     */
    public boolean isValid(boolean isDMApp){
        if(isDMApp && !isValidInDMApp)
            return false;
        switch (this) {
            case SWITCH_ONOFF_WLAN:
            case SWITCH_ONOFF_DATA_NETWORK:
            case SWITCH_ONOFF_AUTO_SCREEN_IMAGE:
            case SWITCH_ONOFF_BLUETOOTH:
            case SWITCH_ONOFF_AUTO_SHOW_IME:
            case SWITCH_ONOFF_LOCATION_SERVICE:
            case THIRDAPP_HANDUP_ACTIVICATION:
            case SWITCH_ONOFF_REPORT_SYSTEM_NOTIFICATION:
            case SWITCH_ONOFF_REPORT_KAKAOTALK_MSG:
            case SHOW_OCR_MENU:
            case REPORT_CURRENT_STATE:
            case SCREENSHOTS_AND_SHARE:
            case EXTRACT_URL:
            case MAKE_PHONE_CALL:
            case VOICE_NOTES:
            case REPORT_TIME_AND_REVERT_COUNTER:
            case START_RECORD:
            case START_VOICE_ASSISTANT:
            case LAUNCH_DM_APP:
            case LAUNCH_SYSTEM_APP:
            case FOCUS_FIRST_EDITTEXT:
            case SWITCH_ONOFF_AUDIO_RECORD:
            case LAUNCH_SYSTEM_SETTINGS:
            case CALL_SOMEONE:
            case FOCUS_LAST_EDITTEXT:
            case START_COUNT_DOWN_90MIN:
            case START_COUNT_DOWN_30MIN:
            case START_COUNT_DOWN_60MIN:
            case START_COUNT_DOWN_MINS:
            case START_COUNT_DOWN_120MIN:
            case REPORT_LOCATION_INFO:
            case COPY_DEVICE_ID:
            case TOGGLE_DEFAULT_IME:
            case ADJUST_BRIGHTNESS:
            case FOCUS_OCR:
            case FULL_SCREEN_OCR:
            case FOCUS_CLICK_GUIDE:
            case FOCUS_CHARATER_CLICK_GUIDE:
            case FULL_SCREEN_WORDS_CLICK_GUIDE:
            case CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE:
            case START_UNIVERSAL_GESTURE:
            case COPY_AND_SHARE_LOCATION_INFO:
            case CHECK_OCR_RECORD:
            case FOCUS_IMAGE_RECOGNITION:
            case FOCUS_IMAGE_WORDS:
            case SCREEN_IMAGE_WORDS:
            case SCREEN_IMAGE_RECOGNITION:
            case AUTO_SCREEN_IMAGE_ON:
            case AUTO_SCREEN_IMAGE_OFF:
                // 21 is LOLLIPOP; for example, on API 19 every constant in this group is invalid.
                return Build.VERSION.SDK_INT >= 21;
            case SWITCH_ONOFF_SCREEN_ROTATION:
            case SCREEN_ROTATION_ON:
            case SCREEN_ROTATION_OFF:
            case SHOW_CONTROL_CENTER:
                // R is API 30. Below it these constants are valid only when isOhos() succeeds, and
                // that reflection lookup repeats on each call.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || STFuntions.isOhos();
            case SWITCH_ONOFF_SCREEN_DIM:
            case OPEN_SCREEN_DIM_STATE:
            case CLOSE_SCREEN_DIM_STATE:
                // JELLY_BEAN_MR2 is API 18.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
            case SWITCH_ONOFF_FLASHLIGHT:
            case SCREEN_PAGE_LEFT:
            case SCREEN_PAGE_RIGHT:
            case SWITCH_ONOFF_VIEW_SCROLL_EFFECT:
            case CONTINUOUS_CLICK:
            case CONTINUOUS_CLICK_SETTINGS:
                // M is API 23, the same threshold that sets SWITCH_ONOFF_FLASHLIGHT's num.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            case ADJUST_ACCESSIBILITY_VOLUME:
            case SWITCH_ONOFF_STREAM_ACCESSIBILITY:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            case ENTER_NOTIFICATION_CENTER:
            case SWITCH_ONOFF_ALL_NOTIFICATION_REPORT:
            case SETUP_APP_SCENCE_TTS:
            case PHONECALL_ANSWER_OR_HANGUP:
                return true;
            case SWITCH_ONOFF_IMAGE_REPORT:
            case SWITCH_ONOFF_BUTTON_REPORT:
            case REPORT_CURSOR:
            case REPORT_CURSOR_WITH_EXPLAIN:
            case COPY:
            case COPY_WITH_APPEND:
            case IMAGE_REMARKS:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            case SWITCH_ONOFF_SUPER_READING:
            case FULL_SCREEN_READ_FROM_BEGINNING:
            case FULL_SCREEN_READ_FROM_CURSOR:
            case SWITCH_ONOFF_DMPHONEAPP:
            case DISABLE_DMPHONEAPP:
            case GRANULARITY_DECREASE:
            case GRANULARITY_INCREASE:
            case NAVIGATE_FORWARD:
            case NAVIGATE_BACKWARD:
            case GO_BACK:
            case GO_HOME:
            case SHOW_RECENTS:
            case SHOW_NOTIFICATIONS:
            case NAVIGATE_LAST_PAGE:
            case NAVIGATE_NEXT_PAGE:
            case NAVIGATE_TO_BEGINNING:
            case NAVIGATE_TO_END:
            case LAUNCH_DMVOICE:
            case SHOW_GRANULARITY_MENU:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
            case STOPSPEAK_PROXIMITY_CLOSE:
            case SCREEN_LOCK:
                return true;
            case SWITCH_ONOFF_FLIGHT_MODE:
            case SHOW_SHORTCUT_MENU:
            case DM_VIRTUAL_SCREEN:
            case ADJUST_SPEED_OF_SPEECH:
            case ADJUST_DMPHONEAPP_VOLUME:
            case ADJUST_MEDIA_VOLUME:
            case ADJUST_RING_VOLUME:
            case LAUNCH_DMSETTINGS:
            case LAUNCH_DMMARKET:
            case SWITCH_ONOFF_COUNT_DOWN:
            case START_OR_SUSPEND_COUNT_DOWN:
            case SWITCH_ONOFF_TIME_KEEPING:
            case START_OR_SUSPEND_DMMUSIC:
            case START_OR_SUSPEND_DMBOOK:
            case KANKAN_TAKEPICTURE:
            case SUSPEND_CONTINUOUS_MAIN_SPEAK:
            case PASTE:
            case EDITTEXT_CLEAR:
            case ENTER_YOUTUBE_SEARCH:
            case REPORT_CLIPBOARD_CONTENT:
            case CLIPBOARD_MANAGEMENT:
            case INSERT_VERIFICATION_CODE:
            case UNIVERSAL_EDITOR:
            case CURRENT_TEXT_SHARE:
            case DMCLOCK_SETTINGS:
            case REPORT_WEEK_DATE:
            case TTS_ENGINE_NEXT:
            case TTS_ENGINE_PREVIOUS:
            case SWITCH_ONOFF_SLIENT_MODE:
                return true;
            case TOGGLE_TP_STATE:
                // Queries DeviceUtil on each call rather than reading the cached isMiWangM2s
                // field.
                return DeviceUtil.isMiWangM2s();
            case SWITCH_ONOFF_FMRADIO:
            case FMRADIO_NEXT_FREQUENCY:
            case TOGGLE_OUTPUT_FMRADIO:
            case FMRADIO_LAST_FREQUENCY:
                // Valid when either of the two DeviceUtil FM radio checks passes.
                return DeviceUtil.supportsFmRadio() || DeviceUtil.supportsFmRadioService();
            case DISABLE_DMPHONEAPP_VOICE:
            case SWITCH_ONOFF_DMPHONEAPP_VOICE:
                // Inverted threshold: these two are valid only below API 14, so they are rejected
                // on every newer system.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            case REPORT_TIME:
            case REPORT_WEATHER:
            case REPORT_DETAILED_DATE:
            case REPORT_BATTERY_LEVEL:
            case REPORT_NETWORK_INFO:
            case REPORT_REVERT_COUNTER:
            case QUICK_APP_LIST:
            case SWITCH_ONOFF_CONTENT_CHANGED_PROMPT:
                // KITKAT is API 19.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            case FOCUS_LONG_PRESS:
            case FOCUS_DOUBLE_CLICK:
            case SEEKBAR_SET_PROGRESS:
                // N is API 24.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
            case FULL_COPY:
                // Besides requiring API 14, FULL_COPY is rejected whenever isDMApp is true, even
                // though its isValidInDMApp stays true.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !isDMApp;
            case DM_EDITOR_SELECTOR:
            case DM_EDITOR_FULL:
            case DM_EDITOR_CLIPBOARD:
            case DM_EDITOR_FILE:
            case DM_EDITOR_NEW:
            case SCREEN_FREEZE:
            case SWITCH_ONOFF_SCREEN_FREEZE:
                return true;
            case MEDIA_CONTROL_MENU:
            case MEDIA_PLAY_PAUSE:
            case MEDIA_NEXT:
            case MEDIA_PREVIOUS:
            case MEDIA_PAUSE:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
        // Reached by every constant without a case above, so a newly added constant is never valid
        // until it gets one.
        return false;
    }

    /**
     * Returns the number passed to the constructor, or -1 when none was given.
     * SWITCH_ONOFF_FLASHLIGHT also returns -1 below API 23.
     */
    public int getNum() {
        return num;
    }

    /**
     * Sets bit 12 on the ordinal. GO_BACK (ordinal 2) gives 4096 | 2 = 4098, which
     * getSTFuntionsById maps back to GO_BACK.
     */
    public int getShortcutMenuId(){
        return (SHORTCUT_MENU_MASK | ordinal());
    }

    /**
     * Sets bit 11; GO_BACK gives 2048 | 2 = 2050.
     */
    public int getShortcutKeyId(){
        return (SHORTCUT_KEY_MASK | ordinal());
    }

    /**
     * Sets bit 10; GO_BACK gives 1024 | 2 = 1026.
     */
    public int getShortcutGestureId(){
        return (SHORTCUT_GESTURE_MASK | ordinal());
    }

    /**
     * 通过识别码获取STFuntions对象
     */
    public static STFuntions getSTFuntionsById(int id) {
        // Returned for every id that fails the checks below.
        STFuntions stFuntion = STFuntions.UNDEFINE;
        // Clears bits 10 to 12 to leave the ordinal: 4098 & ~7168 = 2. Bits above 12 are kept, so
        // such ids land out of range.
        int stId = id & ~SHORTCUT_MASK;
        // An id with none of the three flag bits maps to UNDEFINE, so a bare ordinal such as 2 is
        // not accepted. The kind of flag is not checked, so 4098, 2050 and 1026 all return
        // GO_BACK.
        if ((id & SHORTCUT_MASK) != 0) {
            STFuntions[] values = STFuntions.values();
            // Masking keeps the sign bit, so a negative id gives a negative stId and is rejected
            // here. Any value past the last ordinal is rejected too, and both cases return
            // UNDEFINE.
            if (stId >= 0 && values.length > stId) {
                stFuntion = values[stId];
            }
        }
        return stFuntion;
    }
}
