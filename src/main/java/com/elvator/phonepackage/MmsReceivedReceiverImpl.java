/*
 * Handles a newly received MMS. It looks up the sender in the mms addr table and, unless the
 * address is empty or blocked, raises the new-message alert and may speak an announcement naming
 * the contact or the number. Errors are only logged.
 */
package com.elvator.phonepackage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.keys.StorageHelper;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.common.prompt.PromptType;
import com.elvator.phonepackage.kc.R;
import com.klinker.android.send_message.MmsReceivedReceiver;

public class MmsReceivedReceiverImpl extends MmsReceivedReceiver {
	@Override
	public void onMessageReceived(Context context, Uri messageUri) {
		Log.v("MmsReceived", "message received: " + messageUri.toString());
		String address = getSenderAddress(context, messageUri);
		if (!TextUtils.isEmpty(address) && !BlacklistManager.getInstance(context).isBlocked(address, 1)) {
			int notify = SpeakManager.getInstance().getInt("SmspromptEnabled", -1);

			SMSReceiver.alertNewSms(context, "", "");

			// A value of 2 always speaks, and 1 speaks only when not in a call. Any other value,
			// including the unset -1, stays silent, while the alert above fires in every case.
			if (notify == 2 ||
					(notify == 1 && !StorageHelper.isInCall(context))) {
				String name = DeviceUtil.getContactName(context, address);
				// The contact name is preferred, and the raw address is used when no name is
				// found.
				String info = context.getString(R.string.income_mms_prompt, (TextUtils.isEmpty(name)) ? address : name);
				SpeakManager.getInstance().speakWithPrefixQueued(PromptType.InCall, info);
			}
		}
	}

	@Override
	public void onError(Context context, String error) {
		Log.v("MmsReceived", "error: " + error);
	}

	public static String getSenderAddress(Context context, Uri messageUri) {
		String recipient = "";
		Cursor cursor = null;
		try {
			long messageId = ContentUris.parseId(messageUri);
			Uri.Builder builder = Uri.parse("content://mms/").buildUpon();
			builder.appendPath(String.valueOf(messageId)).appendPath("addr");
			String[] selectColumns = new String[]{"address", "type"};
			String selectWhere = "type = ?";
			// 137 is the "from" address type
			String[] selectArgs = new String[]{
					"137"
			};
			cursor = context.getContentResolver().query(builder.build(),
					selectColumns, selectWhere, selectArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					recipient = cursor.getString(cursor.getColumnIndexOrThrow("address"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return recipient;
	}
}
