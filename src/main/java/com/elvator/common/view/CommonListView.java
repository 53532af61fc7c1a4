package com.elvator.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvator.common.ColorIds;
import com.elvator.common.EffectPlayer;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ResourceIds;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * List that keeps its own selection, moved by keys, gestures and touch, and speaks the selected
 * item. The list is not focusable, so keys reach the activity, which hands them to
 * handleKeyDown/handleKeyUp.
 */
public class CommonListView extends ListView {

	/**
	 * Told when an item is selected or its row first comes on screen: shown is false while the row
	 * is not on screen, and until the item has been reported once.
	 */
	public interface OnItemShowingListener {
		public void onItemShowing(int position, boolean shown);
	}

	/**
	 * Told the range of visible positions once the list stops scrolling.
	 */
	public interface OnListFlingStopedListener {
		public void onListFlingStoped(int from, int to);
	}

	public interface OnSelectionStateListener {
		public void onItemSelected(CommonListView listView, int position, View view, boolean byUser);

		public void onItemDeselected(CommonListView listView, int position, View view, boolean byUser);
	}

	/**
	 * Set through setLongClickable; items that offer a long click check it.
	 */
	public static boolean longClickEnabled = false;

	private List<? extends com.elvator.common.CommonListItem> items = null;
	private CommonBaseAdapter listAdapter = null;
	private int selectedPosition = -1;
	// Items reported once: until then a row is reported not shown, so a placeholder gets loaded.
	private final Set<com.elvator.common.CommonListItem> shownItems = Collections
			.newSetFromMap(new WeakHashMap<com.elvator.common.CommonListItem, Boolean>());

	// 按键码取自所在的TouchFormActivity
	private boolean extendsTouchFormActivity = true;
	// 数字键直接进入对应序号的条目
	private boolean keyNumEnter = false;
	// 进入条目时播放提示音效
	private boolean enterPromptEnabled = false;

	private OnItemShowingListener itemShowingListener = null;
	private OnListFlingStopedListener flingStopedListener = null;
	private OnSelectionStateListener selectionStateListener = null;

