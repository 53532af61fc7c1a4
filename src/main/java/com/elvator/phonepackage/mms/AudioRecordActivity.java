/*
 * Records microphone audio into an AAC file in the external cache and returns a content URI for
 * that file to the launching activity. A single state field drives the flow: a gesture and the
 * control keys call toggleRecording, which moves INIT to RECORDING after a spoken cue and a prompt
 * sound, RECORDING to PAUSED, and PAUSED back to RECORDING. A one-second timer advances the
 * displayed duration only while recording. The back, abandon and finish paths each pause an active
 * recording before asking for confirmation. Only the finish path stops the recorder, sets STOP and
 * returns RESULT_OK with the file URI; reaching the launcher's maxFileSize cap opens that same
 * finish confirmation.
 */
package com.elvator.phonepackage.mms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.keys.KeyLongPressDetector;
import base.permission.request.PermissionCallback;
import base.permission.request.PermissionRequest;
import base.permission.request.PermissionResult;
import base.permission.request.Permissions;

import com.elvator.common.TouchFormActivity;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.phonepackage.kc.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Implements KeyLongPressDetector.Callback so that key events forwarded to keyHandler can report
 * long and short presses; both callbacks here only return true, and the actual key actions are
 * chosen in onKeyUp.
 */
@SuppressLint("NewApi")
public class AudioRecordActivity extends TouchFormActivity implements KeyLongPressDetector.Callback {

    // 状态机用于控制录音过程中的不同阶段
    private enum RecordState {
        INIT,        // 录音未开始
        RECORDING,   // 正在录音
        PAUSED,      // 录音暂停
        /**
         * Set only in confirmFinish, after the recorder has been stopped and released, just before
         * the activity finishes.
         */
        STOP        // 录音结束（可预留）
    }

    /**
     * Each action checks this before touching the recorder: startRecording runs only from INIT,
     * pauseRecording only from RECORDING and resumeRecording only from PAUSED, so a repeated input
     * in the same state never calls the recorder twice.
     */
    private RecordState state = RecordState.INIT;

    /**
     * Null until startRecording succeeds. confirmFinish releases it and sets it back to null, so
     * onDestroy stops only a recorder whose recording was never confirmed as finished.
     */
    private MediaRecorder recorder;
    /**
     * Built with the no-argument constructor while the activity is created, so it uses that
     * thread's looper; timer ticks and the posted max-size dialog run there and can touch the
     * views.
     */
    private Handler handler = new Handler();
    /**
     * Always set by the time confirmFinish runs, because state leaves INIT only after
     * startRecording has assigned it and started the recorder.
     */
    private File outputFile;

    /**
     * Counts only the seconds spent in RECORDING. It is reset to 0 on each start and kept across
     * pause and resume.
     */
    private int elapsedSeconds = 0;

    private TextView statusText; // 显示“正在录音”和“继续录音”的提示
    private TextView timeText;   // 显示录音时长

    /**
     * Limit in bytes passed to MediaRecorder.setMaxFileSize; it is -1 when the launching intent
     * has no maxFileSize extra.
     */
    private long maxFileSize; // 录音最大文件大小（由外部传入）

    /**
     * Receives both key down and key up events, from onKeyDown and onKeyUp, so it can time each
     * press.
     */
    private final KeyLongPressDetector keyHandler = new KeyLongPressDetector();

