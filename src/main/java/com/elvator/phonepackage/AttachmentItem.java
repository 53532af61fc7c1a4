package com.elvator.phonepackage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.CommonListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.mms.IjkPlayerActivity;
import com.elvator.phonepackage.mms.ImageViewActivity;

/**
 * 彩信的一个附件（part）：文字、图片、音频、视频、名片或其它。
 */
public class AttachmentItem extends CommonListItem {
	private final Context context;
	public final String contentType;
	public final String text;
	public final Uri uri;
	private int partId;

	/** A part with no text of its own, e.g. a picked file. */
	public AttachmentItem(Context context, String contentType, Uri uri) {
		this(context, contentType, null, uri);
	}

	public AttachmentItem(Context context, String contentType, String text, Uri uri) {
		this.context = context;
		this.contentType = contentType == null ? "" : contentType;
		this.text = text;
		this.uri = uri;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	private boolean isText() {
		return text != null && contentType.startsWith("text/") && !TextUtils.equals("text/x-vCard", contentType);
	}

	private String getTypeLabel() {
		if (contentType.startsWith("image/")) {
			return context.getString(R.string.mms_type_pic);
		} else if (contentType.startsWith("audio/")) {
			return context.getString(R.string.mms_type_audio);
		} else if (contentType.startsWith("video/")) {
			return context.getString(R.string.mms_type_video);
		} else if (contentType.equalsIgnoreCase("text/x-vCard")) {
			return context.getString(R.string.mms_type_vcard);
		}
		return context.getString(R.string.mms_type_other);
	}

	@Override
	protected String getItem() {
		return isText() ? text : getTypeLabel();
	}

	@Override
	protected String getSpeakString() {
		return getItem();
	}

	/** A text, image, audio or video part opens in this app's viewers without a choice. */
	public boolean canOpenDirectly() {
		return isText() || contentType.startsWith("image/") || contentType.startsWith("audio/")
				|| contentType.startsWith("video/");
	}

	/** Text goes to the text viewer, images to the image viewer, audio and video to the player. */
	public void open(Activity activity) {
		if (isText()) {
			ContentDetailEditor.start(activity, text, activity.getString(R.string.mms_check_s));
		} else if (contentType.startsWith("image/")) {
			ImageViewActivity.start(activity, uri, contentType);
		} else if (contentType.startsWith("audio/") || contentType.startsWith("video/")) {
			IjkPlayerActivity.start(activity, uri, contentType);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, contentType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app can show this type
			}
		}
	}
}
