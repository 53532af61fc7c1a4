/*
 * Runs the main messaging screen of a key-, gesture- and speech-driven interface, where a top bar
 * of three line views (search entry, compose icon, filter icon) sits above a gesture list of
 * conversations. Selection moves through the bar lines and the list rows as one ring: focusedIndex
 * tracks the bar and the list's selected position tracks the rows, and selecting one clears the
 * other. Pages are pushed on a stack: the full conversation list and the search page keep the top
 * bar visible, while thread, attachment, multi-select and resend pages hide it. A single-thread
 * executor runs the thread-to-contact load, keyword searches and deletions, and hands results back
 * to the UI thread through gestureListView.post. A broadcast receiver reloads the full list on
 * new-message broadcasts and records replaced MMS ids, which are consulted when an MMS is opened.
 */
package com.elvator.phonepackage.mmssms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.keys.KeyLongPressDetector;
import com.alibaba.fastjson.JSON;
import app.mms.download.core.DownloadException;
import app.mms.download.core.MmsDownloader;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.EffectPlayer;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.SpeakManager;
import com.elvator.common.KeyConfig;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phonepackage.CommonStartActivity;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.MMSSMSList;
import com.elvator.phonepackage.MmsSmsItem;
import com.elvator.phonepackage.AttachmentItem;
import com.elvator.phonepackage.MmsPartUris;
import com.elvator.phonepackage.SmsSendUtil;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.view.MainLayout;
import com.elvator.phonepackage.MultiSelectListHandler;
import com.elvator.phonepackage.PhoneUtil;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;
import com.elvator.support.ui.PageEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短彩信主页面。
 */
public class MainActivity extends CommonStartActivity {
    /**
     * Built in initKeys; maps each gesture action code to selection, activation, back or scrolling
     * on this screen.
     */
    private GestureController gestureHandler;
    /**
     * Receives the key downs and ups that dispatchKeyEvent does not pass on, and reports them back
     * as short or long presses through the callback set in initKeys.
     */
    private KeyLongPressDetector keyHandler = new KeyLongPressDetector();

    /************* 控件 begin ****************/
    private MainLayout contentLayout;
    /**
     * Visible only while the full list or the search page is current; pushPage hides it and goBack
     * shows it again, and isTopBarVisible uses it to decide whether touches are tested against the
     * bar lines.
     */
    View mVtopBarContainer;
    LinearLayout mmssmsBar;
    LinearLayout searchBar;
    View searchShowEdit;
    EditText searchEdit;
    ImageView sendSmsIcon;
    ImageView contactGroupIcon;
    /************* 控件 end ****************/

    /************* 状态 begin ****************/
    //为true时允许重新选中当前已选中的项目；初始时需要为false。
    private boolean forceSelect;
    //选中的控件索引，如果为-1，则表示没有被选中。
    private int focusedIndex = -1;
    /**
     * Ordered bar views that focusedIndex indexes into; onCreate fills it as search entry, send
     * icon, group icon, and moveSelection treats these as the positions before the first list row.
     */
    final List<View> lineViews = new ArrayList<>();
    //是否显示了键盘。
    private boolean keyboardVisible;
    /**
     * Holds the value returned by PhoneUtil.getActiveSimCount in onCreate and is passed into every
     * ConversationItem built afterwards.
     */
    private int simId = 0;
    /************* 状态 end ****************/

    /************* 业务相关 begin ****************/
    ConversationFilter filterType = ConversationFilter.ALL_CONVERSATION;
    /** 基于thread的联系人id列表。 */
    final Map<Long, Long> threadContactIds = new HashMap<>();

    /************* 业务相关 end ****************/

    /************* View begin ****************/
    ConversationForm allConversationsForm;
    /**
     * Created in onCreate before any page is pushed; consulted for the important flag of rows and
     * for which message ids survive a deletion.
     */
    FavoriteStore favoriteStore;
    ConversationForm searchForm;
    /************* View end ****************/

