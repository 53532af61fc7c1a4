package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.Window;
import android.widget.TextView;

import app.keys.KeyLongPressDetector;

import com.android.providers.ContactsProviderHost;
import com.android.providers.SimCardHost;
import com.android.providers.TelephonyProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.android.providers.media.MediaProvider;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Starts the app under Robolectric, as its launcher would: the host's part installs the screen-reader
 * stand-in, then DMTXMainActivity opens. What the app speaks is printed by the stand-in ("SPEAK: ..."),
 * what it shows is printed here (a dialog in front of it as "DIALOG: ..."), and a screen of another app
 * that it starts as "INTENT: ...", a message that it sends as "SMS: ..." or "MMS: ...". It does the
 * system's part: results go back to the screen that asked, covered screens pause and resume, started
 * services run. The phone's part too: permissions granted, a storage with files, the media player, the
 * microphone, two cameras. Keys go to the window in front; they are read from standard input, one a line: up,
 * down, left, right, enter (centre), ok (Enter), back, call, del, a digit, "long <key>" for a held
 * key, "type <text>" for the keyboard, or quit (end of input quits too). The editor's cloud_server setting
 * points at this machine (http://localhost:8080, or the CLOUD_SERVER environment variable).
 * Run: mvn -q -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStart.Radio.class, AppStart.Lens.class, AppStart.Microphone.class })
public class AppStart {

	/** The radio: prints each message that the app sends, on one line, and reports it sent. */
	@Implements(SmsManager.class)
	public static class Radio extends ShadowSmsManager {
		@Implementation
		protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
			System.out.println("SMS: " + to + " " + text);
			answer(sent);
		}

