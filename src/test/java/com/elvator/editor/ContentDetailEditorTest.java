package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import app.common.SignatureHelper;
import app.common.ViewIds;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.support.file.DirectorySelector;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContentDetailEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		ScreenReaderHost.install();
	}

	/** A message screen opens the body in the viewer, as mmssms.MainActivity does. */
	static ContentDetailEditor openFrom(Activity caller, Intent started) {
		ContentDetailEditor editor = Robolectric.buildActivity(ContentDetailEditor.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	static ContentDetailEditor openText(String text) {
		Activity messages = Robolectric.setupActivity(Activity.class);
		ContentDetailEditor.start(messages, text, "");
		return openFrom(messages, shadowOf(messages).getNextStartedActivity());
	}

	static void click(ListNavDialog dialog, int actionId) {
		List<CommonListItem> items = itemsOf(dialog);
		for (int i = 0; i < items.size(); i++) {
			CommonListItem item = items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				dialog.onItemClick(null, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	static List<CommonListItem> itemsOf(ListNavDialog dialog) {
		List<CommonListItem> items = new ArrayList<>();
		ListAdapter adapter = dialog.listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((CommonListItem) adapter.getItem(i));
		}
		return items;
	}

	/** The long press on the text opens the editor menu. */
	static ListNavDialog openMenu(ContentDetailEditor editor) {
		long now = SystemClock.uptimeMillis();
		editor.editText.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		editor.editText.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return (ListNavDialog) ShadowDialog.getLatestDialog();
	}

	static void type(String text) {
		InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(ViewIds.name)).setText(text);
		input.confirm();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A right swipe on the list confirms the current level (onEnter). */
	static void swipeRight(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 450, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageIsReadSearchedEditedAndReplaced() {
		ContentDetailEditor editor = openText("Call me at noon. See you at noon!");
		assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.contains("Call me at noon."));

		// search: the matches are listed and choosing the second jumps to it
		ListNavDialog dialog = openMenu(editor);
		new ReplaceCallback(editor, false, dialog).onInput("noon");
		assertEquals(2, itemsOf(dialog).size());
		dialog.onItemClick(null, null, 1, 1);
		assertEquals("Call me at noon. See you at ".length(), editor.editText.getSelectionStart());

		// edit: text typed in input mode marks the content changed
		editor.editText.setSelection(0);
		editor.editText.getText().insert(0, "Please ");

		// replace: both matches selected, confirmed, replaced
		dialog = openMenu(editor);
		new ReplaceCallback(editor, true, dialog).onInput("noon");
		type("one");
		dialog.onItemClick(null, null, 0, 0); // select all
		swipeRight(dialog.listView);
		((FlingDialog) ShadowDialog.getLatestDialog()).confirm();
		assertEquals("Please Call me at one. See you at one!", editor.editText.getText().toString());
	}

	@Test
	public void savedToAChosenFolderAndReopenedFromHistory() throws Exception {
		ContentDetailEditor editor = openText("Meeting at ten\nRoom 4");
		File chosen = folder.newFolder("notes");

		click(openMenu(editor), R.string.save_to_file);
		type("meeting");
		click((ListNavDialog) ShadowDialog.getLatestDialog(), 1); // choose a folder
		Intent selector = shadowOf(editor).getNextStartedActivity();
		assertEquals(DirectorySelector.class.getName(), selector.getComponent().getClassName());
		shadowOf(editor).receiveResult(selector, Activity.RESULT_OK,
				new Intent().putExtra("FilePathName", chosen.getAbsolutePath()));
		File saved = new File(chosen, "meeting.txt");
		assertEquals("Meeting at ten\nRoom 4", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		// the saved file opened once goes into the history, and is opened again from there
		ContentDetailEditor.start(editor, saved);
		ContentDetailEditor fromFile = openFrom(editor, shadowOf(editor).getNextStartedActivity());
		ListNavDialog menu = openMenu(fromFile);
		click(menu, R.string.open_history);
		assertEquals("meeting.txt", ((ActionListItem) itemsOf(menu).get(0)).label);
		menu.onItemClick(null, null, 0, 0);
		Intent reopened = shadowOf(fromFile).getNextStartedActivity();
		assertEquals(saved.getAbsolutePath(), reopened.getStringExtra("ContentFile"));
	}

	private static void press(ListNavDialog dialog, int keyCode) {
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		long down = SystemClock.uptimeMillis();
		dialog.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
		ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
		dialog.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
	}

	@Test
	public void menuMovesAndOpensWithKeys() {
		ContentDetailEditor editor = openText("One. Two.");
		editor.editText.setSelection(0);
		ListNavDialog menu = openMenu(editor);
		// selection start, selection to end, copy all
		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.string.copy_all, ((ActionListItem) menu.listView.getSelectedListItem()).itemId);
		press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("One. Two.", EffectPlayer.getClipboardText(editor));
	}

	@Test
	public void evaluationCopyBlocksQuickEditAndTeleprompter() {
		ContentDetailEditor editor = openText("One. Two.");
		ListNavDialog menu = openMenu(editor);
		List<CommonListItem> before = itemsOf(menu);
		SpeakRecord.clear();
		click(menu, R.string.quit_edit);
		// quick edit does not open: the menu keeps its level and nothing new is said
		assertEquals(before, itemsOf(menu));
		assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.isEmpty());
		click(menu, R.string.teleprompter);
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void noteIsSyncedToTheCloudServerTheSettingPointsAt() throws Exception {
		final Map<String, String> received = new HashMap<>();
		final CountDownLatch done = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mcloud/api/cloud/addorupdateclip.do", exchange -> {
			for (String name : new String[]{"content", "type", "token", "temp", "secret_key"}) {
				received.put(name, exchange.getRequestHeaders().getFirst(name));
			}
			byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			done.countDown();
		});
		server.start();
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("cloud_account", 0).edit().putString("token", "t-42").commit();
			SignatureHelper.signature = "certificate".getBytes(StandardCharsets.UTF_8);

			Activity notes = Robolectric.setupActivity(Activity.class);
			ContentDetailEditor editor = openFrom(notes, new Intent(notes, ContentDetailEditor.class)
					.putExtra("ContentDetail", "buy milk").putExtra("NoteId", 7));
			SpeakManager.getInstance().putString("cloud_server", "http://localhost:" + server.getAddress().getPort());
			click(openMenu(editor), R.string.save_cloudclipboard);

			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertEquals("buy milk", received.get("content"));
			assertEquals("CLIP", received.get("type"));
			assertEquals("t-42", received.get("token"));
			Map<String, String> signed = new HashMap<>(received);
			signed.remove("secret_key");
			assertEquals(SignatureHelper.buildSignedQuery(editor, signed), received.get("secret_key"));
		} finally {
			server.stop(0);
		}
	}
}
