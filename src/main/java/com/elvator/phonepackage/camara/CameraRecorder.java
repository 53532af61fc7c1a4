/*
 * Wraps the legacy camera and MediaRecorder in one shared instance that captures a photo or a
 * video and hands it back to the calling Activity as a FileProvider content URI. Calls must come
 * in order: openCamera, then startPreview, which stores the context and configures and starts the
 * preview, then takePicture or toggleVideo, and finally stopVideo and stopPreview to release the
 * hardware. The camera, the cached parameters and the previewing, recording and paused flags are
 * shared state. elapsedTime and resumeTime track recording time across pauses. Each user action is
 * confirmed by speech through SpeakManager or AppHelper.
 */
package com.elvator.phonepackage.camara;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import app.common.AppHelper;

import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.camara.util.SettingsPrefs;
import com.elvator.phonepackage.camara.util.VideoDurationUtil;
import com.elvator.phonepackage.kc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraRecorder {
	private static CameraRecorder instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized CameraRecorder getInstance() {
		if (instance == null) {
			instance = new CameraRecorder();
		}
		return instance;
	}

	/**
	 * Cached copy of the camera parameters, re-read after each preview start and by getParameters;
	 * zoom reads and writes this copy.
	 */
	private Camera.Parameters parameters;

	private CameraRecorder() {
		new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};
		pictureCallback = new PictureCallback() {

			@Override
			public void onPictureTaken(final byte[] data, Camera camera) {
				// takePicture stops the preview, so it is restarted at once and the flag is kept
				// true for further shots.
				CameraRecorder.this.camera.startPreview();
				previewing = true;
				Options options = new BitmapFactory.Options();
				// RGB_565 halves memory per pixel compared with ARGB_8888, at the cost of colour
				// depth.
				options.inPreferredConfig = Config.RGB_565;
				Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Rotation, JPEG encoding and file writing run off the callback thread so the
				// preview is not held up.
				new Thread(() -> {
					Bitmap bitmap = temp;
					Matrix matrix = new Matrix();
					// Turn landscape shots upright in portrait and mirror front camera shots
					if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						if (bitmap.getWidth() > bitmap.getHeight()) {
							// A 90 degree turn maps a 1440x1080 landscape frame to 1080x1440 in
							// portrait; the front camera frame is also flipped so the image
							// matches the mirrored preview.
							matrix.setRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
							if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								matrix.postScale(1, -1);
							}
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						} else if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
							matrix.postScale(-1, 1);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						}
					}
					if (bitmap != temp) {
						temp.recycle();
					}

					// The name carries the current time, so each shot gets a new file in the
					// external cache directory.
					File temp2 = new File(context.getExternalCacheDir(),
						"temp" + System.currentTimeMillis() + ".jpg");
					try {
						FileOutputStream fos;
						fos = new FileOutputStream(temp2);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
						fos.flush();
						fos.close();
						if (context instanceof Activity) {
							Activity activity = (Activity) context;
							Intent intent = new Intent();
							// The authority is the package name plus ".fileprovider", which must
							// match the provider declared for this app.
							intent.setData(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", temp2));
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						if (bitmap != temp){
							bitmap.recycle();
						}
						temp.recycle();
					}
				}).start();

			}
		};
	}

	// Find a preview video size that matches the aspect ratio of the captured
	// pictures
	private Size findPreviewSize(Context context, Camera.Parameters parameters, int type) {

		// Reads the raw parameter string, a comma-separated list such as "1280x720,960x720";
		// entries without an 'x' or with non-numeric parts are skipped.
		String previewSizeValueString = parameters.get("preview-size-values");

		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		// fall back to the screen size
		if (previewSizeValueString == null) {
			return camera.new Size(getDisplayMetrics2(context).widthPixels, getDisplayMetrics2(context).heightPixels);
		}
		// Keeps the entry closest to the screen size, by summed width and height difference, among
		// those with the requested ratio: type 0 means 16:9 and type 1 means 4:3. With a 1280x720
		// screen, 1280x720 passes type 0 (1280*9 = 720*16 = 11520) with distance 0.
		int bestX = 0;
		int bestY = 0;
		int diff = Integer.MAX_VALUE;
		String[] previewSizeValues = previewSizeValueString.split(",");
		for (String previewSizeValue : previewSizeValues) {
			previewSizeValue = previewSizeValue.trim();
			int dimPosition = previewSizeValue.indexOf('x');
			if (dimPosition == -1) {
				continue;
			}
			int newX;
			int newY;
			try {
				newX = Integer.parseInt(previewSizeValue.substring(0, dimPosition));
				newY = Integer.parseInt(previewSizeValue.substring(dimPosition + 1));
			} catch (NumberFormatException nfe) {
				continue;
			}
			Point screenResolution = new Point(getDisplayMetrics2(context).widthPixels, getDisplayMetrics2(context).heightPixels);
			int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
			// A later entry at exactly the current best distance takes its place and ends the
			// scan.
			if (newDiff == diff) {
				bestX = newX;
				bestY = newY;
				break;
			} else if (newDiff < diff) {
				if ((type == 0 && newX * 9 == newY * 16) || (type == 1 && newX * 3 == newY * 4)) {
					bestX = newX;
					bestY = newY;
					diff = newDiff;
				}
			}
		}
		if (bestX > 0 && bestY > 0) {
			return camera.new Size(bestX, bestY);
		}
		// Returns null when no listed size matches the ratio. Callers must handle the null result.
		return null;
	}

	// The first rear facing camera
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	protected DisplayMetrics getDisplayMetrics2(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	private MediaRecorder mediaRecorder;

	private boolean previewing = false;

	private boolean recording;

    private Camera camera;

	private String videoPath;

	private long elapsedTime;

	private Context context;

	/**
	 * Releases the camera, so openCamera must run again before any further preview, picture or
	 * recording.
	 */
	public void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	public void setCameraFacing(int cameraFacing) {
		this.cameraFacing = cameraFacing;
	}

	private int pictureWidth;
	int pictureHeight;

	/**
	 * Fixes the picture size at 1440x1080 whatever parameters are passed; that is 4:3 (1440*3 =
	 * 1080*4 = 4320), so startPreview takes its 4:3 branch.
	 */
	public void configureParameters(Camera.Parameters parameters) {
        pictureWidth = 1440;
        pictureHeight = 1080;
	}

	private long resumeTime;

	/**
	 * Resets the pause state and the accumulated time, then starts recording only after the spoken
	 * prompt has finished, so the prompt is not recorded.
	 */
	public void startVideo(SurfaceHolder holder, long maxFileSizeByte, MediaRecorder.OnInfoListener listener) {
		if (!previewing || camera == null) {
			return;
		}
		paused = false;
		elapsedTime = 0;
		SpeakManager.getInstance().speakThen(context.getString(R.string.string_camera_begin_video), () -> {
			startVideoRecording(holder, maxFileSizeByte, listener);
		});
	}

	/**
	 * Also the point where the context is stored; takePicture, zoom, recording and speech all read
	 * it, so this must run before them.
	 */
	public void startPreview(final SurfaceHolder holder, Context context) {
		this.context = context;
		Log.d("OCR", "Enter into this doStartPreview and this model:" + Build.MODEL);

		// A call while the preview is already running stops it and returns without restarting it.
		if (previewing) {
			camera.stopPreview();
			return;
		}

		// Without a prior successful openCamera nothing is configured and the preview stays off.
		if (camera != null) {
			parameters = camera.getParameters();
			// Set Auto Focus
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes.contains("continuous-picture")) {
				parameters.setFocusMode("continuous-picture");
			}

			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.set("jpeg-quality", 90);

			configureParameters(parameters);
			parameters.setPictureSize(pictureWidth, pictureHeight);

			Size previewSize;
			// Picks the preview size with the same aspect ratio as the picture size so the preview
			// framing matches the captured shot.
			if (pictureWidth * 9 == pictureHeight * 16) {
				previewSize = findPreviewSize(context, parameters, 0);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			} else if (pictureWidth * 3 == pictureHeight * 4) {
				previewSize = findPreviewSize(context, parameters, 1);
				if (previewSize != null) {
					parameters.setPreviewSize(previewSize.width, previewSize.height);
				}
			}
			int rotation;
			// In portrait, both cameras use a 90 degree display orientation; the saved picture
			// rotation is 90 for the back camera and 270 for the front one.
			if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int[] orientations = this.orientations;
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					rotation = orientations[0];
					camera.setDisplayOrientation(rotation);
					rotation = orientations[2];
					parameters.setRotation(rotation);
				} else {
					rotation = orientations[1];
					camera.setDisplayOrientation(rotation);
					rotation = orientations[3];
					parameters.setRotation(rotation);
				}
			}

			// A rejected parameter set is logged and skipped, so the preview still starts with the
			// camera's current parameters.
			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				camera.cancelAutoFocus();
			} catch (IOException e) {
				e.printStackTrace();
			}

			previewing = true;
            // Re-reads the parameters so the cached copy holds what the camera actually accepted.
            parameters = camera.getParameters();

		}
	}

	public interface OpenCallback{
		public void onOpen();
	}

	@SuppressLint("NewApi")
	public void openCamera(OpenCallback openCallback) {
		try {
            if (camera == null) {
                camera = Camera.open(cameraFacing);
            }
		    if (openCallback != null) {
		        openCallback.onOpen();
            }
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (context != null) {
				AppHelper.speak(context.getString(R.string.camera_open_failed));
			}
		}
	}

	/**
	 * The anonymous flag discards the result: the recording is stopped, but no URI is returned,
	 * the Activity is not finished and no sound is played.
	 */
	public void stopVideo(boolean anonymous) {
		if (mediaRecorder != null) {
			// MediaRecorder.stop also finalizes a paused recording before the recorder is
			// released.
			if (recording) {
				mediaRecorder.stop();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			if (!anonymous && videoPath != null) {
				if (context instanceof Activity) {
					File file = new File(videoPath);
					Activity activity = (Activity) context;
					Intent intent = new Intent();
					intent.setData(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
    			EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_ON_TIME, false);
			}
		}
		// The flags and path are reset even when no recorder exists, so a later toggle starts a
		// new recording.
		recording = false;
		paused = false;
		videoPath = null;
	}

	// Mean camera shutter call back,we can do something here
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	// JPEG picture data call back
	PictureCallback pictureCallback;

	/**
	 * Ignored until the preview runs; the shutter callback is passed only when picture sound is
	 * enabled in settings.
	 */
	public void takePicture() {
		if (!previewing || camera == null) {
			return;
		}
		boolean openSound = SettingsPrefs.isPictureSoundEnabled(context);
		try {
			camera.takePicture(openSound ? shutterCallback : null, null, pictureCallback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps the zoom in about ten steps of span = ceil(maxZoom / 10). With maxZoom 30, span is 3:
	 * zooming in from 0 gives 3, spoken as level 1, and zooming out from 3 gives 0, spoken as the
	 * restore message. The value is spoken first and then clamped to 0..maxZoom.
	 */
	public void zoom(boolean isTuming) {
		if (parameters == null) {
            return;
        }
    	if (!parameters.isZoomSupported()) {
			AppHelper.speak(context.getString(R.string.camera_not_support_zoom));
			return;
		}
		int maxZoom = parameters.getMaxZoom();
		int span = maxZoom / 10;
		if (maxZoom % 10 != 0){
			span += 1;
		}
		int nowZoom = parameters.getZoom();
		if (isTuming) {
			if (nowZoom >= maxZoom) {
				AppHelper.speakIfEnabled(context.getString(R.string.camera_max_zoom));
				return;
			}
			nowZoom += span;
		} else {
			if (nowZoom <= 0) {
				AppHelper.speakIfEnabled(context.getString(R.string.string_camera_min_zoom));
				return;
			}
			nowZoom -= span;
		}
		String zoomDegree = "";
		if (nowZoom <= 0){
			zoomDegree = context.getString(R.string.string_camera_recovery);
		} else {
			int nowLevel = nowZoom / span;
			if (nowZoom % span != 0){
				nowLevel += 1;
			}
			zoomDegree = context.getString(R.string.string_camera_zoom) + nowLevel + context.getString(R.string.string_camera_peil);
		}
		AppHelper.speakIfEnabled(zoomDegree);
		if (nowZoom >= maxZoom) {
			nowZoom = maxZoom;
		} else if (nowZoom <= 0) {
			nowZoom = 0;
		}
		parameters.setZoom(nowZoom);
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
		}
	}

	/**
	 * Indices 0 and 1 are the display orientations for the back and front camera; indices 2 and 3
	 * are their picture or video rotations.
	 */
	private final int[] orientations = { 90, 90, 90, 270, 90, 270 };

	@TargetApi(9)
	private void startVideoRecording(SurfaceHolder holder, long maxFileSizeByte, OnInfoListener listener) {
		try {
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			} else {
				mediaRecorder.reset();
			}
			// The camera must be unlocked before MediaRecorder can take it over in setCamera.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			// MediaRecorder requires this order: sources, then output format, then encoders and
			// settings, then output file, prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int[] orientations = this.orientations;
				int rotation = 0;
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					rotation = orientations[2];
					mediaRecorder.setOrientationHint(rotation);
				} else {
					rotation = orientations[3];
					mediaRecorder.setOrientationHint(rotation);
				}
			}
			mediaRecorder.setVideoEncodingBitRate(800 * 1000);
			mediaRecorder.setVideoFrameRate(15);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setMaxFileSize(maxFileSizeByte);
			// Any file left at the same path is deleted first so the recorder writes a fresh file.
			File temp = new File(context.getExternalCacheDir(), "temp" + System.currentTimeMillis() + ".mp4");
			temp.delete();
			videoPath = temp.getAbsolutePath();
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.setOnInfoListener(listener);
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
			paused = false;
			// Marks the start of the running segment; getVideoDuration and pauseVideo measure from
			// here.
			resumeTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			SpeakManager.getInstance().queueSpeak(context.getString(R.string.string_camera_video_fail));
			e.printStackTrace();
		}
	}

	public int getCameraFacing() {
		return cameraFacing;
	}

	private long lastToggleTime = 0;

	/**
	 * Presses within 2000 ms of the last accepted one are ignored. While recording, a press
	 * toggles pause and resume only on API 24 and later, where MediaRecorder supports them; below
	 * that it does nothing.
	 */
	public void toggleVideo(SurfaceHolder holder, long maxFileSizeByte, OnInfoListener listener) {
		if (SystemClock.elapsedRealtime() - lastToggleTime < 2000) {
			return;
		}
		lastToggleTime = SystemClock.elapsedRealtime();
		if (recording) {
			if (Build.VERSION.SDK_INT >= 24) {
				if (paused) {
					resumeVideo();
				} else {
					pauseVideo();
				}
			}
		} else {
			startVideo(holder, maxFileSizeByte, listener);
		}
	}

	public String getFacingName() {
		return cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? context.getString(R.string.string_camera_brank)
				: context.getString(R.string.string_camera_front);
	}

	public Camera.Parameters getParameters() {
		if (camera != null) {
			parameters = camera.getParameters();
			return parameters;
		}
		return null;
	}

	/**
	 * Returns -1 when not recording; otherwise the paused total plus the running segment. For
	 * example, 5000 ms recorded, paused, then resumed 3000 ms ago gives 8000.
	 */
	public long getVideoDuration() {
		if (!recording) {
			return -1;
		} else {
			return elapsedTime + (paused ? 0 : (SystemClock.elapsedRealtime() - resumeTime));
		}
	}
	private boolean paused;

	public boolean isPaused() {
		return paused;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * The running segment is added to elapsedTime before the flag flips, so the spoken duration
	 * includes it.
	 */
	public void pauseVideo() {
		if (recording && !paused) {
			mediaRecorder.pause();
			elapsedTime += SystemClock.elapsedRealtime() - resumeTime;
			SpeakManager.getInstance().speak(context.getString(R.string.string_camera_video_pause) + VideoDurationUtil.formatDuration((int) elapsedTime));
			paused = true;
		}
	}

	public void resumeVideo() {
		if (recording && paused) {
			// State is checked again once the speech ends, because the recording may have been
			// stopped or resumed meanwhile.
			SpeakManager.getInstance().speakThen(context.getString(R.string.string_camera_video_resume), () -> {
				if (mediaRecorder != null && recording && paused) {
					mediaRecorder.resume();
					resumeTime = SystemClock.elapsedRealtime();
					paused = false;
				}
			});
		}
	}

	/**
	 * Refused for the front camera. From "off" it switches to torch, or "on" if torch is missing;
	 * from torch or on it switches to off if supported. Other modes such as auto are left
	 * unchanged.
	 */
	public void toggleFlash() {
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			AppHelper.speak(context.getString(R.string.string_camera_not_supprt_front));
			return;
		} else {
			Camera.Parameters parameters = camera.getParameters();
			String flash = camera.getParameters().getFlashMode();
			List<String> flashModes = camera.getParameters().getSupportedFlashModes();
			if ("off".equals(flash)) {
				if (flashModes.contains("torch")) {
					parameters.setFlashMode("torch");
				} else if (flashModes.contains("on")){
					parameters.setFlashMode("on");
				}
				try {
					camera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SpeakManager.getInstance().speak(context.getString(R.string.string_camera_light_open));
			} else if("torch".equals(flash) || "on".equals(flash)){
                if (flashModes.contains("off")) {
                    parameters.setFlashMode("off");
					try {
						camera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    SpeakManager.getInstance().speak(context.getString(R.string.string_camera_light_close));
                }
			}
		}
	}
}
