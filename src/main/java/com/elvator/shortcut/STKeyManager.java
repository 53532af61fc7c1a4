/*
 * Maps hardware shortcut gestures to the functions they trigger, and chooses which gestures and
 * which functions a device offers. The constructor sorts the device once, from its build key, into
 * a Device family kept in a final field. getKeys, getSTFuntionsOptions, useSTKeyManager and the
 * per-key defaults all branch on that family. getKeyListItemByStr resolves one key's setting in
 * three steps: it parses a non-empty JSON string with fastjson into a KeyListItem; otherwise it
 * looks up a numeric id in a static table filled once at class load; if that id is unknown, it
 * falls back to a per-key default that can also depend on the build key and the SDK level.
 * getConfigKey and getOldConfigKey build the two name strings for a key.
 */
package com.elvator.shortcut;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import app.res.strings.StringIds;

import com.elvator.common.DeviceUtil;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;

/**
 * Instances carry only the device family chosen in the constructor, so every instance on the same
 * device answers identically, while the id table below is shared by all of them.
 */
public class STKeyManager
{
	/**
	 * Id-to-function table that getKeyListItemByStr uses when it has no JSON string. Ids declared
	 * but never put here, such as 2 or 27 to 30, make SparseArray.get return null, and that null
	 * sends the lookup to the per-key default instead of to UNDEFINE.
	 */
	private static final SparseArray<STFuntions> mSTFuntions = new SparseArray<STFuntions>();
	/**
	 * Id 0 is mapped explicitly, so an id of 0 yields an item with UNDEFINE rather than the key's
	 * default from getDefaultSTFuntions.
	 */
	private static final int ID_UNDEFINED = 0;
	private static final int ID_OPENCLOSE_REVERT_COUNTER = 1;
	private static final int ID_REPORT_TIME_AND_REVERT_COUNTER = 3;
	private static final int ID_OPENCLOSE_VOICE = 4;
	private static final int ID_OPENCLOSE_DMPHONEAPP = 5;
	private static final int ID_SHOW_SHORTCUT_MENU = 6;
	private static final int ID_DM_VIRTUAL_SCREEN = 7;
	private static final int ID_START_RECORD = 8;
	private static final int ID_START_VOICE_ASSISTANT = 9;
	private static final int ID_SWITCH_SCREEN_DIM_STATE = 10;
	private static final int ID_SHOW_NOTIFICATIONS = 11;
	private static final int ID_LAUNCH_DM_APP = 12;
	private static final int ID_LAUNCH_SYSTEM_APP = 13;
	private static final int ID_LAUNCH_IFLYTEK_YUDIAN = 14;
	private static final int ID_START_PAUSE_DMMUSIC = 15;
	private static final int ID_START_PAUSE_DMBOOK = 16;
	private static final int ID_FOCUS_FIRST_EDITTEXT = 17;
	/**
	 * These two ids, 57 and 56, are declared beside related ids rather than in numeric order; only
	 * the values matter for the table lookup.
	 */
	private static final int ID_FOCUS_LAST_EDITTEXT = 57;
	private static final int ID_PREVIOUS_FREQUENCY_FMRADIO=56;
	
	private static final int ID_OPEN_RECENT_APPS = 18;
	private static final int ID_IMAGE_TRANSLATION = 19;
	private static final int ID_LIST_SCROLL_LAST_PAGE = 20;
	private static final int ID_LIST_SCROLL_NEXT_PAGE = 21;
	private static final int ID_MOVE_FOCUS_TOP = 22;
	private static final int ID_MOVE_FOCUS_BOTTOM = 23;
	private static final int ID_REPORT_ALL_CONTENT = 24;
	private static final int ID_REPORT_FROM_CURRENT = 25;
	private static final int ID_SCREENCAP_AND_SHARE = 26;
	
	/**
	 * Values jump from 26 to 31 here, so ids 27 to 30 have no entry and resolve to the per-key
	 * default.
	 */
	private static final int ID_OPENCLOSE_DATA_NETWORK = 31; 
	private static final int ID_OPENCLOSE_WIFI = 32;
	private static final int ID_STARTSTOP_RECORD = 33;
	private static final int ID_REPEAT_ALL = 34;
	private static final int ID_REPEAT_ALL_FROM_CURRENT = 35;
	private static final int ID_NOTIFY_STATE = 36;
	private static final int ID_LAUNCH_SYSTEM_SETTINGS = 37;
	private static final int ID_LAUNCH_DMVOICE = 40;
	private static final int ID_TOGGLE_TP_STATE = 43;
	private static final int ID_TOGGLE_FLASHLIGHT = 44;
	private static final int ID_TOGGLE_BLUETOOTH_ENABLE = 45;
	private static final int ID_TOGGLE_LOCATIONSERVICE_ENABLE = 46;
	
	private static final int ID_RECOGNIZE = 49;
	private static final int ID_SUSPENDCONTINUE_REVERT_COUNTER = 50;
	private static final int ID_OPEN_CLOSE_FMRADIO=51;
	private static final int ID_NEXT_FREQUENCY_FMRADIO=52;
	private static final int ID_TOGGLE_OUTPUT_FMRADIO=53;
	private static final int ID_CALL_SOMEONE=54;
	private static final int ID_SIMULATE_LONGPRESS=55;
	
	private static final int ID_DMVOICE_NOTEPAD = 58;
	
	private static final int ID_START_UNIVERSAL_GESTURE = 61;
	private static final int ID_THIRDAPP_HANDUP_ACTIVITION = 62;
	
	/**
	 * Hardware family of the running device. It selects the configurable key list, whether the
	 * newer framework is used, which functions can be offered, and some per-key defaults.
	 */
	private enum Device
	{
		ELVATOR2019, ELVATOR2018,  ELVATOR2017, ELVATOR2016, KEYBOARD, NORMAL
	}
	
	/**
	 * Assigned exactly once in the constructor and never changed, so every method sees the same
	 * family for the life of the instance.
	 */
	private final Device device;

