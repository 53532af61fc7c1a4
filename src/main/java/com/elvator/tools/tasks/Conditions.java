/*
 * Defines the constants and static helpers behind a setup-task system for a family of companion
 * apps. These cover condition ids, group ids, priorities, user-facing labels, package and apk
 * names, and preference keys, along with live checks of whether each condition holds on the
 * device. A task id packs a priority and a group id into one int through createTaskId, and
 * getGroupIdByTaskId and getPriorityByTaskId unpack it. Task descriptions drive the rest:
 * getGroupId matches substrings to a group, groupTasks buckets tasks by that group, and
 * getPrefKeyByDesc maps exact descriptions to preference keys. A group id maps to an install
 * condition id, which in turn maps to an apk file name and a package name. ifByID checks
 * conditions through PackageManager and Settings.Secure, and a static sparse array keeps one
 * prepared flag per id for the whole process.
 */
package com.elvator.tools.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elvator.common.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members. The static block fills the description-to-key map when the class
 * loads, so getPrefKeyByDesc works on its first call.
 */
public class Conditions {
	/**
	 * Every per-app preference key starts with this prefix, then an app fragment, then one of the
	 * suffixes below. For example, "AC" + "DmPhoneApp" + "Protect" gives "ACDmPhoneAppProtect".
	 */
	private final static String PREF_PREFIX = "AC";

	/**
	 * App fragments used only to build keys in the static block; changing one changes every key
	 * built from it.
	 */
	private final static String PREF_DMPHONEAPP = "DmPhoneApp";
	private final static String PREF_DMINPUTMETHOD = "DmInput";
	private final static String PREF_DMLOCKSCREEN = "DmLockscreen";
	private final static String PREF_DMMARKET = "DmMarket";
	private final static String PREF_DMDESKTOP = "DmDesktop";
	private final static String PREF_DMTELCOMM = "DmTel";
	private final static String PREF_DMCLOCK = "DmLock";
	private final static String PREF_DMVOICE = "DmVoice";
	
	private final static String PREF_PROTECT_SUFFIX = "Protect";
	private final static String PREF_PERMISSION_SUFFIX = "Permission";
	private final static String PREF_FLOAT_WINDOW_SUFFIX = "FloatWindow";
	private final static String PREF_BOOT_SUFFIX = "Boot";
	private final static String PREF_LOCK_SUFFIX = "Lock";
	private final static String PREF_ASSOCIATEDSTART_SUFFIX = "AssociatedStart";
	private final static String PREF_MIUI_APP_UNLIMITED_SUFFIX = "MIUIAppUnlimited";
	
	/**
	 * Keys for device-wide options carry no prefix and are mapped one to one from their
	 * description in the static block.
	 */
	public final static String PREF_IGNORE_BATTERY_OPT = "IgnoreBatteryOpt";
	public final static String PREF_STOP_TALKBACK = "StopTalkBack";
	public final static String PREF_OPEN_ACCESSIBILITY_SHORTCUT = "OpenAccShortCut";
	public final static String PREF_CLOSE_SECURITY_KEYBOARD = "CloseSecurityKeyBoard";
	public final static String PREF_SPEAK_PWD_AND_HANG_UP_OPT = "SpeakPwdOpt";
	public final static String PREF_POWER_HIDE_MODE_OPT = "PowerHideMode";
	public final static String PREF_LOW_RESOLUTION_OPT = "LowResulutionPowerSave";
	public final static String PREF_IGNORE_APPS_POWERSAVE = "IgnoreAppsPowerSave";
	public final static String PREF_IGNORE_SENSITIVE_AUTHORITY = "IgnoreSensitiveAuthority";
	public final static String PREF_DEVICE_KEEP_PORTRAIT = "DeviceKeepPortrait";
	public final static String PREF_LOCKSCREEN_NONE = "LockscreenNone";
	
	public final static String PREF_TTS_CONFIG = "TtsConfig";
	private final static String PREF_POWER_CONSUME = "PowerConsume";	
	private final static String PREF_POWER_SAVE = "PowerSave";
	private final static String PREF_POWER_LOW = "PowerLow";
	private final static String PREF_WIFI_CONNECT = "WifiConnect";

	/**
	 * User-facing app labels. getGroupId matches them as substrings of task descriptions, and the
	 * static block joins them with the config descriptions to form map keys, so editing one
	 * changes both grouping and key lookup.
	 */
	public final static String DMPHONEAPP = "点明安卓";		
	public final static String DMPHONEAPP_ALIAS = "辅助功能";
	public final static String DMINPUTMETHOD = "点明输入法";		
	public final static String DMLOCKSCREEN = "点明锁屏";
	public final static String DMMARKET = "点明市场";
	public final static String DMDESKTOP = "点明桌面";
	public final static String DMDESKTOPSHELL = "点明桌面";
	public final static String DMTELCOMM = "点明通讯";	
	public final static String DMCLOCK = "点明时钟";	
	public final static String DMVOICE = "点明语音";	
	public final static String DMOTHERS ="其它";
	
	/**
	 * Aggregate labels; getGroupId maps them to the group ids 8 through 11.
	 */
	public final static String DMALL_PROTECT = "全部点明保护任务";
	public final static String DMALL_PERMISSION = "全部点明权限任务";
	public final static String DMALL_BOOT = "全部点明自启动任务";
	public final static String DMALL_FLOAT_WINDOW = "全部点明悬浮窗任务";
	
