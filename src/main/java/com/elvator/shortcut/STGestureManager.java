/*
 * Binds touch gestures to shortcut functions (STFuntions) and builds the list items and preference
 * keys that hold those bindings. A saved binding arrives as a JSON string, which fastjson parses
 * into a GestureListItem or STNumListItem. When the string is empty, a fallback is chosen. Single
 * gestures first try mOldSTFuntions, keyed by a legacy step number, and then a per-gesture default
 * keyed by Gestures.getId(). Combined gestures and numbered items fall back to UNDEFINE or to a
 * scan by number. Several fixed function catalogs are handed out through getSTFuntions, which
 * keeps only the entries whose isValid(false) returns true.
 */
package com.elvator.shortcut;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import app.res.strings.StringIds;
import com.alibaba.fastjson.JSON;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STNumListItem;

import java.util.ArrayList;
import java.util.List;

public class STGestureManager {

    /**
     * Legacy numeric function ids. The constructor uses them as keys into mOldSTFuntions, so a
     * stored step number is turned back into a function. The numbering skips from 17 to 22, so
     * steps 18 to 21 find no entry.
     */
    private final int ID_UNDEFINED = 0;
    private final int ID_SHOW_SHORTCUT_MENU = 1;
    private final int ID_GO_BACK = 2;
    private final int ID_GO_HOME = 3;
    private final int ID_SHOW_RECENTS = 4;
    private final int ID_SHOW_NOTIFICATIONS = 5;
    private final int ID_NAVIGATE_FORWARD = 6;
    private final int ID_NAVIGATE_BACKWARD = 7;
    private final int ID_IMAGE_REMARKS = 8;
    private final int ID_GRANULARITY_INCREASE = 9;
    private final int ID_GRANULARITY_DECREASE = 10;
    private final int ID_NAVIGATE_TO_BEGINNING = 11;
    private final int ID_NAVIGATE_TO_END = 12;
    private final int ID_NAVIGATE_LAST_PAGE = 13;
    private final int ID_NAVIGATE_NEXT_PAGE = 14;
    private final int ID_DM_VIRTUAL_SCREEN = 15;
    private final int ID_FULL_SCREEN_READ_FROM_BEGINNING = 16;
    private final int ID_FULL_SCREEN_READ_FROM_CURSOR = 17;
    private final int ID_SHOW_OCR_MENU = 22;
    private final int ID_FOCUS_LONG_PRESS = 23;
    private final int ID_LAUNCH_DMVOICE = 24;
    private final int ID_VOICE_NOTES = 25;
    private final int ID_CH_EN_TRANSLATE = 26;
    private final int ID_FOCUS_CLICK = 27;
    private final int ID_AUTO_INPUT_PASSWORD = 28;

    /**
     * Built once in the constructor and only read afterwards. SparseArray.get returns null for a
     * key with no entry, and the fallback in getGestureListItemByStr relies on that null.
     */
    private final SparseArray<STFuntions> mOldSTFuntions;


    /**
     * Resolves the id with a linear scan of Gestures and then delegates. An id that matches no
     * constant passes null along. That null only matters if the default path is reached, where
     * getDefaultSTFuntions calls getId() on it.
     */
    public GestureListItem getGestureListItemByStr(int id, String gestureFuntionStr, int step) {
        Gestures gestures = getGesturesById(id);
        return getGestureListItemByStr(gestures, gestureFuntionStr, step);
    }