	/**
	 * Runs once when the class loads; afterwards the table is only read, never written.
	 */
	static
	{
		mSTFuntions.put(ID_UNDEFINED, STFuntions.UNDEFINE); // 无定义
		mSTFuntions.put(ID_OPENCLOSE_REVERT_COUNTER, STFuntions.SWITCH_ONOFF_COUNT_DOWN); // 倒计时
		mSTFuntions.put(ID_REPORT_TIME_AND_REVERT_COUNTER,
				STFuntions.REPORT_TIME_AND_REVERT_COUNTER); // 报时和倒计时
		mSTFuntions.put(ID_OPENCLOSE_VOICE, STFuntions.SWITCH_ONOFF_DMPHONEAPP_VOICE); // 语音打开或关闭
		mSTFuntions.put(ID_OPENCLOSE_DMPHONEAPP, STFuntions.SWITCH_ONOFF_DMPHONEAPP); // 电话应用打开或关闭
		mSTFuntions.put(ID_SHOW_SHORTCUT_MENU, STFuntions.SHOW_SHORTCUT_MENU); // 快捷菜单
		mSTFuntions.put(ID_DM_VIRTUAL_SCREEN, STFuntions.DM_VIRTUAL_SCREEN); // 虚拟屏幕
		mSTFuntions.put(ID_START_RECORD, STFuntions.START_RECORD); // 录音备忘
		mSTFuntions.put(ID_START_VOICE_ASSISTANT,
				STFuntions.START_VOICE_ASSISTANT); // 启动语音助手
		mSTFuntions.put(ID_SWITCH_SCREEN_DIM_STATE, STFuntions.SWITCH_ONOFF_SCREEN_DIM); // 切换熄屏省电状态
		mSTFuntions.put(ID_SHOW_NOTIFICATIONS, STFuntions.SHOW_NOTIFICATIONS); // 显示通知
		mSTFuntions.put(ID_LAUNCH_DM_APP, STFuntions.LAUNCH_DM_APP); // 启动自带应用
		mSTFuntions.put(ID_LAUNCH_SYSTEM_APP, STFuntions.LAUNCH_SYSTEM_APP); // 启动系统应用
		mSTFuntions.put(ID_START_PAUSE_DMMUSIC,
				STFuntions.START_OR_SUSPEND_DMMUSIC); // 启动或暂停音乐
		mSTFuntions.put(ID_START_PAUSE_DMBOOK, STFuntions.START_OR_SUSPEND_DMBOOK); // 启动或暂停听书
		mSTFuntions.put(ID_FOCUS_FIRST_EDITTEXT, STFuntions.FOCUS_FIRST_EDITTEXT); // 光标定位到第一个编辑框
		mSTFuntions.put(ID_OPEN_RECENT_APPS, STFuntions.SHOW_RECENTS); // 显示最近应用列表
	    mSTFuntions.put(ID_IMAGE_TRANSLATION, STFuntions.IMAGE_REMARKS); // 图片说明
	    
	    mSTFuntions.put(ID_LIST_SCROLL_LAST_PAGE,STFuntions.NAVIGATE_LAST_PAGE); // 快捷键迭代上一屏
	    mSTFuntions.put(ID_LIST_SCROLL_NEXT_PAGE,STFuntions.NAVIGATE_NEXT_PAGE); // 快捷键迭代下一屏
	    mSTFuntions.put(ID_MOVE_FOCUS_TOP,STFuntions.NAVIGATE_TO_BEGINNING); // 光标跳至开头
	    mSTFuntions.put(ID_MOVE_FOCUS_BOTTOM,STFuntions.NAVIGATE_TO_END); // 光标跳至末尾
	    mSTFuntions.put(ID_REPORT_ALL_CONTENT,STFuntions.FULL_SCREEN_READ_FROM_BEGINNING); // 朗读所有内容
	    mSTFuntions.put(ID_REPORT_FROM_CURRENT,STFuntions.FULL_SCREEN_READ_FROM_CURSOR); // 朗读当前光标处以下全部内容
	    mSTFuntions.put(ID_SCREENCAP_AND_SHARE,STFuntions.SCREENSHOTS_AND_SHARE); // 截屏并分享 
	    mSTFuntions.put(ID_OPENCLOSE_DATA_NETWORK,STFuntions.SWITCH_ONOFF_DATA_NETWORK); // 数据网络开关
	    mSTFuntions.put(ID_OPENCLOSE_WIFI,STFuntions.SWITCH_ONOFF_WLAN); // WLAN开关
	    mSTFuntions.put(ID_STARTSTOP_RECORD,STFuntions.SWITCH_ONOFF_AUDIO_RECORD); // 录音功能开关
	    // Id 34 resolves to the same function as id 24, and id 35 (next line) to the same as id
	    // 25, so two distinct stored ids give identical items.
	    mSTFuntions.put(ID_REPEAT_ALL,STFuntions.FULL_SCREEN_READ_FROM_BEGINNING); // 全屏朗读
	    mSTFuntions.put(ID_REPEAT_ALL_FROM_CURRENT,STFuntions.FULL_SCREEN_READ_FROM_CURSOR); // 朗读当前光标处以下全部内容
	    mSTFuntions.put(ID_NOTIFY_STATE,STFuntions.REPORT_CURRENT_STATE); // 报告当前状态
	    mSTFuntions.put(ID_LAUNCH_SYSTEM_SETTINGS,STFuntions.LAUNCH_SYSTEM_SETTINGS); // 启动系统设置
	    mSTFuntions.put(ID_LAUNCH_DMVOICE,STFuntions.LAUNCH_DMVOICE); // 启动语音助手
	    mSTFuntions.put(ID_TOGGLE_TP_STATE,STFuntions.TOGGLE_TP_STATE); // 切换触摸板状态
	    mSTFuntions.put(ID_TOGGLE_FLASHLIGHT,STFuntions.SWITCH_ONOFF_FLASHLIGHT); // 切换闪光灯开关
	    mSTFuntions.put(ID_TOGGLE_BLUETOOTH_ENABLE,STFuntions.SWITCH_ONOFF_BLUETOOTH); // 切换蓝牙开关
	    mSTFuntions.put(ID_TOGGLE_LOCATIONSERVICE_ENABLE,STFuntions.SWITCH_ONOFF_LOCATION_SERVICE); // 切换GPS定位服务开关
		mSTFuntions.put(ID_RECOGNIZE, STFuntions.SHOW_OCR_MENU); // 显示识别菜单
		mSTFuntions.put(ID_SUSPENDCONTINUE_REVERT_COUNTER, STFuntions.START_OR_SUSPEND_COUNT_DOWN);//启动或暂停倒计时模式
		mSTFuntions.put(ID_OPEN_CLOSE_FMRADIO, STFuntions.SWITCH_ONOFF_FMRADIO); //启动关闭FM收音机
		mSTFuntions.put(ID_NEXT_FREQUENCY_FMRADIO, STFuntions.FMRADIO_NEXT_FREQUENCY);//收听下一频率 
		mSTFuntions.put(ID_TOGGLE_OUTPUT_FMRADIO, STFuntions.TOGGLE_OUTPUT_FMRADIO);//切换FM输出方式
		mSTFuntions.put(ID_CALL_SOMEONE, STFuntions.CALL_SOMEONE);//呼叫某人
		mSTFuntions.put(ID_SIMULATE_LONGPRESS, STFuntions.FOCUS_LONG_PRESS);//模拟长按键
		mSTFuntions.put(ID_PREVIOUS_FREQUENCY_FMRADIO, STFuntions.FMRADIO_LAST_FREQUENCY);//收听上一频率
		mSTFuntions.put(ID_FOCUS_LAST_EDITTEXT, STFuntions.FOCUS_LAST_EDITTEXT); //光标定位到最后一个编辑框
		mSTFuntions.put(ID_DMVOICE_NOTEPAD, STFuntions.VOICE_NOTES); // 添加备忘
		
		mSTFuntions.put(ID_START_UNIVERSAL_GESTURE, STFuntions.START_UNIVERSAL_GESTURE); // 启动通用手势
		mSTFuntions.put(ID_THIRDAPP_HANDUP_ACTIVITION, STFuntions.THIRDAPP_HANDUP_ACTIVICATION); // 第三方应用来电提示
	}

	
	/**
	 * 得到 list，map 对应的 item
	 */
	public KeyListItem getKeyListItemByStr(Context context, Keys keys,
			String strSTFuntions, int id)
	{
		// Stays UNDEFINE unless the id branch replaces it; a JSON string that fails to parse
		// therefore ends with an UNDEFINE item for the given key.
		STFuntions st = STFuntions.UNDEFINE;
		// A non-empty string takes priority and the id is then ignored entirely, even when the id
		// would map to a function.
		if (!TextUtils.isEmpty(strSTFuntions))
		{
			try
			{
				// The returned item is whatever the JSON describes; the keys argument is not
				// applied to it in this branch.
				return JSON.parseObject(strSTFuntions, KeyListItem.class);
			}
			catch (Exception e)
			{
				// After a parse failure control drops to the final return, giving new
				// KeyListItem(keys, UNDEFINE), not the per-key default.
				e.printStackTrace();
			}
		}
		else
		{
			// Example: id 2 has no table entry, get returns null, and the key's default from
			// getDefaultSTFuntions is returned; id 4 instead gives SWITCH_ONOFF_DMPHONEAPP_VOICE.
			if (mSTFuntions.get(id) == null)
			{
				return getDefaultSTFuntions(context, keys);
			}
			st = mSTFuntions.get(id);
		}
		return new KeyListItem(keys, st);
	}