	/**
	 * Config descriptions. Each is appended to an app label to form the full description of a
	 * per-app task, except RECENTS_LOCK_DESC, which is prepended.
	 */
	public final static String DMPHONEAPP_SCRIPT = "网页脚本";
	public final static String PROTECT_DESC = "后台保护配置";
	public final static String PERMISSION_DESC = "权限配置";
	public final static String FLOAT_WINDOW_DESC = "悬浮窗配置";
	public final static String BOOT_DESC = "自启动配置";
	public final static String RECENTS_LOCK_DESC = "锁定";
	public final static String ASSOCIATEDSTART_DESC = "关联启动";	
	public final static String MIUI_APP_UNLIMITED_DESC = "后台无限制";
	public final static String INSTALL_DMAPPS_DESC = "下载安装所有点明应用";
	/**
	 * Descriptions of device-wide options. getGroupId tests these before any app label, so a
	 * description containing one of them goes to GID_OTHERS.
	 */
	public final static String IGNORE_BATTERY_OPT = "忽略电池优化";
	public final static String STOP_TALKBACK = "停止TalkBack";
	public final static String OPEN_ACCESSIBILITY_SHORTCUT = "打开辅助功能快捷键";
	public final static String CLOSE_SECURITY_KEYBOARD = "关闭安全输入键盘";
	public final static String HANG_UP_OPT = "按电源键挂断电话";
	public final static String SPEAK_PWD_AND_HANG_UP_OPT = "说出密码以及按电源键挂断电话";
	public final static String POWER_HIDE_MODE_OPT = "关闭神隐模式";
	public final static String LOW_RESOLUTION_OPT = "关闭低分辨率省电";
	public final static String IGNORE_APPS_POWERSAVE = "忽略应用节电策略";
	public final static String IGNORE_SENSITIVE_AUTHORITY = "关闭敏感权限提醒";
	public final static String DEVICE_KEEP_PORTRAIT = "设备旋转时保持纵向";
	public final static String LOCKSCREEN_NONE = "屏幕锁定方式设为无";
	
	public final static String TTS_CONFIG = "文字转语音设置";
	public final static String POWER_CONSUME_DESC = "关闭高耗电提醒";
	public final static String POWER_SAVE_DESC = "关闭异常耗电清理";
	public final static String POWER_LOW_DESC = "关闭超级省电提醒";
	public final static String WIFI_STAY_CONNECT_DESC = "休眠时保持WLAN连接";
	
	public final static String HW_SYSTEM_MANAGER_FIRST = "华为手机管家首次确认";
	/**
	 * Package and launch class names for each companion app. getPkgNameByID and the install checks
	 * in ifByID use the package names.
	 */
	public final static String DMPHONEAPP_PKG_NAME = "com.elvator.phoneapp";
	public final static String DMPHONEAPP_CLZ_NAME = "com.elvator.phoneapp.WelcomeScreen";
	
	public final static String DMINPUTMETHOD_PKG_NAME = "com.elvator.inputmethod";
	public final static String DMINPUTMETHOD_CLZ_NAME = "com.elvator.inputmethod.activities.SettingsLauncher";

	public final static String DMLOCKSCREEN_PKG_NAME = "com.elvator.lockscreen";
	public final static String DMLOCKSCREEN_CLZ_NAME = "com.elvator.lockscreen.LockScreenHiddenActivity";
	
	public final static String DMMARKET_PKG_NAME = "com.elvator.market";

	public final static String DMDESKTOP_PKG_NAME = "com.elvator.desktop";
	public final static String DMDESKTOP_CLZ_NAME = "com.elvator.lockscreen.Desktop";
	
	public final static String DMDESKTOPSHELL_PKG_NAME = "com.elvator.desktopshell";
	public final static String DMDESKTOPSHELL_CLZ_NAME = "com.elvator.desktopshell.ShellActivity";
	
	public final static String DMTELCOMM_PKG_NAME = "com.elvator.phonepackage";	
	public final static String DMTELCOMM_CLZ_NAME = "com.elvator.phonepackage.PhoneCallActivity";
	
	public final static String DMCLOCK_PKG_NAME = "com.elvator.clock";	
	public final static String DMCLOCK_CLZ_NAME = "com.elvator.clock.ClockActivity";
	public final static String DMVOICE_PKG_NAME = "com.elvator.dmvoice";	
	public final static String DMVOICE_CLZ_NAME = "com.elvator.dmvoice.MainActivity";
	
	/**
	 * Apk file names that getApkNameByID returns for the matching install condition id.
	 */
	public final static String DMINPUTMETHOD_APK_NAME = "DMInputService.apk";
	public final static String DMLOCKSCEEN_APK_NAME = "DMLockScreen.apk";
	public final static String DMMARKET_APK_NAME = "DMMarket.apk";
	public final static String DMDESKTOP_APK_NAME = "DMDesktop.apk";
	public final static String DMDESKTOPSHELL_APK_NAME = "DesktopShell.apk";
	public final static String DMTELCOMM_APK_NAME = "DMPhonePackage.apk";
	public final static String DMCLOCK_APK_NAME = "DMClock.apk";
	public final static String DMVOICE_APK_NAME = "DMVoice.apk";
	
	/**
	 * Settings.Secure key read by isScriptInjectionEnabled, with 0 used when the setting is
	 * absent.
	 */
	private final static String ACCESSIBILITY_SCRIPT_INJECTION = "accessibility_script_injection";
	/**
	 * Searched for as a substring of the enabled accessibility services setting.
	 */
	private final static String CURRENT_ACCESSIBILITY_SERVICE = "com.elvator.phoneapp.MyAccessibilityService";
	public final static String DOWNLOAD_URL = "http://market.example/market/getfullurl.do";
	
	/**
	 * Ids 0 to 7 are the per-app groups plus GID_OTHERS, and getAppByGroupId returns a label for
	 * each of them.
	 */
	public final static int GID_DMPHONEAPP = 0;
	public final static int GID_DMINPUTMETHOD = 1;
	public final static int GID_DMDESKTOP = 2;
	public final static int GID_DMTELCOMM = 3;
	public final static int GID_DMMARKET = 4;
	public final static int GID_DMLOCKSCREEN = 5;
	public final static int GID_DMCLOCK = 6; 
	public final static int GID_OTHERS = 7;