	public CommonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setFocusable(false);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					notifyScrollStopped();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setItemsData(List<? extends com.elvator.common.CommonListItem> items) {
		this.items = items;
		// New contents start at their first item.
		selectedPosition = items == null || items.isEmpty() ? -1 : 0;
		listAdapter = new CommonListAdapter(getContext(), items);
		setAdapter(listAdapter);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Moves the selection without speaking; -1 clears it.
	 */
	public void setSelectedPosition(int position) {
		if (position < 0) {
			int oldPosition = selectedPosition;
			selectedPosition = -1;
			if (oldPosition >= 0) {
				notifyDeselected(oldPosition, false);
			}
			invalidateViews();
		} else {
			selectPosition(position, false, false);
		}
	}

	/**
	 * Selects the item as the user would, speaking it.
	 */
	public void selectPosition(int position) {
		selectPosition(position, true, true);
	}

	public void selectPosition(int position, boolean speak, boolean byUser) {
		if (items == null || position < 0 || position >= items.size()) {
			return;
		}
		int oldPosition = selectedPosition;
		selectedPosition = position;
		if (oldPosition >= 0 && oldPosition != position) {
			notifyDeselected(oldPosition, byUser);
		}

		boolean shown = !shownItems.add(items.get(position)) && position >= getFirstVisiblePosition()
				&& position <= getLastVisiblePosition() && getChildCount() > 0;
		if (itemShowingListener != null) {
			itemShowingListener.onItemShowing(position, shown);
		}
		if (!shown) {
			setSelection(position);
		}
		// The rows are bound again so only the new selection is drawn selected.
		invalidateViews();

		if (selectionStateListener != null) {
			selectionStateListener.onItemSelected(this, position, getMySelectedView(), byUser);
		}
		if (speak) {
			speakSelected();
		}
	}

	public com.elvator.common.CommonListItem getSelectedListItem() {
		if (items == null || selectedPosition < 0 || selectedPosition >= items.size()) {
			return null;
		}
		return items.get(selectedPosition);
	}

	/**
	 * The selected item's speak string, with its serial number when the speak service asks for
	 * it; "" when nothing is selected.
	 */
	public String getSelectedItemSpeakString() {
		com.elvator.common.CommonListItem item = getSelectedListItem();
		if (item == null) {
			return "";
		}
		String text = item.getCommonSpeakString(getContext());
		if (text == null) {
			text = "";
		}
		SpeakManager speakManager = SpeakManager.getInstance();
		if (speakManager.isSerialNumberPromptEnabled() && !item.notToReportSerialNum()) {
			String serial = getContext().getString(ResourceIds.clv_serial_num_report, selectedPosition + 1,
					items.size());
			text = speakManager.isSerialNumberPromptAtFirst() ? serial + "," + text : text + "," + serial;
		}
		return text;
	}

	/**
	 * The row view of the selected item while it is on screen, else null.
	 */
	public View getMySelectedView() {
		if (selectedPosition < 0) {
			return null;
		}
		return getChildAt(selectedPosition - getFirstVisiblePosition());
	}

	private void speakSelected() {
		SpeakManager.getInstance().speakNow(getContext(), getSelectedItemSpeakString());
	}

	private void notifyDeselected(int position, boolean byUser) {
		View view = getChildAt(position - getFirstVisiblePosition());
		if (listAdapter != null) {
			listAdapter.onItemDeselected(getContext(), position, view);
		}
		if (selectionStateListener != null) {
			selectionStateListener.onItemDeselected(this, position, view, byUser);
		}
	}

	private void notifyScrollStopped() {
		if (flingStopedListener != null && getChildCount() > 0) {
			flingStopedListener.onListFlingStoped(getFirstVisiblePosition(), getLastVisiblePosition());
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int firstPosition = getFirstVisiblePosition();
		boolean reported = false;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(firstPosition + i == selectedPosition);
			// A row that comes on screen for the first time is reported not shown.
			if (itemShowingListener != null && firstPosition + i < items.size()
					&& shownItems.add(items.get(firstPosition + i))) {
				itemShowingListener.onItemShowing(firstPosition + i, false);
				reported = true;
			}
		}
		if (reported) {
			// The loaded rows are bound again.
			post(this::invalidateViews);
		}
		View view = getMySelectedView();
		if (view != null) {
			// A drawable of its own: the rows share the item's default background drawable.
			view.setBackground(new ColorDrawable(getResources().getColor(
					ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_DARK
							? ColorIds.common_list_item_bg_selected_2 : ColorIds.common_list_item_bg_selected)));
			if (listAdapter != null) {
				listAdapter.onItemSelected(getContext(), selectedPosition, view);
			}
		}
	}

	public void stopScroll() {
		smoothScrollBy(0, 0);
	}

	/**
	 * Binds the rows again, e.g. after a theme change.
	 */
	public void refreshItems() {
		invalidateViews();
	}

	/**
	 * Binds the rows again and speaks the selected item.
	 */
	public void refresh() {
		refreshItems();
		speakSelected();
	}

	/**
	 * Clicks the selected item, as the item click listener sees it.
	 */
	public boolean clickSelected() {
		com.elvator.common.CommonListItem item = getSelectedListItem();
		if (item == null || !item.isClickable()) {
			return false;
		}
		if (enterPromptEnabled) {
			EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_NAV_RIGHT);
		}
		return performItemClick(getMySelectedView(), selectedPosition, listAdapter.getItemId(selectedPosition));
	}

	/**
	 * Long-clicks the selected item when it offers a long click.
	 */
	public boolean confirm() {
		com.elvator.common.CommonListItem item = getSelectedListItem();
		if (item == null || !item.isLongClickable() || getOnItemLongClickListener() == null) {
			return false;
		}
		return getOnItemLongClickListener().onItemLongClick(this, getMySelectedView(), selectedPosition,
				listAdapter.getItemId(selectedPosition));
	}

	/**
	 * The finger came back onto the selected line: it is spoken again.
	 */
	public void switchLine() {
		speakSelected();
	}

	/**
	 * Scrolls as far as fingers moved from y start to y end.
	 */
	public void scrollRange(int start, int end) {
		scrollListBy(start - end);
		notifyScrollStopped();
	}