    // 每秒更新一次录音时长的计时任务
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Checking the state here ends the tick chain on pause, because the task simply does
            // not repost itself; scheduleTick starts a new chain on resume.
            if (state == RecordState.RECORDING) {
                elapsedSeconds++;
                // Example: at 125 seconds, min = 2 and sec = 5, so the label shows "02:05".
                int min = elapsedSeconds / 60;
                int sec = elapsedSeconds % 60;
                timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
                handler.postDelayed(this, 1000);
            }
        }
    };

    // 启动录音页面的静态方法
    public static void start(Activity activity, long maxFileSize, int requestCode) {
        // The caller gets the outcome in onActivityResult under requestCode. A data URI is
        // attached only when the user confirms finishing.
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        intent.putExtra("maxFileSize", maxFileSize);
        activity.startActivityForResult(intent, requestCode);
    }

    public void startRecording() {
        // Ignores calls once a recording has started, so a second toggle in flight cannot open a
        // second recorder.
        if (state != RecordState.INIT) {
            return;
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 麦克风输入

            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.setMaxFileSize(maxFileSize); // 设置最大文件大小
            // The millisecond timestamp gives each start its own file name in the external cache
            // directory.
            outputFile = new File(getExternalCacheDir(),
                    "temp" + System.currentTimeMillis() + ".aac");
            recorder.setOutputFile(outputFile.getAbsolutePath());

            // Reaching the size cap does not finish anything directly; the dialog is posted to the
            // handler so the views are touched on the handler's thread.
            recorder.setOnInfoListener((mediaRecorder, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    // 文件大小达到上限，询问是否完成录音
                    handler.post(() -> confirmFinish());
                }
            });

            // prepare must come after every setter and before start. An IOException here skips the
            // state change, so state stays INIT and a later toggle can try again.
            recorder.prepare();
            recorder.start();

            // The counter is reset and the state is switched before scheduling, because timerTask
            // counts only while state is RECORDING.
            elapsedSeconds = 0;
            state = RecordState.RECORDING;
            System.currentTimeMillis();
            scheduleTick();
        } catch (IOException e) {
            Log.e("AudioRecorder", "录音准备失败", e);
            Toast.makeText(this, "录音启动失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Removing any pending tick first keeps at most one in the queue, so a quick pause and resume
     * cannot make the clock count twice per second.
     */
    private void scheduleTick() {
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 1000);
    }
    /**
     * Reached from the prompt sound's completion callback in toggleRecording; outside PAUSED it
     * does nothing.
     */
    public void resumeRecording() {
        if (state == RecordState.PAUSED) {
            recorder.resume();
            state = RecordState.RECORDING;
            scheduleTick();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording);
        statusText = (TextView) findViewById(R.id.textviewrecording);
        timeText = (TextView) findViewById(R.id.recordtime);
        statusText.setText(getString(R.string.tap_screen_to_conti));
        subtitle = "";
        speakPrefix = getString(R.string.recording_w);

        // Stays -1 when the launcher did not pass maxFileSize.
        maxFileSize = getIntent().getLongExtra("maxFileSize", -1);
        View mainView = findViewById(R.id.linearrecording);
        GestureController gestureController = new GestureController(this, mainView);
        // The gesture ids are bound to the same four actions that onKeyUp maps to keys: toggle,
        // back, finish and abandon.
        gestureController.setGestureAction(20, (target, gesture) -> toggleRecording());
        gestureController.setGestureAction(3, (target, gesture) -> onBackPressed());
        gestureController.setGestureAction(4, (target, gesture) -> confirmFinish());
        gestureController.setGestureAction(2, (target, gesture) -> confirmAbandon());
        keyHandler.setCallback(this);
        PermissionRequest.Builder permissionRequest = Permissions.with(this);
        permissionRequest.permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Nothing is done when permission is granted, because recording begins only on the first
        // toggle.
        permissionRequest.request(110, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(PermissionResult res) {
                        ConfirmDialog.showCustom(AudioRecordActivity.this, AudioRecordActivity.this.getString(R.string.detected_that_recor), AudioRecordActivity.this.getString(R.string.deset), isOK -> {
                            if (isOK) {
                                DeviceUtil.openAppSettings(AudioRecordActivity.this);
                            }

                            // Finishes whether or not the user chose to open the app settings, so
                            // a denied permission always closes the recorder screen.
                            AudioRecordActivity.this.finish();
                        });
                    }
                });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Actions fire on key up. The key is still passed to keyHandler and to the superclass
        // afterwards.
        if (keyCode == getPrimaryControlKey() || keyCode == getSecondaryControlKey()) { //control
            toggleRecording();
        } else if (keyCode == getAbandonKey()) {
            confirmAbandon();
        } else if (keyCode == getBackKey()) {
            onBackPressed();
        } else if (keyCode == getFinishKey()) {
            confirmFinish();
        }

        this.keyHandler.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.keyHandler.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyShortPress(int keyCode) {
        return true;
    }

    // 根据当前状态决定“开始录音”、“继续录音”或“暂停录音”
    private void toggleRecording() {
        // The prompts are spoken first; recording starts or resumes only when the prompt sound's
        // completion listener runs, so the cue is played before the microphone captures again.
        switch (state) {
            case INIT:
                statusText.setText(getString(R.string.recording));
                SpeakManager.getInstance().speakThen(getString(R.string.start_recording), new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtil.prepareForRecording(AudioRecordActivity.this);
                        final MediaPlayer player = MediaPlayer.create(AudioRecordActivity.this, R.raw.speak_prompt);
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // The player is released before startRecording, since each toggle
                                // creates a new player.
                                player.release();
                                AudioRecordActivity.this.startRecording();
                            }
                        });
                        player.start();
                    }
                });
                break;
            case RECORDING:
                // Pausing happens at once, with no prompt sound, and the spoken notice follows the
                // pause.
                statusText.setText(getString(R.string.pause_recording));
                pauseRecording();
                AppHelper.speak(getString(R.string.pause_recording));
                break;
            case PAUSED:
                statusText.setText(getString(R.string.recording));
                SpeakManager.getInstance().speakThen(getString(R.string.resume_recording), new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtil.prepareForRecording(AudioRecordActivity.this);
                        final MediaPlayer player = MediaPlayer.create(AudioRecordActivity.this, R.raw.speak_prompt);
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                player.release();
                                AudioRecordActivity.this.resumeRecording();
                            }
                        });
                        player.start();
                    }
                });
                break;
        }
    }

    // 暂停录音（在录音中才有效）
    private void pauseRecording() {
        // In any other state this does nothing, so the callers below can call it without checking
        // the state first.
        if (state == RecordState.RECORDING) {
            recorder.pause();
            state = RecordState.PAUSED;
        }
    }

    // 点击返回按钮时的逻辑
    @Override
    public void onBackPressed() {
        // From INIT the screen closes at once. Otherwise an active recording is paused before the
        // dialog opens; confirming finishes without a result, and cancelling leaves the recording
        // paused.
        if (state == RecordState.INIT) {
            SpeakManager.getInstance().queueSpeak(getString(R.string.back));
            finish();
        } else {
            if (state == RecordState.RECORDING) {
                statusText.setText(getString(R.string.pause_recording));
                pauseRecording();
            }
            ConfirmDialog.show(this, getString(R.string.audiorecording_backpress_w), isOK -> {
                if (isOK) {
                    AudioRecordActivity.this.finish();
                }
            });
        }
    }

    // 确认是否放弃录音并退出
    private void confirmAbandon() {
        // Does nothing in INIT, because there is no recording to abandon yet. A confirmed abandon
        // finishes with no result set, and onDestroy stops the recorder.
        if (state != RecordState.INIT) {
            if (state == RecordState.RECORDING) {
                statusText.setText(getString(R.string.pause_recording));
                pauseRecording();
            }

            ConfirmDialog.show(this, getString(R.string.audiorecording_abandon_w), isOK -> {
                if (isOK) {
                    finish();
                }
            });
        }
    }

    // 确认是否完成录音并返回结果
    private void confirmFinish() {
        // Does nothing in INIT. The max-size listener also calls this, so reaching the cap pauses
        // the recording and asks the same question.
        if (state != RecordState.INIT) {
            if (state == RecordState.RECORDING) {
                statusText.setText(getString(R.string.pause_recording));
                pauseRecording();
            }

            ConfirmDialog.show(this, getString(R.string.audiorecording_finish_w), isOK -> {
                if (isOK) {
                    if (recorder != null) {
                        try {
                            // MediaRecorder.stop throws a RuntimeException when no valid audio was
                            // captured; it is caught so that release, the STOP state and the
                            // returned URI still follow.
                            recorder.stop();
                        } catch (RuntimeException e) {
                            Log.e("AudioRecorder", "stop failed", e);
                        }
                        recorder.release();
                        recorder = null;
                        state = RecordState.STOP;
                    }
                    Intent resultIntent = new Intent();
                    // The authority is the package name plus ".fileprovider"; the caller receives
                    // a content URI rather than a raw file path.
                    Uri contentUri = FileProvider.getUriForFile(AudioRecordActivity.this, AudioRecordActivity.this.getPackageName() + ".fileprovider", outputFile);
                    resultIntent.setData(contentUri);
                    AudioRecordActivity.this.setResult(RESULT_OK, resultIntent);
                    AudioRecordActivity.this.finish();
                }
            });
        }
    }

    // Activity 销毁时释放资源
    @Override
    protected void onDestroy() {
        // Cancels the pending tick so it cannot run after the activity is gone.
        handler.removeCallbacks(timerTask);
        try {
            // Reached with a live recorder only when the user backed out or abandoned the
            // recording; exceptions from stop or release are printed so destruction can continue.
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, speaks the recording prefix followed by whatever status text is
        // currently shown.
        SpeakManager.getInstance().speak(getString(R.string.recording_w)+statusText.getText());
    }
}