		@Implementation
		protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts, ArrayList<PendingIntent> sent,
				ArrayList<PendingIntent> delivered) {
			System.out.println("SMS: " + to + " " + String.join("", parts));
			for (int i = 0; sent != null && i < sent.size(); i++) {
				answer(sent.get(i));
			}
		}

		@Implementation
		protected void sendMultimediaMessage(Context context, Uri pdu, String url, Bundle config, PendingIntent sent) {
			try (InputStream in = context.getContentResolver().openInputStream(pdu)) {
				System.out.println("MMS: " + in.readAllBytes().length + " bytes");
			} catch (IOException e) {
				System.out.println("MMS: " + e);
			}
			answer(sent);
		}

		private static void answer(PendingIntent sent) {
			try {
				if (sent != null) {
					sent.send(Activity.RESULT_OK);
				}
			} catch (PendingIntent.CanceledException e) {
				System.out.println("(" + e + ")");
			}
		}
	}

	/** The phone's cameras: taking a picture hands the callback a small JPEG, as the camera does. */
	@Implements(Camera.class)
	public static class Lens extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
				jpeg.onPictureTaken(out.toByteArray(), camera);
			}
		}
	}

	/**
	 * The microphone: while the recorder records, its output file grows by the frames that the AAC
	 * encoder gives (ADTS, 44.1 kHz mono, about 43 a second, each holding silence).
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		private long since;

		@Implementation
		protected void start() {
			super.start();
			since = SystemClock.uptimeMillis();
		}

		@Implementation
		protected void resume() {
			since = SystemClock.uptimeMillis();
		}

		@Implementation
		protected void pause() {
			record();
		}

		@Implementation
		protected void stop() {
			record();
			super.stop();
		}

		/** Appends the frames for the time since the recording started or resumed. */
		private void record() {
			byte[] frame = { (byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x00, 0x00, 0x00, 0x07 };
			try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
				for (long frames = (SystemClock.uptimeMillis() - since) * 44100 / 1024 / 1000; frames > 0; frames--) {
					out.write(frame);
				}
			} catch (IOException e) {
				System.out.println("(" + e + ")");
			}
			since = SystemClock.uptimeMillis();
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/** The request code that each screen was opened with (-1 when it returns no result). */
	private final Deque<Integer> requests = new ArrayDeque<>();
	/** The app's services that run, by class name. */
	private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
	private int startId;

	@Test
	public void run() throws Exception {
		// the host's part: the screen reader and the system's providers, with a little data
		ISpeakService.Stub.asInterface(ScreenReaderHost.install().onBind(null)).PString("cloud_server",
				System.getenv().getOrDefault("CLOUD_SERVER", "http://localhost:8080"));
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		PhoneUtil.addContact(RuntimeEnvironment.getApplication(), "Anna", "anna@example.com", "1 Main Street", "5550101");
		// a SIM card holding Anna and a contact that is not in the phone
		SimCardHost.install(1);
		SimCardHost.addContact(1, "Anna", "5550101");
		SimCardHost.addContact(1, "Ben", "5550202");
		TelephonyProviderHost.addSms("5550101", "See you at six", Telephony.Sms.MESSAGE_TYPE_INBOX, System.currentTimeMillis(), false);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5550101");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 3600000);
		call.put(CallLog.Calls.DURATION, 30);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		ContentValues ringtone = new ContentValues();
		ringtone.put(MediaStore.Audio.Media.TITLE, "Bell");
		ringtone.put(MediaStore.Audio.Media.DATA, "/system/media/audio/ringtones/Bell.ogg");
		ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringtone);
		phone(RuntimeEnvironment.getApplication());
		open(Robolectric.buildActivity(DMTXMainActivity.class), -1);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			String key = line.trim();
			if (key.startsWith("type ")) {
				type(front(screens.peek().get()), key.substring(5));
				settle();
				continue;
			}
			boolean held = key.startsWith("long ");
			Integer code = KEYS.get(held ? key.substring(5).trim() : key);
			if (code == null) {
				System.out.println("keys: up, down, left, right, enter, ok, back, call, del, 0-9, long <key>, type <text>, quit");
				continue;
			}
			press(front(screens.peek().get()), code, held);
			settle();
		}
	}

	/**
	 * The phone's part: the manifest's permissions granted (as a person allows them on first use), and
	 * one storage that holds the app's external files, as on a phone, with a picture, a song and a text
	 * file, each indexed in the media store as the media scanner would; a back and a front camera; and a
	 * media player that plays what it is given.
	 */
	private static void phone(Application app) throws Exception {
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Path card = RuntimeEnvironment.getTempDirectory().create("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(card);
		ShadowEnvironment.setExternalStoragePublicDirectory(card);
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary", card.toFile(),
				"Internal storage", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(facing, info);
		}
		// the media player knows every medium as a short one that plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		String[][] files = { { "DCIM/cat.png", "image/png" }, { "Music/song.mp3", "audio/mpeg" }, { "Documents/notes.txt", "text/plain" } };
		for (String[] file : files) {
			Path path = card.resolve(file[0]);
			Files.createDirectories(path.getParent());
			Files.write(path, file[1].startsWith("image/") ? png() : file[0].getBytes());
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, path.toString());
			row.put(MediaStore.MediaColumns.MIME_TYPE, file[1]);
			app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
		}
	}

	/** A small picture, encoded as PNG. */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Sends a key as the system does: down, for a held key the repeats (the first one flagged as a
	 * long press) until it has been held past the app's long-press time, then up.
	 */
	private static void press(Window.Callback window, int code, boolean held) {
		long down = SystemClock.uptimeMillis();
		if (!window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0)) && FOCUS_MOVES.containsKey(code)) {
			// an arrow key that the window leaves moves the focus to the next view that way
			View focused = decor(window).findFocus();
			View next = focused == null ? null : focused.focusSearch(FOCUS_MOVES.get(code));
			if (next != null) {
				next.requestFocus(FOCUS_MOVES.get(code));
			}
		}
		if (held) {
			idleFor(ViewConfiguration.getKeyRepeatTimeout());
			for (int repeat = 1; SystemClock.uptimeMillis() - down <= KeyLongPressDetector.longPressTimeout; repeat++) {
				window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat,
						0, 0, 0, repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
				idleFor(ViewConfiguration.getKeyRepeatDelay());
			}
		} else {
			idleFor(80);
		}
		window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		idleFor(300);
	}

	/** Puts the text into the focused field of the window, as the keyboard does. */
	private static void type(Window.Callback window, String text) {
		View field = decor(window).findFocus();
		if (field instanceof TextView && field.onCheckIsTextEditor()) {
			field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		} else {
			System.out.println("(no text field has the focus)");
		}
	}

	private static View decor(Window.Callback window) {
		return (window instanceof Dialog ? ((Dialog) window).getWindow() : ((Activity) window).getWindow()).getDecorView();
	}

	/** The window in front, which the system gives the keys: the last dialog still showing, else the screen. */
	private static Window.Callback front(Activity activity) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return activity;
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static final java.util.Map<String, Integer> KEYS = new java.util.HashMap<>();
	private static final java.util.Map<Integer, Integer> FOCUS_MOVES = java.util.Map.of(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP,
			KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("enter", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("ok", KeyEvent.KEYCODE_ENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
		KEYS.put("call", KeyEvent.KEYCODE_CALL);
		KEYS.put("del", KeyEvent.KEYCODE_DEL);
		for (int i = 0; i <= 9; i++) {
			KEYS.put(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
		}
	}

	/** Opens a screen over the one in front, which is paused until it is back in front. */
	private void open(ActivityController<? extends Activity> controller, int requestCode) {
		if (!screens.isEmpty() && screens.peek().get().isResumed()) {
			screens.peek().pause();
		}
		screens.push(controller);
		requests.push(requestCode);
		controller.setup();
		createSurfaces(controller.get().getWindow().getDecorView());
		settle();
	}

	/** Runs what is queued, follows a started screen, drops finished ones, and prints the screen shown. */
	private void settle() {
		// lets the screen's background loading finish (up to 5 s), as the time a person takes would
		for (int i = 0; i < 5 || i < 50 && loading(); i++) {
			idleFor(100);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		Activity top = screens.peek().get();
		for (IntentForResult started; (started = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
			Intent next = started.intent;
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(top.getPackageName())) {
				printIntent(next);
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(resolve(next.getComponent().getClassName())).asSubclass(Activity.class);
				open(Robolectric.buildActivity(cls, next), started.requestCode);
				return;
			} catch (ClassNotFoundException e) {
				System.out.println("(cannot open " + next.getComponent().getClassName() + ")");
			}
		}
		// a finished screen hands its result to the one that asked for it, which is then resumed
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			ActivityController<? extends Activity> done = screens.pop();
			(done.get().isResumed() ? done.pause() : done).stop().destroy();
			int request = requests.pop();
			if (!screens.isEmpty() && request >= 0) {
				shadowOf(screens.peek().get()).callOnActivityResult(request,
						shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
			}
			if (!screens.isEmpty() && !screens.peek().get().isFinishing()) {
				screens.peek().resume();
				createSurfaces(screens.peek().get().getWindow().getDecorView());
				settle();
				return;
			}
		}
		if (screens.isEmpty()) {
			System.out.println("(app closed)");
			return;
		}
		Activity shown = screens.peek().get();
		System.out.println("SCREEN: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), "  ");
		if (front(shown) instanceof Dialog) {
			System.out.println("DIALOG: " + front(shown).getClass().getName());
			print(((Dialog) front(shown)).getWindow().getDecorView(), "  ");
		}
	}

	/** The window's part for a screen shown: each SurfaceView gets its surface, created then sized. */
	private static void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Runs the app's services that were started, as the system does: each created once, then sent each
	 * start, and destroyed once it has stopped itself.
	 */
	private void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
			ComponentName name = start.getComponent();
			if (name == null || !name.getPackageName().equals(app.getPackageName())) {
				continue;
			}
			ServiceController<? extends Service> service = services.get(name.getClassName());
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), start).create();
				} catch (ClassNotFoundException e) {
					System.out.println("(cannot start " + name.getClassName() + ")");
					continue;
				}
				services.put(name.getClassName(), service);
			}
			service.withIntent(start).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
	}

	/** Whether a thread of the app's, other than the main one, is still working. */
	private static boolean loading() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** A screen of another app: what the app asks the system to open, on one line. */
	private static void printIntent(Intent intent) {
		StringBuilder line = new StringBuilder("INTENT: ").append(intent.getAction());
		if (intent.getData() != null) {
			line.append(' ').append(intent.getData());
		}
		if (intent.getComponent() != null) {
			line.append(' ').append(intent.getComponent().flattenToShortString());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				line.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		System.out.println(line);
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
