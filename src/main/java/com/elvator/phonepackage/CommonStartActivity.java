/*
 * Base activity for the phone screens. onCreate does shared start-up: one-time setup of device,
 * config and accessibility, guarded by PhoneCallManager's listener flag. It also starts
 * PhoneCallService when none is known, and posts the creation of the AppDialog to the service's
 * listen handler. That dialog later handles a successful result for request code 1000. Back closes
 * the activity at level 1 and otherwise goes up one level.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.elvator.common.AppDialog;
import com.elvator.common.ConfigFile;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.support.ui.CommonListActivity;

public class CommonStartActivity extends CommonListActivity {
	/**
	 * Volatile because it is assigned inside a task posted to PhoneCallService.listenHandler and
	 * read in onActivityResult.
	 */
	private volatile AppDialog activityResultTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 with RESULT_OK runs the handler, which is set asynchronously in
		// onCreate and may still be null if a result arrives first.
		AppDialog task = activityResultTask;
		if ((requestCode == 1000) && (resultCode == RESULT_OK) && (task != null)) {
			task.handle();
		}
	}

	@Override
	public void onBackPressed() {
		if (level == 1) {
			finish();
		} else {
			goBack(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Once the flag is set, later activities skip this setup.
		if (!PhoneCallManager.getInstance().isListenerActive()) {
			DeviceUtil.setup(this);
			DeviceUtil.initialize(this);

			// The config file lives in the app's private files directory.
			ConfigFile.init(getFilesDir().getAbsolutePath() + "/config.data");

			SpeakManager.getInstance().initAccessibility(this);
			PhoneCallManager.getInstance().setListenerActive(true);
		}

		CallVolumeManager.initVolumeSettings(this);
		// A new service is started only when the manager holds no service reference.
		if (PhoneCallManager.getInstance().getPhoneCallService() == null) {
			Intent intent = new Intent();
			intent.setClass(this, PhoneCallService.class);
			startService(intent);
		}

        PhoneCallService.listenHandler.post(() -> activityResultTask = PhoneUtil.createAppDialog(this));

		MultipSimAdapter.getInstance().checkAdapter(this);
		
		startService(new Intent(this, SmsdbObserveService.class));
	}

	@Override
	protected void onDestroy() {
		try {
			// unbindService throws when the connection was not bound from this activity, and that
			// exception is ignored so the rest of onDestroy still runs.
			unbindService(PhoneCallManager.speakServiceConnection);
		}catch(Exception e) {
		}
		super.onDestroy();
	}
	
	protected void playSpeakEffect() {
		ISpeakService ss = SpeakManager.getInstance().getService();
		// Without a connected speak service no effect is played.
		if(ss != null) {
			try {
				ss.SpeakEffectWithMoreParameters(49, 1f, 1f, false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
