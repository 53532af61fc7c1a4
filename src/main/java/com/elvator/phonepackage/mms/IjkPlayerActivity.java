/*
 * Runs a full-screen video player screen whose controls suit use without looking: gestures, keypad
 * keys and headset media buttons each seek, change volume or brightness, or toggle playback, and
 * results are spoken aloud. onCreate binds a speech service, sets up the IjkPlayerView from intent
 * extras, wires the gesture controller and the key long-press helper, and registers for media
 * buttons. Touch, key and media-button paths all end in the shared helpers seekRelative,
 * slideProgress and togglePlayPause. Position announcements go through one Runnable posted on a
 * Handler, so rapid seeks produce one spoken result. onDestroy clears the shared flag and static
 * references that onCreate set.
 */
package com.elvator.phonepackage.mms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.common.AppHelper;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;
import app.keys.KeyLongPressDetector;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.editor.ListNavDialog;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phonepackage.kc.R;
import com.dl7.player.media.IjkPlayerView;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkPlayerActivity extends AppCompatActivity implements IMediaPlayer.OnCompletionListener {

    /**
     * Static, so it outlives one instance; set and cleared only by serviceConnection below.
     */
    public static ISpeakService speakService;
    private IjkPlayerView playerView;
    private FrameLayout videoBox;
    private GestureController gestureDetector;
    private int horizontalStep;
    private int verticalStep;
    private float startX;
    private float startY;
    private ComponentName mediaButtonComponent;
    private MediaSession mediaSession;
    private AudioManager audioManager;
    /**
     * Hands every connect and disconnect to SpeakManager so speech calls elsewhere use the current
     * binder, or none after a disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            speakService = ISpeakService.Stub.asInterface(service);
            SpeakManager.getInstance().onServiceConnected(speakService, IjkPlayerActivity.this, serviceConnection);
            // Marks in SpeakManager that video is playing; onDestroy puts false back under the
            // same key.
            SpeakManager.getInstance().putMemBool("DMKankanVideoPlaying", true);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            speakService = null;
            SpeakManager.getInstance().onServiceConnected(speakService, IjkPlayerActivity.this, serviceConnection);
        }
    };

    /**
     * Overwritten in onCreate by the "videoPath" extra before any use.
     */
    private String videoPath = "http://flv2.bn.netease.com/videolib3/1611/28/nNTov5571/SD/nNTov5571-mobile.mp4";
    private String videoTitle;
    private Uri videoUri;
    private String mimeType;
    // If non-null, use this instead of videoPath for playback
    private String alternateSource = null;
    /**
     * True between gestures; the first move event of a slide only records the origin, and
     * progressUpdater reads this flag to choose between the current and the target position.
     */
    private boolean firstTouch = true;
    /**
     * Volume worked out during a vertical slide, applied only when the gesture ends; -1 means
     * nothing is pending.
     */
    private int pendingVolume = -1;
    /**
     * Last horizontal step count sent to slideProgress, shared by both slide actions; -1 means no
     * step yet in this gesture.
     */
    private int seekOffset = -1;
    /**
     * Last vertical step count, shared by the volume and brightness slides; -1 means no step yet.
     */
    private int lastStep = -1;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    // Speaks the playback position, or the slide target while a gesture is in progress
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int speakLongProgress = firstTouch ? playerView.getCurPosition() : (int) playerView.getmTargetPosition();
            SpeakManager.getInstance().speak("[n2]" + DeviceUtil.formatDuration(IjkPlayerActivity.this, speakLongProgress));
        }
    };

    private void slideProgress(int step) {
        playerView.onProgressSlide(step);
        // Speak the new position after a short delay
        handler.removeCallbacks(progressUpdater);
        // Rescheduling instead of adding means a burst of slide steps within 250 ms yields a
        // single spoken position.
        handler.postDelayed(progressUpdater, 250);
    }
    private KeyLongPressDetector keyHelper = new KeyLongPressDetector();
    private boolean wasPlaying = false;

    public static void start(Activity activity, Uri videoUri, String mimeType) {
        Intent intent = new Intent(activity, IjkPlayerActivity.class);
        intent.putExtra("videoPath", videoUri.toString());
        // The key "mineType" is the one onCreate reads back; start sets no "videoTitle" extra.
        intent.putExtra("mineType", mimeType);
        activity.startActivity(intent);
    }

    /**
     * Format milliseconds as spoken time; the hour part is left out when zero.
     */
    private String formatTime(int ms) {
        // For 3725000 ms: h = 1, rest = 125000, m = 2, sec = 5, giving "1" + tip_1 + "2" + tip_2 +
        // "5" + tip_3; the seconds are truncated, not rounded.
        int h = ms / 3600000;
        String s = "";
        if (h > 0) {
            s = h + getString(R.string.string_ijk_player_tip_1);
        }
        int rest = ms - 3600000 * h;
        int m = rest / 60000;
        int sec = (rest - m * 60000) / 1000;
        s += m + getString(R.string.string_ijk_player_tip_2);
        s += sec + getString(R.string.string_ijk_player_tip_3);
        return s;
    }

    /**
     * Lets a held left or right key pause playback once, on its first repeat past one second;
     * onKeyUp sets it back.
     */
    private boolean keyRepeatReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must run before initGestures, which derives the slide step sizes from getPrimaryMode.
        SpeakManager.getInstance().setModes(dm.widthPixels, dm.heightPixels);

        Intent speakIntent = new Intent();
        speakIntent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
        speakIntent.setPackage("com.elvator.phoneapp.kc");
        // Binding is asynchronous; speakService stays null until onServiceConnected fires.
        this.bindService(speakIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        setContentView(R.layout.activity_ijk_player);

        playerView = (IjkPlayerView) findViewById(R.id.player_view);
        this.playerView.setPlayVolume(100);

        videoPath = getIntent().getStringExtra("videoPath");
        videoTitle = getIntent().getStringExtra("videoTitle");
        mimeType = getIntent().getStringExtra("mineType");
        // videoUri is kept for the save-to-downloads action in showOptionsMenu.
        videoUri = Uri.parse(videoPath);

        String source = (alternateSource != null) ? alternateSource : videoPath;

        this.playerView.
                init().
                setTitle(videoTitle).
                setVideoSource(null, source, source, null, null).
                setMediaQuality(2);

        // The gesture controller attaches to this view, so it has to be fetched before
        // initGestures.
        videoBox = this.playerView.getmFlVideoBox();
        initGestures();

        AppHelper.speakIfEnabled("[p500]");
        playerView.setOnCompletionListener(this);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaButtonComponent = new ComponentName(this, MediaButtonReceiver.class);
        // From Lollipop on, a MediaSession receives media buttons; older systems register the
        // receiver component with AudioManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final MediaButtonReceiver receiver = new MediaButtonReceiver();
            mediaSession = new MediaSession(this, "IjkPlayerActivity");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent intent) {
                    // Forward media buttons to the receiver
                    receiver.onReceive(IjkPlayerActivity.this, intent);
                    return super.onMediaButtonEvent(intent);
                }
            });
        } else {
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
        }
        // Lets a receiver created outside this class reach the running activity; cleared in
        // onDestroy.
        MediaButtonReceiver.activity = this;

        keyHelper.setCallback(new KeyLongPressDetector.Callback() {
            @Override
            public boolean onKeyShortPress(int keyCode) {
                // Digit keys set an absolute volume and pound and star step brightness; these
                // cases fall through to speak msg, while seek and play/pause return early.
                int value;
                String msg = null;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            seekRelative(5000);
                        else
                            seekRelative(-5000);
                        return false;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        togglePlayPause();
                        return false;
                    case KeyEvent.KEYCODE_0: case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2: case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4: case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6: case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8: case KeyEvent.KEYCODE_9:
                        // KEYCODE_3 gives (3 - 0) * 10 = 30; KEYCODE_0 maps to 100 rather than 0,
                        // so the digit row spans 10 to 100.
                        value = (keyCode == KeyEvent.KEYCODE_0) ? 100 : (keyCode - KeyEvent.KEYCODE_0) * 10;
                        playerView.setPlayVolume(value);
                        msg = getString(R.string.string_ijk_player_tip_18) + value;
                        break;
                    case KeyEvent.KEYCODE_POUND:
                        // setBrightness takes a relative change and returns the resulting level,
                        // which is what gets spoken.
                        value = playerView.setBrightness(0.1f);
                        msg = getString(R.string.string_ijk_player_tip_19) + value;
                        break;
                    case KeyEvent.KEYCODE_STAR:
                        value = playerView.setBrightness(-0.1f);
                        msg = getString(R.string.string_ijk_player_tip_19) + value;
                        break;
                    default:
                        return false;
                }
                AppHelper.speakIfEnabled(msg);
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // A long press of center or enter opens the menu; the short-press path handles
                // center separately as play/pause.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    showOptionsMenu();
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyHelper.onKeyDown(keyCode, event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyHelper.onKeyUp(keyCode, event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void initGestures() {
        // Both step sizes are pixels per step: a horizontal step is a thirtieth of the primary
        // mode value, a vertical step a tenth. With 1080, horizontal steps are 36 px and vertical
        // steps 108 px.
        horizontalStep = SpeakManager.getInstance().getPrimaryMode() / 30;
        verticalStep = SpeakManager.getInstance().getPrimaryMode() / 10;

        gestureDetector = new GestureController(this, videoBox);
        gestureDetector.setTapEnabled(false);
        gestureDetector.setSlideEnabled(true);

        // Vertical slide: volume, horizontal slide: seek progress
        gestureDetector.setGestureAction(25, (event, data) -> {
            if (firstTouch) {
                firstTouch = false;
                startX = event.getX();
                startY = event.getY();
            } else {
                int x = (int) (event.getX() - startX);
                int y = (int) (event.getY() - startY);
                // The axis with the larger movement from the origin wins, so a slide changes
                // either volume or position, not both.
                if (Math.abs(x) < Math.abs(y)) {
                    // Dragging 250 px down with 108 px steps gives step 2; the volume call below
                    // gets -20. Dragging up gives a negative step and raises volume.
                    int step = y / verticalStep;
                    // Acts only when the step count changes, so small moves within one step do not
                    // repeat the change or the announcement.
                    if (step != lastStep) {
                        lastStep = step;
                        // The returned volume is only held here; the gesture-end action applies it
                        // with setPlayVolume.
                        pendingVolume = playerView.onVolumeSilde(-step * 10);
                        AppHelper.speakIfEnabled(getString(R.string.string_ijk_player_tip_14) + pendingVolume);
                    }
                } else {
                    int step = x / horizontalStep;
                    if (step != seekOffset) {
                        seekOffset = step;
                        slideProgress(step);
                    }
                }
            }
        });

        // Speak elapsed and remaining time
        gestureDetector.setGestureAction(-12, (event, data) -> {
            // Remaining time is duration minus current position, both in milliseconds from the
            // player.
            int current = playerView.getCurPosition();
            int all = playerView.getDuration();
            SpeakManager.getInstance().speak(
                    getString(R.string.string_ijk_player_tip_15) + DeviceUtil.formatDuration(this, current)
                            + getString(R.string.string_ijk_player_tip_16) + DeviceUtil.formatDuration(this, all - current));
        });

        // Slide variant: brightness or faster seek
        gestureDetector.setGestureAction(26, (event, data) -> {
            if (firstTouch) {
                firstTouch = false;
                startX = event.getX();
                startY = event.getY();
            } else {
                int x = (int) (event.getX() - startX);
                int y = (int) (event.getY() - startY);
                if (Math.abs(x) < Math.abs(y)) {
                    // Vertical: brightness
                    int step = y / verticalStep;
                    int last = lastStep;
                    // While lastStep is still -1, a step of 0 is ignored, so nothing is changed or
                    // spoken until the finger has moved a full step.
                    if (step != last && (last != -1 || step != 0)) {
                        lastStep = step;
                        // Each vertical step changes brightness by a tenth, opposite in sign to
                        // the drag: step -3 (upward) passes 0.3.
                        int brightness = playerView._onBrightnessSlide(-step / 10.0f);
                        AppHelper.speakIfEnabled(getString(R.string.string_ijk_player_tip_17) + brightness);
                    }
                } else {
                    // Horizontal: seek in larger steps
                    int step = x / horizontalStep;
                    int progress = seekOffset;
                    if (step != progress && (progress != -1 || step != 0)) {
                        seekOffset = step;
                        // Each horizontal step counts five times as much as in the plain slide, so
                        // step 2 passes 10 to slideProgress.
                        slideProgress(step * 5);
                    }
                }
            }
        });

        // Gesture end: apply volume and reset slide state
        gestureDetector.setGestureAction(27, (event, data) -> {
            // Re-arms origin capture for the next slide and makes progressUpdater speak the real
            // position again.
            firstTouch = true;
            playerView._endGesture();
            if (pendingVolume != -1) {
                playerView.setPlayVolume(pendingVolume);
                pendingVolume = -1;
            }
            // Resetting both to -1 keeps the next gesture's first step from being compared with
            // this one's.
            lastStep = -1;
            seekOffset = -1;
        });

        // Seek -1s
        gestureDetector.setGestureAction(-9, (event, data) -> {
            seekRelative(-1000);
        });

        // Seek +1s
        gestureDetector.setGestureAction(-8, (event, data) -> {
            seekRelative(1000);
        });

        // Exit player
        gestureDetector.setGestureAction(3, (event, data) -> {
            onBackPressed();
        });

        // Toggle play/pause
        gestureDetector.setGestureAction(20, (event, data) -> {
            togglePlayPause();
        });
    }

    /**
     * Moves by a signed offset in ms, clamped to [0, duration]: at 3000 ms with -5000 the target
     * is 0. The target goes through getPlayPos before seekTo, and the new position is spoken 250
     * ms later, debounced like slideProgress.
     */
    private void seekRelative(int offsetMs) {
        int current = playerView.getCurPosition();
        int max = playerView.getDuration();
        int target = current + offsetMs;
        if (target < 0) target = 0;
        else if (target > max) target = max;
        int pos = playerView.getPlayPos(target);
        playerView.seekTo(pos);
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 250);
    }

    /** Options menu shown on a long press of the center or enter key. */
    private void showOptionsMenu() {
        // The menu has one entry; its item id doubles as the string resource id checked in
        // onListItemClick.
        ListNavDialog.show(this, getString(R.string.mms_audiovideo_opt_menu), new ListNavDialog.NavState() {
            @Override
            public String getTitle() {
                return getString(R.string.mms_audiovideo_opt_menu);
            }

            @Override
            public void populate(List<CommonListItem> items) {
                items.add(new ActionListItem(R.string.mms_part_save_to_downloads,
                        getString(R.string.mms_part_save_to_downloads)));
            }

            @Override
            public void onListItemClick(ListNavDialog dlg, ActionListItem item) {
                if (item.itemId == R.string.mms_part_save_to_downloads) {
                    dlg.dismiss();
                    Activity act = IjkPlayerActivity.this;
                    // The save runs through TaskProgressDialog's runTask, with the success and
                    // error hooks below deciding what the user hears and sees.
                    TaskProgressDialog.showTask(act, null, getString(R.string.save),
                            new TaskCallback() {
                                // Held in the callback so shouldShowSuccess can put the path
                                // runTask produced into its message.
                                String savedPath = null;

                                @Override
                                public Integer runTask(TaskProgressDialog dialog) {
                                    DownloadSaver saver = new DownloadSaver();
                                    savedPath = saver.saveToDownloads(act, videoUri, null, mimeType);
                                    // 200 when DownloadSaver returned a path, -1 when it returned
                                    // null.
                                    return (savedPath != null) ? 200 : -1;
                                }

                                @Override
                                public boolean shouldShowSuccess() {
                                    String msg = getString(R.string.saved_to_downloads, savedPath);
                                    AppHelper.speakIfEnabled(msg);
                                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                                @Override
                                public boolean shouldShowError(int errorCode) {
                                    // Returning false means no error dialog is asked for here.
                                    return false;
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                }
            }
        }, null);
    }

    /**
     * Toggle play/pause; when pausing, speak the current position.
     */
    private void togglePlayPause() {
        // The position is spoken only when pausing, read before the toggle; resuming plays
        // silently.
        if (playerView.isPlaying()) {
            AppHelper.speak(getString(R.string.string_ijk_player_tip_20)
                    + formatTime(playerView.getCurPosition()));
        }
        playerView._togglePlayStatus();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        AppHelper.speakIfEnabled(getString(R.string.string_ijk_player_tip_12));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerView.configurationChanged(newConfig);
        // Orientation is forwarded to the player first; only a switch to landscape is announced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppHelper.speak(getString(R.string.string_ijk_player_tip_13));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onServiceConnected so other users of SpeakManager stop seeing
        // playback.
        SpeakManager.getInstance().putMemBool("DMKankanVideoPlaying", false);
        if (audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        // Media buttons arriving after this point are dropped by the receiver's null check.
        MediaButtonReceiver.activity = null;
        playerView.onDestroy();
        // Pairs with the bindService call in onCreate.
        this.unbindService(serviceConnection);
    }

    /**
     * Consumes every key except back (4); left (21) and right (22) get extra handling only after
     * being held over 1000 ms, on top of the short-press seek keyHelper does.
     */
    public boolean onKeyDown(int itemIndex, KeyEvent keyEvent) {
        switch (itemIndex) {
            default: break;
            case 4: return super.onKeyDown(itemIndex, keyEvent);
            case 21: case 22:
                // Time since the key went down, in ms, so a fresh press is below 1000 and only
                // repeats from a held key pass.
                long eventTime = keyEvent.getEventTime() - keyEvent.getDownTime();
                if (eventTime > 1000) {
                    // Only the first repeat past one second pauses and records whether playback
                    // was running, for onKeyUp to restore.
                    if (keyRepeatReady) {
                        keyRepeatReady = false;
                        wasPlaying = playerView.isPlaying();
                        if (wasPlaying) playerView.pause();
                    }
                    // Each repeat moves by the seek bar's key increment, backward for left and
                    // forward for right.
                    int k = playerView.getmPlayerSeek().getKeyProgressIncrement();
                    seekRelative(itemIndex == 21 ? -k : k);
                    // Cancels the announcement seekRelative just scheduled, so nothing is spoken
                    // while the key is held; onKeyUp posts it on release.
                    handler.removeCallbacks(progressUpdater);
                }
                break;
        }
        return true;
    }

    public boolean onKeyLongPress(int itemIndex, KeyEvent keyEvent) {
        return super.onKeyLongPress(itemIndex, keyEvent);
    }

    public boolean onKeyUp(int itemIndex, KeyEvent keyEvent) {
        // Reset on every key release so the next long hold can pause again.
        keyRepeatReady = true;
        switch (itemIndex) {
            default: break;
            case 4: return super.onKeyUp(itemIndex, keyEvent);
            case 21: case 22:
                long eventTime = keyEvent.getEventTime() - keyEvent.getDownTime();
                if (eventTime > 1000) {
                    handler.postDelayed(progressUpdater, 250);
                    // togglePlayPause on a paused player only resumes, so nothing is spoken here.
                    if (wasPlaying) togglePlayPause();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding lifecycle calls lets the player view pause and resume its own playback.
        playerView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
    }

    public static class MediaButtonReceiver extends BroadcastReceiver {
        /**
         * Static so an instance the system creates can reach the activity; onCreate sets it and
         * onDestroy clears it.
         */
        static IjkPlayerActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores other actions, and anything arriving while no activity is registered or
            // without a key event.
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
            if (activity == null) return;
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) return;
            int keyCode = event.getKeyCode();
            // Acts only on the release, so a press and release toggle once rather than twice.
            if (event.getAction() != KeyEvent.ACTION_UP) return;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // Play and pause keys check the current state first, so pressing play while
                    // playing does nothing; the hook and play/pause keys always toggle.
                    if (!activity.playerView.isPlaying()) activity.togglePlayPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (activity.playerView.isPlaying()) activity.togglePlayPause();
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    activity.togglePlayPause();
                    break;
            }
        }
    }
}
