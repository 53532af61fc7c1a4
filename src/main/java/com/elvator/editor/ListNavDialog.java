/*
 * Shows a full-screen list dialog whose rows come from a stack of NavState objects, each filling
 * the shared item list in populate. pushState, onBackPressed and refresh re-run that fill whenever
 * the visible level changes. Going deeper saves the selection and scroll offset of the level being
 * left, and going back restores them. Taps and list gestures are forwarded to the current state's
 * hooks, and a level that produces no items is left at once by going back. onCreate must run
 * before pushState or refresh, since both use listView.
 */
package com.elvator.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureData;
import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表导航弹窗（Dialog 形式）。
 * 采用状态栈（{@link NavState}）的方式组织多层导航，
 * 子类通过实现 {@link NavState#populate} 填充列表项来定义各层级内容。
 */
public class ListNavDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * One level of navigation. The dialog writes selectedPosition and scrollTop when a deeper
     * level is pushed and reads them when this level is shown again. scrollTop starts at -1, so a
     * level with no saved view keeps the default position.
     */
    public abstract static class NavState {
        int selectedPosition;
        int scrollTop = -1;

        public abstract String getTitle();

        public abstract void populate(List<CommonListItem> list);

        public void onItemAction(CommonListItem item) {
        }

        public void onListItemClick(ListNavDialog dialog, ActionListItem item) {
        }

        public void onAltAction() {
        }

        public void onEnter() {
        }

        public void onItemChosen(ListNavDialog dialog, CommonListItem item) {
        }

        public void onCenterPress() {
        }
    }

    public CommonGestureListView listView;
    private final List<CommonListItem> items = new ArrayList<>();
    private NavState currentState;
    /**
     * The root is at index 0 and the visible level at the end; contains finds states by equals,
     * which for NavState subclasses that do not override it means the same object.
     */
    private final List<NavState> stack = new ArrayList<>();

    public static void show(Activity activity, String title, NavState initialState, DialogInterface.OnDismissListener listener) {
        SpeakManager.getInstance().speak(title);
        ListNavDialog dialog = new ListNavDialog(activity, initialState);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    public ListNavDialog(Context context, NavState initialState) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.currentState = initialState;
        // The root is the only stack entry, so pressing back from it dismisses the dialog.
        this.stack.add(initialState);
    }

    public void refresh() {
        // Rebuilds the current level in place without changing the stack; an empty result leaves
        // the level as if back were pressed.
        this.items.clear();
        this.currentState.populate(this.items);
        if (this.items.isEmpty()) {
            onBackPressed();
            return;
        }
        ((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();
    }

    public void pushState(NavState state) {
        this.currentState = state;
        SpeakManager.getInstance().speak(state.getTitle());
        // A state already on the stack counts as a return to it, not as a new level. The stack
        // does not grow, and the state's saved position is restored below.
        boolean isNew = !this.stack.contains(state);
        if (isNew) {
            if (!this.stack.isEmpty()) {
                List<NavState> list = this.stack;
                NavState top = list.get(list.size() - 1);
                // Remembers the row and pixel offset in the level being left, so coming back lands
                // on the same row at the same offset.
                top.selectedPosition = this.listView.getSelectedPosition();
                View selectedView = this.listView.getMySelectedView();
                if (selectedView != null) {
                    top.scrollTop = selectedView.getTop();
                }
            }
            this.stack.add(state);
        }
        this.items.clear();
        this.currentState.populate(this.items);
        // An empty level goes straight back; for a state just pushed, this pops it again and shows
        // its parent.
        if (this.items.isEmpty()) {
            onBackPressed();
            return;
        }
        this.listView.setItemsData(this.items);
        if (!isNew) {
            int selPos = state.selectedPosition;
            int top2 = state.scrollTop;
            // Both values must be non-negative; a level never left still has scrollTop -1 and
            // keeps the list's default position.
            if (selPos >= 0 && top2 >= 0) {
                this.listView.selectPosition(state.selectedPosition, false, false);
                this.listView.setSelectionFromTop(state.selectedPosition, state.scrollTop);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Context ctx = getContext();
        // At the root there is nothing to pop, so back is announced and the dialog closes, which
        // fires the dismiss listener passed to show.
        if (this.stack.size() <= 1) {
            SpeakManager.getInstance().queueSpeak(ctx.getString(R.string.back));
            dismiss();
            return;
        }
        List<NavState> list = this.stack;
        // Pops the current level; the parent is still on the stack, so pushState treats it as a
        // return and restores its saved row.
        list.remove(list.size() - 1);
        List<NavState> list2 = this.stack;
        NavState parentState = list2.get(list2.size() - 1);
        SpeakManager.getInstance().speak(ctx.getString(R.string.back) + parentState.getTitle());
        pushState(parentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        Context context = getContext();
        this.listView = (CommonGestureListView) findViewById(R.id.list);
        this.listView.setLongClickable(true);
        // The theme is read from SpeakManager first and falls back to the system setting only when
        // none was saved there (-1). Values other than the two known themes keep the layout's own
        // look.
        int theme = SpeakManager.getInstance().getInt("ListTouchFormSet", -1);
        if (theme == -1) {
            theme = Settings.System.getInt(getContext().getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.THEME_DEFAULT);
        }
        if (theme == ListTouchFormActivity.THEME_DEFAULT) {
            this.listView.setBackgroundResource(R.color.common_list_bg);
            this.listView.setDivider(context.getResources().getDrawable(R.color.common_list_divider));
            this.listView.setDividerHeight(1);
        } else if (theme == ListTouchFormActivity.THEME_DARK) {
            this.listView.setBackgroundResource(R.color.common_list_bg_2);
            this.listView.setDivider(context.getResources().getDrawable(R.color.common_list_divider_2));
            this.listView.setDividerHeight(1);
        }
        this.listView.setGestureHandler(4, new GestureController.GestureAction() {
            @Override
            public void onGesture(MotionEvent ev, GestureData.GestureEvent gestureEvent) {
                CommonListItem item;
                // A selection outside the item range passes null to onItemAction, so states must
                // accept a null item.
                int pos = listView.getSelectedPosition();
                if (pos < 0 || pos >= items.size()) {
                    item = null;
                } else {
                    item = items.get(pos);
                }
                currentState.onItemAction(item);
                currentState.onEnter();
            }
        });
        this.listView.setGestureHandler(-8, new GestureController.GestureAction() {
            @Override
            public void onGesture(MotionEvent ev, GestureData.GestureEvent gestureEvent) {
                currentState.onAltAction();
            }
        });
        this.listView.setGestureHandler(23, new GestureController.GestureAction() {
            @Override
            public void onGesture(MotionEvent ev, GestureData.GestureEvent gestureEvent) {
                currentState.onCenterPress();
            }
        });
        this.listView.setGestureHandler(3, new GestureController.GestureAction() {
            @Override
            public void onGesture(MotionEvent ev, GestureData.GestureEvent gestureEvent) {
                onBackPressed();
            }
        });
        // Fills the initial level directly rather than through pushState, so the root is not
        // announced here and is not checked for being empty.
        this.currentState.populate(this.items);
        this.listView.setExtendsTouchFormActivity(false);
        this.listView.setItemsData(this.items);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ActionListItem rows go to onListItemClick and all other rows to onItemChosen; each
        // receives this dialog so the state can push further levels.
        CommonListItem item = this.items.get(position);
        if (item instanceof ActionListItem) {
            this.currentState.onListItemClick(this, (ActionListItem) item);
        } else {
            this.currentState.onItemChosen(this, item);
        }
    }
}
