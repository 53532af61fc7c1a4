/*
 * Photo or video capture screen driven by keys and gestures, with spoken prompts through a bound
 * speak service. The "recordVideo" extra set by the startCamera helpers picks the mode, and
 * "maxFileSize" optionally caps a recording. The capture, cancel, finish, exit and switch handlers
 * all act on the CameraRecorder singleton. The recording-time handlers pause first on newer APIs
 * and then ask for confirmation. Message 2 on timerHandler refreshes the elapsed-time label each
 * second. onPause stops preview and detaches the surface callback, and onResume reattaches it.
 */
package com.elvator.phonepackage.camara;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.dialog.ConfirmDialog;

import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureController;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phonepackage.camara.util.DisplayHelper;
import com.elvator.phonepackage.camara.util.SettingsPrefs;
import com.elvator.phonepackage.kc.R;
import app.common.AppHelper;

/**
 * 
 * 多媒体拍照界面
 * 
 */
public class MMSCamaraActivity extends TouchFormActivity{

	private CameraSurfaceView cameraView;
	private TextView tipsView;
	private TextView videoTimeView;
	private ISpeakService speakService = null;
	/**
	 * onCreate announces tips before the bind completes, so they are announced again once the
	 * service arrives. On disconnect, SpeakManager is handed null.
	 */
	private ServiceConnection speakConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			speakService = ISpeakService.Stub.asInterface(binder);
			SpeakManager.getInstance().onServiceConnected(speakService, MMSCamaraActivity.this, speakConnection);
			announceMenuTips(true);
		}

		public void onServiceDisconnected(ComponentName name) {
			speakService = null;
			SpeakManager.getInstance().onServiceConnected(speakService, MMSCamaraActivity.this, speakConnection);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(CameraRecorder.getInstance().isRecording()){
					videoTimeView.setVisibility(View.VISIBLE);
					int time = (int)CameraRecorder.getInstance().getVideoDuration();
					// Example: 3725000 ms gives hour 1, minute (3725000-3600000)/60000 = 2, second
					// (125000-120000)/1000 = 5, shown as "1:2:5" with no zero padding. The hour
					// appears only when it is nonzero.
					int hour = (int)(time / (1000 * 60 * 60));
					int minute = (int)((time - (hour * 1000 * 60 * 60)) / (60 * 1000));
					int second = (int)((time - (hour * 1000 * 60 * 60) - (minute * 60 * 1000)) / 1000);
					StringBuilder sb = new StringBuilder();
					sb.append(CameraRecorder.getInstance().isPaused() ? getString(R.string.string_face_stop_video) : getString(R.string.string_face_video_with_ing));
					if(hour > 0){
						sb.append(hour).append(":");
					}
					sb.append(minute).append(":").append(second);
					videoTimeView.setText(sb.toString());

					timerHandler.sendEmptyMessageDelayed(2, 1000);
				}else{
					videoTimeView.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	private boolean paused = false;
	private boolean recordVideo = false;
	/**
	 * -1 is the default when no size was supplied. It is passed straight to toggleVideo.
	 */
	private long maxFileSize = -1L;
	
	public static void startCamera(Activity parent, boolean recordVideo, int requestCode){
		Intent intent = new Intent(parent, MMSCamaraActivity.class);
		intent.putExtra("recordVideo", recordVideo);
		parent.startActivityForResult(intent, requestCode);
	}
	
	public static void startCameraWithMaxSize(Activity parent, boolean recordVideo, long maxFileSize, int requestCode){
		Intent intent = new Intent(parent, MMSCamaraActivity.class);
		intent.putExtra("recordVideo", recordVideo);
		intent.putExtra("maxFileSize", maxFileSize);
		parent.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_mms_camara);
		recordVideo = getIntent().getBooleanExtra("recordVideo", false);
		maxFileSize = getIntent().getLongExtra("maxFileSize", -1);
		
		cameraView = (CameraSurfaceView)findViewById(R.id.camera_surfaceview);
		tipsView = (TextView)findViewById(R.id.face_textview);
		videoTimeView = (TextView)findViewById(R.id.tv_video_recorder);
		// Each gesture id is bound to the same handler used by the matching key in onKeyDown.
		GestureController gc = new GestureController(this, cameraView);
		gc.setDefaultHandling(false);
		gc.setGestureAction(20, (event, propertys) -> handleCaptureKey());
		gc.setGestureAction(1, (event, propertys) -> switchCamera());
		gc.setGestureAction(2, (event, propertys) -> handleCancelKey());
		gc.setGestureAction(4, (event, propertys) -> handleFinishVideoKey());
		gc.setGestureAction(3, (event, propertys) -> handleExitKey());
		
		announceMenuTips(true);
		updateSurfaceSize();
		// Binds only when SpeakManager has no service yet. onDestroy unbinds only if this
		// connection actually received a service.
		if(SpeakManager.getInstance().getService() == null){
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
			serviceIntent.setPackage("com.elvator.phoneapp.kc");
			bindService(serviceIntent, speakConnection, Context.BIND_AUTO_CREATE);
		}
	}
	/**
	 * Always updates the tip text. When speaking, it reads the full menu if spoken prompts are
	 * enabled, with a no-op selection callback, and otherwise speaks only a short start phrase.
	 */
	private void announceMenuTips(boolean speak){
		String msg = recordVideo ? getString(R.string.string_face_video_menu_tips) : getString(R.string.string_face_photo_menu_tips);
		tipsView.setText(msg);
		if(speak){
			if(SettingsPrefs.isSpeakPromptEnabled(this)){
				SpeakManager.getInstance().requestPrefixedAction(0, msg, (pos, menuItem)->{
					//nothing to do
					});
			}else{
				SpeakManager.getInstance().speak(recordVideo ? getString(R.string.string_face_begin_video) : getString(R.string.string_face_begin_photo));
			}
		}
	}
	
	/**
	 * onPause removed the view as holder callback, so this re-adds it. That lets a recreated
	 * surface open the camera and start preview again.
	 */
	private void setupSurfaceHolder() {
		SurfaceHolder holder = cameraView.getHolder();
		holder.setKeepScreenOn(true);
		CameraSurfaceView cameraSurfaceView = cameraView;

		cameraView.setFocusable(true);
		cameraView.setBackgroundColor(40);
		holder.addCallback(cameraSurfaceView);
	}
	
	/**
	 * Mutes the system stream only when the setting disables sound and the stream is not already
	 * muted, so a mute the user set is never undone. The unmute is posted on timerHandler one
	 * second later.
	 */
	private void muteShutterSound(){
		boolean enableSound = SettingsPrefs.isPictureSoundEnabled(this);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean isSystMute = audioManager.isStreamMute(AudioManager.STREAM_SYSTEM);
		if (enableSound == false && isSystMute == false) {//设置为无声，并且目前还不是无声，才进行操作
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			
			timerHandler.postDelayed(() ->{
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			}, 1000L);
		
		} 
	}
	
	/**
	 * While recording, this pauses on API 24+ and then asks to cancel; confirming stops with true.
	 * When not recording, the same key toggles the flash.
	 */
	private void handleCancelKey(){
		if(recordVideo && CameraRecorder.getInstance().isRecording()){//录制中
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//录制暂停
				CameraRecorder.getInstance().pauseVideo();
			}			
			ConfirmDialog.show(this, getString(R.string.string_face_cancel_tips), (v) ->{
				if(v){//确定取消
					CameraRecorder.getInstance().stopVideo(true);
				}
			});
		}else{
			CameraRecorder.getInstance().toggleFlash();
		
		}
	}
	
	/**
	 * While recording, this pauses and asks; confirming stops with true and then leaves the
	 * screen. When not recording it leaves at once.
	 */
	private void handleExitKey(){
		if(recordVideo && CameraRecorder.getInstance().isRecording()){//录制中
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//录制暂停
				CameraRecorder.getInstance().pauseVideo();
			}
			ConfirmDialog.showCustom(this, getString(R.string.string_face_exist_tips), getString(R.string.string_face_exit), (v) ->{
				if(v){//确定取消,退出
					CameraRecorder.getInstance().stopVideo(true);
					//取消,并且退出界面
					onBackPressed();
				}
				
			});
		
		}else{
			onBackPressed();
		}
	}
	
	/**
	 * Does nothing unless recording. Confirming stops with false, the end-and-save path, unlike
	 * cancel and exit, which pass true.
	 */
	private void handleFinishVideoKey(){
		if(recordVideo && CameraRecorder.getInstance().isRecording()){//录制中
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//录制暂停
				CameraRecorder.getInstance().pauseVideo();
			}	
			ConfirmDialog.show(this, getString(R.string.string_face_finish_video_tips), (v) ->{
				if(v){//结束录制
					CameraRecorder.getInstance().stopVideo(false);
				}
				
			});
		}
	}
	
	
	/**
	 * 拍照或者视频录制的按键处理
	 */
	private void handleCaptureKey(){
		muteShutterSound();
		
		if(recordVideo){
			// When the size limit is reached, the listener posts to timerHandler so the finish
			// dialog is shown from the handler's thread.
			CameraRecorder.getInstance().toggleVideo(cameraView.getSurfaceHolder(), maxFileSize, (recorder, what, extra) ->{
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
					timerHandler.post(() ->{
						handleFinishVideoKey();
					});
				}
			});
			// isRecording is read after the toggle. When recording has just started, the timer
			// starts after 1 s. After stopping, a message still arrives after 3 s, finds no
			// recording and hides the label.
			timerHandler.sendEmptyMessageDelayed(2, CameraRecorder.getInstance().isRecording() ? 1000L : 3000L);
		}else{
			takePicture();
		}
	}
	/**
	 * Fills the screen at first. CameraSurfaceView resizes itself to the preview ratio later, in
	 * surfaceChanged.
	 */
	private void updateSurfaceSize(){
		ViewGroup.LayoutParams paraams = cameraView.getLayoutParams();
		Point point = DisplayHelper.getScreenSize(this);
		paraams.width = point.x;
		paraams.height = point.y;
		cameraView.setLayoutParams(paraams);
	}
	
	private void switchCamera(){//接受摄像头切换命令
		// Switching is refused during a recording. The facing alternates between 0 and 1: (0+1)%2
		// = 1 and (1+1)%2 = 0. The camera is then stopped, reopened with the new facing and
		// previewed again before its name is spoken.
		if(CameraRecorder.getInstance().isRecording()) return;
		int cameraFacing = (CameraRecorder.getInstance().getCameraFacing() + 1) % 2;
		CameraRecorder.getInstance().stopPreview();
		CameraRecorder.getInstance().setCameraFacing(cameraFacing);
		CameraRecorder.getInstance().openCamera(null);
		CameraRecorder.getInstance().startPreview(cameraView.getSurfaceHolder(), this);
		AppHelper.speak(CameraRecorder.getInstance().getFacingName());
		
	}

	
	private void takePicture() {
		CameraRecorder.getInstance().takePicture();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The singleton outlives this activity, so facing is reset to back for the next launch.
		// stopVideo(true) ends any recording still running.
		CameraRecorder.getInstance().setCameraFacing(CameraInfo.CAMERA_FACING_BACK);
		CameraRecorder.getInstance().stopVideo(true);
		if (speakService != null) {
			this.unbindService(speakConnection);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled keys return true and are consumed, and that includes DPAD_LEFT, which does
		// nothing. Other keys fall through to super. The volume keys zoom in and out.
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:{
			CameraRecorder.getInstance().zoom(true);
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN:{
			CameraRecorder.getInstance().zoom(false);
			break;
		}
		case KeyEvent.KEYCODE_DPAD_UP:
			//摄像头转换
			switchCamera();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handleCancelKey();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			//不处理
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:{
			//视频录制结束并保存
			handleFinishVideoKey();
			
			break;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			//拍照或者视频录制
			handleCaptureKey();
			break;
		case KeyEvent.KEYCODE_BACK:{
			handleExitKey();
			break;
		}
		default:
			return super.onKeyDown(keyCode, event);
			
		}
		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Marks a real pause so that onResume reattaches the callback only after one. On first
		// start the constructor has already registered it.
		paused = true;
		CameraRecorder.getInstance().stopPreview();
		SurfaceHolder localSurfaceHolder = cameraView.getHolder();
		localSurfaceHolder.removeCallback(cameraView);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(paused){
			setupSurfaceHolder();
			// After returning, it speaks only the first menu line rather than the full tips.
			SpeakManager.getInstance().speak(
					recordVideo ? getString(R.string.string_face_video_menu_1) : getString(R.string.string_face_photo_menu_1));
		}
	}

}
