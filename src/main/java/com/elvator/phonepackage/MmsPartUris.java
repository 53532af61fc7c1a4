package com.elvator.phonepackage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.camara.MMSCamaraActivity;
import com.elvator.phonepackage.mms.AudioRecordActivity;
import com.elvator.phonepackage.mms.FileExplorerActivity;
import com.elvator.phonepackage.mms.MediaType;
import com.elvator.phonepackage.mms.MimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 彩信附件（part 表）的 Uri 与工具方法。
 */
public class MmsPartUris {
	public static final Uri CONTENT_URI = Uri.parse("content://mms/part");
	public static final Uri PART_URI = CONTENT_URI;

	/** A text longer than this many SMS segments is sent as MMS. */
	private static final int SMS_TO_MMS_SEGMENTS = 3;

	/** True when the text would take more than SMS_TO_MMS_SEGMENTS SMS; a null text never does. */
	public static boolean needsMms(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		return SmsMessage.calculateLength(text, false)[0] > SMS_TO_MMS_SEGMENTS;
	}

	/** All bytes of the part or file behind the uri. */
	public static byte[] readPartBytes(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * The type from the uri's file extension, else from the content resolver, else the given
	 * default.
	 */
	public static String resolveMimeType(Uri uri, String defaultType) {
		String mimeType = MimeUtil.getMimeType(uri.toString());
		if (mimeType == null && !isFileUri(uri) && DeviceUtil.appContext != null) {
			mimeType = DeviceUtil.appContext.getContentResolver().getType(uri);
		}
		return mimeType != null ? mimeType : defaultType;
	}

	public static boolean isFileUri(Uri uri) {
		return "file".equals(uri.getScheme());
	}

	public static boolean isImageExtension(String ext) {
		String mimeType = getMimeType(null, ext);
		return mimeType != null && mimeType.startsWith("image/");
	}

	public static boolean isMediaExtension(String ext) {
		String mimeType = getMimeType(null, ext);
		return mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("video/"));
	}

	/** The type of the file at path, known from its extension ext; null when unknown. */
	public static String getMimeType(String path, String ext) {
		if (TextUtils.isEmpty(ext)) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
	}

	public static void pickImage(Activity activity, int requestCode) {
		FileExplorerActivity.start3(activity, MediaType.PHOTO, requestCode);
	}

	public static void takePicture(Activity activity, int requestCode) {
		MMSCamaraActivity.startCamera(activity, false, requestCode);
	}

	public static void pickVideo(Activity activity, int requestCode) {
		FileExplorerActivity.start3(activity, MediaType.VIDEO, requestCode);
	}

	/** maxFileSize -1 records without a size limit. */
	public static void recordVideo(Activity activity, int requestCode, long maxFileSize) {
		MMSCamaraActivity.startCameraWithMaxSize(activity, true, maxFileSize, requestCode);
	}

	public static void pickAudio(Activity activity, int requestCode) {
		FileExplorerActivity.start3(activity, MediaType.AUDIO_MUSIC, requestCode);
	}

	/** maxFileSize -1 records without a size limit. */
	public static void recordAudio(Activity activity, int requestCode, long maxFileSize) {
		AudioRecordActivity.start(activity, maxFileSize, requestCode);
	}

	public static void pickFile(Activity activity, int requestCode) {
		FileExplorerActivity.start3(activity, MediaType.FILE, requestCode);
	}
}