	/**
	 * Converts the key name with Enum.valueOf, which throws IllegalArgumentException for a name
	 * that matches no Keys constant and NullPointerException for null, before delegating to the
	 * overload above.
	 */
	public KeyListItem getKeyListItemByStr(Context context,
			String strkeyDescription, String strSTFuntions, int id)
	{
		return getKeyListItemByStr(context, Keys.valueOf(strkeyDescription),
				strSTFuntions, id);
	}

	/**
	 * Builds the factory default item for a key. It starts with UNDEFINE, and each case sets a
	 * function and returns at once. Some volume-key cases first check one exact build key, then
	 * the device family, then the SDK level, so a key's default can differ between devices.
	 */
	private KeyListItem getDefaultSTFuntions(Context context, Keys keys)
	{
		KeyListItem item = new KeyListItem(keys, STFuntions.UNDEFINE);
		switch (keys)
		{
		case STLongPressVolumeUp:
			// The build-key match is tested before the device family, so on that build key the
			// family never influences this key's default.
			if(TextUtils.equals(DeviceUtil.getBuildKey(), "rockchip_rk322x-box_rk322x_box"))
			{
				item.setFun(STFuntions.LAUNCH_DMVOICE);
			}
			else if (device == Device.KEYBOARD)
			{
				item.setFun(STFuntions.UNDEFINE);
			}
			else
			{
				item.setFun(STFuntions.SWITCH_ONOFF_COUNT_DOWN);
			}
			return item;
		case STLongPressVolumeDown:
			if(TextUtils.equals(DeviceUtil.getBuildKey(), "rockchip_rk322x-box_rk322x_box"))
			{
				item.setFun(STFuntions.SWITCH_ONOFF_DMPHONEAPP);
			}
			else if (device == Device.KEYBOARD)
			{
				item.setFun(STFuntions.SWITCH_ONOFF_COUNT_DOWN);
			}
			else
			{
				// Example: SDK 19 gives START_OR_SUSPEND_COUNT_DOWN, SDK 16 or 17 gives
				// SWITCH_ONOFF_DMPHONEAPP, and SDK 15 or lower gives SHOW_SHORTCUT_MENU.
				if (Build.VERSION.SDK_INT >= 18)
				{
					item.setFun(STFuntions.START_OR_SUSPEND_COUNT_DOWN);
				}
				else if (Build.VERSION.SDK_INT > 15)
				{
					item.setFun(STFuntions.SWITCH_ONOFF_DMPHONEAPP);
				}
				else
				{
					item.setFun(STFuntions.SHOW_SHORTCUT_MENU);
				}
			}
			return item;
		case STDoubleClickVolumeUp:
			if(TextUtils.equals(DeviceUtil.getBuildKey(), "rockchip_rk322x-box_rk322x_box"))
			{
				item.setFun(STFuntions.IMAGE_REMARKS);
			}
			else
			{
				item.setFun(STFuntions.REPORT_TIME_AND_REVERT_COUNTER);
			}
			return item;
		case STDoubleClickVolumeDown:
			// Below SDK 14 nothing is set, so the item keeps UNDEFINE.
			if (Build.VERSION.SDK_INT >= 14)
			{
				item.setFun(STFuntions.DM_VIRTUAL_SCREEN);
			}
			return item;
		case STPressVolumeDownUpAtTheSameTime:
			// Below SDK 18 the item keeps UNDEFINE.
			if (Build.VERSION.SDK_INT >= 18)
			{
				item.setFun(STFuntions.SWITCH_ONOFF_DMPHONEAPP);
			}
			return item;

			/** 电话按键 **/
		case STPhoneAnswerKeyPlus0:
			// Each answer-key combination gets one fixed default, with no dependence on device
			// family, build key or SDK level.
			item.setFun(STFuntions.LAUNCH_SYSTEM_SETTINGS);
			return item;
		case STPhoneAnswerKeyPlus1:
			item.setFun(STFuntions.REPORT_TIME);
			return item;
		case STPhoneAnswerKeyPlus2:
			item.setFun(STFuntions.REPORT_WEATHER);
			return item;
		case STPhoneAnswerKeyPlus3:
			item.setFun(STFuntions.START_COUNT_DOWN_30MIN);
			return item;
		case STPhoneAnswerKeyPlus4:
			item.setFun(STFuntions.REPORT_DETAILED_DATE);
			return item;
		case STPhoneAnswerKeyPlus5:
			item.setFun(STFuntions.REPORT_BATTERY_LEVEL);
			return item;
		case STPhoneAnswerKeyPlus6:
			item.setFun(STFuntions.START_COUNT_DOWN_60MIN);
			return item;
		case STPhoneAnswerKeyPlus7:
			item.setFun(STFuntions.REPORT_NETWORK_INFO);
			return item;
		case STPhoneAnswerKeyPlus8:
			item.setFun(STFuntions.REPORT_REVERT_COUNTER);
			return item;
		case STPhoneAnswerKeyPlus9:
			item.setFun(STFuntions.START_COUNT_DOWN_90MIN);
			return item;
		case STPhoneAnswerKeyPlusStar:
			item.setFun(STFuntions.MEDIA_PLAY_PAUSE);
			return item;
		case STPhoneAnswerKeyPlusPound:
			item.setFun(STFuntions.SWITCH_ONOFF_SUPER_READING);
			return item;
		case STPhoneAnswerKeyPlusUp:
			item.setFun(STFuntions.FULL_SCREEN_READ_FROM_BEGINNING);
			return item;
		case STPhoneAnswerKeyPlusDown:
			item.setFun(STFuntions.FULL_SCREEN_READ_FROM_CURSOR);
			return item;
		case STPhoneAnswerKeyPlusLeft:
			item.setFun(STFuntions.SCREEN_PAGE_LEFT);
			return item;
		case STPhoneAnswerKeyPlusRight:
			item.setFun(STFuntions.SCREEN_PAGE_RIGHT);
			return item;
			/** 长按按键 **/
		case STLongPressKeyF2:
			// The F2 cases that follow cover F2 alone and F2 combined with each digit; digits 1 to
			// 4 launch built-in screens, the rest toggle device features.
			item.setFun(STFuntions.QUICK_APP_LIST);
			return item;
		case STF2KeyPlus0 :
			item.setFun(STFuntions.REPORT_CURRENT_STATE);
			return item;
		case STF2KeyPlus1 :
			item.setFun(STFuntions.LAUNCH_DM_APP);
			// The data string for LAUNCH_DM_APP is the localized label, then the package, then the
			// activity class, joined by '#'. For example:
			// label#com.elvator.phonepackage.kc#com.elvator.phonepackage.PhoneCallActivity.
			item.setData(context.getString(StringIds.mapp_phonecall) + "#com.elvator.phonepackage.kc" + "#com.elvator.phonepackage.PhoneCallActivity");
			return item;
		case STF2KeyPlus2 :
			item.setFun(STFuntions.LAUNCH_DM_APP);
			// Same label#package#activity format as the case above; the label comes from a string
			// resource, so it follows the device's current locale.
			item.setData(context.getString(StringIds.mapp_sms) + "#com.elvator.phonepackage.kc" + "#com.elvator.phonepackage.SmsActivity");
			return item;
		case STF2KeyPlus3 :
			item.setFun(STFuntions.LAUNCH_DM_APP);
			item.setData(context.getString(StringIds.mapp_contact) + "#com.elvator.phonepackage.kc" + "#com.elvator.phonepackage.ContactActivity");
			return item;
		case STF2KeyPlus4 :
			item.setFun(STFuntions.LAUNCH_DM_APP);
			item.setData(context.getString(StringIds.mapp_calllog) + "#com.elvator.phonepackage.kc" + "#com.elvator.phonepackage.CallHistoryActivity");
			return item;
		case STF2KeyPlus5 :
			item.setFun(STFuntions.SWITCH_ONOFF_AUDIO_RECORD);
			return item;
		case STF2KeyPlus6 :
			item.setFun(STFuntions.SWITCH_ONOFF_FLASHLIGHT);
			return item;
		case STF2KeyPlus7 :
			item.setFun(STFuntions.SWITCH_ONOFF_BLUETOOTH);
			return item;
		case STF2KeyPlus8 :
			item.setFun(STFuntions.SWITCH_ONOFF_DATA_NETWORK);
			return item;
		case STF2KeyPlus9 :
			item.setFun(STFuntions.SWITCH_ONOFF_WLAN);
			return item;
		case STLongPressKeyStar :
			item.setFun(STFuntions.SWITCH_ONOFF_SLIENT_MODE);
			return item;
		case STLongPressKeyPound :
			item.setFun(STFuntions.SWITCH_ONOFF_LOCATION_SERVICE);
			return item;
		case STDoubleClicKeyF3:
			item.setFun(STFuntions.SHOW_SHORTCUT_MENU);
			return item;
		case STLongPressKeyF3:
			item.setFun(STFuntions.SHOW_OCR_MENU);
			return item;
		case STF3KeyPlus0 :
			// F3 combinations default to toggles, FM radio controls and media controls; no case
			// here reads the device family or SDK level.
			item.setFun(STFuntions.TOGGLE_TP_STATE);
			return item;
		case STF3KeyPlus1 :
			item.setFun(STFuntions.SWITCH_ONOFF_FMRADIO);
			return item;
		case STF3KeyPlus2 :
			item.setFun(STFuntions.FMRADIO_NEXT_FREQUENCY);
			return item;
		case STF3KeyPlus3 :
			item.setFun(STFuntions.FMRADIO_LAST_FREQUENCY);
			return item;
		case STF3KeyPlus4 :
			item.setFun(STFuntions.TOGGLE_OUTPUT_FMRADIO);
			return item;
		case STF3KeyPlus5 :
			item.setFun(STFuntions.SWITCH_ONOFF_SCREEN_DIM);
			return item;
		case STF3KeyPlus6 :
			item.setFun(STFuntions.SCREENSHOTS_AND_SHARE);
			return item;
		case STF3KeyPlus7 :
			item.setFun(STFuntions.SHOW_NOTIFICATIONS);
			return item;
		case STF3KeyPlus8 :
			item.setFun(STFuntions.IMAGE_REMARKS);
			return item;
		case STF3KeyPlus9 :
			item.setFun(STFuntions.CALL_SOMEONE);
			return item;
		case STF3KeyPlusStar :
			item.setFun(STFuntions.SWITCH_ONOFF_REPORT_KAKAOTALK_MSG);
			return item;
		case STF3KeyPlusPound :
			item.setFun(STFuntions.SWITCH_ONOFF_DMPHONEAPP);
			return item;
		case STF3KeyPlusUp :
			item.setFun(STFuntions.MEDIA_PREVIOUS);
			return item;
		case STF3KeyPlusDown :
			item.setFun(STFuntions.MEDIA_NEXT);
			return item;
		case STF3KeyPlusLeft :
			item.setFun(STFuntions.MEDIA_CONTROL_MENU);
			return item;
		case STF3KeyPlusRight :
			item.setFun(STFuntions.MEDIA_PLAY_PAUSE);
			return item;
		// All 90 combinations of a long-pressed digit 1 to 9 with a second digit 0 to 9 default to
		// CALL_SOMEONE. No data is set, so the item names no one to call.
		case STLongPress1Plus0:
		case STLongPress1Plus1:
		case STLongPress1Plus2:
		case STLongPress1Plus3:
		case STLongPress1Plus4:
		case STLongPress1Plus5:
		case STLongPress1Plus6:
		case STLongPress1Plus7:
		case STLongPress1Plus8:
		case STLongPress1Plus9:
		case STLongPress2Plus0:
		case STLongPress2Plus1:
		case STLongPress2Plus2:
		case STLongPress2Plus3:
		case STLongPress2Plus4:
		case STLongPress2Plus5:
		case STLongPress2Plus6:
		case STLongPress2Plus7:
		case STLongPress2Plus8:
		case STLongPress2Plus9:
		case STLongPress3Plus0:
		case STLongPress3Plus1:
		case STLongPress3Plus2:
		case STLongPress3Plus3:
		case STLongPress3Plus4:
		case STLongPress3Plus5:
		case STLongPress3Plus6:
		case STLongPress3Plus7:
		case STLongPress3Plus8:
		case STLongPress3Plus9:
		case STLongPress4Plus0:
		case STLongPress4Plus1:
		case STLongPress4Plus2:
		case STLongPress4Plus3:
		case STLongPress4Plus4:
		case STLongPress4Plus5:
		case STLongPress4Plus6:
		case STLongPress4Plus7:
		case STLongPress4Plus8:
		case STLongPress4Plus9:
		case STLongPress5Plus0:
		case STLongPress5Plus1:
		case STLongPress5Plus2:
		case STLongPress5Plus3:
		case STLongPress5Plus4:
		case STLongPress5Plus5:
		case STLongPress5Plus6:
		case STLongPress5Plus7:
		case STLongPress5Plus8:
		case STLongPress5Plus9:
		case STLongPress6Plus0:
		case STLongPress6Plus1:
		case STLongPress6Plus2:
		case STLongPress6Plus3:
		case STLongPress6Plus4:
		case STLongPress6Plus5:
		case STLongPress6Plus6:
		case STLongPress6Plus7:
		case STLongPress6Plus8:
		case STLongPress6Plus9:
		case STLongPress7Plus0:
		case STLongPress7Plus1:
		case STLongPress7Plus2:
		case STLongPress7Plus3:
		case STLongPress7Plus4:
		case STLongPress7Plus5:
		case STLongPress7Plus6:
		case STLongPress7Plus7:
		case STLongPress7Plus8:
		case STLongPress7Plus9:
		case STLongPress8Plus0:
		case STLongPress8Plus1:
		case STLongPress8Plus2:
		case STLongPress8Plus3:
		case STLongPress8Plus4:
		case STLongPress8Plus5:
		case STLongPress8Plus6:
		case STLongPress8Plus7:
		case STLongPress8Plus8:
		case STLongPress8Plus9:
		case STLongPress9Plus0:
		case STLongPress9Plus1:
		case STLongPress9Plus2:
		case STLongPress9Plus3:
		case STLongPress9Plus4:
		case STLongPress9Plus5:
		case STLongPress9Plus6:
		case STLongPress9Plus7:
		case STLongPress9Plus8:
		case STLongPress9Plus9:
			item.setFun(STFuntions.CALL_SOMEONE);
			return item;
		case STLongPressKey0 :
		case STLongPressKey1 :
		case STLongPressKey2 :
		case STLongPressKey3 :
		case STLongPressKey4 :
		case STLongPressKey5 :
		case STLongPressKey6 :
		case STLongPressKey7 :
		case STLongPressKey8 :
		case STLongPressKey9 :
			// There is no return here; execution falls through into default, which returns the
			// item with CALL_SOMEONE already set.
			item.setFun(STFuntions.CALL_SOMEONE);
		// Keys with no case, for example STPhoneAnswerKeyLongPress or STPressKeyMM, return the
		// untouched UNDEFINE item.
		default:
			return item;
		}
	}

