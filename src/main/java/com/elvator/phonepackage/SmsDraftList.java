/*
 * Shows the saved SMS drafts from SmsDraftDbHelper as a spoken, touch-driven list and lets the
 * user edit them, delete one, or delete several. dataLoader fills items from the database and
 * closes the screen when nothing is stored. Clicking a draft opens a second level with edit and
 * delete actions. A gesture, or a long press of the select or Enter key, toggles multi-select
 * mode, which inserts a select-all header row at index 0 and lets each draft toggle its own
 * selected flag. A second gesture or long press then deletes the selection after confirmation. The
 * items list, multiSelectMode and that header row are shared state that every handler depends on.
 */
package com.elvator.phonepackage;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.keys.KeyLongPressDetector;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureData;
import com.elvator.common.gesture.GestureController;
import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;

public class SmsDraftList extends ListTouchFormActivity {
    /**
     * One draft row; its text and speech change with the enclosing activity's multiSelectMode.
     */
    private class DraftItem extends CommonListItem {
        private long draftId = -1;
        private String displayName = null;
        private String telephone = null;
        private String smsContent = null;

        public DraftItem(long id, String name, String tel, String content) {
            this.draftId = id;
            this.displayName = name;
            this.telephone = tel;
            this.smsContent = content;
        }

        public long getId() {
            return this.draftId;
        }

        @Override
        protected String getItem() {
            return getName();
        }

        @Override
        protected String getDescription() {
            // The selection label is appended only in multi-select mode.
            if (multiSelectMode) {
                return getContent() + (selected ? getString(R.string.selected_1) : getString(R.string.not_selected));
            } else {
                return getContent();
            }
        }

        public String getName() {
            // Falls back to the phone number when no display name is stored, so rows for unknown
            // contacts still have a title.
            if (this.displayName != null && this.displayName.length() > 0) {
                return displayName;
            } else {
                return getTel();
            }
        }

        public String getContent() {
            return smsContent;
        }

        public String getTel() {
            return this.telephone;
        }

        @Override
        protected String getSpeakString() {
            // Same text as the row shows, joined with a comma; the selection label stays at the
            // end of the string.
            if (multiSelectMode) {
                return getItem() + "," + getContent() + (selected ? getString(R.string.selected_1) : getString(R.string.not_selected));
            } else {
                return getItem() + "," + getContent();
            }
        }

        @Override
        public boolean isSelectable() {
            return multiSelectMode;
        }

        @Override
        public boolean isMultiSelectable() {
            return true;
        }

        @Override
        public boolean isLongClickable() {
            return true;
        }

        /**
         * Per-row selection flag; it is cleared whenever multi-select is toggled and set in bulk
         * by toggleSelectAll.
         */
        boolean selected;

        public void toggleSelected() {
            selected = !selected;
            String str = getSpeakString();
            // Speaks the new state first, then the row text with its last four characters cut off,
            // trimming the tail where the selection label was appended. The spoken string must be
            // at least four characters long, or substring throws.
            SpeakManager.getInstance().speak((selected ? getString(R.string.select) : getString(R.string.uncheck)) + str.substring(0, str.length() - 4));
        }
    }

