package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.elvator.telephony.IImei;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeiServiceTest {

	@Test
	public void boundServiceGivesTheImeiOfEachSlot() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setImei(0, "861234567890123");
		shadowOf(tm).setImei(1, "861234567890131");

		ImeiService service = Robolectric.buildService(ImeiService.class).create().get();
		IImei imei = IImei.Stub.asInterface(service.onBind(new Intent(context, ImeiService.class)));

		assertEquals("861234567890123", imei.getImei(0));
		assertEquals("861234567890131", imei.getImei(1));
	}
}
