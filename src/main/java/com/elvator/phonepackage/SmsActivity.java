/*
 * Counts messages in the system SMS and MMS providers and builds a spoken menu of message actions,
 * choosing what to open by each item's string id. Each count runs a content-resolver query and
 * takes the cursor's row count. The menu is rebuilt on resume while the list is at level one. The
 * activity publishes itself in SmsdbObserveService.activeSmsActivity between resume and pause.
 * onCreate starts the mmssms MainActivity and finishes at once.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import app.analytics.Analytics;
import app.dialog.InputDialog;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.mmssms.MainActivity;

import java.util.HashMap;
import java.util.Map;

//短信界面
public class SmsActivity extends CommonStartActivity {
	/**
	 * Maps a conversation thread id to its address text; the search step keeps only the threads
	 * whose address contains the keyword, and the map is cleared in onDestroy.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, String> threadAddresses = new HashMap<Integer, String>();
	/**
	 * Gates the search worker, which polls every 100 ms until this becomes true before it reads
	 * threadAddresses.
	 */
	private boolean loaded = false;
	/**
	 * Rebuilds the top-level items from scratch on each call; clearing first stops repeated
	 * refreshes from stacking duplicate entries.
	 */
	ListTouchFormActivity.LevelCallback menuBuilder = new ListTouchFormActivity.LevelCallback() {
		@Override
		public void invoke() {
			items.clear();
			items.add(new ActionListItem(R.string.search, getString(R.string.search)));
			unreadCount();
			// The label has the current conversation count formatted into it, and its spoken form
			// swaps the marker "[n0]" for "[n2]" in the base speak string.
			items.add(new ActionListItem(R.string.viewsms, getString(R.string.viewsms, conversationCount())){
				@Override
				protected String getSpeakString() {
					return super.getSpeakString().replace("[n0]", "[n2]");
				}
			});
			
			items.add(new ActionListItem(R.string.sendmms, getString(R.string.sendmms)));
		}
	};
	
	private int draftCount() {
		return SmsDraftDbHelper.getCount(this);
	}
	
	/**
	 * Sums two queries: SMS rows with type=1 and MMS rows with msg_box=1.
	 */
	private int inboxCount() {
		return countMessages("content://sms", "type=1")
				+ countMessages("content://mms", "msg_box=1");
	}
	
	private int outboxCount() {
		return countMessages("content://sms", "type=2")
				+ countMessages("content://mms", "msg_box=2");

	}
	
	private int unreadCount() {
		return countMessages("content://sms", "read=0")
				+ countMessages("content://mms", "read=0");
	}
	
	/**
	 * Counts conversation threads that hold at least one SMS whose type is not 6 or one MMS whose
	 * msg_box is not 6; the projection is limited to three columns.
	 */
	private int conversationCount() {			
		return countMessages("content://mms-sms/conversations?simple=true",
								"_id IN (SELECT DISTINCT thread_id FROM sms WHERE type <> 6) OR _id IN (SELECT DISTINCT thread_id FROM pdu WHERE msg_box <> 6)",
								new String[]{"_id", "date", "has_attachment"});
	}
	
	private int countMessages(String uriStr, String selection) {
		return countMessages(uriStr, selection, null);
	}
	
	/**
	 * Returns 0 when the resolver gives a null cursor; a null projection requests all columns. The
	 * cursor is closed right after its count is read.
	 */
	private int countMessages(String uriStr, String selection, String[] projections) {
		int result = 0;
		Uri uri = Uri.parse(uriStr);
		Cursor cursor = getContentResolver().query(uri, projections, selection, null, null);
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}
	
	public void refreshList() {
		// Only level one holds the menu built by menuBuilder, so other levels are left as they
		// are; notifyDataSetChanged makes the adapter re-read items.
		if (level == 1) {
			menuBuilder.invoke();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().queueSpeak(getString(R.string.back));
		// The "back" prompt is queued in both cases; at level one the activity itself closes,
		// deeper levels step up one level through goBack.
		if(level == 1) {
			super.onBackPressed();
		} else {
			goBack(this);
		}
	}
	
	public SmsActivity() {
		// 此点击监听器创建后未被挂接到列表
		new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Intent intent = null;
				switch(items.get(position).itemId) {
				case R.string.search:
					InputDialog.show(SmsActivity.this, getString(R.string.please_enter_text_c), null, null, 
							InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator, new InputDialog.OnInputListener() {
								@Override
								public void onInput(final String keyword) {
									// The progress dialog is shown 100 ms after the input dialog
									// reports the keyword.
									handler.postDelayed(new Runnable() {
										String threadIds;
										@Override
										public void run() {
											TaskProgressDialog.showTask(SmsActivity.this, null, getString(R.string.search), new TaskCallback() {

												@Override
												public Integer runTask(TaskProgressDialog dialog) {
													while(!loaded) {
														try {
															Thread.sleep(100);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													
													// Builds an IN clause from the matching threads,
													// e.g. {3:"10086", 7:"13810086", 9:"555"} with
													// keyword "100" gives "thread_id in (3,7)"; with no
													// match, first stays true and threadIds becomes the
													// empty string.
													StringBuilder sb = new StringBuilder();
													boolean first = true;
													sb.append("thread_id in (");
													for (Map.Entry<Integer, String> threadAddress : threadAddresses.entrySet()) {
														int threadId = threadAddress.getKey();
														String address = threadAddress.getValue();
														if (!address.contains(keyword)) {
															continue;
														}
														if (first) {
															first = false;
														} else {
															sb.append(",");
														}
														sb.append(threadId);
													}
													sb.append(")");
													threadIds = first ? "" : sb.toString();
													return 200;												
												}

												@Override
												public boolean shouldShowSuccess() {
													// Runs after runTask has set threadIds, and passes
													// it with the keyword to MMSSMSList in search mode.
													Intent it = new Intent(getApplication(), MMSSMSList.class);
													it.putExtra("thread_ids", threadIds);
													it.putExtra("keyword", keyword);
													it.putExtra("InvokeType", MMSSMSList.SEARCH_TYPE);
													startActivity(it);
													return true;
												}

												@Override
												public boolean shouldShowError(int errCode) {
													return false;
												}
												
												@Override
												public void onCancelled() {
													
												}
												
											});
										}
									}, 100);								
								}
							});
					return;
				case R.string.sendmms:
					MMSActivity.start2(SmsActivity.this);
					return;
				case R.string.viewsms:
					Analytics.onEvent(SmsActivity.this, "Phone_4");
					// Each list case checks its count first, so an empty box is announced by
					// speech instead of opening an empty list.
					if (conversationCount() > 0) {
						intent = new Intent(getApplication(), MMSSMSList.class);
						startActivity(intent);
					} else {
						SpeakManager.getInstance().queueSpeak(getString(R.string.information_is_empt));
					}
					return;
				case R.string.unreadsms:
					Analytics.onEvent(SmsActivity.this, "Phone_3");
					if (unreadCount() > 0) {
						intent = new Intent(getApplication(), MMSSMSList.class);
						intent.putExtra("InvokeType", 2);
						startActivity(intent);
					} else {
						SpeakManager.getInstance().queueSpeak(getString(R.string.unread_sms_is_empty));
					}
					return;
				case R.string.inbox:
					Analytics.onEvent(SmsActivity.this, "Phone_5");
					if (inboxCount() > 0) {
						intent = new Intent(getApplication(), MMSSMSList.class);
						intent.putExtra("InvokeType", MMSSMSList.INBOX_TYPE);
						startActivity(intent);
					} else {
						SpeakManager.getInstance().queueSpeak(getString(R.string.inbox_is_empty));
					}
					return;
				case R.string.outbox:
					Analytics.onEvent(SmsActivity.this, "Phone_6");
					if (outboxCount() > 0) {
						intent = new Intent(getApplication(), MMSSMSList.class);
						intent.putExtra("InvokeType", MMSSMSList.OUTBOX_TYPE);
						startActivity(intent);
					} else {
						SpeakManager.getInstance().queueSpeak(getString(R.string.outbox_is_empty));
					}
					return;
				case R.string.draftbox:
					Analytics.onEvent(SmsActivity.this, "Phone_7");
					if (draftCount() > 0) {
						intent = new Intent(SmsActivity.this, SmsDraftList.class);
						startActivity(intent);
					} else {
						SpeakManager.getInstance().queueSpeak(getString(R.string.draft_is_empty));
					}
					return;
					case R.string.sendsmsbynumber:
						Analytics.onEvent(SmsActivity.this, "Phone_9");
						intent = new Intent(getApplication(), SmsCompose.class);
						startActivity(intent);
						return;
					case R.string.sendsmsbycontact:
						Analytics.onEvent(SmsActivity.this, "Phone_8");
						intent = new Intent(getApplication(), ContactList.class);
						intent.putExtra("InvokeType", 1);
						startActivity(intent);
						return;
				}
		}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity hands off to MainActivity and closes itself, so the menu code above runs
		// only if the activity is resumed before finish takes effect.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	@Override
	protected void onDestroy() {
		threadAddresses.clear();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static reference so the service does not hold or refresh this activity while
		// it is paused.
		SmsdbObserveService.activeSmsActivity = null;
	}

	@Override
	protected void onResume() {
		refreshList();
		SmsdbObserveService.activeSmsActivity = this;
		super.onResume();
	}
}
