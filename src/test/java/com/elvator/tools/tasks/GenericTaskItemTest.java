package com.elvator.tools.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdNode;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericTaskItemTest {

	@Test
	public void clickTaskReachesTheScreenReaderAsItsJson() {
		ScreenReaderHost.install();
		final Activity activity = Robolectric.setupActivity(Activity.class);
		SpeakManager.bindSpeakService(activity, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				SpeakManager.getInstance().onServiceConnected(ISpeakService.Stub.asInterface(service), activity, this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		GenericTaskItem task = GenericTaskItem.clickNode(
				"{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"Speaker\",\"index\":-1,\"matcheWithEquals\":true}", 2);
		// no other app's screen is reachable from the stand-in, so the node is not found
		assertEquals(-1, task.execute(activity, SpeakManager.getInstance(), 0));

		JSONObject sent = JSON.parseObject(SpeakRecord.requests.get(SpeakRecord.requests.size() - 1));
		assertEquals("performActionWithNode", sent.getString("type"));
		CmdNode node = JSON.parseObject(sent.getString("parameter"), CmdNode.class);
		assertEquals("Speaker", node.getDesc());
		CmdAction click = node.keyNode().getCmdIfThen().getThenActions().get(0);
		assertEquals(ActionType.clickAction, click.getActionType());
		assertEquals("[2]", click.getParameters());
	}
}