	/**
	 * Scrolls by the distance (positive: towards the end), then selects the first or last visible
	 * item if the selection went off screen.
	 */
	public void scrollBy(int distance) {
		scrollListBy(distance);
		if (getChildCount() > 0 && (selectedPosition < getFirstVisiblePosition()
				|| selectedPosition > getLastVisiblePosition())) {
			selectPosition(distance > 0 ? getFirstVisiblePosition() : getLastVisiblePosition());
		}
		notifyScrollStopped();
	}

	public void pageUp() {
		movePage(-1);
	}

	public void pageDown() {
		movePage(1);
	}

	private void movePage(int direction) {
		if (items == null || items.isEmpty()) {
			return;
		}
		int page = Math.max(1, getChildCount());
		int position = Math.max(0, Math.min(items.size() - 1, selectedPosition + direction * page));
		EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_PAGE_SWITCH);
		selectPosition(position);
	}

	/**
	 * Previous/next keys move the selection; with setKeyNumEnter, keys 1 to 9 (0 for the tenth)
	 * select and enter the item of that number.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (items == null || items.isEmpty()) {
			return false;
		}
		TouchFormActivity form = getForm();
		int prevKey = form != null ? form.getPrevKeyCode() : KeyEvent.KEYCODE_DPAD_UP;
		int nextKey = form != null ? form.getNextKeyCode() : KeyEvent.KEYCODE_DPAD_DOWN;
		if (keyCode == prevKey || keyCode == nextKey) {
			int position = selectedPosition + (keyCode == prevKey ? -1 : 1);
			// At either end the current item is spoken again.
			selectPosition(Math.max(0, Math.min(items.size() - 1, position)));
			return true;
		}
		if (keyNumEnter && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			int position = keyCode == KeyEvent.KEYCODE_0 ? 9 : keyCode - KeyEvent.KEYCODE_1;
			if (position < items.size()) {
				selectPosition(position);
				clickSelected();
			}
			return true;
		}
		return false;
	}

	/**
	 * The select key and the alternative confirm key click the selected item.
	 */
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		TouchFormActivity form = getForm();
		int selectKey = form != null ? form.getSelectKeyCode() : KeyEvent.KEYCODE_DPAD_CENTER;
		int altKey = form != null ? form.getAltConfirmKeyCode() : KeyEvent.KEYCODE_ENTER;
		if (keyCode == selectKey || keyCode == altKey) {
			clickSelected();
			return true;
		}
		return false;
	}

	private TouchFormActivity getForm() {
		if (extendsTouchFormActivity && getContext() instanceof TouchFormActivity) {
			return (TouchFormActivity) getContext();
		}
		return null;
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		longClickEnabled = longClickable;
	}

	/**
	 * False for a list outside a TouchFormActivity (e.g. in a dialog): no activity hands it the
	 * keys, so it takes the focus and the keys itself (ListView's own key handling left out).
	 */
	public void setExtendsTouchFormActivity(boolean extendsTouchFormActivity) {
		this.extendsTouchFormActivity = extendsTouchFormActivity;
		setFocusable(!extendsTouchFormActivity);
		setFocusableInTouchMode(!extendsTouchFormActivity);
		if (!extendsTouchFormActivity) {
			requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return extendsTouchFormActivity ? super.onKeyDown(keyCode, event) : handleKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return extendsTouchFormActivity ? super.onKeyUp(keyCode, event) : handleKeyUp(keyCode, event);
	}

	public void setKeyNumEnter(boolean keyNumEnter) {
		this.keyNumEnter = keyNumEnter;
	}

	public void setEnterPromtEnabled(boolean enabled) {
		this.enterPromptEnabled = enabled;
	}

	public void setOnItemShowingListener(OnItemShowingListener listener) {
		this.itemShowingListener = listener;
	}

	public void setOnListFlingStopedListener(OnListFlingStopedListener listener) {
		this.flingStopedListener = listener;
	}

	public void setOnSelectionStateListener(OnSelectionStateListener listener) {
		this.selectionStateListener = listener;
	}
}
