/*
 * Places an outgoing call to the number that start() handed over through static fields, optionally
 * after a spoken confirmation. On first use, when confirm_before_dail is unset, a two-item page
 * asks the user to choose. The chosen item id is stored and reused. When at least two SIMs are
 * active, dialing uses the sim_default slot. The activity finishes after dialing, when the
 * confirmation closes, or as soon as it is paused.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.dialog.ConfirmDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

public class LaunchHelper extends CommonListActivity {
	private BroadcastReceiver directDialReceiver = null;

	/**
	 * These are static so start() can pass them without intent extras; a later start() call
	 * overwrites the values of any pending launch.
	 */
	private static String phoneNumber, displayName;

	public static void start(Context ctx, String toName, String toNum) {
		phoneNumber = toNum;
		displayName = toName;
		Intent intent = new Intent(ctx, LaunchHelper.class);
		// FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private void dial() {
		int simDefault = SpeakManager.getInstance().getInt("sim_default", -1);
		if (PhoneUtil.isValidNumber(phoneNumber)) {
			// A stored slot is used only on multi-SIM devices. sim_default of -1 means no
			// preference, and slot -1 leaves the choice to PhoneUtil.
			if (PhoneUtil.getActiveSimCount(this) >= 2 && simDefault != -1) {
				PhoneUtil.dialNumberWithSlot(this, phoneNumber, simDefault);
				return;
			}
			PhoneUtil.dialNumberWithSlot(this, phoneNumber, -1);
		} else {
			if (PhoneUtil.getActiveSimCount(this) >= 2 && simDefault != -1) {
				PhoneUtil.selectSimForCall(this, phoneNumber, simDefault);
				return;
			}
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
		}
	}

	private void confirmAndDial() {
		// A stored 0 means confirm first, and any other value dials at once. The item ids 0 and 1
		// on the setup page map to these values.
		boolean confirmBeforeDial = SpeakManager.getInstance().getInt("confirm_before_dail", 0) == 0;
		if (confirmBeforeDial) {
			String toNumDisplay = TextUtils.isEmpty(displayName) ? phoneNumber : displayName;
			final ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.sure_call_w,
					toNumDisplay)) {
				@Override
				public String getSpeechText() {
					return "[n1]" + super.getSpeechText();
				}
			};
			confirmDialog.setResultListener(result -> {
					if (result) {
						dial();
					}
					finish();
				});
			confirmDialog.show();
			// Broadcasting the directdial action accepts the open dialog as if the user had
			// confirmed it. The receiver is unregistered in onDestroy.
			directDialReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					confirmDialog.confirm();
				}
			};
			registerReceiver(directDialReceiver, new IntentFilter("com.elvator.phonepackage.action.directdial"));
		} else {
			dial();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		speakPrompt = "";
		enterAction = null;

		int confirmBeforeDial = SpeakManager.getInstance().getInt("confirm_before_dail", -1);

		if (confirmBeforeDial == -1) {
			ListPage listPage = new ListPage(this) {

				@Override
				public void onCommonItemClick(ActionListItem item) {
					SpeakManager.getInstance().putInt("confirm_before_dail", item.itemId);
					confirmAndDial();
				}

				@Override
				public void loadItems(List<CommonListItem> items) {
					items.add(new ActionListItem(0, getString(R.string.make_a_call_to_conf)));
					items.add(new ActionListItem(1, getString(R.string.tap_call_or_enter_a)));
				}

				@Override
				public String getDefaultTitle() {
					return getString(R.string.please_select_a_cal);
				}
			};
			pushPage(listPage);
		} else {
			confirmAndDial();
		}
	}

	@Override
	protected void onDestroy() {
		if (directDialReceiver != null) {
			unregisterReceiver(directDialReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}


}