	/**
	 * Returns the gestures the device family lets the user configure, as a new array on each call,
	 * so a caller changing it does not affect later calls.
	 */
	public Keys[] getKeys()
	{
		switch (device)
		{
		// The 2019 and 2018 families share one list, built around F2 and F3 combinations rather
		// than long-pressed digits.
		case ELVATOR2019:
		case ELVATOR2018:
			return new Keys[] 
			{ 
			Keys.STLongPressVolumeUp, 
			Keys.STLongPressVolumeDown,
			Keys.STDoubleClickVolumeUp, 
			Keys.STDoubleClickVolumeDown,
			Keys.STPressVolumeDownUpAtTheSameTime, 
			Keys.STPhoneAnswerKeyPlus0,
			Keys.STPhoneAnswerKeyPlus1, 
			Keys.STPhoneAnswerKeyPlus2,
			Keys.STPhoneAnswerKeyPlus3, 
			Keys.STPhoneAnswerKeyPlus4,
			Keys.STPhoneAnswerKeyPlus5, 
			Keys.STPhoneAnswerKeyPlus6,
			Keys.STPhoneAnswerKeyPlus7, 
			Keys.STPhoneAnswerKeyPlus8,
			Keys.STPhoneAnswerKeyPlus9, 
			Keys.STPhoneAnswerKeyPlusStar,
			Keys.STPhoneAnswerKeyPlusPound, 		
			Keys.STPhoneAnswerKeyPlusUp,
			Keys.STPhoneAnswerKeyPlusDown,
			Keys.STPhoneAnswerKeyPlusLeft, 
			Keys.STPhoneAnswerKeyPlusRight,
			Keys.STPhoneAnswerKeyLongPress,
			Keys.STLongPressKeyF2, 
			Keys.STF2KeyPlus0, 
			Keys.STF2KeyPlus1, 
			Keys.STF2KeyPlus2, 
			Keys.STF2KeyPlus3, 
			Keys.STF2KeyPlus4, 
			Keys.STF2KeyPlus5, 
			Keys.STF2KeyPlus6, 
			Keys.STF2KeyPlus7, 
			Keys.STF2KeyPlus8, 
			Keys.STF2KeyPlus9, 
			Keys.STLongPressKeyStar, 
			Keys.STLongPressKeyPound,
			Keys.STDoubleClicKeyF3,
			Keys.STLongPressKeyF3, 
			Keys.STF3KeyPlus0, 
			Keys.STF3KeyPlus1, 
			Keys.STF3KeyPlus2, 
			Keys.STF3KeyPlus3, 
			Keys.STF3KeyPlus4, 
			Keys.STF3KeyPlus5,
			Keys.STF3KeyPlus6, 
			Keys.STF3KeyPlus7, 
			Keys.STF3KeyPlus8, 
			Keys.STF3KeyPlus9, 
			Keys.STF3KeyPlusStar, 
			Keys.STF3KeyPlusPound, 
			Keys.STF3KeyPlusUp, 
			Keys.STF3KeyPlusDown,
			Keys.STF3KeyPlusLeft, 
			Keys.STF3KeyPlusRight,
			};
		// Equal to the 2016 and keyboard list followed by STPressKeyMM and STLongPressKeyF2.
		case ELVATOR2017:
			return new Keys[] {
					Keys.STLongPressVolumeUp,
					Keys.STLongPressVolumeDown, 
					Keys.STDoubleClickVolumeUp,
					Keys.STDoubleClickVolumeDown,
					Keys.STPressVolumeDownUpAtTheSameTime,
					Keys.STPhoneAnswerKeyPlus0,
					Keys.STPhoneAnswerKeyPlus1,
					Keys.STPhoneAnswerKeyPlus2,
					Keys.STPhoneAnswerKeyPlus3,
					Keys.STPhoneAnswerKeyPlus4,
					Keys.STPhoneAnswerKeyPlus5,
					Keys.STPhoneAnswerKeyPlus6,
					Keys.STPhoneAnswerKeyPlus7,
					Keys.STPhoneAnswerKeyPlus8,
					Keys.STPhoneAnswerKeyPlus9,
					Keys.STPhoneAnswerKeyPlusStar,
					Keys.STPhoneAnswerKeyPlusPound,
					Keys.STPhoneAnswerKeyPlusUp,
					Keys.STPhoneAnswerKeyPlusDown,
					Keys.STPhoneAnswerKeyPlusLeft,
					Keys.STPhoneAnswerKeyPlusRight,
					Keys.STPhoneAnswerKeyLongPress,
					Keys.STLongPressKey0,
					Keys.STLongPressKey1,
					Keys.STLongPressKey2,
					Keys.STLongPressKey3,
					Keys.STLongPressKey4,
					Keys.STLongPressKey5,
					Keys.STLongPressKey6,
					Keys.STLongPressKey7,
					Keys.STLongPressKey8,
					Keys.STLongPressKey9,
					Keys.STLongPressKeyStar,
					Keys.STLongPressKeyPound,
					Keys.STPressKeyMM,
					Keys.STLongPressKeyF2,
				};
		case ELVATOR2016:
		case KEYBOARD:
			 	return new Keys[] {
					Keys.STLongPressVolumeUp,
					Keys.STLongPressVolumeDown, 
					Keys.STDoubleClickVolumeUp,
					Keys.STDoubleClickVolumeDown,
					Keys.STPressVolumeDownUpAtTheSameTime,
					Keys.STPhoneAnswerKeyPlus0,
					Keys.STPhoneAnswerKeyPlus1,
					Keys.STPhoneAnswerKeyPlus2,
					Keys.STPhoneAnswerKeyPlus3,
					Keys.STPhoneAnswerKeyPlus4,
					Keys.STPhoneAnswerKeyPlus5,
					Keys.STPhoneAnswerKeyPlus6,
					Keys.STPhoneAnswerKeyPlus7,
					Keys.STPhoneAnswerKeyPlus8,
					Keys.STPhoneAnswerKeyPlus9,
					Keys.STPhoneAnswerKeyPlusStar,
					Keys.STPhoneAnswerKeyPlusPound,
					Keys.STPhoneAnswerKeyPlusUp,
					Keys.STPhoneAnswerKeyPlusDown,
					Keys.STPhoneAnswerKeyPlusLeft,
					Keys.STPhoneAnswerKeyPlusRight,
					Keys.STPhoneAnswerKeyLongPress,
					Keys.STLongPressKey0,
					Keys.STLongPressKey1,
					Keys.STLongPressKey2,
					Keys.STLongPressKey3,
					Keys.STLongPressKey4,
					Keys.STLongPressKey5,
					Keys.STLongPressKey6,
					Keys.STLongPressKey7,
					Keys.STLongPressKey8,
					Keys.STLongPressKey9,
					Keys.STLongPressKeyStar,
					Keys.STLongPressKeyPound,
					};
		// Reached only by NORMAL devices, which are offered just these five volume-key gestures.
		default:
			return new Keys[] {
					Keys.STLongPressVolumeUp,
					Keys.STLongPressVolumeDown, 
					Keys.STDoubleClickVolumeUp,
					Keys.STDoubleClickVolumeDown,
					Keys.STPressVolumeDownUpAtTheSameTime,
					};
		}
	}

