/*
 * Turns a list page into a multi-select page. loadItems makes every row selectable and puts a
 * select-all row at index 0. Clicking that row swaps it with its deselect-all twin while marking
 * or clearing every other row. A single-row click flips that row alone, and both paths speak the
 * new state and refresh. Index 0 is reserved for the toggle row, so setAllSelected starts at index
 * 1 and the button swap relies on loadItems having run.
 */
package com.elvator.phonepackage;

import app.common.AppHelper;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

/**
 * 多选列表的抽象支持类。
 * 提供“全选”和“取消全选”功能的封装，并定义多选操作接口。
 */
public abstract class MultiSelectListHandler extends ListPage {

    /** 
     * 全选操作项。
     * 当用户点击后将所有列表项标记为选中状态。
     */
    protected ActionListItem selectAllItem;

    /**
     * 取消全选操作项。
     * 当用户点击后将所有列表项从选中状态中移除。
     */
    protected ActionListItem quitSelectAllItem;

    /**
     * 构造函数。
     * 初始化“全选”和“取消全选”操作项，并设置其可多选性。
     * 
     * @param activity 当前所属的 CommonListActivity。
     */
    public MultiSelectListHandler(CommonListActivity activity) {
        super(activity);

        // 初始化“全选”事件项
        selectAllItem = new ActionListItem(R.string.select_all, activity.getString(R.string.select_all)) {
            // All three overrides return true, and the deselect-all row below repeats them
            // exactly.
            @Override
            public boolean isLongClickable() {
                return true;
            }

            @Override
            public boolean isInMultiMode() {
                return true;
            }

            @Override
            public boolean isMultiSelectable() {
                return true;
            }
        };

        // 初始化“取消全选”事件项
        quitSelectAllItem = new ActionListItem(R.string.quit_select_all, activity.getString(R.string.quit_select_all)) {
            @Override
            public boolean isLongClickable() {
                return true;
            }

            @Override
            public boolean isInMultiMode() {
                return true;
            }

            @Override
            public boolean isMultiSelectable() {
                return true;
            }
        };
    }

    /**
     * 处理通用列表项点击事件。
     * - 若点击“全选”，设置所有项为选中并显示“取消全选”；
     * - 若点击“取消全选”，取消所有项选中并显示“全选”。
     *
     * @param item 被点击的操作项。
     */
    @Override
    public void onCommonItemClick(ActionListItem item) {
        // Matching is by identity against the two stored instances; any other action item only
        // causes the refresh.
        if (item == selectAllItem) {
            setAllSelected(true); // 设置全选
            // Index 0 is overwritten whatever it holds, which is correct only because loadItems
            // inserted the toggle row there.
            getItems().set(0, quitSelectAllItem); // 替换按钮
            AppHelper.speakIfEnabled(activity.getString(R.string.all_selected));
        } else if (item == quitSelectAllItem) {
            setAllSelected(false); // 取消全选
            getItems().set(0, selectAllItem); // 替换按钮
            AppHelper.speakIfEnabled(activity.getString(R.string.deselected));
        }
        refresh(); // 刷新列表
    }

    /**
     * 处理具体列表项点击事件。
     * 切换单个列表项的选中状态，并播报状态变化。
     *
     * @param item 被点击的列表项。
     */
    @Override
    public void onItemClicked(CommonListItem item) {
        // The text is chosen after the flip, so it reports the new state; for example, a row that
        // becomes selected speaks the selected string and the follow-up hint, joined by a comma.
        item.setSelected(!item.isSelected()); // 切换选中状态
        AppHelper.speakIfEnabled(item.isSelected()
                ? activity.getString(R.string.selected) + "," + activity.getString(R.string.item_selected_op_w)
                : activity.getString(R.string.unselected));
        refresh(); // 刷新列表
    }

    /**
     * 加载列表项内容时调用。
     * 将所有普通项设置为“可多选”，并在列表头部插入“全选”项。
     *
     * @param items 当前列表项列表。
     */
    @Override
    public void loadItems(List<CommonListItem> items) {
        for (CommonListItem item : items) {
            // The incoming rows are marked before the toggle row is added, so the toggle row is
            // never passed to setSelectable here.
            item.setSelectable(true); // 将普通项设置为可选
        }
        // Inserting at 0 shifts every loaded row up by one, which is why setAllSelected and the
        // button swap rely on index 0.
        items.add(0, selectAllItem); // 添加“全选”到列表顶部
    }

    /**
     * 设置所有可选项为选中或未选中状态。
     *
     * @param selected true 表示全部选中，false 表示全部取消选中。
     */
    protected void setAllSelected(boolean selected) {
        List<CommonListItem> items = getItems();
        // Starting at 1 skips the toggle row at index 0; with only that row in the list, the loop
        // does nothing.
        for (int i = 1; i < items.size(); i++) {
            // 从索引1开始跳过“全选/取消全选”按钮本身
            CommonListItem item = items.get(i);
            item.setSelected(selected);
        }
    }

    /**
     * 清除所有列表项的选择状态和可选属性。
     */
    public void clearSelectable() {
        List<CommonListItem> items = getItems();
        // Unlike setAllSelected, this loop also covers index 0, so the toggle row is cleared too.
        for (CommonListItem item : items) {
            item.setSelectable(false);
            item.setSelected(false);
        }
    }

    /**
     * 抽象方法，由子类实现。
     */
    public abstract void onSelectionChanged();

    /**
     * 获取默认的标题文本。
     * 一般用于进入多选模式时显示提示信息。
     *
     * @return 字符串资源 ID 对应的提示文本。
     */
    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.enter_multi_select);
    }
}
