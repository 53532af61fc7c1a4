package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.android.providers.media.MediaProvider;
import com.elvator.phoneapp.ScreenReaderHost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, as its launcher would: the host's part installs the screen-reader
 * stand-in, then DMTXMainActivity opens. What the app speaks is printed by the stand-in ("SPEAK: ..."),
 * what it shows is printed here. Keys are read from standard input, one a line: up, down, enter, back,
 * a digit, or quit (end of input quits too).
 * Run: mvn -q -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		// the host's part: the screen reader and the system's providers, with a little data
		ScreenReaderHost.install();
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ContactsProviderHost.addContact("Anna", "5550101");
		TelephonyProviderHost.addSms("5550101", "See you at six", Telephony.Sms.MESSAGE_TYPE_INBOX, System.currentTimeMillis(), false);
		open(Robolectric.buildActivity(DMTXMainActivity.class));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			Integer code = KEYS.get(line.trim());
			if (code == null) {
				System.out.println("keys: up, down, enter, back, 0-9, quit");
				continue;
			}
			Activity activity = screens.peek().get();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			settle();
		}
	}

	private static final java.util.Map<String, Integer> KEYS = new java.util.HashMap<>();
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("enter", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
		for (int i = 0; i <= 9; i++) {
			KEYS.put(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
		}
	}

	private void open(ActivityController<? extends Activity> controller) {
		screens.push(controller);
		controller.setup();
		settle();
	}

	/** Runs what is queued, follows a started screen, drops finished ones, and prints the screen shown. */
	private void settle() {
		// lets the screen's background loading finish, as the time a person takes would
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Activity top = screens.peek().get();
		Intent next = shadowOf(top).getNextStartedActivity();
		if (next != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(top.getPackageName())) {
			try {
				Class<? extends Activity> cls = Class.forName(resolve(next.getComponent().getClassName())).asSubclass(Activity.class);
				open(Robolectric.buildActivity(cls, next));
				return;
			} catch (ClassNotFoundException e) {
				System.out.println("(cannot open " + next.getComponent().getClassName() + ")");
			}
		}
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
		}
		if (screens.isEmpty()) {
			System.out.println("(app closed)");
			return;
		}
		Activity shown = screens.peek().get();
		System.out.println("SCREEN: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "  ");
	}

	/** The manifest's alias for the phone screen. */
	private static String resolve(String name) {
		return name.equals("com.elvator.phonepackage.PhoneCallActivity") ? "com.elvator.phonepackage.phone.MainActivity" : name;
	}

	/** Prints the text that the screen shows; "> " marks the selected row. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.isSelected() || view.isActivated()) {
			indent = "  > ";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