	/**
	 * 获取快捷键配置项说明的Name
	 */
	public String getConfigKey(Keys keys)
	{
		// Example: STLongPressVolumeUp gives "new_STLongPressVolumeUp".
		return "new_" + keys.name();
	}

	/**
	 * 获取快捷键配置项说明的Name
	 */
	public String getOldConfigKey(Keys keys)
	{
		// Returns the bare constant name, for example "STLongPressVolumeUp", which differs from
		// getConfigKey only by the missing "new_" prefix.
		return keys.name();
	}

	/**
	 * 是否是新的快捷键管理框架
	 */
	public boolean useSTKeyManager()
	{
		// Only ELVATOR2019 and NORMAL devices report true. These are also the only two families
		// for which getSTFuntionsOptions returns a non-null list.
		if (device == Device.ELVATOR2019 || device == Device.NORMAL )
		{
			return true;
		}
		return false;
	}

	/**
	 * Lists the functions a user may assign on this device family. It returns null for the 2018,
	 * 2017, 2016 and keyboard families, so callers must check for null before iterating.
	 */
	public STFuntions[] getSTFuntionsOptions()
	{
		switch (device)
		{
		case ELVATOR2019:
			// In this list UNDEFINE comes last, whereas the NORMAL list puts it first.
			return new STFuntions[] {
					STFuntions.SWITCH_ONOFF_COUNT_DOWN,
					STFuntions.SWITCH_ONOFF_TIME_KEEPING,
					STFuntions.START_OR_SUSPEND_COUNT_DOWN,
					STFuntions.REPORT_TIME_AND_REVERT_COUNTER,
					STFuntions.SWITCH_ONOFF_DMPHONEAPP,
					STFuntions.SHOW_SHORTCUT_MENU, 
					STFuntions.UNIVERSAL_EDITOR,
					STFuntions.DM_VIRTUAL_SCREEN, 
					STFuntions.DM_EDITOR_FULL, 
					STFuntions.DM_EDITOR_CLIPBOARD, 
					STFuntions.DM_EDITOR_FILE, 
					STFuntions.DM_EDITOR_NEW, 
					STFuntions.LAUNCH_DMVOICE, 
					STFuntions.SWITCH_ONOFF_SCREEN_DIM,
					STFuntions.SHOW_NOTIFICATIONS,
					STFuntions.ENTER_NOTIFICATION_CENTER,
					STFuntions.START_OR_SUSPEND_DMMUSIC,
					STFuntions.START_OR_SUSPEND_DMBOOK,
					STFuntions.LAUNCH_DM_APP,
					STFuntions.LAUNCH_SYSTEM_APP,
					STFuntions.FOCUS_FIRST_EDITTEXT,
					STFuntions.FOCUS_LAST_EDITTEXT,
					STFuntions.IMAGE_REMARKS,
					STFuntions.NAVIGATE_TO_BEGINNING,
					STFuntions.NAVIGATE_TO_END,
					STFuntions.FULL_SCREEN_READ_FROM_BEGINNING,
					STFuntions.FULL_SCREEN_READ_FROM_CURSOR,
					STFuntions.SCREENSHOTS_AND_SHARE,
					STFuntions.LAUNCH_SYSTEM_SETTINGS,
					STFuntions.SWITCH_ONOFF_DATA_NETWORK, 
					STFuntions.SWITCH_ONOFF_WLAN,
					STFuntions.SWITCH_ONOFF_AUDIO_RECORD,
					STFuntions.REPORT_CURRENT_STATE,
					STFuntions.TOGGLE_TP_STATE,
					STFuntions.SWITCH_ONOFF_FLASHLIGHT,
					STFuntions.SWITCH_ONOFF_BLUETOOTH,
					STFuntions.SWITCH_ONOFF_LOCATION_SERVICE,
					STFuntions.SHOW_OCR_MENU,
					STFuntions.SWITCH_ONOFF_FMRADIO,
					STFuntions.FMRADIO_NEXT_FREQUENCY,
					STFuntions.FMRADIO_LAST_FREQUENCY,
					STFuntions.TOGGLE_OUTPUT_FMRADIO,
					STFuntions.CALL_SOMEONE,
					STFuntions.VOICE_NOTES,
					STFuntions.THIRDAPP_HANDUP_ACTIVICATION,
					STFuntions.SWITCH_ONOFF_SUPER_READING,
					STFuntions.REPORT_TIME,
					STFuntions.REPORT_WEATHER,
					STFuntions.REPORT_DETAILED_DATE,
					STFuntions.REPORT_BATTERY_LEVEL,
					STFuntions.REPORT_NETWORK_INFO,
					STFuntions.REPORT_REVERT_COUNTER,
					STFuntions.START_COUNT_DOWN_90MIN,
					STFuntions.START_COUNT_DOWN_30MIN,
					STFuntions.START_COUNT_DOWN_60MIN,
					STFuntions.START_COUNT_DOWN_120MIN,
					STFuntions.START_COUNT_DOWN_MINS,
					STFuntions.QUICK_APP_LIST,
					STFuntions.SWITCH_ONOFF_CONTENT_CHANGED_PROMPT,
					STFuntions.START_UNIVERSAL_GESTURE,
					STFuntions.SCREEN_FREEZE,
					STFuntions.MEDIA_CONTROL_MENU,
					STFuntions.MEDIA_PLAY_PAUSE,
					STFuntions.MEDIA_NEXT,
					STFuntions.MEDIA_PREVIOUS,
					STFuntions.MEDIA_PAUSE,
					STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT,
					STFuntions.CLIPBOARD_MANAGEMENT,
					STFuntions.KANKAN_TAKEPICTURE,
					STFuntions.CONTINUOUS_CLICK,
					STFuntions.CONTINUOUS_CLICK_SETTINGS,
					STFuntions.UNDEFINE,
					};
		case NORMAL:
			// This list includes some functions absent from the 2019 list, such as
			// SHOW_GRANULARITY_MENU, DM_EDITOR_SELECTOR, START_COMBINED_GESTURES and
			// REPORT_LOCATION_INFO, and omits many of its toggles and report functions.
			return new STFuntions[] {
					STFuntions.UNDEFINE,
					STFuntions.SWITCH_ONOFF_COUNT_DOWN,
					STFuntions.SWITCH_ONOFF_TIME_KEEPING,
					STFuntions.START_OR_SUSPEND_COUNT_DOWN,
					STFuntions.REPORT_TIME_AND_REVERT_COUNTER,
					STFuntions.SWITCH_ONOFF_DMPHONEAPP,
					STFuntions.SHOW_SHORTCUT_MENU,
					STFuntions.SHOW_OCR_MENU,
					STFuntions.SHOW_GRANULARITY_MENU,
					STFuntions.UNIVERSAL_EDITOR,
					STFuntions.DM_VIRTUAL_SCREEN,
					STFuntions.DM_EDITOR_FULL,
					STFuntions.DM_EDITOR_CLIPBOARD,
					STFuntions.DM_EDITOR_FILE,
					STFuntions.DM_EDITOR_NEW,
					STFuntions.DM_EDITOR_SELECTOR,
					STFuntions.SWITCH_ONOFF_SCREEN_DIM,
					STFuntions.ENTER_NOTIFICATION_CENTER,
					STFuntions.LAUNCH_DMVOICE,
					STFuntions.VOICE_NOTES,
					STFuntions.SWITCH_ONOFF_AUDIO_RECORD,
					STFuntions.SWITCH_ONOFF_FLASHLIGHT,
					STFuntions.START_UNIVERSAL_GESTURE,
					STFuntions.START_COMBINED_GESTURES,
					STFuntions.REPORT_CURRENT_STATE,
					STFuntions.REPORT_LOCATION_INFO,
					STFuntions.THIRDAPP_HANDUP_ACTIVICATION,
					STFuntions.SWITCH_ONOFF_SUPER_READING,
					STFuntions.SCREEN_FREEZE,
					STFuntions.MEDIA_CONTROL_MENU,
					STFuntions.MEDIA_PLAY_PAUSE,
					STFuntions.MEDIA_NEXT,
					STFuntions.MEDIA_PREVIOUS,
					STFuntions.MEDIA_PAUSE,
					STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT,
					STFuntions.CLIPBOARD_MANAGEMENT,
					STFuntions.KANKAN_TAKEPICTURE,
					STFuntions.CONTINUOUS_CLICK,
					STFuntions.CONTINUOUS_CLICK_SETTINGS,};

		
		// These explicit cases behave exactly like default and return null.
		case ELVATOR2018:
		case ELVATOR2017:
		case ELVATOR2016:
		case KEYBOARD:			
		default:
			return null;
		}
	}

