/*
 * Builds an abstract activity for nested list menus, in one of two modes chosen by
 * SpeakStateManager.isNormalMode(): a CommonNormalListView, or a spoken CommonGestureListView,
 * both bound to R.id.list. Menus nest through a stack of Level objects. enterLevel pushes a level
 * and goBack pops levels, and both move the level counter together with the stack. Each rebuilds
 * the shared items list through setItems, which also rebinds the adapter. In gesture mode the
 * selection is saved on leaving a level and restored on return, and level prefixes are spoken.
 * Items flagged isDummy are filled through the loadDummyItems hook, and onResume announces the
 * list and reapplies the theme from getListTheme.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListItem;
import com.elvator.common.view.CommonListView;
import com.elvator.common.view.CommonNormalListView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(15)
public abstract class ListTouchFormActivity extends TouchFormActivity {

	public CommonGestureListView gestureListView;
	public CommonNormalListView normalListView;
	public BaseAdapter adapter;
	/**
	 * Holds the rows shown by whichever list view is active; setItems clears and refills it, and
	 * the fling and showing listeners read isDummy from it by position.
	 */
	public List<com.elvator.common.CommonListItem> items = new ArrayList<com.elvator.common.CommonListItem>();

	public static int THEME_DEFAULT = 1;
	public static int THEME_DARK = 2;
	public static int currentTheme = THEME_DEFAULT;

	// 这个属性设为true时，Activity在onResume中会播报列表(announceList).
	public boolean refreshOnResume = true;

	/**
	 * The theme number is the row count that the content provider's update call returns. Any
	 * exception from that call is caught and printed, and a result of zero or less falls back to
	 * the system setting "ListTouchFormSet", which defaults to THEME_DEFAULT. For example, a
	 * provider result of 2 gives THEME_DARK, while a result of 0 reads the setting.
	 */
	public static int getListTheme(Context ctx) {

		ContentResolver cr = ctx.getContentResolver();
		int theme = ListTouchFormActivity.THEME_DEFAULT;
		try {
			theme = cr.update(Uri
					.parse("content://com.elvator.phoneapp/get_list_theme"),
					new ContentValues(), "1=1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (theme <= 0) {
			theme = Settings.System.getInt(cr, "ListTouchFormSet", THEME_DEFAULT);
		}
		return theme;
	}

	/**
	 * Hook for filling placeholder rows in the half-open range [from, to); both callers pass one
	 * row at a time (i, i + 1), and the default does nothing.
	 */
	protected void loadDummyItems(int from, int to) {
	}

	/**
	 * Attached only in gesture mode by setItems. When a dummy row is reported with shown false,
	 * only that row is loaded, and the adapter is not notified here.
	 */
	CommonListView.OnItemShowingListener itemShowingListener = new CommonListView.OnItemShowingListener() {

		@Override
		public void onItemShowing(int position, boolean shown) {
			if (shown) {
				return;
			}

			if (items.get(position).isDummy) {
				loadDummyItems(position, position + 1);
			}

		}

	};

	CommonListView.OnListFlingStopedListener flingStopListener = new CommonListView.OnListFlingStopedListener() {

		@Override
		public void onListFlingStoped(int from, int to) {
			boolean hasDummy = false;

			// The range is inclusive at both ends, and indexes outside the items list are skipped.
			// The adapter is notified once after the loop, and only if some dummy row was loaded.
			for (int i = from; i <= to; ++i) {
				if (i < 0 || i >= items.size()) {
					continue;
				}
				if (items.get(i).isDummy) {
					loadDummyItems(i, i + 1);
					hasDummy = true;
				}
			}

			if (hasDummy) {
				adapter.notifyDataSetChanged();
			}

		}

	};

	/**
	 * Must run before this class's onCreate, because that is where the layout is inflated.
	 */
	protected final void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	// 当前处于哪一级目录
	public int level = 0;
	/**
	 * Only the default R.layout.list is swapped for R.layout.normal_list in normal mode; a custom
	 * layout is used in both modes and must hold a view with id list of the matching list type.
	 */
	private int layoutResId = R.layout.list;

	protected ArrayList<String> titleHistory = new ArrayList<String>();
	protected ArrayList<String> speechHistory = new ArrayList<String>();

	protected ArrayList<Level> levelStack = new ArrayList<Level>();

	/**
	 * Speaks nothing in normal mode. With levels on the stack, the current level's non-empty
	 * speakPrefix is joined directly to the selected item's speech string. Otherwise speakPrompt
	 * is used, joined with a comma, and nothing is spoken if it is empty too.
	 */
	protected void speakCurrentItem(int index, int count, int type) {
		if (SpeakStateManager.isNormalMode()) {
			return;
		}

		boolean spoken = false;

		if (levelStack.size() > 0) {
			// Assumes level is at least 1 whenever the stack is non-empty, as enterLevel and
			// goBack keep it.
			Level curLevel = levelStack.get(level - 1);
			String itemStr = curLevel.speakPrefix;
			if (itemStr != null && itemStr.length() > 0) {
				String itemSpeakStr = gestureListView.getSelectedItemSpeakString();
				SpeakManager.getInstance().speakNow(this,
						curLevel.speakPrefix + itemSpeakStr);
				spoken = true;
			}
		}

		if (!spoken) {
			if (speakPrompt != null && speakPrompt.length() > 0) {
				SpeakManager.getInstance().speakNow(this,
						speakPrompt + ","
								+ gestureListView.getSelectedItemSpeakString());
			}
		}
	}

	protected void setItems(Context context, int[] items,
			AdapterView.OnItemClickListener itemClickListener) {

		setItems(context, items, null, itemClickListener);
	}

	protected void setItems(Context context, int[] items, int[] itemsDispInfo,
			AdapterView.OnItemClickListener itemClickListener) {
		setItems(context, items, itemsDispInfo, itemClickListener, null);
	}
	
	/**
	 * When items is null the current list is kept and only rebound. Each id is resolved to a
	 * string, and a description is added only for indexes covered by itemsDispInfo. For example, 3
	 * ids with 2 description ids give the third row no description.
	 */
	protected void setItems(Context context, int[] items, int[] itemsDispInfo,
			AdapterView.OnItemClickListener itemClickListener, ActionListItem.ItemCallback callback) {

		if (items != null) {
			this.items.clear();
			if (itemsDispInfo != null) {
				if (callback == null) {
					for (int i = 0; i < items.length; ++i) {
						int dispInfoCount = itemsDispInfo.length;
						ActionListItem actionListItem = (i < dispInfoCount) ? new ActionListItem(
								items[i], context.getString(items[i]),
								context.getString(itemsDispInfo[i])) : new ActionListItem(
								items[i], context.getString(items[i]));
						this.items.add(actionListItem);
					}
				} else {
					for (int i = 0; i < items.length; ++i) {
						int dispInfoCount = itemsDispInfo.length;
						ActionListItem actionListItem = (i < dispInfoCount) ? new ActionListItem(
								items[i], context.getString(items[i]),
								context.getString(itemsDispInfo[i])) : new ActionListItem(
								items[i], context.getString(items[i]));
						actionListItem.callback = callback;
						this.items.add(actionListItem);
					}
				}
			} else {
				if (callback == null) {
					for (int i = 0; i < items.length; ++i) {
						ActionListItem actionListItem = new ActionListItem(
								items[i], context.getString(items[i]));
						this.items.add(actionListItem);
					}
				} else {
					for (int i = 0; i < items.length; ++i) {
						ActionListItem actionListItem = new ActionListItem(
								items[i], context.getString(items[i]));
						actionListItem.callback = callback;
						this.items.add(actionListItem);
					}
				}
			}
		}

		// The adapter is re-read from the view after each setItems, so the dummy listeners and
		// applyTheme notify the adapter that is current.
		if (SpeakStateManager.isNormalMode()) {
			normalListView.setItemsData(this.items);
			adapter = (BaseAdapter)normalListView.getAdapter();
			normalListView.setOnItemClickListener(itemClickListener);
		} else {
			gestureListView.setItemsData(this.items);
			gestureListView.setOnItemShowingListener(itemShowingListener);
			adapter = (BaseAdapter)gestureListView.getAdapter();
			gestureListView.setOnItemClickListener(itemClickListener);
		}
	}

	// go back one level or multiple level
	public void goBack(ListTouchFormActivity activity) {
		goBack(activity, 1);
	}

	public void goBack(ListTouchFormActivity activity, int no) {
		goBack(activity, no, true);
	}

	/**
	 * Does nothing unless at least one level remains after popping. For example, level 3 with no 2
	 * pops to level 1, but level 2 with no 2 returns unchanged. The exit callback that runs
	 * belongs to the level being returned to, not to the popped one.
	 */
	public void goBack(ListTouchFormActivity activity, int no, boolean announceItem) {
		if (SpeakStateManager.isNormalMode()) {
			if (level < no + 1) {
				// level是从1开始计数的，跟数组的索引关系刚好差了1
				return;
			}
			for (int i = 0; i < no; i++) {
				this.level--;
				// After the decrement, level equals the index of the top entry, so each pass
				// removes the top of the stack.
				this.levelStack.remove(this.level);
			}

			Level previousLevel = levelStack.get(level - 1);
			if (previousLevel.exitCallback != null) {
				previousLevel.exitCallback.invoke();
			}
			if (previousLevel.itemIds != null) {
				activity.setItems(activity.context, previousLevel.itemIds, previousLevel.descIds,
						previousLevel.itemClickListener);
			} else {
				// A level without item ids leaves the current rows in place and only swaps the
				// click listener.
				activity.setItems(activity.context, null, null,
						previousLevel.itemClickListener);
			}
		} else {
			if (level < no + 1) {
				// level是从1开始计数的，跟数组的索引关系刚好差了1
				return;
			}

			gestureListView.stopScroll();
			EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);

			for (int i = 0; i < no; i++) {
				this.level--;
				this.levelStack.remove(this.level);
			}

			Level previousLevel = levelStack.get(level - 1);
			if (previousLevel.exitCallback != null) {
				previousLevel.exitCallback.invoke();
			}
			if (previousLevel.itemIds != null) {
				activity.setItems(activity.context, previousLevel.itemIds, previousLevel.descIds,
						previousLevel.itemClickListener);
			} else {
				activity.setItems(activity.context, null, null,
						previousLevel.itemClickListener);
			}

			// 恢复选择位置和视图整体的偏移
			if (previousLevel.savedPosition >= 0
					&& previousLevel.savedTop >= 0) {
				gestureListView.selectPosition(previousLevel.savedPosition, false, false);
				gestureListView.setSelectionFromTop(previousLevel.savedPosition,
						previousLevel.savedTop);
			}

			// With no speakPrefix, only a return to the first level announces the whole list.
			if (announceItem) {
				if (previousLevel.speakPrefix != null) {
					SpeakManager.getInstance().speak(
							previousLevel.speakPrefix
									+ gestureListView.getSelectedItemSpeakString());
				} else if (this.level == 1) {
					announceList();
				}
			}
		}
	}

	// when enter a new level, record this level
	public void enterLevel(ListTouchFormActivity activity, Level newLevel) {
		enterLevel(activity, newLevel, null);
	}
	
	/**
	 * Unlike normal mode, gesture mode saves the outgoing level's selected position and the
	 * selected view's top before pushing. If no view is selected, savedTop keeps its earlier
	 * value, and then restoring is skipped while it is still -1.
	 */
	public void enterLevel(ListTouchFormActivity activity, Level newLevel, ActionListItem.ItemCallback callback) {
		if (SpeakStateManager.isNormalMode()) {
			this.level++;
			levelStack.add(newLevel);
			if (newLevel.enterCallback != null) {
				newLevel.enterCallback.invoke();
			}

			if (newLevel.itemIds != null) {
				activity.setItems(activity.context, newLevel.itemIds, 
						newLevel.descIds, newLevel.itemClickListener, callback);
			} else {
				activity.setItems(activity.context, null, null,
						newLevel.itemClickListener, callback);
			}
		} else {
			gestureListView.stopScroll();
	
			// Save previous Level selected position and view top
			if (this.level > 0) {
				Level previousLevel = levelStack.get(level - 1);
				previousLevel.savedPosition = gestureListView
						.getSelectedPosition();
				View selectedView = gestureListView.getMySelectedView();
				if (selectedView != null) {
					previousLevel.savedTop = selectedView.getTop();
				}
			}
			this.level++;
			levelStack.add(newLevel);
			if (newLevel.enterCallback != null) {
				newLevel.enterCallback.invoke();
			}
			if (newLevel.itemIds != null) {
				activity.setItems(activity.context, newLevel.itemIds, 
						newLevel.descIds, newLevel.itemClickListener, callback);
			} else {
				activity.setItems(activity.context, null, null,
						newLevel.itemClickListener, callback);
			}
	
			// The first level stays silent here, since onResume announces it through announceList.
			if (this.level != 1 && newLevel.speakPrefix != null) {
				EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
				SpeakManager.getInstance().speak(newLevel.speakPrefix);
			}
		}
	}
	
	/**
	 * Requires level of at least 1; with an empty stack the index is -1 and get throws.
	 */
	public AdapterView.OnItemClickListener getItemClickListener() {
		Level level = levelStack.get(this.level - 1);
		return level.itemClickListener;
	}

	/**
	 * One menu level: item string ids, optional description ids, a click listener, enter and exit
	 * callbacks, spoken prefix and title, plus the saved selection. descIds is not set by the
	 * constructor, so it stays null unless assigned within the package, and such levels show rows
	 * without descriptions.
	 */
	public static class Level {
		public Level(int[] itemIds,
				AdapterView.OnItemClickListener itemClickListener,
				LevelCallback enterCallback, LevelCallback exitCallback) {
			this.itemIds = itemIds;
			this.itemClickListener = itemClickListener;
			this.enterCallback = enterCallback;
			this.exitCallback = exitCallback;
			// -1 marks "nothing saved"; goBack restores only when both savedPosition and savedTop
			// are 0 or more.
			savedPosition = -1;
			savedTop = -1;
		}

		public void setLabels(String speakPrefix, String title) {
			this.speakPrefix = speakPrefix;
			this.title = title;
		}

		int[] itemIds;
		int[] descIds;
		AdapterView.OnItemClickListener itemClickListener;
		LevelCallback enterCallback;
		public String speakPrefix;
		String title;
		LevelCallback exitCallback;
		int savedPosition;
		int savedTop;
	};

	public interface LevelCallback {
		public void invoke();
	}

	@Override
	protected String getFormTitle() {
		if (SpeakStateManager.isNormalMode()) {
			return "";
		}
		// The title is looked up in this order: the current level's title, then the first level's
		// title, then the form's own title, then "".
		if (level > 0) {
			// Guards against level exceeding the stack depth when level is changed directly, since
			// the field is public.
			if (levelStack.size() > level - 1) {
				Level currentLevel = levelStack.get(level - 1);
				if (currentLevel.title != null) {
					return currentLevel.title;
				}
			}
			if (levelStack.size() > 0) {
				Level firstLevel = levelStack.get(0);
				if (firstLevel.title != null) {
					return firstLevel.title;
				}
			}
		}
		return title == null ? "" : title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SpeakStateManager.isNormalMode() && layoutResId == R.layout.list ?
				R.layout.normal_list : layoutResId);

		// Lets the window extend beyond the screen bounds; gesture mode also goes fullscreen in
		// onWindowFocusChanged.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		level = 0;
		titleHistory.clear();
		speechHistory.clear();

		if (SpeakStateManager.isNormalMode()) {
			normalListView = (CommonNormalListView) findViewById(R.id.list);
			normalListView.setFadingEdgeLength(0);
			normalListView.setVerticalFadingEdgeEnabled(true);
		} else {
			gestureListView = (CommonGestureListView) findViewById(R.id.list);
			gestureListView.setFadingEdgeLength(0);
			gestureListView.setVerticalFadingEdgeEnabled(true);

			// The fling listener is attached once here, while the showing listener is attached on
			// every setItems call.
			gestureListView.setOnListFlingStopedListener(flingStopListener);
			if (Build.VERSION.SDK_INT >= 14) {
				gestureListView.setOnHoverListener(new View.OnHoverListener() {
					@Override
					public boolean onHover(View v, MotionEvent event) {
						// With accessibility on, hover events are converted by TouchEventHelper
						// and replayed as touches, so explore-by-touch drives the gesture list.
						// The adjusted event is recycled after dispatch. When accessibility is off
						// the hover is consumed and dropped.
						if (SpeakManager.getInstance().isAccessibilityEnabled()) {
							MotionEvent adjustedEvent = TouchEventHelper
									.adjustEvent(event);
							boolean result = dispatchTouchEvent(adjustedEvent);
							adjustedEvent.recycle();
							return result;
						}
						return true;
					};
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!SpeakStateManager.isNormalMode()) {
			// The gesture list sees every key first, and the activity's own handling still runs
			// regardless of what it does.
			gestureListView.handleKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!SpeakStateManager.isNormalMode()) {
			gestureListView.handleKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// gestureListView is null in normal mode, hence the check.
		if (gestureListView != null) {
			gestureListView.stopScroll();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In normal mode the announcement returns at once, because speakCurrentItem does nothing
		// there.
		if (refreshOnResume) {
			announceList();
		}
		applyTheme();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!SpeakStateManager.isNormalMode() && hasFocus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	public void applyTheme() {
		if (SpeakStateManager.isNormalMode()) {
			return;
		}

		// The theme is re-read from the provider on every resume and stored in the shared static
		// currentTheme. Values other than the two known themes leave the background and divider
		// unchanged, but items are still refreshed.
		currentTheme = getListTheme(this);
		if (currentTheme == THEME_DEFAULT) {
			gestureListView
					.setBackgroundResource(ColorIds.common_list_bg);
			gestureListView.setDivider(getResources().getDrawable(
					ColorIds.common_list_divider));
			gestureListView.setDividerHeight(1);

		} else if (currentTheme == THEME_DARK) {
			gestureListView.setBackgroundResource(ColorIds.common_list_bg_2);
			gestureListView.setDivider(getResources().getDrawable(
					ColorIds.common_list_divider_2));
			gestureListView.setDividerHeight(1);
		}
		CommonListItem.resetDefBackground();

		gestureListView.refreshItems();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void announceList() {
		// The three arguments are not read by speakCurrentItem, so zeros are passed.
		speakCurrentItem(0, 0, 0);
	}
}
