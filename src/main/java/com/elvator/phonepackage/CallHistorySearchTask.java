/*
 * Carries out a keyword search of the call log for TaskProgressDialog. runTask waits for
 * CallHistoryActivity's number cache. For an initials query it first asks contacts for names that
 * match. It then collects the ids of cache entries whose text holds the keyword or one of those
 * names. The ids form a selection string, which shouldShowSuccess sends to CallHistory with
 * InvokeType 6, while shouldShowError speaks a no-results message.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.common.AppHelper;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;

import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CallHistorySearchTask implements TaskCallback {

	/**
	 * Written by runTask and read by shouldShowSuccess.
	 */
	String searchIds;
	final CallHistoryActivity activity;
	final String keyword;

	CallHistorySearchTask(CallHistoryActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public Integer runTask(TaskProgressDialog dialog) {
		// Polls in 100 ms steps until cacheCallLogNumbers has finished filling callLogNumbers.
		while (!activity.callLogCached) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		List<String> matchedContacts = new ArrayList<String>();
		if (activity.isInitialsQuery(keyword)) {
			// The contacts filter URI takes the encoded keyword and returns display names of
			// matching contacts.
			Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(keyword));
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					matchedContacts.add(cursor.getString(0));
				}
				cursor.close();
			}
		}

		// If ids 12 and 40 match, this builds "_id in (12,40)". If nothing matches, it builds "_id
		// in ()" and runTask returns -1 instead of 200.
		StringBuilder sb = new StringBuilder("_id in (");
		boolean first = true;
		for (Map.Entry<Integer, String> entry : activity.callLogNumbers.entrySet()) {
			int id = entry.getKey();
			String data = entry.getValue();
			boolean match = data.contains(keyword);

			// Contact names are tried only when the keyword itself was not found in the entry.
			if (!match && !matchedContacts.isEmpty()) {
				for (String name : matchedContacts) {
					if (data.contains(name)) {
						match = true;
						break;
					}
				}
			}

			if (match) {
				if (!first) {
					sb.append(",");
				} else {
					first = false;
				}
				sb.append(id);
			}
		}
		sb.append(")");
		searchIds = sb.toString();
		return first ? -1 : 200;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public boolean shouldShowSuccess() {
		Intent intent = new Intent(activity.getApplication(), CallHistory.class);
		intent.putExtra("search_ids", searchIds);
		intent.putExtra("keyword", keyword);
		intent.putExtra("InvokeType", 6);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean shouldShowError(int arg0) {
		AppHelper.speak(activity.getString(R.string.no_results_found));
		return true;
	}
}
