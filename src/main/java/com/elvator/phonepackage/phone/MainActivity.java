/*
 * Drives a three-tab phone home screen (dial pad, call log, contacts) that is used through
 * hardware keys, touch gestures and spoken feedback. One focus cursor moves through three zones:
 * the top bar views, the rows of the current list, and the bottom tabs. These are tracked by
 * focusedTopView, the list's selected position and focusedTab, and at most one of them is active
 * at a time. Key events pass through dispatchKeyEvent into a KeyLongPressDetector, whose callback
 * routes short and long presses to the dial, call log and contact pages; setupGestures maps
 * gestures onto the same moves. While the dial tab is the top-level page, a direct-dial broadcast
 * receiver and shared key-dispatch strings are active, and content observers refresh the visible
 * list when contacts or calls change.
 */
package com.elvator.phonepackage.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.keys.KeyLongPressDetector;
import app.keys.StorageHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.KeyConfig;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.phonepackage.CommonStartActivity;
import com.elvator.phonepackage.DialpadManager;
import com.elvator.phonepackage.MultiSelectListHandler;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.keyboard.KeyboardView;
import com.elvator.phonepackage.view.MainLayout;
import com.elvator.support.ui.ListPage;
import com.elvator.support.ui.PageEntry;

import app.common.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on members inherited from CommonStartActivity: level, handler, gestureListView,
 * levelStack and the page stack methods. Level 1 is the tab home page, because popPage finishes
 * the activity there and pushPage hides the tab bars for any other page.
 */
public class MainActivity extends CommonStartActivity {
    private MainLayout contentLayout; // 页面容器
    private View bottomNavContainer; // 底部导航栏容器
    /**
     * Indexed exactly like currentTab: 0 dial, 1 call log, 2 contacts. moveSelection, focusTab(2)
     * and shiftTab depend on this order.
     */
    private LinearLayout[] tabs; // 标签项数组
    private View topBarContainer; // 顶部栏目容器
    private LinearLayout dialBar; // 拨号栏目
    private EditText phoneNumberEdit; // 号码输入框
    private KeyboardView keyboardView; // 键盘视图
    private TextView pasteView; // 粘贴按钮
    private LinearLayout callLogBar; // 通话记录栏
    private EditText callLogSearchEdit; // 通话记录搜索栏
    private ImageView callLogMoreIcon; // 通话记录更多选项
    private LinearLayout contactBar; // 通讯录栏
    private EditText contactSearchEdit; // 通讯录搜索框
    private ImageView addContactIcon; // 添加联系人
    private ImageView contactMoreIcon; // 通讯录更多选项
    private GestureController gestureController;
    private ListPage homePage; // 首页

    private DialPadController dialPage;
    private CallLogList callLogPage;
    private ContactSearchList contactPage;

    private int currentTab = 0; // 当前标签页，0表示拨号，1表示通话记录，2表示通讯录
    /**
     * Only one of focusedTab, focusedTopView and the list selection is meant to be non-negative;
     * each focus method resets the other two.
     */
    private int focusedTab = -1; // 底部选项卡的聚焦索引
    private int focusedTopView = -1; // 顶部搜索框的聚焦索引

    private final List<View> topViews = new ArrayList<>(); // 顶部可聚焦元素列表
    /**
     * Set by gesture 27 so the next move-driven selection fires and re-announces even when the
     * target index did not change; every select method clears it again.
     */
    private boolean forceRefocus; // 为真时即使索引不变也重新聚焦
    /**
     * Stays true for 1.3 s after activateFocused asks for the input method, so the layout listener
     * does not strip the search field's input type while the keyboard is still appearing.
     */
    private boolean softInputRequested; // 程序正在主动弹出输入法
    // 软键盘是否弹出，在窗口可视区域大小发生变化时更新
    private boolean keyboardVisible;

    private SharedPreferences preferences;

    private ContentObserver contactObserver, callLogObserver;
    /**
     * Starts with only the directdial action; numsubmit and voiceinput_tel are added in onCreate.
     * It is registered only through setDirectDialEnabled and switchTab.
     */
    private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");

