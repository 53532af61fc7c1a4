/*
 * Main call-history page: it queries the system call log, folds rows with the same number and call
 * type into one CallLogEntry each, and lists those entries newest first. reload(boolean) rebuilds
 * the grouped list from the current search text and call-type filter, which the search box watcher
 * and the category menu both change, and init must run first so simId is set for the SIM labels.
 * Contact names are looked up per entry on a background thread when an entry becomes visible, or
 * on the calling thread when it is spoken first, and a Handler then refreshes the adapter. The
 * page also opens the per-entry CallLogMenu and a multi-select page for batch deletes.
 */
package com.elvator.phonepackage.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.editor.ListNavDialog;
import com.elvator.phonepackage.CallHistory;
import com.elvator.phonepackage.CallRecordItem;
import com.elvator.phonepackage.MultiSelectListHandler;
import com.elvator.phonepackage.MultipSimAdapter;
import com.elvator.phonepackage.PhoneUtil;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogList extends ListPage {
	/**
	 * -1 means no type filter; other values are CallLog.Calls type codes set from the category
	 * menu.
	 */
	private int callTypeFilter = -1;
    private final EditText searchBox;
	/**
	 * Grouped entries in query order (newest first), one per number and type pair; loadItems and
	 * the batch-delete page both copy from this list.
	 */
	private final List<CallRecordItem> items = new ArrayList<>();
	/**
	 * Finds the group a cursor row belongs to by the key number + "," + type; a null number gives
	 * a key starting with null.
	 */
	private Map<String, CallLogEntry> itemsByKey = new HashMap<String, CallLogEntry>();

    private String searchText;

    /**
     * Bound to the looper of the thread that creates the page, so background lookups in
     * CallLogEntry can post an adapter refresh back to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            activity.adapter.notifyDataSetChanged();
        }
    };

	public CallLogList(CommonListActivity activity, EditText searchBox, ImageView calllog_cat) {
		super(activity);
        this.searchBox = searchBox;

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the text and re-queries the call log with notify set.
                searchText = s.toString();
                reload(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        calllog_cat.setOnClickListener(v -> showCategoryMenu(v));
	}

    private void showCategoryMenu(View v) {
        ListNavDialog.show(getActivity(), activity.getString(R.string.calllog_cate_menu), new ListNavDialog.NavState() {
            @Override
            public String getTitle() {
                return activity.getString(R.string.calllog_cate_menu);
            }

            @Override
            public void onListItemClick(ListNavDialog dlg, ActionListItem item) {
                switch (item.itemId) {
                    case R.string.allcalls:
                        callTypeFilter = -1;
                        break;

                    case R.string.dialedcalls:
                        callTypeFilter = 2;
                        break;

                    case R.string.acceptcalls:
                        callTypeFilter = 1;
                        break;

                    case R.string.missingcalls:
                        callTypeFilter = 3;
                        break;

                    case R.string.rejectedcalls:
                        callTypeFilter = 5;
                        break;

                    case R.string.call_interception_records:
                        callTypeFilter = 6;
                        break;

                    default:
                        break;
                }

                // With search text present, clearing the box fires onTextChanged, which already
                // reloads with the new filter; reloading here as well would query twice.
                if (TextUtils.isEmpty(searchText)) {
                    reload(true);
                } else {
                    searchBox.setText("");
                }

                dlg.dismiss();
            }

            @Override
            public void populate(List<CommonListItem> items) {
                items.add(new ActionListItem(R.string.allcalls, activity.getString(R.string.allcalls)));
                items.add(new ActionListItem(R.string.dialedcalls, activity.getString(R.string.dialedcalls)));
                items.add(new ActionListItem(R.string.acceptcalls, activity.getString(R.string.acceptcalls)));
                items.add(new ActionListItem(R.string.missingcalls, activity.getString(R.string.missingcalls)));
                items.add(new ActionListItem(R.string.rejectedcalls, activity.getString(R.string.rejectedcalls)));
                items.add(new ActionListItem(R.string.call_interception_records, activity.getString(R.string.call_interception_records)));
            }
        }, null);
    }

    /**
     * Re-queries the call log and rebuilds items and itemsByKey. Example: search text 12 with the
     * missed filter gives the selection (number LIKE ? OR name LIKE ?) AND type = 3, with both
     * arguments %12%.
     */
    private void reload(boolean notify) {
        // 构建查询条件并缓存
        StringBuilder selection = null;
        String[] selectionArgs = null;
        if (searchText != null && !searchText.isEmpty()) {
            // 如果存在查询条件
            selection = new StringBuilder();
            selection.append(Calls.NUMBER).append(" LIKE ?")
                    .append(" OR ")
                    .append(Calls.CACHED_NAME).append(" LIKE ?");

            selectionArgs = new String[2];
            selectionArgs[0] = "%" + searchText + "%";
            selectionArgs[1] = "%" + searchText + "%";
        }

        if (callTypeFilter != -1) {
            if (selection != null) {
                // OR 条件需加括号后再与类型过滤组合
                selection.insert(0, "(").append(")");
                selection.append(" AND ");
            } else {
                selection = new StringBuilder();
            }

            // 存在calltype过滤条件
            selection.append(Calls.TYPE).append(" = ").append(callTypeFilter);
        }

        items.clear();
        itemsByKey.clear();
        // The previous cursor is closed before the field is replaced; the new cursor stays open
        // afterwards and is also read by loadVisibleItems.
        closeCursor();
        cursor = activity.getContentResolver().query(Calls.CONTENT_URI, null, selection != null ? selection.toString() : null, selectionArgs, "date DESC");

        final int numberColumn = cursor.getColumnIndex(Calls.NUMBER);
        final int typeColumn = cursor.getColumnIndex(Calls.TYPE);
        final int IdColumn = cursor.getColumnIndex(Calls._ID);
        final int dateColumn = cursor.getColumnIndex(Calls.DATE);
        final int durationColumn = cursor.getColumnIndex(Calls.DURATION);

        // Rows arrive newest first, so the first row of a group supplies the entry's id, date,
        // duration and SIM label, and later rows of that group only raise its count.
        while(cursor.moveToNext()) {
            String number = cursor.getString(numberColumn);
            int type = cursor.getInt(typeColumn);

            long date = cursor.getLong(dateColumn);
            long duration = cursor.getLong(durationColumn);
            String key = number + "," + type;
            CallLogEntry entry = itemsByKey.get(key);
            if (entry != null) {
                entry.addDuration(date, duration);
            } else {
                // simId comes from init, which assigns it before its own reload(false).
                String simLabel = MultipSimAdapter.getInstance().getSlotDes(activity, cursor, false, simId);
                int id = cursor.getInt(IdColumn);
                entry = new CallLogEntry(activity, true, id, number, type, date, duration, simLabel);
                itemsByKey.put(key, entry);
                items.add(entry);
            }
        }

        // The inherited reload() is called only when notify is true; init passes false.
        if (notify) {
            reload();
        }
    }

	private int simId;

	/**
	 * Fills items for positions startPosition up to endPosition. When the first item in range is
	 * not a CallLogEntry, list position i is taken to match cursor row i and placeholder
	 * CallRecordItems are filled from the cursor; otherwise each unloaded CallLogEntry in range
	 * starts its contact lookup.
	 */
	protected void loadVisibleItems(int startPosition, int endPosition) {
		List<CommonListItem> libs = getItems();
		// A negative start skips libs.get by short-circuit and enters this branch, where the range
		// check below then fills nothing unless the cursor is unusable.
		if (startPosition < 0 || !(libs.get(startPosition) instanceof CallLogEntry)) {
			// A missing, closed or empty cursor finishes the activity.
			if (cursor == null || cursor.isClosed() || cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                activity.finish();
			} else if (cursor != null && startPosition >= 0 && startPosition < cursor.getCount() && cursor.moveToPosition(startPosition)) {
				final int numberColumn = cursor.getColumnIndex(Calls.NUMBER);
				final int typeColumn = cursor.getColumnIndex(Calls.TYPE);
				final int IdColumn = cursor.getColumnIndex(Calls._ID);
				final int dateColumn = cursor.getColumnIndex(Calls.DATE);
				final int durationColumn = cursor.getColumnIndex(Calls.DURATION);
				final int  mRingTimes = cursor.getColumnIndex("ring_times");
				do {
					String number = null;
					String name = null;
					final CallRecordItem item = (CallRecordItem)libs.get(startPosition);
					if(!item.isDummy) {
						// In a do-while, continue jumps to the loop condition, so an item that is
						// already filled still advances the cursor and the position together.
						continue;
					}
					number = cursor.getString(numberColumn);
					name = DeviceUtil.getContactName(activity, number);

					int callType = cursor.getInt(typeColumn);
					int id = cursor.getInt(IdColumn);
					long date = cursor.getLong(dateColumn);
					long duration = cursor.getLong(durationColumn);
					long rt = 0L;
					// ring_times is read only when the cursor has that column; otherwise rt stays
					// 0.
					if (mRingTimes != -1) {
						 rt = cursor.getLong(mRingTimes);
					}

					boolean hasName = false;
					// hasName is set true when the lookup returns nothing or blank, and the number
					// is then used as the name.
					if(name == null || name.trim().length() == 0) {
						hasName = true;
						name = number;
					}
					String simLabel = MultipSimAdapter.getInstance().getSlotDes(activity, cursor, false, simId);
					item.setCallInfo(id, name, number, callType, hasName, date, duration, rt, simLabel);
				} while (cursor.moveToNext() && ++startPosition < endPosition);
			}
		} else {
			while(startPosition < endPosition) {
				CallLogEntry entry = (CallLogEntry)libs.get(startPosition++);
				// loaded keeps the same lookup thread from being started twice; formatDuration
				// sets it as well.
				if (!entry.loaded) {
					entry.loaded = true;
					entry.formatDuration();
				}
			}
		}
	}

	@Override
	public void onItemClicked(CommonListItem item) {
		CallRecordItem ri = (CallRecordItem) item;
		PhoneUtil.callNumber(activity, ri.number, ri.contactName);
	}

	/**
	 * Holds the most recent call-log query; CallGroupList replaces it through its owner reference
	 * after closing the previous one.
	 */
	Cursor cursor;

	@Override
	public void loadItems(List<CommonListItem> libs) {
		((MainActivity)activity).showBottomNav();
		// Only copies the grouped entries; the query itself happens in reload(boolean).
		libs.addAll(items);
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(R.string.callhistory_w);
	}

    public void refresh(boolean notify) {
        reload(notify);
    }

	/**
	 * One row of the grouped list: the newest call for a number and type, plus how many calls
	 * share that pair. contactName and number both start as the raw number; the lookup thread
	 * later replaces number with the contact name when one exists.
	 */
	class CallLogEntry extends CallRecordItem {
		/**
		 * Calls in the group; the constructor raises it to 1 and addDuration adds one per further
		 * row.
		 */
		int count = 0;

		CallLogEntry(ListTouchFormActivity activity, boolean isDummy, int id, String contactName, int callType,
					 long date, long duration, String simLabel) {
			super(activity, isDummy);
			this.slot = id;
			this.contactName = contactName;
			this.number = contactName;
			this.callType = callType;
			this.date = date;
			this.duration = duration;
			count++;
			// Provisional texts holding only the date, used until updateTexts runs after the
			// lookup.
			speakText = "," + "[n0]" + DeviceUtil.formatDate(activity, date, true);
			description = DeviceUtil.formatDate(activity, date, false);
			this.simLabel = simLabel;
		}

		@Override
		protected void updateTexts() {
			String phoneArea = PhoneUtil.getPhoneArea(contactName);
			StringBuilder st1 = new StringBuilder(), st2 = new StringBuilder();
            // The call-type prefix is spoken unless the host is a CallHistory that is not in
            // single mode.
            if (!(activity instanceof CallHistory) || ((CallHistory)activity).isSingleMode()) {
                st1.append(CallRecordItem.getCallTypeText(activity, callType)).append(":");
            }
			st1.append(",");

			// When showNumber is set the raw number is spoken with the [n1] marker; otherwise
			// number, which then holds the contact name, is used.
			st1.append(showNumber ? ("[n1]" + contactName) : number);
			st1.append(",");

			// Area and SIM label go into both the spoken text (st1) and the description (st2), and
			// only when present.
			if(!TextUtils.isEmpty(phoneArea))
			{
				st1.append(phoneArea);
				st1.append(",");

				st2.append(phoneArea);
				st2.append(",");
			}

			if (simLabel != null) {
				st1.append(simLabel);
				st1.append(",");

				st2.append(simLabel);
				st2.append(",");
			}

			st1.append("[n0]").append(formatDate(activity, date, true));
			st2.append(formatDate(activity, date, false));

			// The spoken text ends with the group size, e.g. the calllog_count string formatted
			// with 3 for a group of three calls.
			speakText = st1.append(",").append(activity.getString(R.string.calllog_count, count)).toString();
			description = st2.toString();
		}


		/**
		 * Records one more call in the group; only the count changes.
		 */
		public void addDuration(long date, long duration) {
			count++;
		}

		boolean loaded = false;

		/**
		 * Called when the lookup finishes: stores the display text and flag, rebuilds both texts,
		 * and marks the entry as filled and loaded.
		 */
		public void setNumber(String number, boolean showNumber) {
			this.number = number;
			this.showNumber = showNumber;
			updateTexts();
			isDummy = false;
			loaded = true;
		}

		/**
		 * Starts the background lookup; loaded is set first so loadVisibleItems and getSpeakString
		 * do not start it again.
		 */
		public void formatDuration() {
			loaded = true;
			loadThread.start();
		}

		Thread loadThread = new Thread() {
			@Override
			public void run() {
				// 查询联系人名称
                number = DeviceUtil.getContactName(activity, contactName);
                boolean showNumber;
				// showNumber is true when the lookup found no name.
				if (number == null || number.trim().length() == 0) {
					number = contactName;
                    showNumber = true;
				} else {
                    showNumber = false;
                }

                setNumber(number, showNumber);

				// The adapter refresh goes through refreshHandler because this run() may execute
				// on the background thread.
				refreshHandler.sendEmptyMessage(1);
			}
		};

		/**
		 * Orders entries by call date, oldest first.
		 */
		@Override
		public int compareTo(Object another) {
			// 比较，时间
			return Long.compare(date, ((CallRecordItem) another).date);
		}

		@Override
		protected String getDescription() {
			return description + "," + activity.getString(R.string.calllog_count, count);
		}

		@Override
		protected String getItem() {
			// In a selectable list the text is prefixed with the bracketed selected or
			// not-selected label.
			return isSelectable() ? "[" + activity.getString(isSelected() ? R.string.selected : R.string.not_selected) + "]" + number : number;
		}

		@Override
		protected String getSpeakString() {
			if (!loaded) { // 尚未加载时同步加载
				loaded = true;
				// Calling run() directly does the lookup on the current thread, so the text
				// returned below already has the contact name; the refresh message is still
				// posted.
				loadThread.run();
			}
			return super.getSpeakString();
		}
	}

	/**
	 * Does nothing when the cursor is null or already closed.
	 */
	void closeCursor() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public void dialSelected() {
		// Dials the focused item; nothing happens when the selection is not a call record.
		CommonListItem sel = activity.gestureListView.getSelectedListItem();
		if(sel instanceof CallRecordItem) {
			CallRecordItem ri = (CallRecordItem) sel;
			PhoneUtil.callNumber(activity, ri.number, ri.contactName);
		}
	}

	/**
	 * Opens a multi-select page over the grouped entries and, once the selection changes and the
	 * user confirms, deletes every call-log row of each selected group.
	 */
	public void batchDelete() {
        activity.pushPage(new MultiSelectListHandler(activity) {
            @Override
            public void loadItems(List<CommonListItem> libs) {
                libs.addAll(CallLogList.this.items);

                super.loadItems(libs);
            }

            @Override
            public void onSelectionChanged() {
                List<CallRecordItem> sel = new ArrayList<CallRecordItem>();
                for(CommonListItem item : getItems()) {
                    if(item.isSelected() && item instanceof CallRecordItem) {
                        sel.add((CallRecordItem) item);
                    }
                }

                if(!sel.isEmpty()) {
					Activity a = activity;
					ConfirmDialog.show(a, a.getString(R.string.del_selection_calllog_prompt), yes -> {
						if(yes) {
							// 号码与类型成对匹配
							StringBuilder where = new StringBuilder();

							// Bound values per selected entry: number (matched with IS NULL when
							// absent), then type, and one OR-joined clause per entry.
							List<String> selectionValues = new ArrayList<String>();
							// Example: entries (123, type 3) and (no number, type 1) give
							// (number=? and type=?) or (number IS NULL and type=?) with the
							// arguments 123, 3, 1.
							for(int i = 0; i < sel.size(); i++) {
								CallRecordItem entry = sel.get(i);
								if (i > 0) {
									where.append(" or ");
								}
								if (entry.contactName == null) {
									where.append("(").append(CallLog.Calls.NUMBER).append(" IS NULL and ")
											.append(CallLog.Calls.TYPE).append("=?)");
								} else {
									where.append("(").append(CallLog.Calls.NUMBER).append("=? and ")
											.append(CallLog.Calls.TYPE).append("=?)");
									selectionValues.add(entry.contactName);
								}

								selectionValues.add(String.valueOf(entry.callType));
							}

							// Matching by number and type removes all calls folded into each
							// group, not only the newest row shown.
							activity.getContentResolver().delete(Calls.CONTENT_URI, where.toString(), selectionValues.toArray(new String[0]));

							// Only the in-memory list is updated here; the cursor is not
							// re-queried.
							CallLogList.this.items.removeAll(sel);
							AppHelper.speak(activity.getString(R.string.deleted_successfull));
							activity.goBack();
						}
					});
                } else {
                    AppHelper.speakIfEnabled(activity.getString(R.string.you_haven_039));
                }
            }
        });
    }

	/**
	 * Must run before the page shows data: sets simId, then builds the grouped list without
	 * calling the inherited reload().
	 */
	public void init() {
		simId = PhoneUtil.getActiveSimCount(activity);
        reload(false);
	}

	public void showItemMenu() {
		CommonListItem citem = activity.getGestureListView().getSelectedListItem();
		if(!(citem instanceof CallRecordItem)) {
			return;
		}

		final CallRecordItem entry = (CallRecordItem)citem;
        // The menu keeps this page as owner so its actions can reach the shared cursor and
        // batchDelete.
        activity.pushPage(new CallLogMenu(this, activity, entry));
	}
}