    /**
     * Draft picked in normal mode; the edit and delete menu actions act on it.
     */
    private DraftItem selectedDraft = null;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In multi-select mode index 0 is the select-all header and every later index is a
            // draft, so clicks change the selection and no menu opens.
            if (multiSelectMode) {
                if (position == 0) {
                    toggleSelectAll((ActionListItem) items.get(0));
                } else {
                    toggleItem((DraftItem) items.get(position));
                }
                return;
            } else {
                selectedDraft = (DraftItem) items.get(position);
                // These string ids double as the menu row ids that menuClickListener switches on.
                int draftOperates[] = new int[]{R.string.draftedit, R.string.draftdelete};
                Level level = new Level(draftOperates,
                        menuClickListener,
                        null,
                        null);
                level.setLabels(getString(R.string.draftoperate_w), getString(R.string.draftoperate_w));
                enterLevel(SmsDraftList.this, level);
            }
        }
    };

    AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
            String msg;
            FlingDialog.ResultListener listener;
            // Switches on the row's itemId, which is the string id given when the level was built.
            switch (((ActionListItem) items.get(which)).itemId) {
                case R.string.draftedit:
                    MMSActivity.startDraft(SmsDraftList.this, selectedDraft.getId());
                    break;
                // Clears every draft, then closes the screen because nothing is left to show.
                case R.string.draftdeleteall:
                    msg = SmsDraftList.this.getString(R.string.are_you_sure_clear_smsdraftlist);
                    listener = confirmed -> {
                        if (confirmed) {
                            SmsDraftDbHelper.deleteAll(SmsDraftList.this);
                            SpeakManager.getInstance().queueSpeak(getString(R.string.empty_successfully));
                            finish();
                        }
                    };
                    ConfirmDialog.show(SmsDraftList.this, msg, listener);
                    break;
                case R.string.draftdelete:
                    msg = SmsDraftList.this.getString(R.string.are_you_sure_you_wa_4);
                    listener = confirmed -> {
                        if (confirmed) {
                            SmsDraftDbHelper.deleteById(SmsDraftList.this, selectedDraft.getId());
                            SpeakManager.getInstance().queueSpeak(getString(R.string.deleted_successfull));
                            // Closes the screen if this was the last draft; otherwise it returns
                            // to the draft list level.
                            if (SmsDraftDbHelper.getCount(SmsDraftList.this) == 0) {
                                finish();
                            } else {
                                goBack(SmsDraftList.this);
                            }
                        }
                    };
                    ConfirmDialog.show(SmsDraftList.this, msg, listener);
                    break;
            }
        }
    };

    // 手势多选：多选模式标志
    private boolean multiSelectMode = false;

    /**
     * The header's current id decides the action. The header is then replaced by its opposite, so
     * the next click undoes the change.
     */
    private void toggleSelectAll(ActionListItem selectAllItem) {
        if (selectAllItem.itemId == R.string.select_all) {
            for (CommonListItem item : items) {
                if (item instanceof DraftItem) {
                    ((DraftItem) item).selected = true;
                }
            }
            items.set(0, new ActionListItem(R.string.unselect_all, getString(R.string.unselect_all)));
            SpeakManager.getInstance().queueSpeak(getString(R.string.all_selected));
        } else if (selectAllItem.itemId == R.string.unselect_all) {
            for (CommonListItem item : items) {
                if (item instanceof DraftItem) {
                    ((DraftItem) item).selected = false;
                }
            }
            items.set(0, new ActionListItem(R.string.select_all, getString(R.string.select_all)));
            SpeakManager.getInstance().queueSpeak(getString(R.string.deselected));
        }
        // Needed so the list redraws the changed descriptions and header label.
        adapter.notifyDataSetChanged();
    }

    private void toggleItem(DraftItem draftItem) {
        draftItem.toggleSelected();
        // Deselecting any draft means not all are selected, so the header is reset to select-all
        // in place. Selecting a draft never switches the header to unselect-all.
        if (!draftItem.selected) {
            ActionListItem selAll = (ActionListItem) items.get(0);
            if (selAll.itemId != R.string.select_all) {
                selAll.itemId = R.string.select_all;
                selAll.label = getString(R.string.select_all);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Serves as both level callbacks and rebuilds items from a fresh query each time the level
     * loads.
     */
    ListTouchFormActivity.LevelCallback dataLoader = new ListTouchFormActivity.LevelCallback() {
        @Override
        public void invoke() {
            items.clear();
            Cursor cursor = SmsDraftDbHelper.queryAll(SmsDraftList.this);

            // 获取我们关注的信息的列索引
            int indexId = cursor.getColumnIndex("id");
            int indexName = cursor.getColumnIndex("displayname");
            int indexTel = cursor.getColumnIndex("tel");
            int indexContent = cursor.getColumnIndex("smscontent");

            // An empty table closes the activity, because the screen has nothing to list; the
            // cursor is still closed afterwards.
            if (cursor.getCount() > 0) {
                //遍历
                cursor.moveToFirst();
                do {
                    // 取得各个列的信息
                    long id = cursor.getLong(indexId);
                    String name = cursor.getString(indexName);
                    String telephone = cursor.getString(indexTel);
                    String smsContent = cursor.getString(indexContent);

                    items.add(new DraftItem(id, name, telephone, smsContent));
                } while (cursor.moveToNext());
            } else {
                SmsDraftList.this.finish();
            }

            // 记得关闭
            cursor.close();
        }
    };

    @Override
    public void onBackPressed() {
        SpeakManager.getInstance().queueSpeak(getString(R.string.back));
        // At the top level the normal back behaviour closes the screen.
        if (level == 1) {
            super.onBackPressed();
        } else {
            goBack(this);
            // If the level returned to has no rows, back is pressed again so the user is not left
            // on an empty list.
            if (items.size() == 0) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建成功后进入第一层主菜单
        Level level = new Level(null,
                itemClickListener,
                dataLoader,
                dataLoader);
        level.setLabels(getString(R.string.draftlist_w), getString(R.string.draftlist_w));
        enterLevel(this, level);
        // 手势多选
        gestureListView.setLongClickable(true);
        // Gesture id 23 toggles multi-select and id 4 deletes the selected drafts. Both handlers
        // return early when there is nothing to act on.
        gestureListView.setGestureHandler(23, new GestureController.GestureAction() {
            @Override
            public void onGesture(MotionEvent motionEvent, GestureData.GestureEvent gestureEvent) {
                toggleMultiSelect();
            }
        });
        gestureListView.setGestureHandler(4, new GestureController.GestureAction() {
            @Override
            public void onGesture(MotionEvent motionEvent, GestureData.GestureEvent gestureEvent) {
                deleteSelected();
            }
        });
        // 按键多选
        keyHandler.setCallback(keyCallback);
    }

    /**
     * Deletes everything when the header shows unselect-all or when every draft is selected. For
     * example, the header plus 3 drafts gives an items.size() of 4, and 3 selected gives 4 == 3 +
     * 1. With no draft selected, it only speaks a prompt.
     */
    private void deleteSelected() {
        if (!multiSelectMode) {
            return;
        }
        // 检查是否处于删除全部的状态
        boolean deleteAll = false;
        if (items.get(0) instanceof ActionListItem) {
            ActionListItem ai = ((ActionListItem) items.get(0));
            if (ai.itemId == R.string.unselect_all) {
                deleteAll = true;
            }
        }
        // 非全部删除的情况下，统计选中的项
        final List<DraftItem> selectedItems = new ArrayList<>();
        if (!deleteAll) {
            // Index 0 is the header here, so the drafts start at 1.
            for (int i = 1; i < items.size(); i++) {
                DraftItem item = (DraftItem) items.get(i);
                if (item.selected) {
                    selectedItems.add(item);
                }
            }
            deleteAll = (items.size() == selectedItems.size() + 1);
            if (selectedItems.isEmpty()) {
				SpeakManager.getInstance().speak(getString(R.string.you_haven_039));
				return;
			}
        }

        // The lambda below needs an effectively final copy.
        final boolean delAll = deleteAll;
        boolean allSelected = (deleteAll);
        String msg = getString(allSelected ? R.string.are_you_sure_clear_smsdraftlist : R.string.are_you_sure_you_wa_2);
        ConfirmDialog.show(this, msg, confirmed -> {
            if (confirmed) {
                if (delAll) {
                    // 全部删除，传上面保存的状态
                    SmsDraftDbHelper.deleteAll(this);
                } else {
                    // 删除选中项，需要逐条删除
                    for (DraftItem item : selectedItems) {
                        SmsDraftDbHelper.deleteById(this, item.getId());
                    }
                }
                // Deleting everything closes the screen. A partial delete leaves multi-select
                // mode, removes the deleted rows and the header at index 0 from the in-memory
                // list, and redraws without a new query.
                if (delAll) {
                    finish();
                    SpeakManager.getInstance().queueSpeak(getString(R.string.empty_successfully));
                } else {
                    multiSelectMode = false;
                    items.removeAll(selectedItems);
                    items.remove(0);
                    adapter.notifyDataSetChanged();
                    SpeakManager.getInstance().queueSpeak(getString(R.string.deleted_successfull));
                }

            }
        });
    }

    /**
     * Toggles only when a draft sits at index 0 or 1. In normal mode the first draft is at 0, and
     * in multi-select mode the header pushes it to 1. A list with no drafts is left as it is.
     */
    private void toggleMultiSelect() {
        boolean foundSelectable = false;
        for (int i = 0; i < items.size() && i < 2; i++) { // 只判断前两个 Item
            CommonListItem item = items.get(i);
            if (item instanceof DraftItem) {
                foundSelectable = true;
                break;
            }
        }
        if (!foundSelectable) {
            return;
        }

        multiSelectMode = !multiSelectMode;
        SpeakManager.getInstance().queueSpeak(getString(multiSelectMode ? R.string.switch_to_multi_sel : R.string.exit_multi_select_m));
        // Entering adds the select-all header; leaving removes index 0, which is that header.
        if (multiSelectMode) {
            items.add(0, new ActionListItem(R.string.select_all, getString(R.string.select_all)));
        } else {
            items.remove(0);
        }
        // Selections are cleared both on entering and on leaving, so each new session starts with
        // nothing selected.
        for (CommonListItem item : items) {
            if (item instanceof DraftItem) {
                ((DraftItem) item).selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fed from onKeyDown and onKeyUp below so it can detect long presses.
     */
    private final KeyLongPressDetector keyHandler = new KeyLongPressDetector();
    private final KeyLongPressDetector.Callback keyCallback = new KeyLongPressDetector.Callback() {
        @Override
        public boolean onKeyShortPress(int keyCode) {
            // Short presses are not consumed, so normal key handling still runs.
            return false;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            // A long press of the select key or Enter first enters multi-select mode; a later one
            // deletes the selection.
            if (getSelectKeyCode() == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
                if (!multiSelectMode) {
                    toggleMultiSelect();
                } else {
                    deleteSelected();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the shared database helper when the screen is destroyed.
        SmsDraftDbHelper.closeInstance();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The detector sees every key event before the base class, whatever the base class then
        // returns.
        keyHandler.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyHandler.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