	/**
	 * Aggregate group ids. getAppByGroupId and getInstallApkIdByGroupId have no case for them and
	 * return null or -1.
	 */
	public final static int GID_ALL_PROTECT_TASK = 8; 
	public final static int GID_ALL_PERMISSION_TASK = 9; 
	public final static int GID_ALL_BOOT_TASK = 10; 
	public final static int GID_ALL_FLOAT_WINDOW_TASK = 11;
	
	public final static int GID_INSTALL_DMAPPS = 12; 	
	/**
	 * GID_DMVOICE is numbered above the aggregate ids, so it falls outside the 0 to 7 range.
	 */
	public final static int GID_DMVOICE = 13; 
	/**
	 * Equals the count of ids 0 through 7, not the count of every group id declared here.
	 */
	public final static int GID_MAX_NUM = 8; 	
	
	/**
	 * Condition ids handled by ifByID lie in 1 to 20, and prepared-task ids in 30 to 50, so the
	 * two ranges do not overlap in sPreparedArray.
	 */
	public static final int CONDITION_ID_MIN = 1;
	public static final int CONDITION_ID_MAX = 20;
	public static final int PREPARED_TASK_MIN = 30;
	public static final int PREPARED_TASK_MAX = 50;
	/**
	 * Same value as PREPARED_TASK_MIN, the first id of the prepared range.
	 */
	public static final int PREPARE_HW_SYSTEM_MANAGER = 30; // 华为系统管家已确认 弹出列表

	/**
	 * Values are not in declaration order; for example, the desktop shell is 15 and the default
	 * phone app is 13. The switches below match on value, so any new id must be unique across this
	 * block.
	 */
	public static final int IS_ACCESSIBILITY_ENABLED = 1; // 辅助功能已开启
	public static final int IS_ACCESSIBILITY_SERVICE_ENABLED = 2; //点明辅助已开启
	public static final int IS_SCRIPT_INJECTION_DISABLED = 3; // 已禁止脚本注入
	public static final int IS_DM_INPUT_METHOD_INSTALLED= 4; // 点明输入法已安装
	public static final int IS_DM_INPUT_METHOD_ENABLED = 5; // 点明输入法已开启
	public static final int IS_DM_INPUT_METHOD_DEFAULT= 6; // 点明输入法为默认输入法
	public static final int IS_DM_DESKTOP_INSTALLED= 7; // 点明桌面已安装
	public static final int IS_DM_DESKTOPSHELL_INSTALLED= 15; // 点明桌面壳已安装
	public static final int IS_DM_DESKTOP_DEFAULT = 8; // 点明桌面为默认桌面
	public static final int IS_DM_MARKET_INSTALLED = 9; // 点明市场已安装
	public static final int IS_DM_PHONEPACKAGE_INSTALLED = 10; // 点明通讯已安装
	public static final int IS_DM_PHONEPACKAGE_DEFAULT = 13; // 点明通讯为默认通讯
	
	public static final int IS_DM_LOCKSCREEN_INSTALLED= 11; // 点明锁屏已安装
	public static final int IS_DM_CLOCK_INSTALLED= 12; // 点明时钟已安装
	public static final int IS_DM_VOICE_INSTALLED = 14; // 点明语音已安装

	/**
	 * ifByID has no case for 19 or 20 and returns false for both.
	 */
	public static final int IS_LOOP_ONLY_ONCE_CONDITION = 19; // 条件任务中访问一次判断条件 
	public static final int IS_JUDGE_CONDITION = 20;

	/**
	 * Priorities fall into numeric bands. Setup items use 0 to 104, the system-manager band runs
	 * from its MIN of 200 to its MAX of 299, other options start at 500 and battery items at 600.
	 * createTaskId shifts each value into the high 16 bits, so it must stay below 32768 to keep
	 * the packed id positive.
	 */
	public final static int PRIORITY_TASK_BATTERY_MIN = 600;
	public final static int PRIORITY_TASK_DEFAULT_INPUTMETHOD = 102;
	public final static int PRIORITY_TASK_DEFAULT_DESKTOP = 103;
	public final static int PRIORITY_TASK_DEFAULT_TELCOMM = 104;
	
	public final static int PRIORITY_TASK_EANBLE_INPUTMETHOD = 101;	
	public final static int PRIORITY_TASK_INSTALL = 50;
	public final static int PRIORITY_TASK_SYSTEM_MANAGER_MIN = 200;
	public final static int PRIORITY_TASK_OTHER_MIN = 500;
	/**
	 * Shares the value 200 with PRIORITY_TASK_SYSTEM_MANAGER_MIN, which puts it at the start of
	 * that band.
	 */
	public final static int PRIORITY_TASK_PERMISSION = 200;
	@Deprecated 
	public final static int PRIORITY_TASK_PROTECT = 201;
	public final static int PRIORITY_TASK_FLOAT_WINDOW = 202;
	public final static int PRIORITY_TASK_BOOT = 203;
	public final static int PRIORITY_TASK_PROTECT_1 = 204;
	public final static int PRIORITY_TASK_RECENTS_LOCK = 205;
	public final static int PRIORITY_TASK_ASSOCIATED_START = 206;	
	public final static int PRIORITY_TASK_TTS_CONFIG = 506;
	
	public final static int PRIORITY_SPEAK_PWD_AND_HANG_UP_OPT = 551;
	
	public final static int PRIORITY_TASK_OPEN_ACCESSIBILITY_SHORTCUT = 502;	
	public final static int PRIORITY_TASK_ENABLE_ACCESSIBILITY = 0;
	public final static int PRIORITY_TASK_CLOSE_SECURITY_KEYBOARD = 503;
	