    private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A one-character numsubmit plays the matching dial pad effect; longer or null content
            // is ignored.
            if (TextUtils.equals(intent.getAction(), "com.elvator.phonepackage.action.numsubmit")) {
                CharSequence charSequence = intent.getCharSequenceExtra("content");
                if (charSequence != null && charSequence.length() == 1) {
                    DialpadManager.getInstance().playEffect(MainActivity.this, charSequence.charAt(0));
                }
            } else if (TextUtils.equals(intent.getAction(), "com.elvator.phonepackage.action.voiceinput_tel")) {
                // Voice input text is inserted at the cursor instead of appended, so digits typed
                // after moving the cursor keep their place.
                String str = intent.getStringExtra("content");
                int j = phoneNumberEdit.getSelectionStart();
                phoneNumberEdit.getText().insert(j, str);
            } else {
                // Any other action, which with this filter is the directdial action, places the
                // call only while the dial tab is current.
                if (currentTab == 0) {
                    dialPage.callSelected();
                }
            }
        }
    };

    private final BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the typed number once a call goes out, but only when the dial tab is the
            // top-level page.
            if (currentTab == 0 && level == 1) {
                dialPage.clearInput();
            }
        }
    };

    private boolean callLogShown; // 是否显示过通话记录，销毁时将其全部标记为已读

    /**
     * Posted 250 ms after onResume and removed in onPause, so a quick pause cannot re-register the
     * direct-dial receiver after it was released.
     */
    private final Runnable enableDirectDialRunnable = () -> setDirectDialEnabled(true);

    /**
     * Down time of the last ACTION_DOWN seen by dispatchKeyEvent. An ACTION_UP carrying a
     * different down time means its down was never seen, so a synthetic down is fed to the
     * detector first.
     */
    private long lastKeyDownTime; // 按键按下时间
    private KeyLongPressDetector keyDetector = new KeyLongPressDetector() {
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            long duration = event.getEventTime() - event.getDownTime();
            // Only releases held longer than defaultDelay take this switch; shorter presses go
            // straight to the detector's own handling in super.onKeyUp.
            if (duration > defaultDelay) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_CALL:
                        if (level == 1 && currentTab == 0) {
                            dialPage.callSelected();
                        } else if (currentTab == 1) {
                            callLogPage.dialSelected();
                        }
                        break;
                    case KeyEvent.KEYCODE_0:
                    // A 0 or 133 release that passed defaultDelay but lasted under 750 ms is still
                    // forwarded as a short press. A 700 ms hold therefore acts like a tap,
                    // provided defaultDelay is below 700.
                    case 133:
                        if (duration < 750) {
                            Callback cb = callback;
                            if (cb != null) {
                                cb.onKeyShortPress(keyCode);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Long-held left and right still switch tabs, the same as short presses,
                        // so holding the key a little too long is not lost.
                        shiftTab(false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        shiftTab(true);
                        break;
                    default:
                        break;
                }
            }
            return super.onKeyUp(keyCode, event);
        }
    };

    /**
     * Clears tab and top-bar focus and their highlights but leaves the list selection alone;
     * selectListItem calls it after moving to a row.
     */
    private void clearFocusHighlight() {
        focusedTab = -1;
        focusedTopView = -1;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackground(null);
        }
        for (View view : topViews) {
            view.setBackground(getDrawable(R.drawable.search_background));
        }
    }

    private void setupPages() {
        // Must run after the views are found in onCreate. It builds the three page controllers,
        // picks the start tab from the intent and then puts initial focus on the first top view.
        dialPage = new DialPadController(this, phoneNumberEdit, keyboardView, pasteView);
        callLogPage = new CallLogList(this, callLogSearchEdit, callLogMoreIcon);
        contactPage = new ContactSearchList(this, contactSearchEdit, addContactIcon, contactMoreIcon);

        // 处理启动号码和标签索引
        Intent intent = getIntent();
        // A non-empty phoneNumber extra takes priority over tabIndex and always opens the dial tab
        // with the number filled in.
        String number = intent.getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(number)) {
            currentTab = 0; // 切换到拨号模式
            // 界面展开延迟
            phoneNumberEdit.postDelayed(() -> {
                phoneNumberEdit.setText(number);
                phoneNumberEdit.setSelection(number.length());
            }, 300);
        } else {
            // tabIndex defaults to 0 and is used as given, without a range check.
            currentTab = intent.getIntExtra("tabIndex", 0);
        }

        // 初始化顶部可聚焦元素
        updateFocusableViews();

        // 设置初始页面
        homePage = showTabPage();
        // homePage is assigned first so pushPage recognises it and keeps the tab and top bars
        // visible.
        pushPage(homePage);

        focusedTopView = 0;
        final View view = topViews.get(0);
        view.setBackground(getDrawable(R.drawable.search_focused_background));
        // Announces the focused top view's hint or description after 200 ms through the speech
        // queue, so it follows the screen's other speech.
        handler.postDelayed(() -> {
            if (view instanceof EditText) {
                SpeakManager.getInstance().speakQueued(((EditText) view).getHint().toString());
            } else {
                SpeakManager.getInstance().speakQueued(view.getContentDescription().toString());
            }
        }, 200);
    }

    @Override
    protected void loadDummyItems(int startPosition, int visibleCount) {
        if (currentTab == 1) {
            callLogPage.loadVisibleItems(startPosition, visibleCount);
        } else if (currentTab == 2) {
            contactPage.loadPhoneNumbers(startPosition, visibleCount);
        }
    }

    private ListPage showTabPage() {
        // Shows only the bar that belongs to currentTab; the number keypad is visible only on the
        // dial tab. Any value other than 1 or 2 shows the dial page.
        clearFocusHighlight();
        if (currentTab == 1) {
            dialBar.setVisibility(View.GONE);
            contactBar.setVisibility(View.GONE);
            callLogBar.setVisibility(View.VISIBLE);
            keyboardView.setVisibility(View.GONE);
            callLogPage.init();
            // Records that the call log was shown, so onDestroy marks every call as read.
            callLogShown = true;
            return callLogPage;
        } else if (currentTab == 2) {
            keyboardView.setVisibility(View.GONE);
            dialBar.setVisibility(View.GONE);
            callLogBar.setVisibility(View.GONE);
            contactBar.setVisibility(View.VISIBLE);
            contactPage.refreshList();
            return contactPage;
        } else {
            keyboardView.setVisibility(View.VISIBLE);
            contactBar.setVisibility(View.GONE);
            callLogBar.setVisibility(View.GONE);
            dialBar.setVisibility(View.VISIBLE);
            return dialPage;
        }
    }

    private String getTabTitle() {
        // Maps currentTab to its spoken title; any value other than 1 or 2 gives the dial title.
        return getString(currentTab == 1 ?
                R.string.callhistory_w :
                currentTab == 2 ?
                        R.string.contact_w :
                        R.string.dial_w
        );
    }

    private void activateFocused() {
        // Activation priority: a selected list row first, then a focused tab, then a focused top
        // view.
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
        CommonListItem item = gestureListView.getSelectedListItem();
        if (item != null) {
            // 点击当前焦点
            PageEntry pageEntry = getCurrentEntry();
            if (pageEntry == null || pageEntry.getPage() == null) return;
            ListPage page = pageEntry.getPage();
            if (item instanceof ActionListItem) {
                page.onCommonItemClick((ActionListItem) item);
            } else {
                page.onItemClicked(item);
            }
        } else if (focusedTab != -1 && currentTab != focusedTab) {
            // 点击tab焦点
            selectTab(focusedTab);
        } else if (focusedTopView != -1) {
            final View view = topViews.get(focusedTopView);
            // The search fields are kept at TYPE_NULL while the keyboard is hidden, so activating
            // one turns text input back on, takes focus and opens the input method after 300 ms.
            // softInputRequested stays set for 1.3 s so the layout listener does not undo this
            // while the keyboard is opening.
            if (view instanceof EditText && (currentTab == 1 || currentTab == 2)) {
                softInputRequested = true;
                EditText editText = (EditText) view;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.requestFocus();
                editText.postDelayed(() -> {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
                editText.postDelayed(() -> softInputRequested = false, 1300);
            }
            // Every focused top view is clicked, including the icons and the dial number field.
            view.performClick();
        }
    }

    private void updateFocusableViews() {
        // Rebuilds topViews in on-screen order for the current tab: one entry on dial, two on call
        // log, three on contacts. moveSelection works out positions from this order, and the tabs'
        // children get their selected state here.
        topViews.clear();
        for (int i = 0; i < tabs.length; ++i) {
            LinearLayout tab = tabs[i];
            boolean selected = currentTab == i;
            for (int j = 0; j < tab.getChildCount(); ++j) {
                tab.getChildAt(j).setSelected(selected);
            }
        }
        if (currentTab == 0) {
            topViews.add(phoneNumberEdit);
        } else if (currentTab == 1) {
            topViews.add(callLogSearchEdit);
            topViews.add(callLogMoreIcon);
        } else {
            topViews.add(contactSearchEdit);
            topViews.add(addContactIcon);
            topViews.add(contactMoreIcon);
        }
    }

    /**
     * 标记通话记录已阅读
     */
    private int markCallLogsRead() {
        final ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NEW, 0);
        // A null where clause sets NEW to 0 on every call log row; the return value is the number
        // of rows changed.
        return getContentResolver().update(CallLog.Calls.CONTENT_URI,
                values, null, null);
    }

    /* 外部调用：以指定标签页启动 */
    public static void launchTab(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        // setupPages reads this only when the intent carries no phoneNumber extra.
        intent.putExtra("tabIndex", tabIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private boolean selectSearchView(int index, boolean notify) {
        // A tap (notify) on the already focused view returns false so the caller activates it
        // instead. A move or hover returns false unless forceRefocus is set. In both cases true
        // means focus actually moved.
        if (notify) {
            if (focusedTopView == index) {
                return false;
            }
        } else if (focusedTopView == index && !forceRefocus) {
            return false;
        }
        focusedTopView = index;
        forceRefocus = false;
        // Taking top-bar focus drops tab focus and the list selection, which keeps only one focus
        // zone active.
        focusedTab = -1;
        gestureListView.setSelectedPosition(-1);

        DeviceUtil.hideKeyboard(this);
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
        String str;
        View v = topViews.get(index);
        // Speaks the field's current text, or its hint when the field is empty; icons speak their
        // content description.
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            CharSequence text = editText.getText();
            if (!TextUtils.isEmpty(text)) {
                str = text.toString();
            } else {
                str = editText.getHint().toString();
            }
        } else {
            str = v.getContentDescription().toString();
        }
        AppHelper.speakIfEnabled(str);

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackground(null);
        }
        for (int i = 0; i < topViews.size(); i++) {
            v = topViews.get(i);
            v.setBackground(getDrawable(i == index ?
                    R.drawable.search_focused_background :
                    R.drawable.search_background
            ));
        }
        return true;
    }

    private boolean handleTouch(MotionEvent event) {
        // Hit-tests a hover or move event and moves focus without activating anything.
        return handleTouchAt(event, false);
    }

    /**
     * Tests tabs, then top views, then visible list rows against the event point in screen
     * coordinates. With notify true, a tap on an element that already has focus activates it, and
     * the first tap only focuses it. For example, tapping tab 2 while focusedTab is 2 makes
     * focusTab return false, so activateFocused runs selectTab(2). It returns true only when focus
     * moved.
     */
    private boolean handleTouchAt(MotionEvent event, boolean notify) {
        int xPos = (int) event.getX();
        int yPos = (int) event.getY();

        Rect outRect = new Rect();
        int[] location = new int[2];

        // Tabs and top bars are hidden on deeper pages, so there only list rows are tested.
        if (level == 1) {
            // 检测tab区域
            for (int i = 0; i < tabs.length; i++) {
                final View v = tabs[i];
                v.getLocationOnScreen(location);
                outRect.left = location[0];
                outRect.top = location[1];
                outRect.right = location[0] + v.getWidth();
                outRect.bottom = location[1] + v.getHeight();

                if (outRect.contains(xPos, yPos)) {
                    boolean moved = focusTab(i, notify);
                    if (!moved && notify) {
                        activateFocused();
                    }
                    return moved;
                }
            }
            // 检测顶部区域
            for (int i = 0; i < topViews.size(); i++) {
                final View v = topViews.get(i);
                v.getLocationOnScreen(location);
                outRect.left = location[0];
                outRect.top = location[1];
                outRect.right = location[0] + v.getWidth();
                outRect.bottom = location[1] + v.getHeight();

                if (outRect.contains(xPos, yPos)) {
                    boolean moved = selectSearchView(i, notify);
                    if (!moved && notify) {
                        activateFocused();
                    }
                    return moved;
                }
            }
        }
        // 检测列表区域
        for (int i = 0; i < gestureListView.getChildCount(); i++) {
            View child = gestureListView.getChildAt(i);
            child.getLocationOnScreen(location);
            outRect.left = location[0];
            outRect.top = location[1];
            outRect.right = location[0] + child.getWidth();
            outRect.bottom = location[1] + child.getHeight();

            if (outRect.contains(xPos, yPos)) {
                // Converts a child index to an adapter position; the third child (index 2) with
                // first visible position 10 selects row 12.
                boolean moved = selectListItem(i + gestureListView.getFirstVisiblePosition(), notify);
                if (!moved && notify) {
                    activateFocused();
                }
                return moved;
            }
        }
        return false;
    }

    private void setupGestures(final Context context) {
        // Assigns GestureController action codes to the same focus, activation, scroll and
        // tab-switch handlers the keys use.
        gestureController = new GestureController(context, contentLayout) {
            @Override
            protected void onGesture(int action, MotionEvent event) {
                // Actions 1 and 2 are refused with a spoken notice when KeyConfig disables them,
                // before the base class handles them.
                boolean shouldInterrupt =
                        (action == 1 && !KeyConfig.getInstance().isShortPressEnabled(action))
                                || (action == 2 && !KeyConfig.getInstance().isLongPressEnabled(action));

                if (shouldInterrupt) {
                    GestureController.announce(context, action);
                    return; // 当显示按键不支持提示时拦截本次手势动作
                }

                super.onGesture(action, event);
            }
        };

        // Long-press gestures fire after 1200 ms.
        gestureController.setLongPressEnabled(true, 1200);

        // On the home level this matches a long press of the center key: the item menu on the call
        // log, the selected contact on contacts.
        gestureController.setGestureAction(23, (event, data) -> {
            if (level != 1)
                return;

            if (currentTab == 1) {
                callLogPage.showItemMenu();
            } else if (currentTab == 2) {
                contactPage.openSelectedContact();
            }
        });

        gestureController.setGestureAction(22, (event, data) -> handleTouch(event));

        gestureController.setGestureAction(25, (event, data) -> {
            // Only MOVE events pass: focus follows the finger, and the dial keypad also receives
            // the event so its pressed key tracks the touch.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return;
            }
            handleTouch(event);
            forwardTouchToKeyboard(event);
        });

        // Tap-style handling: the first tap focuses, and a second tap on the same element
        // activates it.
        gestureController.setGestureAction(20, (event, data) -> handleTouchAt(event, true));

        gestureController.setGestureAction(21,
                (event, data) -> activateFocused());

        gestureController.setGestureAction(3, (event, data) -> onBackPressed());
        // Consumes action 4 without doing anything.
        gestureController.setGestureAction(4, (event, data) -> { });

        gestureController.setGestureAction(1, (event, data) -> moveSelection(false));
        gestureController.setGestureAction(2, (event, data) -> moveSelection(true));
        // Both scroll actions move the list by the gesture's measured distance.
        gestureController.setGestureAction(-10, (event, data) -> gestureListView.scrollBy(data.getDistance()));
        gestureController.setGestureAction(-11, (event, data) -> gestureListView.scrollBy(data.getDistance()));

        gestureController.setGestureAction(26,
                (event, data) -> {
                    // In any mode other than 0, an empty or reversed range is ignored; the bounds
                    // are cut to int before scrolling.
                    if (KeyConfig.getInstance().getMode() != 0
                            && data.getStart() >= data.getEnd()) {
                        return;
                    }
                    gestureListView.scrollRange((int) data.getStart(), (int) data.getEnd());
                });

        gestureController.setGestureAction(-8,
                (event, data) -> shiftTab(false));

        gestureController.setGestureAction(-9,
                (event, data) -> shiftTab(true));

        gestureController.setGestureAction(27,
                (event, data) -> {
                    // Forces the next selection to fire and re-announce even on an unchanged
                    // index, then passes the touch to the keypad.
                    forceRefocus = true;
                    forwardTouchToKeyboard(event);
                });
    }

    private void forwardTouchToKeyboard(MotionEvent event) {
        // Acts only while the dial keypad is visible and the touch falls inside it. A copy of the
        // event is shifted by the keypad's left and top offsets, so its coordinates are relative
        // to the keypad before dispatch.
        if (currentTab == 0 && keyboardView.getVisibility() == View.VISIBLE) {
            if (keyboardView.isInsideBounds(event)) {
                MotionEvent forwarded = MotionEvent.obtain(event);
                forwarded.offsetLocation(
                        -keyboardView.getLeft(),
                        -keyboardView.getTop()
                );
                keyboardView.dispatchTouchEvent(forwarded);
            }
        }
    }

    // 直拨页面生命周期以及按键事件拦截控制
    private boolean directDialRegistered;
    /**
     * Enabling requires the dial tab at home level and is guarded by directDialRegistered against
     * double registration. Both paths write the two SpeakManager memory strings: enabling names
     * the direct-dial screen, and disabling restores this class as the screen name and clears the
     * key-dispatch class.
     */
    private void setDirectDialEnabled(boolean enable) {
        if (enable) {
            if (currentTab == 0 && level == 1 && !directDialRegistered) {
                SpeakManager.getInstance().putMemString(
                        "com.elvator.phoneapp.lastscreen.screenname",
                        "com.elvator.phonepackage.DirectDialActivity");
                SpeakManager.getInstance().putMemString(
                        "dispatchKeyEventClassName",
                        "com.elvator.phonepackage.DirectDialActivity");
                registerReceiver(directDialReceiver, directDialFilter);
                directDialRegistered = true;
            }
        } else {
            if (directDialRegistered) {
                try {
                    // Failures while unregistering are swallowed, so the flag and strings are
                    // still reset.
                    unregisterReceiver(directDialReceiver);
                } catch (Exception ignored) { }

                SpeakManager.getInstance().putMemString(
                        "com.elvator.phoneapp.lastscreen.screenname",
                        MainActivity.class.getName());
                SpeakManager.getInstance().putMemString("dispatchKeyEventClassName", "");
                directDialRegistered = false;
            }
        }
    }

    private boolean selectListItem(int index, boolean notify) {
        // Uses the same return rules as selectSearchView. Moving to a row on the dial tab hides
        // the dial keypad, and index -1 deselects without clearing the top or tab highlight.
        int currentPos = gestureListView.getSelectedPosition();
        if (notify) {
            if (currentPos == index) {
                return false;
            }
        } else if (currentPos == index && !forceRefocus) {
            return false;
        }
        forceRefocus = false;
        gestureListView.selectPosition(index);
        if (currentTab == 0) {
            dialPage.hideKeyboard();
        }
        if (index != -1) {
            clearFocusHighlight();
        }
        return true;
    }

    private void selectTab(int index) {
        // Tab changes made through focus or swipe always play the switch sound and speak.
        switchTabIfChanged(index, true);
    }

    /**
     * 在顶部元素、列表和底部选项卡之间移动焦点
     */
    private void moveSelection(boolean next) {
        // Below the home level only list rows cycle and wrap: with 4 rows, next from row 3 goes to
        // 0, and previous with nothing selected (-1) goes to row 3.
        int currentPos = gestureListView.getSelectedPosition();
        int itemCount = getItems().size();

        if (level != 1) {
            if (itemCount == 0) return;

            int newPos = currentPos + (next ? 1 : -1);
            if (newPos < 0) {
                newPos = itemCount - 1;
            } else if (newPos >= itemCount) {
                newPos = 0;
            }
            forceRefocus = false;
            gestureListView.selectPosition(newPos);
            return;
        }

        // At home level positions run in order: top views, list rows, tabs. On contacts with 3 top
        // views, 5 rows and 3 tabs (total 11), focus on tab 0 is position 8; next gives 9, which
        // maps to tab 9-3-5=1. Previous from top view 0 gives -1, which wraps to tab 2. With
        // nothing focused, next goes to top view 0.
        int totalCount = itemCount + topViews.size() + tabs.length;
        // 请注意，focusedTopView和focusedTab只存在一个，另一个为-1
        int newPos = focusedTopView != -1 ? focusedTopView :
                currentPos != -1 ? currentPos + topViews.size() :
                focusedTab != -1 ? focusedTab + (itemCount + topViews.size()) :
                -1;

        newPos = next ? newPos + 1 : newPos - 1;
        if (newPos < 0) {
            // 循环到最后一个选项卡
            focusTab(2, false);
        } else if (newPos >= totalCount) {
            // 循环到第一个顶部元素
            selectSearchView(0, false);
        } else if (newPos < topViews.size()) {
            selectSearchView(newPos, false); // 顶部搜索框
        } else if (newPos < topViews.size() + itemCount) {
            selectListItem(newPos - topViews.size(), false); // 列表区域
        } else {
            focusTab(newPos - topViews.size() - itemCount, false); // 底部选项区域
        }
    }

    private boolean focusTab(int index, boolean notify) {
        // Uses the same return rules as selectSearchView. The tab is spoken as its description
        // followed by selected or not selected, and only that tab and no top view is highlighted.
        if (notify) {
            if (focusedTab == index) {
                return false;
            }
        } else if (focusedTab == index && !forceRefocus) {
            return false;
        }
        focusedTab = index;
        forceRefocus = false;
        focusedTopView = -1;
        gestureListView.setSelectedPosition(-1);

        DeviceUtil.hideKeyboard(this);
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
        String msg = tabs[index].getContentDescription().toString() +
                getString(currentTab == index ?
                        R.string.selected :
                        R.string.not_selected
                );
        AppHelper.speakIfEnabled(msg);

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackground(i == index ?
                    getDrawable(R.drawable.item_focused_background) :
                    null);
        }
        for (View view : topViews) {
            view.setBackground(getDrawable(R.drawable.search_background));
        }

        return true;
    }

    /**
     * 切换不同的标签页
     * @param index 切换目标
     * @param needAnimation 是否播放切换音效并朗读
     */
    private void switchTab(int index, boolean needAnimation) {
        // Order matters: key-dispatch strings first, then currentTab, topViews, the new page, the
        // root stack entry, direct-dial state, tab selection and finally speech, which reads the
        // new tab's title and items.
        if (needAnimation) {
            DeviceUtil.hideKeyboard(this);
            EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_PAGE_SWITCH);
        }

        // 仅拨号页支持直接拨号
        if (index == 0) {
            SpeakManager.getInstance().putMemString(
                    "com.elvator.phoneapp.lastscreen.screenname",
                    "com.elvator.phonepackage.DirectDialActivity");
            SpeakManager.getInstance().putMemString(
                    "dispatchKeyEventClassName",
                    "com.elvator.phonepackage.DirectDialActivity");
            // Guarded so a repeated switch to the dial tab never registers the receiver twice.
            if (!directDialRegistered) {
                registerReceiver(directDialReceiver, directDialFilter);
                directDialRegistered = true;
            }
        } else if (currentTab == 0) {
            // The receiver is unregistered below by setDirectDialEnabled(false).
            SpeakManager.getInstance().putMemString(
                    "dispatchKeyEventClassName",
                    "");
        }
        currentTab = index;
        focusedTab = -1;
        focusedTopView = -1;

        updateFocusableViews();

        homePage = showTabPage();
        // Replaces the root entry instead of pushing, so the level does not change and back at the
        // root still finishes the activity.
        levelStack.set(0, new PageEntry(homePage));

        homePage.show2();

        // For the dial tab the receiver is already registered above; for any other tab this
        // unregisters it and restores the screen name.
        setDirectDialEnabled(index == 0);

        for (int i = 0; i < tabs.length; i++) {
            LinearLayout tab = tabs[i];
            boolean selected = index == i;
            for (int j = 0; j < tab.getChildCount(); ++j) {
                tab.getChildAt(j).setSelected(selected);
            }
        }

        if (needAnimation) {
            String msg;
            // A non-empty list selects row 0 and speaks the title with that row. An empty call log
            // or contact list speaks only the title, and an empty dial page focuses the number
            // field.
            if (!AppHelper.isEmptyValue(homePage.getItems())) {
                // 朗读列表第一项
                gestureListView.selectPosition(0, false, false);
                msg = getTabTitle() +
                        "," + gestureListView.getSelectedItemSpeakString();
            } else if (index != 0) {
                msg = getTabTitle();
            } else {
                // 默认选中顶部搜索框
                focusedTopView = 0;
                topViews.get(0).setBackground(getDrawable(R.drawable.search_focused_background));

                msg = getTabTitle() +
                        "," + getString(R.string.text_phonenumber_s);
            }
            AppHelper.speakIfEnabled(msg);
        }
    }

    /**
     * 左右切换标签页
     * @param right 是否向右切换
     */
    private void shiftTab(boolean right) {
        if (level != 1) return;
        // No wrapping: right from tab 2 or left from tab 0 gives -1, and nothing happens.
        int newTab = right ? (currentTab + 1 < tabs.length ? currentTab + 1 : -1) : (currentTab - 1 >= 0 ? currentTab - 1 : -1);
        if (newTab != -1) {
            selectTab(newTab);
        }
    }

    /**
     * 目标与当前标签页不同时才切换
     * @param target 目标标签值
     * @param needAnimation 是否播放切换音效并朗读
     */
    private void switchTabIfChanged(int target, boolean needAnimation) {
        if (currentTab == target) return;
        switchTab(target, needAnimation);
    }

    /**
     * 显示底部导航栏和顶部栏
     */
    public void showBottomNav() {
        // Does nothing while the bottom bar is already visible; otherwise shows both bars and
        // re-enables direct dial.
        if (bottomNavContainer.getVisibility() == View.GONE) {
            topBarContainer.setVisibility(View.VISIBLE);
            bottomNavContainer.setVisibility(View.VISIBLE);
            setDirectDialEnabled(true);
        }
    }

    @Override
    public void goBack(ListTouchFormActivity activity) {
        goBack(activity, 1);
    }

    @Override
    public void goBack(ListTouchFormActivity activity, int count) {
        goBack(activity, count, true);
    }

    @Override
    public void goBack(ListTouchFormActivity activity, int count, final boolean m) {
        ListPage currentPage = getCurrentPage();
        // A page in multi-select mode leaves that mode before the stack is popped.
        if (currentPage instanceof MultiSelectListHandler) {
            // 返回时退出多选模式
            ((MultiSelectListHandler) currentPage).clearSelectable();
        }
        super.goBack(activity, count, m);
    }

    @Override
    public void pushPage(ListPage page) {
        super.pushPage(page);

        // 隐藏标签栏和顶部条
        if (page != homePage) {
            bottomNavContainer.setVisibility(View.GONE);
            topBarContainer.setVisibility(View.GONE);
            setDirectDialEnabled(false);
        }
    }

    @Override
    public void popPage(boolean updateMemory) {
        // At the root there is nothing to pop, so the activity finishes.
        if (level == 1) {
            finish();
        } else {
            goBack(this, 1, updateMemory);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Early exits to the system: back; any key except soft right while the input method is
        // showing; delete on the dial home page; up and down, which then reach onKeyDown and
        // onKeyUp. Every other key goes to the key detector and is consumed here.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (keyboardVisible && keyCode != KeyEvent.KEYCODE_SOFT_RIGHT) {
            // 软键盘弹出状态时交给系统处理
            return super.dispatchKeyEvent(event);
        }
        if (level == 1 && currentTab == 0 && keyCode == KeyEvent.KEYCODE_DEL) {
            // 拨号界面直接响应删除按键
            return super.dispatchKeyEvent(event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return super.dispatchKeyEvent(event);
        }

        // On the first down (event time equal to down time, so not a repeat) on the dial home
        // page, digits, star and pound are spoken at once, before they are inserted.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyDownTime = event.getDownTime();
            keyDetector.onKeyDown(keyCode, event);
            if (level != 1 || currentTab != 0) {
                // 非拨号状态，不执行键音
            } else if (event.getEventTime() != event.getDownTime()) {
                // 重复事件不触发键音
            } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                AppHelper.speakIfEnabled(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            } else if (keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_POUND) {
                AppHelper.speakIfEnabled(keyCode == KeyEvent.KEYCODE_STAR ? "*" : "#");
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // An up whose down was never seen gets a synthetic down for the detector, and no digit
            // is inserted for it.
            if (event.getDownTime() != lastKeyDownTime) {
                KeyEvent nEvent = new KeyEvent(event, event.getDownTime(), KeyEvent.ACTION_DOWN);
                keyDetector.onKeyDown(keyCode, nEvent);
            } else if (level == 1 && currentTab == 0) {
                // Digits are inserted on release. Since && binds tighter than ||, keys 1 to 9 are
                // always inserted, while 0 is inserted only with no pending 133 message and a hold
                // under 1000 ms. In the next branch, star is always inserted and pound only under
                // 1000 ms.
                if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9
                        || keyCode == KeyEvent.KEYCODE_0 && !handler.hasMessages(133)
                        && event.getEventTime() - event.getDownTime() < 1000) {
                    String key = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
                    dialPage.insertText(key);
                } else if (keyCode == KeyEvent.KEYCODE_STAR
                        || keyCode == KeyEvent.KEYCODE_POUND
                        && event.getEventTime() - event.getDownTime() < 1000) {
                    String key = keyCode == KeyEvent.KEYCODE_STAR ? "*" : "#";
                    dialPage.insertText(key);
                }
            }
            // The detector sees the up after any insertion, so its short and long press callbacks
            // run last.
            keyDetector.onKeyUp(keyCode, event);
        }

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // 非首层页面时数字键交给列表处理
            boolean keyNumEnter = level > 1;
            gestureListView.setKeyNumEnter(keyNumEnter);
            if (keyNumEnter) {
                return super.dispatchKeyEvent(event);
            }
        }
        // Consuming every other key means the detector callbacks are the only place these keys are
        // handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; every findViewById below depends on this layout.
        setLayoutResId(R.layout.layout_phonemainactivity);
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Mode 0 is MODE_PRIVATE; onPause stores the current tab here as last_phone_mode.
        preferences = getSharedPreferences("com.elvator.phonepackages", 0);
        contentLayout = findViewById(R.id.content_layout);
        bottomNavContainer = findViewById(R.id.bottom_nav_container);
        // Array order sets the tab indices used everywhere else.
        tabs = new LinearLayout[] {
                findViewById(R.id.tab_dial),
                findViewById(R.id.tab_calllog),
                findViewById(R.id.tab_contact)
        };
        topBarContainer = findViewById(R.id.top_bar_container);
        dialBar = findViewById(R.id.dial_bar);
        phoneNumberEdit = findViewById(R.id.phone_number_edit);
        keyboardView = findViewById(R.id.keyboard_view);
        pasteView = findViewById(R.id.paste);
        callLogBar = findViewById(R.id.calllog_bar);
        callLogSearchEdit = findViewById(R.id.calllogsearch_edit);
        callLogMoreIcon = findViewById(R.id.calllog_more_icon);
        contactBar = findViewById(R.id.contact_bar);
        contactSearchEdit = findViewById(R.id.contactsearch_edit);
        addContactIcon = findViewById(R.id.add_contact_icon);
        contactMoreIcon = findViewById(R.id.contactmore_icon);

        // 监听软键盘弹出/收起
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The keyboard counts as showing when the root view extends more than 50 px below the
            // visible frame: a 1280 px root with a visible bottom of 800 gives 480, so it is
            // visible.
            Rect r = new Rect();
            contentLayout.getWindowVisibleDisplayFrame(r);
            keyboardVisible = contentLayout.getRootView().getHeight() - r.bottom > 50;

            // While the input method is being opened on purpose, the search fields are left alone.
            if (softInputRequested && (currentTab == 1 || currentTab == 2)) return;
            if (!keyboardVisible) {
                // Once the keyboard closes, the current search field loses focus and goes back to
                // TYPE_NULL, so hardware keys stop typing into it.
                if (currentTab == 1 && callLogSearchEdit.getInputType() != InputType.TYPE_NULL) {
                    callLogSearchEdit.clearFocus();
                    callLogSearchEdit.setInputType(InputType.TYPE_NULL);
                }
                if (currentTab == 2 && contactSearchEdit.getInputType() != InputType.TYPE_NULL) {
                    contactSearchEdit.clearFocus();
                    contactSearchEdit.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        // Short presses are routed here for the whole activity; every branch returns false.
        keyDetector.setCallback(new KeyLongPressDetector.Callback() {
            // Time of the last completed dial through the call key; presses within 2000 ms of it
            // are ignored.
            long lastPressTime;
            @Override
            public boolean onKeyShortPress(int action) {
                switch (action) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        activateFocused();
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        moveSelection(true);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveSelection(false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        shiftTab(true);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        shiftTab(false);
                        break;
                    case 133:
                        if (currentTab == 0 && level == 1) {
                            // Posts a message with code 133 for 2 s on the dial home page. While
                            // it is pending, a short 0 toggles the dial keypad and
                            // dispatchKeyEvent does not insert 0.
                            handler.sendEmptyMessageDelayed(action, 2000);
                        }
                        break;
                    case KeyEvent.KEYCODE_CALL:
                        // With empty input, the first press starts a 5 s message and a second
                        // press inside that window cancels it and starts the recall action unless
                        // a call is active. Those paths break before lastPressTime is set, so the
                        // 2 s guard never blocks the second press. Non-empty input dials; the call
                        // log dials its selected entry; contacts do nothing.
                        if (SystemClock.elapsedRealtime() - lastPressTime >= 2000) {
                            if (level == 1 && currentTab == 0) {
                                if (dialPage.isInputEmpty()) {
                                    if (handler.hasMessages(action)) {
                                        handler.removeMessages(action);
                                        if (!StorageHelper.isInCall(MainActivity.this)) {
                                            Intent intent = new Intent("com.elvator.phonepackage.action.recall");
                                            intent.setPackage("com.elvator.phonepackage.kc");
                                            startActivity(intent);
                                        }
                                    } else {
                                        // 5秒内再次按拨号键时重拨
                                        handler.sendEmptyMessageDelayed(action, 5000);
                                    }
                                    break;
                                }
                                dialPage.callSelected();
                            } else {
                                if (currentTab != 1) {
                                    break;
                                }
                                callLogPage.dialSelected();
                            }
                            lastPressTime = SystemClock.elapsedRealtime();
                        }
                        break;
                    case KeyEvent.KEYCODE_SOFT_RIGHT:
                        // 隐藏输入法
                        Intent serviceIntent = new Intent("com.elvator.inputmethod.InputServiceForApp");
                        serviceIntent.setPackage("com.elvator.inputmethod.kc");
                        serviceIntent.putExtra("InputServiceCmd", "visibility");
                        serviceIntent.putExtra("visibility", false);
                        startService(serviceIntent);
                        // After hiding the input method, focus steps forward 200 ms later and
                        // leaves the search field.
                        gestureListView.postDelayed(() -> moveSelection(true), 200);
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // 删除选择
                        if (level == 1) {
                            if (currentTab == 0) {
                                // 拨号情况：删除手机号码
                                dialPage.deleteLast();
                                break;
                            }
                            Editable editable = (currentTab == 1 ? callLogSearchEdit : contactSearchEdit).getText();
                            if (editable != null && editable.length() > 0) {
                                playSpeakEffect();
                                editable.delete(editable.length() - 1, editable.length());
                            }
                        }
                        break;
                    default:
                        // A short 0 while the 133 message is pending cancels the message and
                        // toggles the dial keypad.
                        if (currentTab == 0 && level == 1 && action == KeyEvent.KEYCODE_0
                                && handler.hasMessages(133)) {
                            handler.removeMessages(133);
                            dialPage.toggleKeyboard();
                        }
                        break;
                }
                return false;
            }

            @Override
            public boolean onKeyLongPress(int action, KeyEvent event) {
                switch (action) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Only at home level do call log and contacts react; a multi-select page
                        // is told of a selection change at any level.
                        if (level == 1) {
                            if (currentTab == 1) {
                                // 长按通话记录
                                callLogPage.showItemMenu();
                            } else if (currentTab == 2) {
                                // 长按通讯录
                                contactPage.openSelectedContact();
                            }
                        }
                        ListPage currentPage = getCurrentPage();
                        if (currentPage instanceof MultiSelectListHandler) {
                            ((MultiSelectListHandler) currentPage).onSelectionChanged();
                        }
                        break;
                    case KeyEvent.KEYCODE_0:
                        // 长按0输入加号
                        if (currentTab == 0 && level == 1) {
                            AppHelper.speakIfEnabled("+");
                            dialPage.insertText("+");
                        }
                        break;
                    case KeyEvent.KEYCODE_POUND:
                        if (currentTab == 0 && level == 1) {
                            dialPage.startVoiceInput();
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // A long delete starts batch deletion on the contact or call log tab, but
                        // only at home level.
                        if (currentTab == 2 && level == 1) {
                            contactPage.batchDelete();
                        }
                        if (currentTab == 1 && level == 1) {
                            callLogPage.batchDelete();
                        }
                        break;
                }
                return false;
            }
        });

        // 添加手势动作
        setupGestures(this);

        // 初始化页面
        setupPages();

        // 注册直拨键盘广播
        directDialFilter.addAction("com.elvator.phonepackage.action.numsubmit");
        // These actions are added before any registration, which first comes from onResume's
        // delayed runnable or from switchTab.
        directDialFilter.addAction("com.elvator.phonepackage.action.voiceinput_tel");

        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        // Registered for the activity's whole lifetime and released in onDestroy.
        registerReceiver(outgoingCallReceiver, filter);

        // 创建联系人更新回调函数
        contactObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Refreshes only while the contacts tab is current, passing whether the home level
                // is on top.
                if (currentTab == 2) {
                    contactPage.refresh(level == 1);
                }
            }
        };
        // With notifyForDescendants true, a change to any URI below the contacts URI also triggers
        // a refresh.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        // 创建通话记录更新回调函数
        callLogObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Refreshes only while the call log tab is current, passing whether the home level
                // is on top.
                if (currentTab == 1) {
                    callLogPage.refresh(level == 1);
                }
            }
        };
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
    }

    @Override
    protected void onDestroy() {
        // Observers are removed first so no refresh can run after the page cursors are closed
        // below.
        getContentResolver().unregisterContentObserver(contactObserver);
        getContentResolver().unregisterContentObserver(callLogObserver);

        if (callLogShown) {
            // Marks every call as read only if the call log tab was shown during this activity's
            // life.
            markCallLogsRead();
        }

        if (contactPage != null) {
            contactPage.closeCursors();
        }
        if (callLogPage != null) {
            callLogPage.closeCursor();
        }

        try {
            // An exception while unregistering is only printed, so super.onDestroy still runs.
            unregisterReceiver(outgoingCallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete on the dial home page arrives here through dispatchKeyEvent's system path, then
        // plays a sound and removes the last digit.
        if (level == 1 && currentTab == 0) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                playSpeakEffect();

                // 删除最后一位号码
                dialPage.deleteLast();
            }
        }

        // At home level, up and down move focus across all three zones and are consumed; deeper
        // pages leave them to the list.
        if (level == 1 && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            moveSelection(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the matching up event so the key does nothing else once focus has moved.
        if (level == 1 && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending re-enable before turning direct dial off, and commit writes the
        // current tab synchronously.
        handler.removeCallbacks(enableDirectDialRunnable);
        setDirectDialEnabled(false);
        preferences.edit().putInt("last_phone_mode", currentTab).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Direct dial is turned back on 250 ms after resuming, and this is cancelled if the
        // activity pauses first.
        handler.postDelayed(enableDirectDialRunnable, 250);
    }

    @Override
    public void goBack() {
        // Finishes the activity at the root, otherwise pops one page.
        popPage(true);
    }
}