    /**
     * There are three outcomes. A non-empty string is parsed and the parsed item is returned as
     * is. A string that fails to parse yields an item bound to UNDEFINE. An empty string uses the
     * legacy table and then the gesture default. Example: step 2 gives GO_BACK from the table.
     * Step 18, or step -1, has no table entry, so for a gesture with id 6 it falls to
     * getDefaultSTFuntions and gives SHOW_SHORTCUT_MENU.
     */
    public GestureListItem getGestureListItemByStr(Gestures gestures, String gestureFuntionStr,
                                                   int step) {
        final STFuntions firstFuntion;
        // TextUtils.isEmpty is true for both null and "", so a missing preference and an empty one
        // follow the same fallback.
        if(!TextUtils.isEmpty(gestureFuntionStr)) {
            try {
                return JSON.parseObject(gestureFuntionStr, GestureListItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when parsing throws, because a successful parse returns from inside the
            // try.
            firstFuntion = STFuntions.UNDEFINE;
        } else {
            // A step found in the table wins over the gesture's own default. The gesture default
            // is used only when get(step) is null.
            firstFuntion = mOldSTFuntions.get(step) == null ? getDefaultSTFuntions(gestures)
                    : mOldSTFuntions.get(step);
        }
        return new GestureListItem(gestures, firstFuntion);
    }

    /**
     * Switches on the numeric Gestures id rather than the enum constant, so the defaults depend on
     * the ids that Gestures.getId() returns. Ids with no case, such as 17, 18, 25 to 28 and 44,
     * fall out of the switch and get UNDEFINE.
     */
    private STFuntions getDefaultSTFuntions(Gestures gestures) {
        switch (gestures.getId()) {
            case 1:
                return STFuntions.NAVIGATE_BACKWARD;
            case 2:
                return STFuntions.NAVIGATE_FORWARD;
            case 3:
                return STFuntions.GO_BACK;
            case 15:
                return STFuntions.GO_HOME;
            case 7:
                // On API level 16 and above this gesture changes granularity. Below 16 it pages
                // instead, and ids 8 and 12 follow the same version split.
                return android.os.Build.VERSION.SDK_INT >= 16 ? STFuntions.GRANULARITY_INCREASE
                        : STFuntions.NAVIGATE_LAST_PAGE;
            case 8:
                return android.os.Build.VERSION.SDK_INT >= 16 ? STFuntions.GRANULARITY_DECREASE
                        : STFuntions.NAVIGATE_NEXT_PAGE;
            case 12:
                return android.os.Build.VERSION.SDK_INT >= 16 ? STFuntions.SHOW_GRANULARITY_MENU :
                        STFuntions.FULL_SCREEN_READ_FROM_BEGINNING;
            case 11:
                return STFuntions.ENTER_NOTIFICATION_CENTER;
            case 13:
                return STFuntions.SHOW_RECENTS;
            case 14:
                return STFuntions.SHOW_NOTIFICATIONS;
            case 6:
                return STFuntions.SHOW_SHORTCUT_MENU;
            case 4:
                // Below API 21 this gesture has no default and is left UNDEFINE. Id 9 follows the
                // same pattern, while id 16 falls back to IMAGE_REMARKS instead.
                return android.os.Build.VERSION.SDK_INT >= 21 ? STFuntions.SHOW_OCR_MENU :
                        STFuntions.UNDEFINE;
            case 10:
                // If FOCUS_LONG_PRESS reports itself unusable, the gesture gets
                // FULL_SCREEN_READ_FROM_CURSOR rather than being left UNDEFINE.
                if (STFuntions.FOCUS_LONG_PRESS.isValid(false)) {
                    return STFuntions.FOCUS_LONG_PRESS;
                } else {
                    return STFuntions.FULL_SCREEN_READ_FROM_CURSOR;
                }
            case 9:
                return android.os.Build.VERSION.SDK_INT >= 21 ? STFuntions.IMAGE_REMARKS :
                        STFuntions.UNDEFINE;
            case 16:
                return android.os.Build.VERSION.SDK_INT >= 21 ? STFuntions.START_UNIVERSAL_GESTURE
                        : STFuntions.IMAGE_REMARKS;
            case 5:
                return STFuntions.DM_VIRTUAL_SCREEN;
            case 37:
                return STFuntions.NAVIGATE_TO_BEGINNING;
            case 38:
                return STFuntions.NAVIGATE_TO_END;
            case 20:
                return STFuntions.MEDIA_PLAY_PAUSE;
            case 43:
                return STFuntions.MEDIA_PREVIOUS;
            case 21:
                return STFuntions.MEDIA_NEXT;
            case 35:
                return STFuntions.SCREEN_LOCK;
            case 36:
                return STFuntions.SCREENSHOTS_AND_SHARE;
            case 39:
                return STFuntions.SWITCH_ONOFF_SCREEN_DIM;
            case 40:
                return STFuntions.MEDIA_PAUSE;
            case 23:
                return STFuntions.COPY;
            case 24:
                return STFuntions.COPY_WITH_APPEND;
            case 41:
                return STFuntions.PASTE;
            case 22:
                return STFuntions.REPORT_CURSOR_WITH_EXPLAIN;
            case 31:
                return STFuntions.CLIPBOARD_MANAGEMENT;
            case 30:
                return STFuntions.FULL_SCREEN_READ_FROM_CURSOR;
            case 29:
                return STFuntions.FULL_SCREEN_READ_FROM_BEGINNING;
            case 32:
                return STFuntions.DM_EDITOR_SELECTOR;
            case 33:
                return STFuntions.TTS_ENGINE_PREVIOUS;
            case 34:
                return STFuntions.TTS_ENGINE_NEXT;
            case 42:
                return STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE;
            case 19:
                return STFuntions.SUSPEND_CONTINUOUS_MAIN_SPEAK;
            case 45:
                return STFuntions.FOCUS_DOUBLE_CLICK;
        }
        return STFuntions.UNDEFINE;
    }

    /**
     * Returns the first Gestures constant whose getId() equals id, or null when none does. Every
     * int-taking overload here depends on this lookup.
     */
    private Gestures getGesturesById(int id) {
        for (Gestures gestures : Gestures.values()) {
            if (gestures.getId() == id) {
                return gestures;
            }
        }
        return null;
    }

    public static final String CONFIG_SETUP_STNUMS = "ConfigSetUpSTNums";

    /**
     * Fills the legacy table from the ID_ constants. ID_FOCUS_CLICK (27) maps to
     * FOCUS_CLICK_GUIDE. Any id without a put here yields null from get, which sends callers to
     * the gesture default.
     */
    public STGestureManager() {
        mOldSTFuntions = new SparseArray<>();
        mOldSTFuntions.put(ID_UNDEFINED, STFuntions.UNDEFINE);
        mOldSTFuntions.put(ID_SHOW_SHORTCUT_MENU, STFuntions.SHOW_SHORTCUT_MENU);
        mOldSTFuntions.put(ID_GO_BACK, STFuntions.GO_BACK);
        mOldSTFuntions.put(ID_GO_HOME, STFuntions.GO_HOME);
        mOldSTFuntions.put(ID_SHOW_RECENTS, STFuntions.SHOW_RECENTS);
        mOldSTFuntions.put(ID_SHOW_NOTIFICATIONS, STFuntions.SHOW_NOTIFICATIONS);
        mOldSTFuntions.put(ID_NAVIGATE_FORWARD, STFuntions.NAVIGATE_FORWARD);
        mOldSTFuntions.put(ID_NAVIGATE_BACKWARD, STFuntions.NAVIGATE_BACKWARD);
        mOldSTFuntions.put(ID_IMAGE_REMARKS, STFuntions.IMAGE_REMARKS);
        mOldSTFuntions.put(ID_GRANULARITY_INCREASE, STFuntions.GRANULARITY_INCREASE);
        mOldSTFuntions.put(ID_GRANULARITY_DECREASE, STFuntions.GRANULARITY_DECREASE);
        mOldSTFuntions.put(ID_NAVIGATE_TO_BEGINNING, STFuntions.NAVIGATE_TO_BEGINNING);
        mOldSTFuntions.put(ID_NAVIGATE_TO_END, STFuntions.NAVIGATE_TO_END);
        mOldSTFuntions.put(ID_NAVIGATE_LAST_PAGE, STFuntions.NAVIGATE_LAST_PAGE);
        mOldSTFuntions.put(ID_NAVIGATE_NEXT_PAGE, STFuntions.NAVIGATE_NEXT_PAGE);
        mOldSTFuntions.put(ID_DM_VIRTUAL_SCREEN, STFuntions.DM_VIRTUAL_SCREEN);
        mOldSTFuntions.put(ID_FULL_SCREEN_READ_FROM_BEGINNING,
                STFuntions.FULL_SCREEN_READ_FROM_BEGINNING);
        mOldSTFuntions.put(ID_FULL_SCREEN_READ_FROM_CURSOR, STFuntions.FULL_SCREEN_READ_FROM_CURSOR);
        mOldSTFuntions.put(ID_SHOW_OCR_MENU, STFuntions.SHOW_OCR_MENU);
        mOldSTFuntions.put(ID_FOCUS_LONG_PRESS, STFuntions.FOCUS_LONG_PRESS);
        mOldSTFuntions.put(ID_LAUNCH_DMVOICE, STFuntions.LAUNCH_DMVOICE);
        mOldSTFuntions.put(ID_VOICE_NOTES, STFuntions.VOICE_NOTES);
        mOldSTFuntions.put(ID_FOCUS_CLICK, STFuntions.FOCUS_CLICK_GUIDE);
    }

    /**
     * A step of -1 selects the newer key format. Example: GestureUpDown with step 3 gives
     * "3_GestureUpDown", and with step -1 gives "new_GestureUpDown". gestures must be non-null,
     * because name() is called on it.
     */
    public String getConfigKey(Gestures gestures, int step) {
        if (step != -1) {
            return step + "_" + gestures.name();
        }
        return "new_" + gestures.name();
    }

    /**
     * The id must match a Gestures constant. Otherwise getGesturesById returns null and
     * getConfigKey calls name() on it.
     */
    public String getConfigKey(int id, int step) {
        Gestures gestures = getGesturesById(id);
        return getConfigKey(gestures, step);
    }

    /**
     * Universal gesture keys use the numeric id directly, with no Gestures lookup. Example: id 5
     * gives "universal_gesture_5".
     */
    public String getConfigKey(int id) {
        return "universal_gesture_" + id;
    }

    /**
     * The old key is the bare enum name, with no step or "new_" prefix. It therefore differs from
     * every key that getConfigKey produces for the same gesture.
     */
    public String getOldConfigKey(Gestures gestures) {
        return gestures.name();
    }

    /**
     * Same as the Gestures overload, but an unknown id makes name() run on null.
     */
    public String getOldConfigKey(int id) {
        Gestures gestures = getGesturesById(id);
        return gestures.name();
    }

    /**
     * Builds a new array on each call. When multi-finger gestures are enabled, the 16 one-finger
     * strokes are followed by 22 multi-finger gestures, 38 in all: 5 two-finger, 9 three-finger
     * and 8 four-finger. Otherwise only the 16 strokes are returned, in the same leading order.
     */
    public Gestures[] getGestures() {
        if(Gestures.isMultiFingerGestureEnable()) {
            return new Gestures[] {
                    Gestures.GestureUpDown,
                    Gestures.GestureDownUp,
                    Gestures.GestureLeftRight,
                    Gestures.GestureRightLeft,
                    Gestures.GestureUpLeft,
                    Gestures.GestureUpRight,
                    Gestures.GestureDownLeft,
                    Gestures.GestureDownRight,
                    Gestures.GestureLeftUp,
                    Gestures.GestureLeftDown,
                    Gestures.GestureRightUp,
                    Gestures.GestureRightDown,
                    Gestures.GestureLeft,
                    Gestures.GestureRight,
                    Gestures.GestureUp,
                    Gestures.GestureDown,
                    Gestures.Gesture2FingerSingleTap,
                    Gestures.Gesture2FingerDoubleTap,
                    Gestures.Gesture2FingerDoubleTapAndHold,
                    Gestures.Gesture2FingerTripleTap,
                    Gestures.Gesture2FingerTripleTapAndHold,
                    Gestures.Gesture3FingerSingleTap,
                    Gestures.Gesture3FingerDoubleTap,
                    Gestures.Gesture3FingerTripleTap,
                    Gestures.Gesture3FingerDoubleTapAndHold,
                    Gestures.Gesture3FingerTripleTapAndHold,
                    Gestures.Gesture3FingerSwipeUp,
                    Gestures.Gesture3FingerSwipeDown,
                    Gestures.Gesture3FingerSwipeLeft,
                    Gestures.Gesture3FingerSwipeRight,
                    Gestures.Gesture4FingerSingerTap,
                    Gestures.Gesture4FingerDoubleTap,
                    Gestures.Gesture4FingerTripleTap,
                    Gestures.Gesture4FingerDoubleTapAndHold,
                    Gestures.Gesture4FingerSwipeUp,
                    Gestures.Gesture4FingerSwipeDown,
                    Gestures.Gesture4FingerSwipeLeft,
                    Gestures.Gesture4FingerSwipeRight
            };
        } else {
            return new Gestures[] {
                    Gestures.GestureUpDown,
                    Gestures.GestureDownUp,
                    Gestures.GestureLeftRight,
                    Gestures.GestureRightLeft,
                    Gestures.GestureUpLeft,
                    Gestures.GestureUpRight,
                    Gestures.GestureDownLeft,
                    Gestures.GestureDownRight,
                    Gestures.GestureLeftUp,
                    Gestures.GestureLeftDown,
                    Gestures.GestureRightUp,
                    Gestures.GestureRightDown,
                    Gestures.GestureLeft,
                    Gestures.GestureRight,
                    Gestures.GestureUp,
                    Gestures.GestureDown
            };
        }
    }

    /**
     * Resolves the id and delegates. An unknown id gives an item whose gestures is null, and its
     * getItem override would then call getName on null for the super path.
     */
    public GestureListItem getCombinedGestureListItemByStr(final Context context, int id,
                                                           String gestureFuntionStr) {
        Gestures gesture = getGesturesById(id);
        return getCombinedGestureListItemByStr(context, gesture, gestureFuntionStr);
    }

    /**
     * Unlike getGestureListItemByStr, this method never uses a legacy or default function. An
     * empty or unparsable string leaves UNDEFINE and null data. It always returns a new anonymous
     * item, copying over only the parsed function and data.
     */
    public GestureListItem getCombinedGestureListItemByStr(final Context context, Gestures gestures,
                                                           String gestureFuntionStr) {
        STFuntions firstFuntion = STFuntions.UNDEFINE;
        String data = null;
        if(!TextUtils.isEmpty(gestureFuntionStr)) {
            try {
                // Only the function and the extra data are taken from the parsed item. Its gesture
                // field is ignored in favour of the gestures argument.
                GestureListItem item = JSON.parseObject(gestureFuntionStr, GestureListItem.class);
                firstFuntion = item.getmFuntions();
                data = item.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            firstFuntion = STFuntions.UNDEFINE;
        }
        // The anonymous subclass changes only the label. The four straight one-way strokes get the
        // this_second_gestur string appended to their name, and all other gestures use the
        // inherited label.
        GestureListItem item = new GestureListItem(gestures, firstFuntion) {
            @Override
            protected String getItem() {
                // getmGestures() reads the item's own gesture. This local shadows the outer
                // parameter, which holds the same value.
                Gestures gestures = getmGestures();
                if(gestures == Gestures.GestureLeft || gestures == Gestures.GestureRight ||
                        gestures == Gestures.GestureDown || gestures == Gestures.GestureUp) {
                    return gestures.getName(context) + context.getString(StringIds.this_second_gestur);
                } else {
                    return super.getItem();
                }
            }
        };
        // data is null when the string was empty or failed to parse, so the item carries no extra
        // data in those cases.
        item.setData(data);
        return item;
    }

    /**
     * An empty string scans STFuntions for the first entry whose getNum() equals num. That entry
     * is used if valid, otherwise UNDEFINE, and no match also gives UNDEFINE. A non-empty string
     * is parsed and returned as is, so its number comes from the JSON rather than from num. A
     * parse failure gives UNDEFINE under num.
     */
    public STNumListItem getStNumListItemByStr(int num, String funtionStr) {
        if (TextUtils.isEmpty(funtionStr)) {
            for (STFuntions funtions : STFuntions.values()) {
                if (funtions.getNum() == num) {
                    return new STNumListItem(num, funtions.isValid(false) ? funtions
                            : STFuntions.UNDEFINE);
                }
            }
            return new STNumListItem(num, STFuntions.UNDEFINE);
        } else {
            try {
                STNumListItem item = JSON.parseObject(funtionStr, STNumListItem.class);
                return item;
            } catch (Exception e) {
                return new STNumListItem(num, STFuntions.UNDEFINE);
            }
        }
    }

    /**
     * Returns null rather than an empty list both for an empty string and for one that fails to
     * parse. Callers must therefore check for null before iterating.
     */
    public List<Integer> getSetUpStNums(String funtionStr) {
        if (TextUtils.isEmpty(funtionStr)) {
            return null;
        } else {
            try {
                List<Integer> integerList = JSON.parseArray(funtionStr, Integer.class);
                return integerList;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The catalog arrays below are returned in their written order, after getSTFuntions drops the
     * entries whose isValid(false) is false.
     */
    private final STFuntions[] countDownSTFuntions = new STFuntions[] { STFuntions
            .SWITCH_ONOFF_COUNT_DOWN, STFuntions.START_COUNT_DOWN_30MIN, STFuntions
            .START_COUNT_DOWN_60MIN, STFuntions.START_COUNT_DOWN_90MIN, STFuntions
            .START_COUNT_DOWN_120MIN, STFuntions.START_COUNT_DOWN_MINS, STFuntions
            .START_OR_SUSPEND_COUNT_DOWN, STFuntions.SWITCH_ONOFF_TIME_KEEPING };

    /**
     * Returns a new filtered list on each call, so changes to it do not affect
     * countDownSTFuntions.
     */
    public List<STFuntions> getCountDownSTFuntions() {
        return getSTFuntions(countDownSTFuntions);
    }

    /**
     * Catalog filtered by getDmStFuntions. The trailing comma in the initializer adds no element.
     */
    private final STFuntions[] dmStFuntions = new STFuntions[] { STFuntions
            .LAUNCH_DM_APP, STFuntions.START_RECORD, STFuntions.LAUNCH_DMVOICE, STFuntions
            .VOICE_NOTES, STFuntions.START_OR_SUSPEND_DMMUSIC, STFuntions.START_OR_SUSPEND_DMBOOK,
            STFuntions.CALL_SOMEONE,
            STFuntions.REPORT_CURRENT_STATE, STFuntions.REPORT_LOCATION_INFO, };

    public List<STFuntions> getDmStFuntions() {
        return getSTFuntions(dmStFuntions);
    }

    /**
     * Catalog filtered by getSystemStFuntions, again in written order.
     */
    private final STFuntions[] systemStFuntions = new STFuntions[] { STFuntions
            .LAUNCH_SYSTEM_APP, STFuntions.SCREENSHOTS_AND_SHARE, STFuntions
            .EXTRACT_URL, STFuntions.SWITCH_ONOFF_WLAN, STFuntions
            .SWITCH_ONOFF_DATA_NETWORK, STFuntions.SWITCH_ONOFF_BLUETOOTH,
            STFuntions.SWITCH_ONOFF_LOCATION_SERVICE, STFuntions
            .SWITCH_ONOFF_FLASHLIGHT, STFuntions.SCREEN_LOCK, STFuntions
            .SWITCH_ONOFF_SCREEN_ROTATION, };

    public List<STFuntions> getSystemStFuntions() {
        return getSTFuntions(systemStFuntions);
    }

    /**
     * The largest catalog, filtered by getDmAndroidStFuntions. Entries are kept in written order
     * when valid.
     */
    private final STFuntions[] dmAndroidStFuntions = new STFuntions[] { STFuntions
            .ADJUST_SPEED_OF_SPEECH, STFuntions.ADJUST_MEDIA_VOLUME, STFuntions
            .ADJUST_RING_VOLUME, STFuntions.ADJUST_ACCESSIBILITY_VOLUME,
            STFuntions.ADJUST_DMPHONEAPP_VOLUME, STFuntions.ADJUST_BRIGHTNESS,
            STFuntions.FULL_SCREEN_READ_FROM_BEGINNING, STFuntions.FULL_SCREEN_READ_FROM_CURSOR,
            STFuntions
                    .REPORT_CURSOR, STFuntions.REPORT_CURSOR_WITH_EXPLAIN, STFuntions
            .COPY, STFuntions.COPY_WITH_APPEND,
            STFuntions.UNIVERSAL_EDITOR, STFuntions
            .DM_VIRTUAL_SCREEN, STFuntions.DM_EDITOR_FULL, STFuntions.DM_EDITOR_CLIPBOARD,
            STFuntions
                    .DM_EDITOR_FILE, STFuntions.DM_EDITOR_NEW,
            STFuntions.DM_EDITOR_SELECTOR, STFuntions.FOCUS_CLICK_GUIDE, STFuntions
            .FOCUS_CHARATER_CLICK_GUIDE,
            STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE,
            STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE, STFuntions
            .FOCUS_OCR, STFuntions.FULL_SCREEN_OCR, STFuntions
            .THIRDAPP_HANDUP_ACTIVICATION, STFuntions.SWITCH_ONOFF_SUPER_READING,
            STFuntions.SWITCH_ONOFF_CONTENT_CHANGED_PROMPT, };

    public List<STFuntions> getDmAndroidStFuntions() {
        return getSTFuntions(dmAndroidStFuntions);
    }

    /**
     * Catalog filtered by getOtherSTFuntions. It includes the functions that getDefaultSTFuntions
     * assigns to gestures, such as NAVIGATE_BACKWARD and GO_HOME.
     */
    private final STFuntions[] otherSTFuntions = new STFuntions[] { STFuntions
            .NAVIGATE_BACKWARD, STFuntions.NAVIGATE_FORWARD, STFuntions
            .GRANULARITY_INCREASE, STFuntions.GRANULARITY_DECREASE, STFuntions
            .NAVIGATE_LAST_PAGE,
            STFuntions.NAVIGATE_NEXT_PAGE, STFuntions.SHOW_SHORTCUT_MENU, STFuntions
            .SHOW_GRANULARITY_MENU,
            STFuntions.SHOW_OCR_MENU, STFuntions.SHOW_RECENTS, STFuntions.SHOW_NOTIFICATIONS,
            STFuntions
                    .SHOW_CONTROL_CENTER, STFuntions.ENTER_NOTIFICATION_CENTER,
            STFuntions.GO_BACK, STFuntions
            .GO_HOME, STFuntions.START_UNIVERSAL_GESTURE, STFuntions.START_COMBINED_GESTURES,
            STFuntions
                    .NAVIGATE_TO_BEGINNING, STFuntions.NAVIGATE_TO_END,
            STFuntions.FOCUS_LONG_PRESS,
            STFuntions.IMAGE_REMARKS, STFuntions.SCREEN_FREEZE, STFuntions
            .MEDIA_CONTROL_MENU,
            STFuntions.MEDIA_PLAY_PAUSE, STFuntions.MEDIA_NEXT, STFuntions
            .MEDIA_PREVIOUS, STFuntions.MEDIA_PAUSE,
            STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT, STFuntions
            .CLIPBOARD_MANAGEMENT,
            STFuntions.KANKAN_TAKEPICTURE, STFuntions.CONTINUOUS_CLICK, STFuntions
            .CONTINUOUS_CLICK_SETTINGS, STFuntions.REPORT_TIME_AND_REVERT_COUNTER };

    public List<STFuntions> getOtherSTFuntions() {
        return getSTFuntions(otherSTFuntions);
    }

    /**
     * Copies the valid entries into a new ArrayList, keeping their array order. An array in which
     * no entry is valid yields an empty list, never null.
     */
    private List<STFuntions> getSTFuntions(STFuntions[] funtionList) {
        List<STFuntions> funtionsList = new ArrayList<>();
        for (int index = 0; index < funtionList.length; ++index) {
            STFuntions funtions = funtionList[index];
            // isValid is called with false here, as it is in getDefaultSTFuntions and
            // getStNumListItemByStr, so every validity check in this class uses the same argument.
            if (funtions.isValid(false)) {
                funtionsList.add(funtions);
            }
        }
        return funtionsList;
    }
}