	public final static int PRIORITY_TASK_STOP_TALKBACK = 501;	
	public final static int PRIORITY_TASK_IGNORE_BATTERY = 505;	
	public final static int PRIORITY_POWER_HIDE_MODE_OPT = 552;
	public final static int PRIORITY_TASK_POWER_SAVE = 603;
	public final static int PRIORITY_TASK_IGNORE_APPS_POWERSAVE = 508;	
	public final static int PRIORITY_TASK_WIFI_STAY_CONNECT = 602;	
	public final static int PRIORITY_TASK_LOW_RESOLUTION_OPT = 553;
	public final static int PRIORITY_TASK_POWER_LOW = 604;
	public final static int PRIORITY_TASK_POWER_CONSUME = 601;	
	
	public final static int PRIORITY_TASK_INSTALL_DMAPPS = 507;	
	public final static int PRIORITY_TASK_IGNORE_SENSITIVE_AUTHORITY = 509;	
	public final static int PRIORITY_TASK_DEVICE_KEEP_PORTRAIT = 510;
	public final static int PRIORITY_TASK_LOCKSCREEN_NONE = 511;
	
	public final static int PRIORITY_TASK_SYSTEM_MANAGER_MAX = 299;
	public final static int PRIORITY_TASK_MIUI_APP_UNLIMITED = 605;
	/**
	 * Number of bits the priority is shifted left in a task id; the low 16 bits hold the group id.
	 */
	public final static int PRIORITY_MASK_OFFSET = 16;

	
	/**
	 * Keeps the low 16 bits. It extracts the group id directly and the priority after the shift.
	 */
	public static final int GROUPID_MASK = 0xffff;
	/**
	 * Lookups use exact string equality, so a description with any extra text finds nothing,
	 * unlike the substring matching in getGroupId.
	 */
	private static final Map<String, String> sDescToPrefKey = new HashMap<String, String>();
	/**
	 * A SparseBooleanArray returns false for unset ids, so isTaskPrepared needs no earlier setup.
	 */
	private static SparseBooleanArray sPreparedArray = new SparseBooleanArray();

	static {
		sDescToPrefKey.clear();
		// Per-app entries map an app label plus a config description to prefix + app fragment +
		// suffix. Each app gets only the config types listed for it; for example, the market app
		// has no protect entry and the input method has no boot entry.
		sDescToPrefKey.put(DMPHONEAPP + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMPHONEAPP + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMPHONEAPP + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMPHONEAPP + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMPHONEAPP + FLOAT_WINDOW_DESC, PREF_PREFIX
				+ PREF_DMPHONEAPP + PREF_FLOAT_WINDOW_SUFFIX);
		sDescToPrefKey.put(DMPHONEAPP + BOOT_DESC, PREF_PREFIX
				+ PREF_DMPHONEAPP + PREF_BOOT_SUFFIX);
		// Lock entries put the description before the app label, so callers must build the lookup
		// text in that order.
		sDescToPrefKey.put(RECENTS_LOCK_DESC + DMPHONEAPP, PREF_PREFIX
				+ PREF_DMPHONEAPP + PREF_LOCK_SUFFIX);

		sDescToPrefKey.put(DMINPUTMETHOD + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMINPUTMETHOD + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMINPUTMETHOD + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMINPUTMETHOD + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMINPUTMETHOD + FLOAT_WINDOW_DESC, PREF_PREFIX
				+ PREF_DMINPUTMETHOD + PREF_FLOAT_WINDOW_SUFFIX);

		sDescToPrefKey.put(DMDESKTOP + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMDESKTOP + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMDESKTOP + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMDESKTOP + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMDESKTOP + BOOT_DESC, PREF_PREFIX + PREF_DMDESKTOP
				+ PREF_BOOT_SUFFIX);
		sDescToPrefKey.put(RECENTS_LOCK_DESC + DMDESKTOP, PREF_PREFIX
				+ PREF_DMDESKTOP + PREF_LOCK_SUFFIX);

		sDescToPrefKey.put(DMTELCOMM + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMTELCOMM + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMTELCOMM + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMTELCOMM + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMTELCOMM + FLOAT_WINDOW_DESC, PREF_PREFIX
				+ PREF_DMTELCOMM + PREF_FLOAT_WINDOW_SUFFIX);
		sDescToPrefKey.put(DMTELCOMM + BOOT_DESC, PREF_PREFIX + PREF_DMTELCOMM
				+ PREF_BOOT_SUFFIX);
		sDescToPrefKey.put(RECENTS_LOCK_DESC + DMTELCOMM, PREF_PREFIX
				+ DMTELCOMM + PREF_LOCK_SUFFIX);
		
		sDescToPrefKey.put(DMLOCKSCREEN + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMLOCKSCREEN + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMLOCKSCREEN + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMLOCKSCREEN + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMLOCKSCREEN + FLOAT_WINDOW_DESC, PREF_PREFIX
				+ PREF_DMLOCKSCREEN + PREF_FLOAT_WINDOW_SUFFIX);
		sDescToPrefKey.put(DMLOCKSCREEN + BOOT_DESC, PREF_PREFIX
				+ PREF_DMLOCKSCREEN + PREF_BOOT_SUFFIX);
		sDescToPrefKey.put(RECENTS_LOCK_DESC + DMLOCKSCREEN, PREF_PREFIX
				+ PREF_DMLOCKSCREEN + PREF_LOCK_SUFFIX);
		
		sDescToPrefKey.put(DMCLOCK + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMCLOCK + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMCLOCK + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMCLOCK + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMCLOCK + BOOT_DESC, PREF_PREFIX
				+ PREF_DMCLOCK + PREF_BOOT_SUFFIX);
		sDescToPrefKey.put(RECENTS_LOCK_DESC + DMCLOCK, PREF_PREFIX
				+ PREF_DMCLOCK + PREF_LOCK_SUFFIX);
		
		sDescToPrefKey.put(DMMARKET + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMMARKET + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMMARKET + BOOT_DESC, PREF_PREFIX
				+ PREF_DMMARKET + PREF_BOOT_SUFFIX);
		sDescToPrefKey.put(DMMARKET + ASSOCIATEDSTART_DESC , PREF_PREFIX
				+ PREF_DMMARKET + PREF_ASSOCIATEDSTART_SUFFIX);
		
		sDescToPrefKey.put(DMVOICE + PROTECT_DESC, PREF_PREFIX
				+ PREF_DMVOICE + PREF_PROTECT_SUFFIX);
		sDescToPrefKey.put(DMVOICE + PERMISSION_DESC, PREF_PREFIX
				+ PREF_DMVOICE + PREF_PERMISSION_SUFFIX);
		sDescToPrefKey.put(DMVOICE + BOOT_DESC, PREF_PREFIX
				+ PREF_DMVOICE + PREF_BOOT_SUFFIX);
		sDescToPrefKey.put(RECENTS_LOCK_DESC + DMVOICE, PREF_PREFIX
				+ PREF_DMVOICE + PREF_LOCK_SUFFIX);
		sDescToPrefKey.put(DMVOICE + MIUI_APP_UNLIMITED_DESC, PREF_PREFIX
				+ PREF_DMVOICE + PREF_MIUI_APP_UNLIMITED_SUFFIX);
		
		// Device-wide options map straight to their unprefixed keys.
		sDescToPrefKey.put(IGNORE_BATTERY_OPT, PREF_IGNORE_BATTERY_OPT);
		sDescToPrefKey.put(STOP_TALKBACK, PREF_STOP_TALKBACK);
		sDescToPrefKey.put(OPEN_ACCESSIBILITY_SHORTCUT, PREF_OPEN_ACCESSIBILITY_SHORTCUT);
		sDescToPrefKey.put(CLOSE_SECURITY_KEYBOARD, PREF_CLOSE_SECURITY_KEYBOARD);		
		sDescToPrefKey.put(SPEAK_PWD_AND_HANG_UP_OPT, PREF_SPEAK_PWD_AND_HANG_UP_OPT);
		// The short hang-up description and the longer speak-password description share one key,
		// so either text finds the same setting.
		sDescToPrefKey.put(HANG_UP_OPT, PREF_SPEAK_PWD_AND_HANG_UP_OPT);
		sDescToPrefKey.put(POWER_HIDE_MODE_OPT, PREF_POWER_HIDE_MODE_OPT);
		sDescToPrefKey.put(LOW_RESOLUTION_OPT, PREF_LOW_RESOLUTION_OPT);
		sDescToPrefKey.put(TTS_CONFIG, PREF_TTS_CONFIG );
		
		sDescToPrefKey.put(POWER_CONSUME_DESC, PREF_POWER_CONSUME);
		sDescToPrefKey.put(POWER_SAVE_DESC, PREF_POWER_SAVE);
		sDescToPrefKey.put(POWER_LOW_DESC, PREF_POWER_LOW);
		sDescToPrefKey.put(WIFI_STAY_CONNECT_DESC, PREF_WIFI_CONNECT);
		sDescToPrefKey.put(IGNORE_APPS_POWERSAVE, PREF_IGNORE_APPS_POWERSAVE);
		sDescToPrefKey.put(IGNORE_SENSITIVE_AUTHORITY, PREF_IGNORE_SENSITIVE_AUTHORITY);
		sDescToPrefKey.put(DEVICE_KEEP_PORTRAIT, PREF_DEVICE_KEEP_PORTRAIT);
		sDescToPrefKey.put(LOCKSCREEN_NONE, PREF_LOCKSCREEN_NONE);
	}
	
