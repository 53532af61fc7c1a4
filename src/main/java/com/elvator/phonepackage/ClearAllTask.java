/*
 * Runs as a progress-dialog task that deletes every SMS row with type 6 and every MMS row with
 * msg_box 6, then speaks a confirmation and closes the owning message list.
 */
package com.elvator.phonepackage;

import app.common.AppHelper;
import app.dialog.DefaultTaskCallback;
import app.dialog.TaskProgressDialog;

import com.elvator.phonepackage.kc.R;

class ClearAllTask extends DefaultTaskCallback {
	final ThreadMenu menu;

	ClearAllTask(ThreadMenu menu) {
		this.menu = menu;
	}

	@Override
	public Integer runTask(TaskProgressDialog dialog) {
		menu.list.getContentResolver().delete(MMSSMSList.SMS_URI, "type = 6", null);
		menu.list.getContentResolver().delete(MMSSMSList.MMS_URI, "msg_box = 6", null);

		return 200;
	}

	@Override
	public boolean shouldShowSuccess() {
		AppHelper.speak(menu.list.getString(R.string.deleteok));
		// Finishing menu.list closes the whole message list activity, not just the menu page.
		menu.list.finish();
		return true;
	}
}
