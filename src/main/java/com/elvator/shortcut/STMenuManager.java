/*
 * Builds the ordered item lists for two menus, a general shortcut menu and an OCR menu, from a
 * saved JSON config string, and falls back to a built-in default list when the string is empty or
 * cannot be parsed. Both paths parse with fastjson into STMenuListItem objects, drop items whose
 * function fails isValid, copy the setting flag onto the items that remain, and then sort them.
 * Two static SparseArray tables translate legacy integer menu ids into STFuntions values,
 * returning UNDEFINE for any id with no entry. These tables are filled once in the static
 * initializer. MenuType supplies the config key under which each menu's string is stored.
 */
package com.elvator.shortcut;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;

import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STMenuListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class STMenuManager {
	
	/**
	 * Recognition codes are not contiguous: 18, 20 and 21 follow 14, and cancel is 100.
	 */
	public static final int RECOGNIZE_MENU_ITEM_WORD_FOCUSED = 1, RECOGNIZE_MENU_ITEM_IMAGE_CONTENT = 2,
			RECOGNIZE_MENU_ITEM_IDENTITY_CARD = 3, RECOGNIZE_MENU_ITEM_BANK_CARD = 4,
			RECOGNIZE_MENU_ITEM_CAR = 5, RECOGNIZE_MENU_ITEM_DRIVER_LICENSEE = 6,
			RECOGNIZE_MENU_ITEM_CAR_LICENSEE = 7, RECOGNIZE_MENU_ITEM_CAR_NUMBER = 8, RECOGNIZE_MENU_ITEM_FOOD = 9,
			RECOGNIZE_MENU_ITEM_LOGO = 10, RECOGNIZE_MENU_ITEM_ANIMAL = 11,
			RECOGNIZE_MENU_ITEM_PLANT = 12, RECOGNIZE_MENU_ITEM_CODE = 13,
			RECOGNIZE_MENU_ITEM_WORD_ALL = 14, RECOGNIZE_MENU_ITEM_CANCEL = 100,
			RECOGNIZE_SPEAK_PICTURE = 18, RECOGNIZE_CLICK_VERIFICATION = 21, RECOGNIZE_SLIDER = 20;
	
	public static final int FOCUSED_TOUCH_CLICK = 15, FULLSCREEN_TOUCH_CLICK = 16,
			FOCUSED_SIMULATE_LONGPRESS = 19;
	
	// 菜单旧ID
	private static final int ID_DM_VIRTUAL_SCREEN = 1, ID_REPORT_CURSOR = 2, ID_REPORT_CURSOR_WITH_EXPLAIN = 3,
			ID_FULL_SCREEN_READ_FROM_BEGINNING = 4, ID_FULL_SCREEN_READ_FROM_CURSOR = 5, ID_COPY = 6,
			ID_DISABLE_DMPHONEAPP_VOICE = 7, ID_GRANULARITY_INCREASE = 9, ID_GRANULARITY_DECREASE = 10,
			ID_LAUNCH_DMSETTINGS = 11, ID_ADJUST_SPEED_OF_SPEECH = 12, ID_ADJUST_DMPHONEAPP_VOLUME = 13,
			ID_SWITCH_ONOFF_IMAGE_REPORT = 14, ID_SWITCH_ONOFF_BUTTON_REPORT = 15, 
			ID_IMAGE_REMARKS = 16, ID_ADJUST_MEDIA_VOLUME = 17, ID_ADJUST_RING_VOLUME = 18,
			ID_DISABLE_DMPHONEAPP = 19, ID_SWITCH_SCREEN_DIM_STATE = 20, ID_OPEN_SCREEN_DIM_STATE = 21,
			ID_CLOSE_SCREEN_DIM_STATE = 22, ID_UNDEFINED = 100, ID_CH_EN_TRANSLATE = 23,
			ID_COPY_WITH_APPEND = 24;

	// 菜单项新老ID转换表，匹配不上的旧ID返回 UNDEFINE
	private static final SparseArray<STFuntions> mOldSTFuntions = new SparseArray<>();
	/**
	 * A separate legacy table for OCR ids, because the same integer means something else here: 1
	 * maps to FOCUS_OCR here but to DM_VIRTUAL_SCREEN in mOldSTFuntions.
	 */
	private static final SparseArray<STFuntions> mOldOCRSTFuntions = new SparseArray<>();

	/**
	 * Any id absent from the table yields UNDEFINE rather than null, so callers need no null
	 * check. For example, 8 has no constant, and ID_CH_EN_TRANSLATE (23) is never put into the
	 * table, so both resolve to UNDEFINE.
	 */
	public static STFuntions getMenuSTFuntionsByOldId(int oldId) {
		STFuntions defaultKey = STFuntions.UNDEFINE;
		return mOldSTFuntions.get(oldId) != null ? mOldSTFuntions.get(oldId) : defaultKey;
	}
	
	/**
	 * Uses the same fallback on the OCR table: 15 gives FOCUS_CLICK_GUIDE, while 3 has no entry
	 * and gives UNDEFINE.
	 */
	public static STFuntions getOCRMenuSTFuntionsByOldId(int oldId) {
		STFuntions defaultKey = STFuntions.UNDEFINE;
		return mOldOCRSTFuntions.get(oldId) != null ? mOldOCRSTFuntions.get(oldId) : defaultKey;
	}
	
	static {
		mOldSTFuntions.put(ID_DM_VIRTUAL_SCREEN, STFuntions.DM_VIRTUAL_SCREEN);
		mOldSTFuntions.put(ID_REPORT_CURSOR, STFuntions.REPORT_CURSOR);
		mOldSTFuntions.put(ID_REPORT_CURSOR_WITH_EXPLAIN, STFuntions.REPORT_CURSOR_WITH_EXPLAIN);
		mOldSTFuntions.put(ID_FULL_SCREEN_READ_FROM_BEGINNING, STFuntions.FULL_SCREEN_READ_FROM_BEGINNING);
		mOldSTFuntions.put(ID_FULL_SCREEN_READ_FROM_CURSOR, STFuntions.FULL_SCREEN_READ_FROM_CURSOR);
		mOldSTFuntions.put(ID_COPY, STFuntions.COPY);
		mOldSTFuntions.put(ID_DISABLE_DMPHONEAPP_VOICE, STFuntions.DISABLE_DMPHONEAPP_VOICE);
		mOldSTFuntions.put(ID_GRANULARITY_INCREASE, STFuntions.GRANULARITY_INCREASE);
		mOldSTFuntions.put(ID_GRANULARITY_DECREASE, STFuntions.GRANULARITY_DECREASE);
		mOldSTFuntions.put(ID_LAUNCH_DMSETTINGS, STFuntions.LAUNCH_DMSETTINGS);
		mOldSTFuntions.put(ID_ADJUST_SPEED_OF_SPEECH, STFuntions.ADJUST_SPEED_OF_SPEECH);
		mOldSTFuntions.put(ID_ADJUST_DMPHONEAPP_VOLUME, STFuntions.ADJUST_DMPHONEAPP_VOLUME);
		mOldSTFuntions.put(ID_SWITCH_ONOFF_IMAGE_REPORT, STFuntions.SWITCH_ONOFF_IMAGE_REPORT);
		mOldSTFuntions.put(ID_SWITCH_ONOFF_BUTTON_REPORT, STFuntions.SWITCH_ONOFF_BUTTON_REPORT);
		mOldSTFuntions.put(ID_IMAGE_REMARKS, STFuntions.IMAGE_REMARKS);
		mOldSTFuntions.put(ID_ADJUST_MEDIA_VOLUME, STFuntions.ADJUST_MEDIA_VOLUME);
		mOldSTFuntions.put(ID_ADJUST_RING_VOLUME, STFuntions.ADJUST_RING_VOLUME);
		mOldSTFuntions.put(ID_DISABLE_DMPHONEAPP, STFuntions.DISABLE_DMPHONEAPP);
		mOldSTFuntions.put(ID_SWITCH_SCREEN_DIM_STATE, STFuntions.SWITCH_ONOFF_SCREEN_DIM);
		mOldSTFuntions.put(ID_OPEN_SCREEN_DIM_STATE, STFuntions.OPEN_SCREEN_DIM_STATE);
		mOldSTFuntions.put(ID_CLOSE_SCREEN_DIM_STATE, STFuntions.CLOSE_SCREEN_DIM_STATE);
		mOldSTFuntions.put(ID_COPY_WITH_APPEND, STFuntions.COPY_WITH_APPEND);
		// Id 100 is mapped to UNDEFINE explicitly, which matches what the lookup fallback would
		// return anyway.
		mOldSTFuntions.put(ID_UNDEFINED, STFuntions.UNDEFINE);

		// OCR ids are written as literals, and their values coincide with the public codes above:
		// 1 and 2 are the first two RECOGNIZE_ values, 14 is RECOGNIZE_MENU_ITEM_WORD_ALL, 15 and
		// 16 are the touch clicks, 18 is RECOGNIZE_SPEAK_PICTURE and 19 is
		// FOCUSED_SIMULATE_LONGPRESS.
		mOldOCRSTFuntions.put(1, STFuntions.FOCUS_OCR);
		mOldOCRSTFuntions.put(2, STFuntions.IMAGE_OCR);
		mOldOCRSTFuntions.put(14, STFuntions.FULL_SCREEN_OCR);
		mOldOCRSTFuntions.put(15, STFuntions.FOCUS_CLICK_GUIDE);
		mOldOCRSTFuntions.put(16, STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE);
		mOldOCRSTFuntions.put(18, STFuntions.DESCRIBING_PICTURE);
		mOldOCRSTFuntions.put(19, STFuntions.FOCUS_LONG_PRESS);
		mOldOCRSTFuntions.put(ID_UNDEFINED, STFuntions.UNDEFINE);
	}
	
	// 支持的全部功能
	private final STFuntions[] allMenuSTFuntions = new STFuntions[] {

			STFuntions.SEEKBAR_SET_PROGRESS,
			STFuntions.FULL_SCREEN_READ_FROM_BEGINNING,
			STFuntions.FULL_SCREEN_READ_FROM_CURSOR,
			STFuntions.REPORT_CURSOR,
			STFuntions.REPORT_CURSOR_WITH_EXPLAIN,
			STFuntions.CURRENT_TEXT_SHARE,
			STFuntions.SCREENSHOTS_AND_SHARE,
			STFuntions.COPY,
			STFuntions.COPY_WITH_APPEND,
			STFuntions.PASTE,
			STFuntions.EDITTEXT_CLEAR,
			STFuntions.FULL_COPY,
			STFuntions.REPORT_CLIPBOARD_CONTENT,
			STFuntions.CLIPBOARD_MANAGEMENT,
			STFuntions.DM_EDITOR_SELECTOR,
			STFuntions.EXTRACT_URL,
			STFuntions.INSERT_VERIFICATION_CODE,
			STFuntions.IMAGE_REMARKS,
			STFuntions.MEDIA_CONTROL_MENU,
			STFuntions.ENTER_NOTIFICATION_CENTER,
			STFuntions.LAUNCH_DMMARKET,
			STFuntions.LAUNCH_DMSETTINGS,
			STFuntions.ADJUST_SPEED_OF_SPEECH,
			STFuntions.ADJUST_DMPHONEAPP_VOLUME,
			STFuntions.ADJUST_ACCESSIBILITY_VOLUME,
			STFuntions.ADJUST_MEDIA_VOLUME,
			STFuntions.ADJUST_RING_VOLUME,
			STFuntions.ADJUST_BRIGHTNESS,
			STFuntions.TOGGLE_DEFAULT_IME,
			STFuntions.SWITCH_ONOFF_SUPER_READING,
			STFuntions.STOPSPEAK_PROXIMITY_CLOSE,
			STFuntions.SWITCH_ONOFF_VIEW_SCROLL_EFFECT,
			STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT,
			STFuntions.SWITCH_ONOFF_STREAM_ACCESSIBILITY,
			STFuntions.SWITCH_ONOFF_SCREEN_DIM,
			STFuntions.SWITCH_ONOFF_FLIGHT_MODE,
			STFuntions.SWITCH_ONOFF_WLAN,
			STFuntions.SWITCH_ONOFF_DATA_NETWORK,
			STFuntions.SWITCH_ONOFF_BLUETOOTH,
			STFuntions.SWITCH_ONOFF_SLIENT_MODE,
			STFuntions.SWITCH_ONOFF_LOCATION_SERVICE,
			STFuntions.SWITCH_ONOFF_SCREEN_ROTATION,
			STFuntions.SWITCH_ONOFF_FLASHLIGHT,
			STFuntions.SWITCH_ONOFF_DMPHONEAPP,
			STFuntions.SETUP_APP_SCENCE_TTS,

	};
	
	/**
	 * These are the default OCR entries used when no usable config exists. As with the shortcut
	 * defaults above, each entry's array index is passed as the second STMenuListItem constructor
	 * argument.
	 */
	private final STFuntions[] allOCRMenuSTFuntions = new STFuntions[] {
			STFuntions.FOCUS_CLICK_GUIDE,
			STFuntions.FOCUS_CHARATER_CLICK_GUIDE,
			STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE,
			STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE,
			STFuntions.FOCUS_OCR,
			STFuntions.FULL_SCREEN_OCR,
			STFuntions.FOCUS_IMAGE_RECOGNITION,
			STFuntions.SCREEN_IMAGE_RECOGNITION,
			STFuntions.FOCUS_IMAGE_WORDS,
			STFuntions.SCREEN_IMAGE_WORDS,
			STFuntions.CHECK_OCR_RECORD,
			STFuntions.FOCUS_LONG_PRESS,
			STFuntions.FOCUS_DOUBLE_CLICK,
			STFuntions.CONTINUOUS_CLICK
	};

	/**
	 * 枚举：菜单类型
	 */
	public enum MenuType {
		// Shortcut Menu.
		ShortcutMenu("ConfigShortcutMenuItemsV2", 0),
		// OCR Menu.
		OcrMenu("ConfigOCRMenuItemsV2", 1);

		private final String key;
		/**
		 * Set to 0 for ShortcutMenu and 1 for OcrMenu, and readable only through
		 * getUpgradeVersion.
		 */
		private final int upgradeVersion;

		MenuType(String key, int upgradeVersion) {
			this.key = key;
			this.upgradeVersion = upgradeVersion;
		}

		public int getUpgradeVersion() {
			return upgradeVersion;
		}
	}

	/**
	 * 返回所有支持的功能集合
	 * 
	 * @return 所有支持的功能集合
	 */
	public STFuntions[] getAllMenuSTFuntions() {
		// Returns the instance's own array rather than a copy, so a caller that writes into it
		// changes the defaults that getMenuItems later builds on this instance.
		return this.allMenuSTFuntions;
	}
	
	/**
	 * Get config key with menu type.
	 * @param type Menu Type.
	 * @return Key of config.
	 */
	public String getConfigKey(MenuType type) {
		// Returns the string fixed in the enum constant, for example ConfigOCRMenuItemsV2 for
		// OcrMenu.
		return type.key;
	}

	/**
	 * Get menu items.
	 * @param validFlag 是否验证目标方法是否可用
	 * @param funDescString Config string.
	 * @param forSetting Whether Setting Activity.
	 * @return Menu item list.
	 */
	public List<STMenuListItem> getMenuItems(boolean validFlag, String funDescString, boolean forSetting) {
		// A null or empty string skips parsing, and a parse exception is swallowed and leaves the
		// list null. Either way, malformed or missing config quietly falls back to the defaults.
		List<STMenuListItem> list = null;
		if (!TextUtils.isEmpty(funDescString)) {
			try {
				list = JSON.parseArray(funDescString, STMenuListItem.class);
			}catch(Exception e) {
				list = null;
			}
		}
		if(list == null) {
			list = new ArrayList<>();
			// Default build: item i wraps allMenuSTFuntions[i] with index i, so
			// SEEKBAR_SET_PROGRESS gets 0 and FULL_SCREEN_READ_FROM_BEGINNING gets 1.
			for (int i = 0; i < allMenuSTFuntions.length; i++) {
				list.add(new STMenuListItem(allMenuSTFuntions[i], i));
			}
		}

		// 移除无效的菜单项
		Iterator<STMenuListItem> iterator = list.iterator();
		// Removal goes through the iterator, because calling list.remove inside this loop would
		// throw ConcurrentModificationException. A saved "[]" parses to an empty, non-null list,
		// so the result stays empty instead of falling back to the defaults.
		while (iterator.hasNext()) {
			final STMenuListItem item = iterator.next();
			if (!item.getFun().isValid(validFlag)) {
				iterator.remove();
			}
			else {
				// Only items that pass validation get the forSetting flag. Removed items are never
				// touched.
				item.setForSeting(forSetting);
			}
		}
		
		// Sorting relies on STMenuListItem's natural ordering, and it runs after filtering, so
		// only surviving items are ordered.
		Collections.sort(list);

		return list;
	}

	/**
	 * Get ocr menu items.
	 * @param funDescString Config string.
	 * @param forSetting Whether Setting Activity.
	 * @return Ocr item list.
	 */
	public List<STMenuListItem> getOCRMenuItems(String funDescString, boolean forSetting) {
		// Runs the same pipeline as getMenuItems, but with the OCR defaults. Unlike getMenuItems,
		// the caller chooses no validity flag here.
		List<STMenuListItem> list = null;
		if(!TextUtils.isEmpty(funDescString)) {
			try {
				list = JSON.parseArray(funDescString, STMenuListItem.class);
			}catch(Exception e) {
				list = null;
			}
		}
		if(list == null) {
			list = new ArrayList<>();
			for (int i = 0; i < allOCRMenuSTFuntions.length; i++) {
				list.add(new STMenuListItem(allOCRMenuSTFuntions[i], i));
			}
		}

		// 移除无效的菜单项
		final Iterator<STMenuListItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			final STMenuListItem item = iterator.next();
			// Validity is always checked with false here, whatever the caller wants, whereas the
			// shortcut menu passes validFlag through.
			if (!item.getFun().isValid(false)) {
				iterator.remove();
			}
			else {
				item.setForSeting(forSetting);
			}
		}
		
		// The OCR list is sorted by the same natural ordering after filtering, so its order
		// matches how getMenuItems treats the shortcut list.
		Collections.sort(list);

		return list;
	}
}