	private Conditions() {
	}

	/**
	 * Packs the priority into the high bits and the group id into the low 16. For example, group 2
	 * (GID_DMDESKTOP) with priority 203 gives 203 << 16 = 13303808, plus 2 = 13303810. groupId
	 * must lie in 0 to 0xffff; a -1 would borrow from the priority and decode as group 0xffff with
	 * priority 202.
	 */
	public static int createTaskId(int groupId, int priority) {
		return (priority << PRIORITY_MASK_OFFSET) + groupId;
	}

	/**
	 * Resolves the home intent the same way a home press does and returns that activity's label,
	 * or null when nothing resolves.
	 */
	public static CharSequence getDefaultLauncherLabel(Context context){
		PackageManager pm = context.getPackageManager();
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME) ;
		// MATCH_DEFAULT_ONLY limits the match to activities that carry the default category, which
		// home launches require.
		ResolveInfo result = pm.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (result != null && result.activityInfo != null) {
			return result.activityInfo.loadLabel(pm);
		}		
		return null;
	}
	
	
	/**
	 * Appends a fixed folder name and a trailing slash to the path from DeviceUtil.getStoragePath,
	 * so callers can add a file name directly.
	 */
	public static String getDownloadDir(Context context) {
		return DeviceUtil.getStoragePath(context) + "/下载/";
	}
		
	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent. That case is logged
	 * and returned as false, so a missing app never passes an exception to callers.
	 */
	private static boolean packageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			packageName = packageInfo.packageName;
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			DeviceUtil.log("UtilLauncherActivity", "Can not found package:" + packageName);
			return false;
		}
	}
	
	/**
	 * Uses the same home resolution as getDefaultLauncherLabel. Either the desktop package or the
	 * desktop shell package counts as the default.
	 */
	private static boolean isDmDesktopDefault(Context context) {
		Log.d("DBGNODE", "@@@@@[isDmDesktopDefault] Enter");
		PackageManager pm = context.getPackageManager();
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo result = pm.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
		String defName = result.activityInfo.packageName;
		
		Log.d("DBGNODE", "@@@@@[isDmDesktopDefault] defName = " + defName);
		
		return DMDESKTOP_PKG_NAME.equals(defName) || DMDESKTOPSHELL_PKG_NAME.equals(defName);
	}

	/**
	 * DEFAULT_INPUT_METHOD holds a single component id, so the substring test passes when that id
	 * belongs to either the input method app or the phone app. An unset setting reads as null and
	 * gives false.
	 */
	private static boolean isInputMethodDefault(Context context) {
		String defPkg = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		return (defPkg != null && (defPkg.contains(DMINPUTMETHOD_PKG_NAME) || defPkg.contains(DMPHONEAPP_PKG_NAME)));
	}
	
	/**
	 * The default SMS app API exists only from KitKat, and older versions have no such role, so on
	 * those the check reports true.
	 */
	@SuppressLint("NewApi") private static boolean isDmPhoneDefault(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String packageName = Telephony.Sms.getDefaultSmsPackage(context);
			return DMTELCOMM_PKG_NAME.equals(packageName);
		}
		else {
			return true;
		}
	}
		
	/**
	 * ENABLED_INPUT_METHODS packs all enabled ids into one string, so a substring match on the
	 * package is enough. null gives false.
	 */
	private static boolean isInputMethodEnabled(Context context) {
		String enabledInputMethods = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
		return enabledInputMethods != null && enabledInputMethods.contains(DMINPUTMETHOD_PKG_NAME);
	}
		
	/**
	 * For one exact build key this reports injection as enabled being false without reading
	 * settings. Otherwise only the value 1 counts, and a missing setting reads as 0.
	 */
	private static boolean isScriptInjectionEnabled(Context context) {
		if (DeviceUtil.getBuildKey().equals("HUAWEI_H30-C00_H30-C00")) {
			return false;
		}
		else {
			return 1 == Settings.Secure.getInt(context.getContentResolver(), ACCESSIBILITY_SCRIPT_INJECTION, 0);
		}
	}
	
	/**
	 * True only below API 19, and only when the device is not the one excluded build key.
	 */
	public static boolean needScriptInjectionTask() {
		String model = DeviceUtil.getBuildKey();
		return (Build.VERSION.SDK_INT < 19 && !"KJ_KONKA K77_msm8x25q_n378_k77".equals(model));
	}
	
	/**
	 * Maps an install condition id to its apk file name. Any id other than the eight install ids
	 * gives null.
	 */
	public static String getApkNameByID(int nApkId) {
		String apkName = null;
		
		switch(nApkId) {
		case Conditions.IS_DM_DESKTOP_INSTALLED:
			apkName = Conditions.DMDESKTOP_APK_NAME;
			break;
		case Conditions.IS_DM_DESKTOPSHELL_INSTALLED:
			apkName = Conditions.DMDESKTOPSHELL_APK_NAME;
			break;			
		case Conditions.IS_DM_PHONEPACKAGE_INSTALLED:
			apkName = Conditions.DMTELCOMM_APK_NAME;
			break;
		case Conditions.IS_DM_CLOCK_INSTALLED:
			apkName = Conditions.DMCLOCK_APK_NAME;
			break;
		case Conditions.IS_DM_INPUT_METHOD_INSTALLED:
			apkName = Conditions.DMINPUTMETHOD_APK_NAME;
			break;
		case Conditions.IS_DM_LOCKSCREEN_INSTALLED:
			apkName = Conditions.DMLOCKSCEEN_APK_NAME;
			break;
		case Conditions.IS_DM_MARKET_INSTALLED:
			apkName = Conditions.DMMARKET_APK_NAME;
			break;
		case Conditions.IS_DM_VOICE_INSTALLED:
			apkName = Conditions.DMVOICE_APK_NAME;
			break;
		default:
			break;				
		}
			
		return apkName;
	}
	
	/**
	 * Accepts the same ids as getApkNameByID but returns the package name. Both switches must
	 * cover the same ids so that an apk name and a package name are always found as a pair.
	 */
	public static String getPkgNameByID(int nApkId) {
		String pkgName = null;
		switch(nApkId) {
		case Conditions.IS_DM_DESKTOP_INSTALLED:
			pkgName = Conditions.DMDESKTOP_PKG_NAME;
			break;
		case Conditions.IS_DM_DESKTOPSHELL_INSTALLED:
			pkgName = Conditions.DMDESKTOPSHELL_PKG_NAME;
			break;
		case Conditions.IS_DM_PHONEPACKAGE_INSTALLED:
			pkgName = Conditions.DMTELCOMM_PKG_NAME;
			break;
		case Conditions.IS_DM_CLOCK_INSTALLED:
			pkgName = Conditions.DMCLOCK_PKG_NAME;
			break;
		case Conditions.IS_DM_INPUT_METHOD_INSTALLED:
			pkgName = Conditions.DMINPUTMETHOD_PKG_NAME;
			break;
		case Conditions.IS_DM_LOCKSCREEN_INSTALLED:
			pkgName = Conditions.DMLOCKSCREEN_PKG_NAME;
			break;
		case Conditions.IS_DM_MARKET_INSTALLED:
			pkgName = Conditions.DMMARKET_PKG_NAME;
			break;
		case Conditions.IS_DM_VOICE_INSTALLED:
			pkgName = Conditions.DMVOICE_PKG_NAME;
			break;
		default:
			break;				
		}
		
		return pkgName;
	}
	
    /**
     * True for exactly the ids that getApkNameByID and getPkgNameByID resolve, so a true result
     * means both return non-null.
     */
    public static boolean isInstallTask(int nApkId) {
		switch(nApkId) {
		case Conditions.IS_DM_DESKTOP_INSTALLED:
		case Conditions.IS_DM_DESKTOPSHELL_INSTALLED:
		case Conditions.IS_DM_PHONEPACKAGE_INSTALLED:
		case Conditions.IS_DM_CLOCK_INSTALLED:
		case Conditions.IS_DM_INPUT_METHOD_INSTALLED:
		case Conditions.IS_DM_LOCKSCREEN_INSTALLED:
		case Conditions.IS_DM_MARKET_INSTALLED:
		case Conditions.IS_DM_VOICE_INSTALLED:
			return true;
		default:
			return false;
		}		
    }
    
	/**
	 * Dispatches a condition id to its live check. Ids with no case, such as 19, 20 or any
	 * out-of-range value, fall through to false.
	 */
	public static boolean ifByID(Context context, int nConditionId) {
		switch (nConditionId) {
		case Conditions.IS_ACCESSIBILITY_ENABLED:
			return isAccessibilityEnabled(context);
		case Conditions.IS_ACCESSIBILITY_SERVICE_ENABLED:
			return isAccessibilityServiceEnabled(context);
		// Inverted because this condition id asks whether injection is disabled.
		case Conditions.IS_SCRIPT_INJECTION_DISABLED:
			return !isScriptInjectionEnabled(context);
		case Conditions.IS_DM_INPUT_METHOD_INSTALLED:
			return packageInstalled(context, DMINPUTMETHOD_PKG_NAME);
		case Conditions.IS_DM_INPUT_METHOD_ENABLED:
			return isInputMethodEnabled(context);
		case Conditions.IS_DM_INPUT_METHOD_DEFAULT:
			return isInputMethodDefault(context);
		case Conditions.IS_DM_DESKTOP_INSTALLED:
			return packageInstalled(context, DMDESKTOP_PKG_NAME);
		case Conditions.IS_DM_DESKTOPSHELL_INSTALLED:
			return packageInstalled(context, DMDESKTOPSHELL_PKG_NAME);
		case Conditions.IS_DM_DESKTOP_DEFAULT:
			return isDmDesktopDefault(context);
		case Conditions.IS_DM_PHONEPACKAGE_INSTALLED:
			return packageInstalled(context, DMTELCOMM_PKG_NAME);
		case Conditions.IS_DM_MARKET_INSTALLED:
			return packageInstalled(context, DMMARKET_PKG_NAME);
		case Conditions.IS_DM_LOCKSCREEN_INSTALLED:
			return packageInstalled(context, DMLOCKSCREEN_PKG_NAME);
		case Conditions.IS_DM_CLOCK_INSTALLED:
			return packageInstalled(context, DMCLOCK_PKG_NAME);
		case Conditions.IS_DM_VOICE_INSTALLED:
			return packageInstalled(context, DMVOICE_PKG_NAME);
		case Conditions.IS_DM_PHONEPACKAGE_DEFAULT:
			return isDmPhoneDefault(context);
			
		}
		return false;
	}
	
	/**
	 * Reverses the low half of createTaskId: 13303810 & 0xffff gives 2.
	 */
	public static int getGroupIdByTaskId(int nTaskId) {
		return (nTaskId & Conditions.GROUPID_MASK);
	}
	
	/**
	 * Shifts, then masks: 13303810 >> 16 gives 203. The mask also drops any sign bits that the
	 * arithmetic shift carries in for a negative id.
	 */
	public static int getPriorityByTaskId(int nTaskId) {
		return ((nTaskId >> Conditions.PRIORITY_MASK_OFFSET) & Conditions.GROUPID_MASK);
	}
	
	/**
	 * Buckets tasks by getGroupId of their description and keeps each group in input order.
	 * Descriptions that map to -1 are logged and left out. A null list or a null description
	 * throws.
	 */
	public static SparseArray<List<IndependentTask>> groupTasks(List<IndependentTask> tasks) {
		SparseArray<List<IndependentTask>> groups = new SparseArray<List<IndependentTask>>();
		for (IndependentTask task : tasks) {
			int groupId = Conditions.getGroupId(task.getDesc());
			// 分组中不需要加入的条目groupId = -1
			if(groupId >= 0) {
				List<IndependentTask> groupTasks = groups.get(groupId);
				if (null == groupTasks) {
					groupTasks = new ArrayList<IndependentTask>();
					Log.d("DBGPROTECT", " #### 新加组ID =" + groupId);
				}
				groupTasks.add(task);
				groups.put(groupId, groupTasks);
			}
			else {
				Log.d("DBGPROTECT", " #### 组ID异常 desc = " + task.getDesc());
			}
		}
		return groups;
	}
	
	/**
	 * Translates a group id into the install condition id space that getApkNameByID,
	 * getPkgNameByID and isInstallTask accept. The phone app, others, aggregate and unknown groups
	 * give -1.
	 */
	public static int getInstallApkIdByGroupId(int groupId) {
		int installApkId = -1;
		
		switch(groupId) {
		case Conditions.GID_DMTELCOMM:
			installApkId = Conditions.IS_DM_PHONEPACKAGE_INSTALLED;
			break;
		case Conditions.GID_DMDESKTOP:
			installApkId = Conditions.IS_DM_DESKTOP_INSTALLED;
			break;
		case Conditions.GID_DMINPUTMETHOD:
			installApkId = Conditions.IS_DM_INPUT_METHOD_INSTALLED;
			break;
		case Conditions.GID_DMLOCKSCREEN:
			installApkId = Conditions.IS_DM_LOCKSCREEN_INSTALLED;
			break;
		case Conditions.GID_DMMARKET:
			installApkId = Conditions.IS_DM_MARKET_INSTALLED;
			break;
		case Conditions.GID_DMCLOCK:
			installApkId = Conditions.IS_DM_CLOCK_INSTALLED;
			break;
		case Conditions.GID_DMVOICE:
			installApkId = Conditions.IS_DM_VOICE_INSTALLED;
			break;
		// The phone app group has no install condition id and keeps -1.
		case Conditions.GID_DMPHONEAPP:
			
			break;
		default:
			break;
		}
		
		return installApkId;
	}
	
	/**
	 * Returns the label of a per-app group or of the others group. Aggregate groups and unknown
	 * ids give null.
	 */
	public static String getAppByGroupId(int nGroupId) {
		String app = null;
		
		switch(nGroupId) {
		case Conditions.GID_DMTELCOMM:
			app = DMTELCOMM;
			break;
		case Conditions.GID_DMDESKTOP:
			app = DMDESKTOP;
			break;
		case Conditions.GID_DMINPUTMETHOD:
			app = DMINPUTMETHOD;
			break;
		case Conditions.GID_DMLOCKSCREEN:
			app = DMLOCKSCREEN;
			break;
		case Conditions.GID_DMMARKET: 
			app = DMMARKET;
			break;
		case Conditions.GID_DMCLOCK: 
			app = DMCLOCK;
			break;
		case Conditions.GID_DMVOICE: 
			app = DMVOICE;
			break;			
		case Conditions.GID_OTHERS:
			app = DMOTHERS;
			break;
		case Conditions.GID_DMPHONEAPP:
			app = DMPHONEAPP;
			break;
		default:
			break;
		}
		
		return app;
	}
	
	public static int getGroupId(String desc) {
		int groupId = -1;
		// Matching is by substring, and the first branch that hits wins, so branch order matters.
		// Device-wide option texts are tested first, so a description that also names an app still
		// lands in GID_OTHERS. HANG_UP_OPT is contained in the speak-password text, so either
		// description matches here. No match gives -1, and a null desc throws.
		if(desc.contains(IGNORE_BATTERY_OPT)
				|| desc.contains(OPEN_ACCESSIBILITY_SHORTCUT)
				|| desc.contains(CLOSE_SECURITY_KEYBOARD)
				|| desc.contains(STOP_TALKBACK)
				|| desc.contains(SPEAK_PWD_AND_HANG_UP_OPT)
				|| desc.contains(HANG_UP_OPT)
				|| desc.contains(HW_SYSTEM_MANAGER_FIRST)
				|| desc.contains(TTS_CONFIG)
				|| desc.contains(POWER_HIDE_MODE_OPT)
				|| desc.contains(LOW_RESOLUTION_OPT)
				|| desc.contains(WIFI_STAY_CONNECT_DESC)
				|| desc.contains(POWER_LOW_DESC)
				|| desc.contains(POWER_SAVE_DESC)
				|| desc.contains(POWER_CONSUME_DESC)
				|| desc.contains(IGNORE_APPS_POWERSAVE)
				|| desc.contains(IGNORE_SENSITIVE_AUTHORITY)
				|| desc.contains(DEVICE_KEEP_PORTRAIT)
				|| desc.contains(LOCKSCREEN_NONE)) {
        	groupId = GID_OTHERS;
        }
		else if(desc.contains(DMPHONEAPP) || desc.contains(DMPHONEAPP_ALIAS) || desc.contains(DMPHONEAPP_SCRIPT)) {
			// Reached for the phone app label, its alias or the script description. This branch
			// comes before the other apps, so a description naming the phone app and another app
			// goes here. For example, DMPHONEAPP + PROTECT_DESC contains no option text and lands
			// in this group.
			groupId = GID_DMPHONEAPP;
		}
		else if(desc.contains(DMINPUTMETHOD)) {
			groupId = GID_DMINPUTMETHOD;
		}
		else if(desc.contains(DMDESKTOP)) {
			groupId = GID_DMDESKTOP;
		}
		else if(desc.contains(DMTELCOMM)) {
			groupId = GID_DMTELCOMM;
		}
		else if(desc.contains(DMMARKET)) {
			groupId = GID_DMMARKET;
		}
		else if(desc.contains(DMLOCKSCREEN)) {
			groupId = GID_DMLOCKSCREEN;
		}
		else if(desc.contains(DMCLOCK)) {
			groupId = GID_DMCLOCK;
		}
		else if(desc.contains(DMALL_PROTECT)) {
			// Aggregate labels are tested only after every per-app label except the voice app has
			// failed to match.
			groupId = GID_ALL_PROTECT_TASK;
		}
		else if(desc.contains(DMALL_PERMISSION)) {
			groupId = GID_ALL_PERMISSION_TASK;
		}
		else if(desc.contains(DMALL_BOOT)) {
			groupId = GID_ALL_BOOT_TASK;
		}
		else if(desc.contains(DMALL_FLOAT_WINDOW)) {
			groupId = GID_ALL_FLOAT_WINDOW_TASK;
		}
		else if(desc.contains(DMVOICE)) {
			// The voice app is checked last, after the aggregate labels.
			groupId = GID_DMVOICE;
		}
		
		return groupId;
	}	
	
	/**
	 * Reads the process-wide flag; ids that were never set give false.
	 */
	public static boolean isTaskPrepared(int nId) {
		return sPreparedArray.get(nId);
	}
	
	/**
	 * Overwrites any earlier value for the id. The flag is held in a static field, so it lasts
	 * only as long as the class stays loaded in the process.
	 */
	public static void setTaskPrepared(int nId, boolean bPrepared) {
		sPreparedArray.put(nId, bPrepared);
	}
	
    /**
     * Exact lookup in the map built at class load. Any description not listed there gives null,
     * including a null description.
     */
    public static String getPrefKeyByDesc(String desc) {
		return sDescToPrefKey.get(desc);
	}	
	
	/**
	 * ACCESSIBILITY_ENABLED reads 1 when accessibility is on; when the setting is absent it reads
	 * as 0, which gives false.
	 */
	private static boolean isAccessibilityEnabled(Context context) {
		return 1 == Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
	}

	/**
	 * The setting is a colon-separated list of component names, and the substring test finds the
	 * service class at any position. null, meaning no service was ever enabled, gives false.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context) {
		String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		return enabledServices != null && enabledServices.contains(CURRENT_ACCESSIBILITY_SERVICE);
	}
}