	/**
	 * Sorts the device into one family. The checks run top to bottom and the first match wins, so
	 * a device that also satisfies a later test keeps the earlier family.
	 */
	public STKeyManager()
	{
		// Read once and compared with exact, case-sensitive equals; calling equals on the literal
		// keeps a null build key from throwing and simply makes those tests fail.
		String deviceSign = DeviceUtil.getBuildKey();
		if (DeviceUtil.isElvator2019())
		{
			device = Device.ELVATOR2019;
		}
		else if (DeviceUtil.isElvator2018())
		{
			device = Device.ELVATOR2018;
		}
		else if (DeviceUtil.isElvator2017())
		{
			device = Device.ELVATOR2017;
		}
		else if ("alps_DM-2016_DM-2016".equals(deviceSign)
				|| "alps_MY-2016_MY-2016".equals(deviceSign))
		{
			device = Device.ELVATOR2016;
		}
		else if ("NOAIN_NOAIN X7-C_NOAIN_X7-C".equals(deviceSign)
				|| "N11_N11_N11".equals(deviceSign)
				|| "alps_HT-F8_HT-F8".equals(deviceSign)
				|| "alps_HT-F8_full_nx35asm".equals(deviceSign)
				|| "Coobe X909_Coobe X909_Coobe X909".equals(deviceSign)
				|| "alps_HC15_HC15".equals(deviceSign)
				|| "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(deviceSign))
		{
			device = Device.KEYBOARD;
		}
		else
		{
			// Any unrecognized device becomes NORMAL, which uses the newer framework, gets the
			// NORMAL function list and only five volume gestures.
			device = Device.NORMAL;
		}
	}
}