    /************* 后台线程 begin ****************/
    /** 用于加载会话id与联系人id对照表。 */
    private final Runnable loadThreadsTask = () -> {
        // Lists conversation threads with their newest date and attachment flag; for each thread
        // whose address resolves and matches a contact, stores thread id to contact id in
        // threadContactIds.
        Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
        String[] projection = {
                "_id",
                "date",
                "has_attachment"};

        // Keeps only threads that own at least one sms row whose type is not 6 or one pdu row
        // whose msg_box is not 6; SearchTask uses the same clause.
        String sel = "_id IN "
                + "(SELECT DISTINCT thread_id FROM sms WHERE type <> 6) OR "
                + "_id IN (SELECT DISTINCT thread_id FROM pdu WHERE msg_box <> 6)";

        // Runs on the executor, so this query and the per-thread lookups below stay off the UI
        // thread; a null cursor simply leaves the map empty.
        Cursor cur = getContentResolver().query(uri, projection, sel, null, "date DESC");
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    long threadId = cur.getLong(0);
                    long date = cur.getLong(1);
                    boolean hasAttachment = cur.getLong(2) == 1;

                    // Threads with no resolvable address get no map entry and cost no contact
                    // lookup.
                    String address = ThreadAddressResolver.resolveAddress(this, threadId, hasAttachment);
                    if (address == null) {
                        continue;
                    }
                    try {
                        // PhoneLookup's filter URI matches the encoded address against the phone
                        // numbers in contacts; only the first matching row's contact id is stored,
                        // and a thread with no match gets no entry.
                        final Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
                        Cursor c = getContentResolver().query(personUri, new String[]{"contact_id"}, null, null, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                long contactId = c.getLong(0);
                                threadContactIds.put(threadId, contactId);
                            }
                            c.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cur.close();
            }
        }
    };

    /************* 后台线程 end ****************/

    /************* 搜索 begin ****************/
    final List<Long> threadIds = new ArrayList<>();
    /** 保存搜索的会话列表。 */
    final List<ConversationItem> searchResults = new ArrayList<>();

    /**
     * The most recently started search; search cancels it before starting a new one so that only
     * the newest keyword can publish results.
     */
    private SearchTask searchTask;
    /************* 搜索 end ****************/

    final ExecutorService executor = Executors.newSingleThreadExecutor();

    /************* 广播接收到的一些状态记录 ****************/
    /** 当接收到mms通知被替换的消息，需要把被替换的信息存到Map里，key为被替换掉的消息的id，value为新消息的id。 */
    Map<Long, Long> replacedMmsIds = new HashMap<>();

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mmsReceiver;

    /**
     * Drops bar focus and paints every bar line with the plain background; selectListPosition
     * calls it so that only a list row appears selected once the list gains the selection.
     */
    final void clearLineFocus() {
        focusedIndex = -1;
        for (View v : lineViews) {
            v.setBackground(getDrawable(R.drawable.search_background));
        }
    }

    private boolean isTopBarVisible() {
        return mVtopBarContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * A selected list row wins over bar focus: ActionListItem rows go to the current page's
     * onCommonItemClick, others to onItemClicked. With no row selected, the focused bar view
     * receives a click; with neither, only the click effect plays.
     */
    private void activateSelected() {
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
        CommonListItem selectedItem = gestureListView.getSelectedListItem();
        if (selectedItem != null) {
            PageEntry request = getCurrentEntry();
            if (request != null) {
                ListPage form = request.getPage();
                if (form != null) {
                    if (selectedItem instanceof ActionListItem) {
                        form.onCommonItemClick((ActionListItem) selectedItem);
                    } else {
                        form.onItemClicked(selectedItem);
                    }
                }
            }
        } else if (focusedIndex != -1) {
            View view = lineViews.get(focusedIndex);
            view.performClick();
        }
    }

    /**
     * Sets read to 1 on the single row whose _id equals id, in the MMS table when isMms is true
     * and in the SMS table otherwise. Returns the number of rows updated, or 0 if the update
     * throws.
     */
    private int markThreadRead(final long id, final boolean isMms) {
        int rows = 0;
        ContentValues values = new ContentValues();
        values.put("read", 1);
        try {
            rows = getContentResolver().update(isMms ? MMSSMSList.MMS_URI : MMSSMSList.SMS_URI, values, "_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Key used by loadMessagesById to keep only the first record seen for each key.
     */
    private static String threadKey(MessageQuery.MessageRecord record) {
        return MessageDao.threadKey(record.threadId, record.isMms);
    }

    /**
     * Replaces the contents of the given list (the parameter, not the field of the same name) with
     * one item per record of the thread. Items are built with fromSearch set to true, get
     * recipients when the record is bulk, and are important when any recipient id is important in
     * favoriteStore.
     */
    private void loadThreadItems(long threadId, List<ConversationItem> threadIds) {
        threadIds.clear();
        List<MessageQuery.MessageRecord> records = MessageQuery.loadRecords(this, threadId);
        for (MessageQuery.MessageRecord record : records) {
            ConversationItem item = new ConversationItem(record.threadId, record.date, true);
            item.isMms = record.isMms;
            if (record.bulk) {
                item.setRecipients(record.recipientNames, record.recipientIds);
            }

            boolean isFavorite = false;
            for (Long id : record.recipientIds) {
                if (favoriteStore.isImportant(id, record.isMms)) {
                    isFavorite = true;
                    break;
                }
            }
            item.setImportant(isFavorite);
            threadIds.add(item);
        }
    }

    /**
     * Cancels the running task before anything else so its results cannot land after this call. An
     * empty keyword clears the results and reloads the search page synchronously with no
     * background work; any other keyword queues a new SearchTask on the executor.
     */
    private void search(String keyword) {
        SearchTask task = searchTask;
        if (task != null) {
            task.cancel();
        }
        if (TextUtils.isEmpty(keyword)) {
            searchResults.clear();
            searchForm.reload();
            return;
        }
        searchTask = new SearchTask(keyword);
        executor.execute(searchTask);
    }

    /**
     * Loads one record for the given message and date through MessageDao, then appends an item for
     * it to the given list.
     */
    private void addThreadItem(List<ConversationItem> threadIds, Context ctx, long threadId, long date, boolean isMms) {
        MessageQuery.MessageRecord record = MessageDao.loadRecord(ctx, threadId, date, isMms);
        addItem(threadIds, ctx, threadId, date, isMms, record);
    }

    /**
     * The item's thread id, date and type come from record; the other numeric and flag arguments
     * are not read here. The item is built without the fromSearch flag and is marked important
     * when any of the record's recipient ids is important.
     */
    private void addItem(List<ConversationItem> threadIds, Context ctx, long threadId, long date, boolean isMms, MessageQuery.MessageRecord record) {
        ConversationItem item;
        item = new ConversationItem(record.threadId, record.date);
        item.isMms = record.isMms;
        if (record.bulk) {
            item.setRecipients(record.recipientNames, record.recipientIds);
        }
        boolean isFavorite = false;
        for (Long id : record.recipientIds) {
            if (favoriteStore.isImportant(id, record.isMms)) {
                isFavorite = true;
                break;
            }
        }
        item.setImportant(isFavorite);
        threadIds.add(item);
    }

    private void addRecord(List<ConversationItem> threadIds, MessageQuery.MessageRecord record) {
        addItem(threadIds, this, record.threadId, record.date, record.isMms, record);
    }

    /**
     * Loads one record per message id from both tables, keeps the first record seen for each
     * threadKey, sorts all kept records newest first and appends one item per record to msgIds.
     * MessageDao.prepare is called before any MessageDao.loadRecord call.
     */
    void loadMessagesById(List<ConversationItem> msgIds, List<Long> smsMsgId, List<Long> mmsMsgId) {
        final String[] projection = new String[]{
                "_id",
                "date"
        };
        MessageDao.prepare(this);
        Set<String> thread_ids = new HashSet<>();
        List<MessageQuery.MessageRecord> records = new ArrayList<>();
        // An empty or missing id list skips its query entirely, so no empty "_id in ()" clause is
        // ever built.
        if (!AppHelper.isEmptyValue(smsMsgId)) {
            StringBuilder sb = new StringBuilder("_id in (");
            for (Long l : smsMsgId) {
                sb.append(l);
                sb.append(",");
            }
            // Replaces the trailing comma with the closing bracket; for ids 5 and 9 the clause
            // becomes "_id in (5,9)".
            sb.replace(sb.length() - 1, sb.length(), ")");

            Cursor cur = getContentResolver().query(MMSSMSList.SMS_URI, projection, sb.toString(), null, "date DESC");
            if (cur != null) {
                try {
                    while (cur.moveToNext()) {
                        final long msgId = cur.getLong(0);
                        final long date = cur.getLong(1);
                        MessageQuery.MessageRecord record = MessageDao.loadRecord(this, msgId, date, false);
                        // HashSet.add returns false for a key already present, so with the query
                        // sorted by date DESC only the newest record per key survives.
                        if (thread_ids.add(threadKey(record))) {
                            records.add(record);
                        }
                    }
                } finally {
                    cur.close();
                }
            }
        }
        if (!AppHelper.isEmptyValue(mmsMsgId)) {
            StringBuilder sb2 = new StringBuilder("_id in (");
            for (Long l : mmsMsgId) {
                sb2.append(l);
                sb2.append(",");
            }
            sb2.replace(sb2.length() - 1, sb2.length(), ")");

            Cursor cur = getContentResolver().query(MMSSMSList.MMS_URI, projection, sb2.toString(), null, "date DESC");
            if (cur != null) {
                try {
                    while (cur.moveToNext()) {
                        final long msgId = cur.getLong(0);
                        // The MMS table stores dates in seconds while SMS stores milliseconds;
                        // scaling by 1000 lets the two be sorted together below.
                        final long date = cur.getLong(1) * 1000;
                        MessageQuery.MessageRecord record = MessageDao.loadRecord(this, msgId, date, true);
                        if (thread_ids.add(threadKey(record))) {
                            records.add(record);
                        }
                    }
                } finally {
                    cur.close();
                }
            }
        }
        // Newest first. The sign of the long difference is returned instead of casting it to int,
        // since a large gap between dates could overflow an int and flip the order.
        Collections.sort(records, (o1, o2) -> {
            long ret = o2.date - o1.date;
            if (ret > 0) {
                return 1;
            } else if (ret < 0) {
                return -1;
            } else {
                return 0;
            }
        });
        for (MessageQuery.MessageRecord record : records) {
            addItem(msgIds, this, record.threadId, record.date, record.isMms, record);
        }
    }

    /**
     * Same as the three-argument form with the new line announced aloud.
     */
    private boolean selectLine(int index, boolean ignoreCurrent) {
        return selectLine(index, ignoreCurrent, true);
    }

    private boolean selectLine(int index, boolean ignoreCurrent, boolean speakIt) {
        if (ignoreCurrent && focusedIndex == index) {
            return false;
        }
        if (focusedIndex != index || forceSelect) {
            focusedIndex = index;
            forceSelect = false;
            // Clearing the list selection keeps only one highlight on screen, mirroring
            // clearLineFocus in selectListPosition.
            gestureListView.setSelectedPosition(-1);
            if (speakIt) {
                DeviceUtil.stopSpeaking(this);
                EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
                View child = lineViews.get(index);
                CharSequence contentDescription;
                // An edit field is announced by its typed text, or by its hint while it is empty.
                if (child instanceof EditText) {
                    EditText et = (EditText) child;
                    CharSequence text = et.getText();
                    if (!TextUtils.isEmpty(text)) {
                        contentDescription = text;
                    } else {
                        contentDescription = et.getHint();
                    }
                } else {
                    contentDescription = child.getContentDescription();
                }
                AppHelper.speakIfEnabled(contentDescription.toString());
            }
            // Repaints every line so that only the chosen index has the focused background.
            for (int i = 0; i < lineViews.size(); i++) {
                lineViews.get(i).setBackground(getDrawable(i == index ? R.drawable.search_focused_background : R.drawable.search_background));
            }
            return true;
        }
        return false;
    }

    private boolean handleTouch(MotionEvent e) {
        return handleTouch(e, false);
    }

    /**
     * Hit-tests the event point against the on-screen rectangle of each bar line (only while the
     * bar is visible), then against each visible list row. With activateOnNotChanged, touching the
     * already-selected target activates it instead. Returns whether the selection changed; a point
     * that hits nothing returns false.
     */
    private boolean handleTouch(MotionEvent e, boolean activateOnNotChanged) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        Rect rect = new Rect();
        int[] location = new int[2];
        if (isTopBarVisible()) {
            for (int i = 0; i < lineViews.size(); i++) {
                View child = lineViews.get(i);
                child.getLocationOnScreen(location);
                rect.left = location[0];
                rect.top = location[1];
                rect.right = location[0] + child.getWidth();
                rect.bottom = location[1] + child.getHeight();
                if (rect.contains(x, y)) {
                    boolean changed = selectLine(i, activateOnNotChanged);
                    if (!changed && activateOnNotChanged) {
                        activateSelected();
                    }
                    return changed;
                }
            }
        }
        for (int i = 0; i < gestureListView.getChildCount(); i++) {
            View child = gestureListView.getChildAt(i);
            child.getLocationOnScreen(location);
            rect.left = location[0];
            rect.top = location[1];
            rect.right = location[0] + child.getWidth();
            rect.bottom = location[1] + child.getHeight();
            if (rect.contains(x, y)) {
                // A child index counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition; child 2 with first visible position 10 selects position
                // 12.
                boolean changed = selectListPosition(i + gestureListView.getFirstVisiblePosition(), activateOnNotChanged);
                if (!changed && activateOnNotChanged) {
                    activateSelected();
                }
                return changed;
            }
        }
        return false;
    }

    /**
     * Wires short and long key presses and gesture actions to the selection and activation methods
     * of this class.
     */
    private void initKeys(Context ctx) {
        keyHandler.setCallback(new KeyLongPressDetector.Callback() {
            @Override
            public boolean onKeyShortPress(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SOFT_RIGHT:
                        // 隐藏输入法后再选中下一项
                        Intent i2 = new Intent("com.elvator.inputmethod.InputServiceForApp");
                        i2.setPackage("com.elvator.inputmethod.kc");
                        i2.putExtra("InputServiceCmd", "visibility");
                        i2.putExtra("visibility", false);
                        startService(i2);
                        gestureListView.postDelayed(() -> moveSelection(true), 200);
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        activateSelected();
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // Deletes the last character of the search text only when the bar, the
                        // search bar and the edit field are all visible; an empty text is left
                        // untouched.
                        if (isTopBarVisible()) {
                            if (searchBar.getVisibility() == View.VISIBLE) {
                                if (searchEdit.getVisibility() == View.VISIBLE) {
                                    Editable edit = searchEdit.getText();
                                    if (edit != null) {
                                        int len = edit.length();
                                        if (len > 0) {
                                            edit.delete(len - 1, len);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveSelection(false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        moveSelection(true);
                        break;
                }
                // Returns false for every key.
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // Long-pressing delete on a conversation page opens multi-select for that page.
                // Long-pressing center or enter confirms deletion on the multi-select page and
                // opens the message menu on a conversation page.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        ListPage frm = getCurrentPage();
                        if (frm instanceof ConversationForm) {
                            ((ConversationForm) frm).enterMultiSelect();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        frm = getCurrentPage();
                        if (frm instanceof MultiSelectListHandler) {
                            ((MultiSelectListHandler) frm).onSelectionChanged();
                        } else if (frm instanceof ConversationForm) {
                            ((ConversationForm) frm).onSelectedItem();
                        }

                        break;
                }
                return false;
            }
        });
        // For actions 1 and 2, which are mapped below to moving the selection back and forward,
        // announces the gesture instead of performing it when KeyConfig reports the matching press
        // as disabled.
        gestureHandler = new GestureController(ctx, contentLayout) {

            @Override
            protected void onGesture(int action, MotionEvent e) {
                if ((action == 1 && !KeyConfig.getInstance().isLongPressEnabled(action)) ||
                        (action == 2 && !KeyConfig.getInstance().isShortPressEnabled(action))) {
                    GestureController.announce(ctx, action);
                } else {
                    super.onGesture(action, e);
                }
            }
        };
        gestureHandler.setLongPressEnabled(true, 1200);
        // Actions mapped to empty lambdas are received but deliberately do nothing on this screen.
        gestureHandler.setGestureAction(23, (e, d) -> {
        });
        gestureHandler.setGestureAction(22, (e, d) -> handleTouch(e));
        // Only move events of this action re-run touch selection, so the highlight follows a
        // dragging finger.
        gestureHandler.setGestureAction(25, (e, d) -> {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                handleTouch(e);
            }
        });
        // Selects the touched target, or activates it when it is already selected.
        gestureHandler.setGestureAction(20, (e, d) -> handleTouch(e, true));
        gestureHandler.setGestureAction(21, (e, d) -> activateSelected());
        gestureHandler.setGestureAction(3, (e, d) -> onBackPressed());
        gestureHandler.setGestureAction(4, (e, d) -> {
        });
        gestureHandler.setGestureAction(1, (e, d) -> moveSelection(false));
        gestureHandler.setGestureAction(2, (e, d) -> moveSelection(true));
        // Both actions scroll the list by the distance reported in the gesture data.
        gestureHandler.setGestureAction(-10, (e, d) -> gestureListView.scrollBy(d.getDistance()));
        gestureHandler.setGestureAction(-11, (e, d) -> gestureListView.scrollBy(d.getDistance()));
        gestureHandler.setGestureAction(26, (e, d) -> {
            // In any mode other than 0, only ranges whose start is below their end are scrolled.
            if (KeyConfig.getInstance().getMode() == 0 || d.getStart() < d.getEnd()) {
                gestureListView.scrollRange((int) d.getStart(), (int) d.getEnd());
            }
        });
        gestureHandler.setGestureAction(-8, (e, d) -> {
        });
        gestureHandler.setGestureAction(-9, (e, d) -> {
        });
        // 长按重复时允许重新选中当前项。
        gestureHandler.setGestureAction(27, (e, d) -> forceSelect = true);
    }

    /************* 实现 end ****************/

    private void moveSelection(boolean forward) {
        int curPos = gestureListView.getSelectedPosition();
        int count = getItems().size();
        ListPage currPage = getCurrentPage();
        if (currPage == searchForm || currPage == allConversationsForm) {
            int totalCnt = lineViews.size() + count;
            int selPos = focusedIndex != -1 ? focusedIndex : (curPos != -1 ? (curPos + lineViews.size()) : -1);
            int newPos = selPos + (forward ? 1 : -1);
            if (newPos < 0) {
                // Wraps to the last row; on an empty list this selects position -1, and
                // selectListPosition then leaves the bar focus as it is.
                selectListPosition(count - 1, false);
            } else if (newPos >= totalCnt) {
                selectLine(0, false);
            } else if (newPos < lineViews.size()) {
                selectLine(newPos, false);
            } else {
                selectListPosition(newPos - lineViews.size(), false);
            }
        } else {
            if (count != 0) {
                int newPos = curPos + (forward ? 1 : -1);
                if (newPos < 0) {
                    newPos = count - 1;
                } else if (newPos >= count) {
                    newPos = 0;
                }
                forceSelect = false;
                gestureListView.selectPosition(newPos);
            }
        }
    }

    /**
     * List counterpart of selectLine with the same ignoreCurrent and forceSelect rules; clears bar
     * focus only when a real position (not -1) gets selected.
     */
    private boolean selectListPosition(int position, boolean ignoreCurrent) {
        int selectedPosition = gestureListView.getSelectedPosition();
        //如果位置未改变，并且要求不选择相同的项，则直接返回。
        if (ignoreCurrent && selectedPosition == position) {
            return false;
        }

        //如果位置未改变，并且没有强制重新选中，则直接返回。
        if (selectedPosition != position || forceSelect) {
            forceSelect = false;
            gestureListView.selectPosition(position);
            if (position != -1) {
                clearLineFocus();
            }
            return true;
        }
        return false;
    }

    @Override
    public void goBack(ListTouchFormActivity fromActivity) {
        goBack(fromActivity, 1);
    }

    @Override
    public void goBack(ListTouchFormActivity fromActivity, int levels) {
        goBack(fromActivity, levels, true);
    }

    @Override
    public void goBack(ListTouchFormActivity fromActivity, int levels, boolean speak) {
        // Leaving the multi-select page clears the selectable state of its rows, so their labels
        // lose the selected or not selected prefix.
        ListPage currPage = getCurrentPage();
        if (currPage instanceof MultiSelectListHandler) {
            ((MultiSelectListHandler) currPage).clearSelectable();
        }
        super.goBack(fromActivity, levels, speak);
        // Back on the full list or the search page, the top bar that pushPage hid shows again.
        if (getCurrentPage() == allConversationsForm || getCurrentPage() == searchForm) {
            mVtopBarContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void pushPage(ListPage pageBO) {
        // The base push runs first, then the top bar is hidden for every page other than the full
        // list and the search page.
        super.pushPage(pageBO);
        if (pageBO != allConversationsForm && pageBO != searchForm) {
            mVtopBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void popPage(boolean speak) {
        // At the first level there is no page left to return to, so the activity closes instead.
        if (level == 1) {
            finish();
            return;
        }
        goBack(this, 1, speak);
    }

    /**
     * Starts loading conversation rows in the range from inclusive to to exclusive that are not
     * dirty; the range is clipped to the item count, so 0 to 10 over 4 items touches only 0 to 3.
     */
    @Override
    protected void loadDummyItems(int from, int to) {
        for (; from < to && from < items.size(); from++) {
            if (items.get(from) instanceof ConversationItem) {
                MmsSmsItem item = (ConversationItem) items.get(from);
                if (!item.dirty) {
                    item.startLoading();
                }
            }
        }
    }

    /**
     * List row for one message or, with threadMode set, for a whole thread. It carries the
     * screen's simId, and only the three-argument constructor sets fromSearch.
     */
    class ConversationItem extends MmsSmsItem {
        boolean fromSearch;

        ConversationItem(long id, long date) {
            super(MainActivity.this, id, date, simId);
        }

        ConversationItem(long id, long date, boolean fromSearch) {
            super(MainActivity.this, id, date, simId, fromSearch);
            this.fromSearch = fromSearch;
        }

        /**
         * Thread-mode rows are never starred; single messages ask favoriteStore by message id and
         * type.
         */
        @Override
        public boolean isStared() {
            if (threadMode) {
                return false;
            }
            return favoriteStore.isImportant(msgId, isMms);
        }

        /**
         * While selectable (during multi-select), prefixes the selected or not selected label to
         * the row text.
         */
        @Override
        protected String getItem() {
            StringBuilder sb = new StringBuilder();
            if (isSelectable()) {
                sb.append("[").append(getString(isSelected() ? R.string.selected : R.string.not_selected)).append("] ").append(super.getItem());
            } else {
                return super.getItem();
            }
            return sb.toString();

        }

        /**
         * The finally block runs after the string is built: the first announcement of an unread
         * single message sets read, updates the provider and refreshes the current page on the UI
         * thread. Thread rows are never marked here.
         */
        @Override
        protected String getSpeakString() {
            try {
                if (isSelectable()) {
                    return "[" + getString(isSelected() ? R.string.selected : R.string.not_selected) + "] " + super.getSpeakString();
                } else {
                    return super.getSpeakString();
                }
            } finally {
                if (!threadMode && !read) {
                    gestureListView.post(() -> {
                        read = true;
                        markThreadRead(msgId, isMms);
                        ListPage currPage = getCurrentPage();
                        currPage.refresh();
                    });
                }
            }
        }

        /**
         * After the base loading work, the current page is refreshed on the UI thread so the
         * loaded text appears; onResendResult also calls this directly.
         */
        @Override
        public void run() {
            super.run();
            gestureListView.post(() -> {
                ListPage currPage = getCurrentPage();
                currPage.refresh();
            });
        }
    }

    /**
     * Searches threads by contact name and address, then messages by text, and publishes thread
     * matches before message matches. The cancelled flag is checked between cursor rows, before
     * publishing, and again on the UI thread, so a superseded task never overwrites newer results.
     */
    private class SearchTask implements Runnable {
        private boolean cancelled = false;
        private final String keyword;

        SearchTask(String key) {
            keyword = key;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            MainActivity mainActivity = MainActivity.this;
            final String contentColumn = "body";
            final String dateColumn = "date";
            final String subColumn = "sub";

            List<ConversationItem> tIds = new ArrayList<>();

            // 过滤联系人
            {
                Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
                String[] projection = {
                        "_id",
                        "date",
                        "has_attachment"};

                String sel = "_id IN "
                        + "(SELECT DISTINCT thread_id FROM sms WHERE type <> 6) OR "
                        + "_id IN (SELECT DISTINCT thread_id FROM pdu WHERE msg_box <> 6)";

                Cursor cursor = getContentResolver().query(uri, projection, sel, null, "date DESC");

                // The loop stops at the next row once cancel is called; the cursor is still closed
                // below.
                while (!cancelled && cursor.moveToNext()) {
                    int threadId = cursor.getInt(0);
                    long date = cursor.getLong(1);
                    long hasAttachment = cursor.getLong(2);
                    String address = ThreadAddressResolver.resolveAddress(MainActivity.this, threadId, hasAttachment == 1);
                    if (address == null) {
                        continue;
                    }
                    String name = DeviceUtil.getContactName(mainActivity, address);
                    // Builds one searchable string from the contact name, the value of
                    // TextKeyUtil.toPinyinInitials for that name and the address, joined with
                    // "^^"; the keyword may match anywhere, so a keyword of 138 matches any
                    // address that contains 138.
                    String searchPart = name + "^^" + TextKeyUtil.toPinyinInitials(name) + "^^" + address;
                    if (searchPart.contains(keyword)) {
                        // Thread matches become thread-mode rows, typed as MMS when the thread
                        // reports an attachment.
                        ConversationItem item = new ConversationItem(threadId, date);
                        item.isMms = hasAttachment == 1;
                        item.threadMode = true;
                        tIds.add(item);
                    }
                }
                cursor.close();
            }
            if (cancelled) {
                return;
            }
            List<ConversationItem> itemList = new ArrayList<>();
            // Wraps the keyword in % for a LIKE match and passes it as a selection argument rather
            // than splicing it into the SQL; % or _ typed by the user still act as LIKE wildcards.
            String[] selection = {"%" + keyword + "%"};
            Cursor cur;
            {
                final String[] projection = {
                        "_id",
                        dateColumn,
                        contentColumn};
                // Called before the MessageDao lookups below, as loadMessagesById also does.
                MessageDao.prepare(mainActivity);
                cur = getContentResolver().query(MMSSMSList.SMS_URI, projection, " " + contentColumn + " like ? ", selection, dateColumn + " DESC");
                while (!cancelled && cur.moveToNext()) {
                    int threadId = cur.getInt(0);
                    long date = cur.getLong(1);
                    // Messages that MessageDao reports as hidden are left out of the results.
                    if (MessageDao.isHidden(mainActivity, threadId, false)) {
                        continue;
                    }
                    addThreadItem(itemList, mainActivity, threadId, date, false);
                }
                cur.close();
            }
            {
                final String[] projection = {
                        "_id",
                        dateColumn,
                        subColumn};
                // No SQL filter here: every MMS row is read and matched in Java, because the
                // subject has to be re-decoded before it can be compared.
                cur = getContentResolver().query(MMSSMSList.MMS_URI, projection, null, null, dateColumn + " DESC");
                while (!cancelled && cur.moveToNext()) {
                    int threadId = cur.getInt(0);
                    long date = cur.getLong(1) * 1000;
                    String msg = cur.getString(2);
                    boolean matched = false;
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            // Reinterprets the subject's ISO-8859-1 bytes as UTF-8 before
                            // matching; if that decoding throws, the subject is matched as read.
                            msg = new String(msg.getBytes("iso-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        matched = msg.contains(keyword);
                    }
                    if (!matched) {
                        // An MMS whose subject does not match can still match through
                        // ThreadAddressResolver.matchesKeyword.
                        matched = ThreadAddressResolver.matchesKeyword(MainActivity.this, threadId, keyword);
                    }
                    if (matched) {
                        if (MessageDao.isHidden(mainActivity, threadId, true)) {
                            continue;
                        }
                        addThreadItem(itemList, mainActivity, threadId, date, true);
                    }
                }
                cur.close();
            }
            if (!cancelled) {
                // Thread matches are listed before message matches; the list is replaced and
                // reloaded on the UI thread, unless a newer search has cancelled this one.
                gestureListView.post(() -> {
                    if (cancelled) {
                        return;
                    }
                    searchResults.clear();
                    searchResults.addAll(tIds);
                    searchResults.addAll(itemList);
                    if (getCurrentPage() == searchForm) {
                        searchForm.reload();
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back always takes the default path. While the soft keyboard is up, every key except soft
        // right does too, so typing reaches the edit field. DPAD up and down go on to onKeyDown;
        // all other keys feed keyHandler and are consumed.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (keyboardVisible && keyCode != KeyEvent.KEYCODE_SOFT_RIGHT) {
            return super.dispatchKeyEvent(event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyHandler.onKeyDown(keyCode, event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyHandler.onKeyUp(keyCode, event);
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits pass through, and put the list into number-entry mode, only on pages deeper
            // than the first that are not conversation pages; elsewhere they are consumed after
            // reaching keyHandler.
            boolean keyNumberEnter = level > 1 && !(getCurrentPage() instanceof ConversationForm);
            gestureListView.setKeyNumEnter(keyNumberEnter);
            if (keyNumberEnter) {
                return super.dispatchKeyEvent(event);
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutResId(R.layout.layout_mmssmsmainactivity);
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(512);

        // simId and favoriteStore are set before any ConversationItem or page is created below.
        simId = PhoneUtil.getActiveSimCount(this);
        favoriteStore = new FavoriteStore(this);

        // Queued first on the single-thread executor, so the thread-to-contact load runs before
        // any search or deletion.
        executor.execute(loadThreadsTask);

        contentLayout = (MainLayout) findViewById(R.id.content_layout);
        // Treats the keyboard as shown when the root view's height exceeds the bottom of the
        // visible frame by more than 50; a 1280 root with a frame bottom of 800 gives 480, so
        // keyboardVisible becomes true.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentLayout.getRootView().getHeight();
            int heightDifference = screenHeight - r.bottom;
            keyboardVisible = heightDifference > 50;
        });
        mVtopBarContainer = findViewById(R.id.top_bar_container);
        mmssmsBar = (LinearLayout) findViewById(R.id.mmssms_bar);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);

        searchShowEdit = findViewById(R.id.search_show_edit);
        // Opens the search page, focuses the edit field and asks for the soft keyboard 300 later,
        // once the page switch has been laid out.
        searchShowEdit.setOnClickListener(v -> {
            pushPage(searchForm);
            searchEdit.requestFocus();
            searchEdit.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);
        });

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(v -> {
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a new search, and search cancels the one still running.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendSmsIcon = (ImageView) findViewById(R.id.sendsms_icon);
        sendSmsIcon.setOnClickListener(v -> MMSActivity.start2(this));

        contactGroupIcon = (ImageView) findViewById(R.id.contactgroup_icon);
        // Pushes the filter list page, which hides the top bar.
        contactGroupIcon.setOnClickListener(v -> pushPage(new ConversationFilterList(this, this)));
        // The top bar lines that keys and touch move through, in screen order.
        lineViews.add(searchShowEdit);
        lineViews.add(sendSmsIcon);
        lineViews.add(contactGroupIcon);

        // The full list starts with an empty list; the search page shares searchResults, which
        // SearchTask fills.
        allConversationsForm = new FilteredConversationListPage(this, this, new ArrayList<>());
        searchForm = new ThreadListPage(this, this, searchResults);
        // Key and gesture handlers are wired before the first page is pushed and the first line is
        // selected.
        initKeys(this);
        pushPage(allConversationsForm);

        // Focuses the search entry silently; the prompt below is queued 100 later instead.
        selectLine(0, false, false);

        handler.postDelayed(() -> SpeakManager.getInstance().speakQueued(getString(R.string.search_mms)), 100);

        mmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For the replacement broadcast, records old id to new id only when both extras
                // are present (-1 marks a missing extra). Any other registered action reloads the
                // full list, but only while it is the first page, so deeper pages are not rebuilt
                // under the user.
                if (TextUtils.equals("com.klinker.android.messaging.MMS_NOTIFICATION_REPLACED", intent.getAction())) {
                    long oldId = intent.getLongExtra("replaced_notification_mms_id", -1);
                    long newId = intent.getLongExtra("new_inbox_mms_id", -1);
                    if (oldId != -1 && newId != -1) {
                        replacedMmsIds.put(oldId, newId);
                    }
                } else if (level == 1) {
                    allConversationsForm.reload();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvator.action.newmms");
        intentFilter.addAction("com.elvator.action.newsms");
        intentFilter.addAction("com.klinker.android.messaging.MMS_NOTIFICATION_REPLACED");
        intentFilter.addAction("com.klinker.android.send_message.REFRESH");
        registerReceiver(mmsReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but lets tasks already queued finish; the
        // receiver is removed before the base teardown.
        executor.shutdown();
        unregisterReceiver(mmsReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            return super.onKeyDown(keyCode, event);
        }
        moveSelection(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the release of DPAD up and down to match onKeyDown.
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void goBack() {
        // Back with announcement; at the first level this closes the activity.
        popPage(true);
    }

    /** 当前页面的一层的会话列表页面。 */
    abstract class ConversationForm extends ListPage {
        /**
         * Rows of this page; loadItems copies them into the list, and deletion and resend results
         * change this same list in place.
         */
        final List<ConversationItem> conversations;

        public ConversationForm(CommonListActivity activity, List<ConversationItem> conversations) {
            super(activity);
            this.conversations = conversations;
        }

        /**
         * Pushes a page listing each recipient of a bulk message by display name, with the row
         * index as its item id.
         */
        void showBulkContacts(ConversationItem item) {
            activity.pushPage(new ListPage(activity) {

                @Override
                public void loadItems(List<CommonListItem> items) {
                    List<String> addresses = item.getRecipientNames();
                    for (int i = 0; i < addresses.size(); i++) {
                        String address = addresses.get(i);
                        String name = MessageQuery.displayName(activity, address);
                        items.add(new ActionListItem(i, name));
                    }
                }

                @Override
                public String getDefaultTitle() {
                    return MainActivity.this.getString(R.string.mms_bulk_contacts_w);
                }
            });
        }

        /**
         * Asks for confirmation, worded for bulk or single messages, then resends on a new thread
         * through ResendSender.resendAll. It clears the MessageDao cache and reports the returned
         * count on the UI thread.
         */
        void resendFailed(ConversationItem item, List<ConversationItem> list) {
            // 重发以前发失败的
            List<Long> members = item.getRecipientIds();
            String msg;
            if (item.isBulk()) {
                msg = MainActivity.this.getString(R.string.confirm_resend_failed_bulk_message);
            } else {
                msg = MainActivity.this.getString(R.string.confirm_resend_failed_message);
            }
            ConfirmDialog.show(activity, msg, confirmed -> {
                if (!confirmed) {
                    return;
                }
                new Thread(() -> {
                    int count = ResendSender.resendAll(activity, item.msgId, item.isMms, item.threadId, members);

                    MessageDao.clearCache(activity);
                    activity.runOnUiThread(() -> onResendResult(list, item, count));
                }).start();
            });
        }

        void resendToMember(List<ConversationItem> list, ConversationItem item) {
            // 重发给群发中的某一人
            List<MessageQuery.MemberRecord> members = MessageQuery.loadMembers(activity, item.msgId, item.getRecipientIds(), item.isMms);
            // No member records means nothing can be resent, so only the failure is announced.
            if (members.isEmpty()) {
                AppHelper.speak(getString(R.string.send_failed));
                return;
            }

            // With exactly one member the confirmation is shown at once, without a pick page.
            if (members.size() == 1) {
                MessageQuery.MemberRecord member = members.get(0);
                String content = MessageQuery.displayName(activity, member.address);
                ConfirmDialog.show(activity,
                        getString(R.string.prompt_resend_bulk_member, content),
                        confirmed -> {
                            if (!confirmed) {
                                return;
                            }
                            new Thread(() -> {
                                boolean success = ResendSender.resendMember(activity, member.msgId, member.date, item.threadId);
                                MessageDao.clearCache(activity);
                                activity.runOnUiThread(() -> onResendResult(list, item, success ? 1 : 0));
                            }).start();
                        });
                return;
            }
            activity.pushPage(new ListPage(activity) {
                @Override
                public void onCommonItemClick(ActionListItem clicked) {
                    // Item ids are the indices assigned in loadItems below, so itemId indexes
                    // members directly.
                    MessageQuery.MemberRecord member = members.get(clicked.itemId);
                    String content = MessageQuery.displayName(activity, member.address);
                    ConfirmDialog.show(activity,
                            getString(R.string.prompt_resend_bulk_member, content),
                            confirmed -> {
                                if (!confirmed) {
                                    return;
                                }
                                new Thread(() -> {
                                    boolean b = ResendSender.resendMember(activity, member.msgId, member.date, item.threadId);
                                    MessageDao.clearCache(activity);
                                    activity.runOnUiThread(() -> onResendResult(list, item, b ? 1 : 0));
                                }).start();
                            });
                }

                @Override
                public void loadItems(List<CommonListItem> items) {
                    for (int i = 0; i < members.size(); i++) {
                        MessageQuery.MemberRecord member = members.get(i);
                        String content = MessageQuery.displayName(activity, member.address);
                        items.add(new ActionListItem(i, content) {
                            @Override
                            protected String getSpeakString() {
                                return content;
                            }
                        });
                    }
                }

                @Override
                public String getDefaultTitle() {
                    return getString(R.string.bulk_pick_member_resend);
                }
            });
        }

        /**
         * Pushes a page listing the members loaded for the message by display name.
         */
        final void showFailedMembers(ConversationItem item) {
            List<MessageQuery.MemberRecord> members = MessageQuery.loadMembers(activity, item.msgId, item.getRecipientIds(), item.isMms);

            activity.pushPage(new ListPage(activity) {
                @Override
                public void loadItems(List<CommonListItem> items) {
                    for (int i = 0; i < members.size(); i++) {
                        MessageQuery.MemberRecord member = members.get(i);
                        String content = MessageQuery.displayName(activity, member.address);
                        items.add(new ActionListItem(i, content) {
                            @Override
                            protected String getSpeakString() {
                                return content;
                            }
                        });
                    }
                }

                @Override
                public String getDefaultTitle() {
                    return activity.getString(R.string.mms_send_failed_members_w);
                }
            });
        }

        /**
         * Passes an unread count to the message menu. For plain rows it is the list size only
         * while the full list shows the UNREAD_MESSAGE filter, and 0 otherwise; for search or
         * thread rows it is the item's own countUnread.
         */
        private void showResendMenu(List<ConversationItem> list, ConversationItem item) {
            int unreadCount = 0;
            if (!item.fromSearch && !item.threadMode) {
                if (getCurrentPage() == allConversationsForm && filterType == ConversationFilter.UNREAD_MESSAGE) {
                    unreadCount = list.size();
                }
            } else {
                unreadCount = item.countUnread();
            }
            activity.pushPage(new MessageOpsMenu(this, activity, item, unreadCount, list));
        }

        /**
         * Leaves the menu or pick page first, then announces on the UI thread. On success, a
         * search row of a known thread reloads the whole thread list, a single message reloads in
         * place, and a bulk message is dropped from the list; a count of 0 or less only announces
         * the failure.
         */
        private void onResendResult(List<ConversationItem> list, ConversationItem item, int successCount) {
            activity.goBack();
            gestureListView.post(() -> {
                if (successCount <= 0) {
                    AppHelper.speak(getString(R.string.send_failed));
                    return;
                }
                AppHelper.speak(getString(R.string.resend_ok));
                if (item.fromSearch && item.threadId > 0) {
                    list.clear();
                    loadThreadItems(item.threadId, list);
                } else if (!item.isBulk()) {
                    item.dirty = false;
                    // Resets dirty and calls run directly on the UI thread, which reloads the row
                    // and refreshes the page.
                    item.run();
                } else {
                    // 群发信息
                    MessageDao.clearCache(activity);
                    if (item.fromSearch && item.threadId > 0) {
                        list.clear();
                        loadThreadItems(item.threadId, list);
                    } else {
                        list.remove(item);
                    }
                }
                // Refreshes this page after the list or the row has changed.
                refresh();
            });
        }

        @Override
        public void onItemClicked(CommonListItem listItem) {
            // Thread rows open a page of that thread's messages. A single SMS is marked read and
            // its body opens in the editor. A single MMS is marked read and then either offers a
            // download or opens its attachments.
            ConversationItem item = (ConversationItem) listItem;
            ListPage page;
            if (item.threadMode) {
                // Thread-mode rows carry the thread id in msgId.
                final long threadId = item.msgId;
                List<ConversationItem> entries = new ArrayList<>();
                loadThreadItems(item.msgId, entries);
                page = new ConversationForm(activity, entries) {
                    @Override
                    public String getDefaultTitle() {
                        // The title adds important and unread counts only when they are above 0,
                        // giving for example "thread, 12 messages, 3 unread".
                        int count = entries.size();
                        int star = favoriteStore.importantCount(threadId);
                        int unread = SmsSendUtil.countUnreadForThread(threadId);
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.smsthreadview_w));
                        sb.append(",");
                        sb.append(getString(R.string.conversation_msg_count, count));
                        if (star > 0) {
                            sb.append(",");
                            sb.append(getString(R.string.conversation_importmsg_count, star));
                        }
                        if (unread > 0) {
                            sb.append(",");
                            sb.append(getString(R.string.conversation_unreadmsg_count, unread));
                        }
                        return sb.toString();
                    }
                };
            } else {
                item.read = true;
                markThreadRead(item.msgId, item.isMms);
                // The row is marked read before branching, so every branch below leaves it read.
                adapter.notifyDataSetChanged();

                if (!item.isMms) {
                    ContentDetailEditor.start(activity, item.body, "");
                    return;
                }
                // When remapAndMarkRead, given the recorded replacements, returns false, no
                // attachments are listed: a downloadable message offers a retry download and any
                // other one only announces that it is downloading.
                boolean isReplaced = item.remapAndMarkRead(replacedMmsIds);
                if (!isReplaced) {
                    if (item.isDownloadable()) {
                        ConfirmDialog.show(activity, activity.getString(R.string.mms_part_retrydownload_confirm), confirmed -> {
                            if (confirmed) {
                                try {
                                    MmsDownloader.download(activity, item.msgId);
                                    AppHelper.speakIfEnabled(getString(R.string.mms_part_downloading));
                                } catch (DownloadException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        AppHelper.speakIfEnabled(getString(R.string.mms_part_downloading));
                    }
                    return;
                }
                // 展示该彩信的附件
                String where = "mid=" + item.msgId;
                Cursor cur = getContentResolver().query(MmsPartUris.PART_URI, null, where, null, null);
                if (cur == null) {
                    return;
                }
                List<AttachmentItem> itemList = new ArrayList<>();
                while (cur.moveToNext()) {
                    int partId = cur.getInt(cur.getColumnIndex("_id"));
                    Uri uri = Uri.parse("content://mms/part/" + String.valueOf(partId));
                    String text = cur.getString(cur.getColumnIndex("text"));
                    String mime = cur.getString(cur.getColumnIndex("ct"));
                    // The SMIL layout part is skipped, since it holds no user content.
                    if (TextUtils.equals("application/smil", mime)) {
                        continue;
                    }
                    AttachmentItem attch = new AttachmentItem(activity, mime, text, uri);
                    attch.setPartId(partId);
                    itemList.add(attch);
                }
                cur.close();
                // No content parts left means nothing to show, so it is only announced.
                if (itemList.isEmpty()) {
                    AppHelper.speakIfEnabled(getString(R.string.mms_no_attechment));
                    return;
                }
                // A single part that can open directly skips the list page.
                if (itemList.size() == 1 && itemList.get(0).canOpenDirectly()) {
                    itemList.get(0).open(activity);
                    return;
                }

                page = new ListPage(activity) {
                    @Override
                    public void onItemClicked(CommonListItem listItem) {
                        AttachmentItem item = (AttachmentItem) listItem;
                        item.open(activity);
                    }

                    @Override
                    public void loadItems(List<CommonListItem> items) {
                        items.addAll(itemList);
                    }

                    @Override
                    public String getDefaultTitle() {
                        return activity.getString(R.string.mms_check_s);
                    }
                };
            }
            pushPage(page);
        }

        @Override
        public void loadItems(List<CommonListItem> listItems) {
            listItems.addAll(conversations);
        }

        /**
         * Marks every row of this page selectable and pushes a multi-select page over the same
         * rows; goBack clears the selectable state again.
         */
        public void enterMultiSelect() {
            if (getCurrentPage() == allConversationsForm && filterType != ConversationFilter.CONTACT_GROUP) {
                ConversationFilter currentFilter = filterType;
                ConversationFilter defaultFilter = ConversationFilter.ALL_CONVERSATION;
            }
            for (ConversationItem item : conversations) {
                item.setSelectable(true);
            }
            pushPage(new MultiSelectListHandler(activity) {

                @Override
                public void loadItems(List<CommonListItem> items) {
                    items.addAll(ConversationForm.this.conversations);
                    super.loadItems(items);
                }

                @Override
                public String getDefaultTitle() {
                    return activity.getString(R.string.enter_multi_select);
                }

                @Override
                public void onSelectionChanged() {
                    // Collects the checked conversation rows; with none checked, the user is told
                    // and nothing is deleted.
                    List<ConversationItem> selectedItems = new ArrayList<>();
                    List<CommonListItem> formItems = getItems();
                    for (CommonListItem v : formItems) {
                        if (v.isSelected() && v instanceof ConversationItem) {
                            selectedItems.add((ConversationItem) v);
                        }
                    }
                    if (selectedItems.isEmpty()) {
                        AppHelper.speakIfEnabled(activity.getString(R.string.you_haven_039));
                        return;
                    }
                    // Picks the stronger confirmation text when any checked row is, or contains,
                    // an important message; the loop stops at the first one found.
                    boolean hasFavorite = false;
                    for (MmsSmsItem v : selectedItems) {
                        if (v.threadMode) {
                            hasFavorite |= favoriteStore.hasImportantInThread(v.threadId);
                        } else {
                            hasFavorite |= favoriteStore.isImportant(v.msgId, v.isMms);
                        }
                        if (hasFavorite) {
                            break;
                        }
                    }

                    int id = hasFavorite ? R.string.del_selected_conversations_has_importants_confirm : R.string.del_selected_conversations_confirm;
                    String msg = getString(id);
                    ConfirmDialog.showSingleKey(activity, msg, confirmed -> {
                        if (!confirmed) {
                            return;
                        }
                        // Deletion runs on the executor, behind any queued search, and only the
                        // spoken result and page changes return to the UI thread.
                        executor.execute(() -> {
                            StringBuilder threadBack = new StringBuilder();
                            threadBack.append("thread_id in (");
                            boolean removeSms = false;
                            StringBuilder idBackSms = new StringBuilder();
                            boolean removeMms = false;
                            StringBuilder idBackMms = new StringBuilder();
                            idBackMms.append("_id in (");
                            idBackSms.append("_id in (");
                            List<MmsSmsItem> ignoreList = new ArrayList<>();
                            List<MmsSmsItem> threadIgnoreList = new ArrayList<>();
                            boolean removeForThread = false;

                            for (MmsSmsItem item : selectedItems) {
                                // Thread rows with no important message go into the whole-thread
                                // clause; thread rows that hold one are kept aside for a delete
                                // that spares the important ids.
                                if (item.threadMode) {
                                    // Only threads without important messages go to the
                                    // whole-thread clause.
                                    if (favoriteStore.hasImportantInThread(item.msgId)) {
                                        threadIgnoreList.add(item);
                                    } else {
                                        threadBack.append(item.msgId).append(",");
                                        removeForThread = true;
                                    }
                                    continue;
                                }
                                // Important single messages are not deleted. For bulk messages the
                                // ids from getRecipientIds are deleted as message ids in the
                                // matching table.
                                if (favoriteStore.isImportant(item.msgId, item.isMms)) {
                                    ignoreList.add(item);
                                } else {
                                    // 群发信息可能有多个msgId
                                    if (item.isBulk()) {
                                        for (Long id2 : item.getRecipientIds()) {
                                            if (item.isMms) {
                                                idBackMms.append(id2).append(",");
                                                removeMms = true;
                                            } else {
                                                idBackSms.append(id2).append(",");
                                                removeSms = true;
                                            }
                                        }
                                    } else {
                                        if (item.isMms) {
                                            idBackMms.append(item.msgId).append(",");
                                            removeMms = true;
                                        } else {
                                            idBackSms.append(item.msgId).append(",");
                                            removeSms = true;
                                        }
                                    }
                                }
                            }
                            // Each IN clause is issued only when at least one id was added; the
                            // trailing comma becomes the bracket, so ids 4 and 7 give "_id in
                            // (4,7)".
                            if (removeSms) {
                                idBackSms.replace(idBackSms.length() - 1, idBackSms.length(), ")");
                                getContentResolver().delete(MMSSMSList.SMS_URI, idBackSms.toString(), null);
                            }
                            if (removeMms) {
                                idBackMms.replace(idBackMms.length() - 1, idBackMms.length(), ")");
                                getContentResolver().delete(MMSSMSList.MMS_URI, idBackMms.toString(), null);
                            }
                            if (removeForThread) {
                                threadBack.replace(threadBack.length() - 1, threadBack.length(), ")");
                                // The same thread clause is applied to both tables, so whole
                                // threads vanish from SMS and MMS alike.
                                getContentResolver().delete(MMSSMSList.SMS_URI, threadBack.toString(), null);
                                getContentResolver().delete(MMSSMSList.MMS_URI, threadBack.toString(), null);
                            }
                            if (!threadIgnoreList.isEmpty()) {
                                // 含重要信息的会话只删除非重要信息
                                StringBuilder threadIdIgnore = new StringBuilder();
                                threadIdIgnore.append("thread_id in (");
                                List<Object> smsMsgId = new ArrayList<>(), mmsMsgId = new ArrayList<>();
                                for (MmsSmsItem item : threadIgnoreList) {
                                    item.isDummy = true;
                                    threadIdIgnore.append(item.msgId).append(",");
                                    smsMsgId.addAll(favoriteStore.getImportantSmsIds(item.msgId));
                                    mmsMsgId.addAll(favoriteStore.getImportantMmsIds(item.msgId));
                                }
                                threadIdIgnore.replace(threadIdIgnore.length() - 1, threadIdIgnore.length(), ")");
                                if (!smsMsgId.isEmpty()) {
                                    // The JSON array without its brackets serves as the exclusion
                                    // list: important ids [3,8] for thread 12 give "thread_id in
                                    // (12) and _id not in (3,8)".
                                    String idIgnoreAdd = JSON.toJSONString(smsMsgId);
                                    getContentResolver().delete(MMSSMSList.SMS_URI, threadIdIgnore + " and _id not in ("
                                            + idIgnoreAdd.substring(1, idIgnoreAdd.length() - 1) + ")", null);
                                } else {
                                    getContentResolver().delete(MMSSMSList.SMS_URI, threadIdIgnore.toString(), null);
                                }
                                if (!mmsMsgId.isEmpty()) {
                                    String idIgnoreAdd = JSON.toJSONString(mmsMsgId);
                                    getContentResolver().delete(MMSSMSList.MMS_URI, threadIdIgnore + " and _id not in ("
                                            + idIgnoreAdd.substring(1, idIgnoreAdd.length() - 1) + ")", null);
                                } else {
                                    getContentResolver().delete(MMSSMSList.MMS_URI, threadIdIgnore.toString(), null);
                                }
                                // Threads that kept important messages stay in the list, as do
                                // important single messages below, so conversations.removeAll
                                // drops only rows that were actually deleted.
                                selectedItems.removeAll(threadIgnoreList);
                            }
                            if (!ignoreList.isEmpty()) {
                                selectedItems.removeAll(ignoreList);
                            }
                            conversations.removeAll(selectedItems);
                            // Back on the UI thread, announces success and leaves the multi-select
                            // page; on a page deeper than the first, a now-empty list also closes
                            // that page.
                            gestureListView.post(() -> {
                                AppHelper.speak(getString(R.string.deleted_successfull));
                                activity.goBack();
                                if (getOuter().level > 1 && conversations.isEmpty()) {
                                    activity.goBack();
                                }

                            });
                        });
                    });
                }
            });
        }

        /**
         * Lets the anonymous multi-select page above read the activity's current level.
         */
        final MainActivity getOuter() {
            return MainActivity.this;
        }

        /**
         * Long-press handler for conversation pages: opens the message menu for the selected row,
         * or announces that nothing is selected.
         */
        public void onSelectedItem() {
            CommonListItem listItem = activity.getGestureListView().getSelectedListItem();
            if (listItem instanceof ConversationItem) {
                // 弹出菜单
                ConversationItem item = (ConversationItem) listItem;
                showResendMenu(conversations, item);
            } else {
                AppHelper.speakIfEnabled(getString(R.string.you_haven_039));
            }
        }
    }
}
