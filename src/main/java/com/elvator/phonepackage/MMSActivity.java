/*
 * Entry activity that pushes one MmsComposeList page chosen from the launching intent. Share
 * intents (SEND, SENDTO, SEND_MULTIPLE) are handled first: streams become AttachmentItems and text
 * becomes the body. Otherwise extras set by the static start helpers select a draft, an existing
 * message, or a blank compose that asks for recipients. The activity also requests camera
 * permission on create and, on destroy, deletes temp files from the external cache in the
 * background.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MMSActivity extends CommonListActivity {
	private Uri normalizeUri(Uri original) {
		if (original == null) {
			return original;
		}
		String path = original.toString();
		return Uri.parse(path.startsWith("content://0@mms") ? path.replace("content://0@mms", "content://mms") : path);
	}

	public static void start2(Activity context) {
		Intent intent = new Intent(context, MMSActivity.class);
		context.startActivity(intent);
	}

	public static void startDraft(Activity context, long draftId) {
		Intent intent = new Intent(context, MMSActivity.class);
		intent.putExtra("draftid", draftId);
		context.startActivity(intent);
	}

	public static void startMessage(Activity context, String address, long mid) {
		startMessageEx(context, address, mid, true);
	}

	public static void startMessageEx(Activity context, String address, long mid, boolean isMms) {
		Intent intent = new Intent(context, MMSActivity.class);
		intent.putExtra("mid", mid);
		intent.putExtra("is_mms", isMms);
		intent.putExtra("recipients", address);
		context.startActivity(intent);
	}

	private String resolveMimeType(Uri uri) {
		ContentResolver cr = getContentResolver();
		String mimeType = null;
		if (MmsPartUris.isFileUri(uri)) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
			if (MmsPartUris.isImageExtension(ext) || MmsPartUris.isMediaExtension(ext)) {
				mimeType = MmsPartUris.getMimeType(uri.getPath(), ext);
			} else {
				mimeType = "*/*";
			}
		} else {
			mimeType = cr.getType(uri);
			if (TextUtils.isEmpty(mimeType)) {
				Cursor c = null;
				try {
					c = cr.query(uri, null, null, null, null);
					if (c != null && c.moveToFirst()) {
						mimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
					}
				} catch (SQLiteException e) {
				} catch (IllegalArgumentException e) {
				} finally {
					if (c != null) c.close();
				}
				if (mimeType == null) mimeType = "";
			}
		}
		return mimeType;
	}

	/**
	 * Returns the scheme-specific part cut at the first '?', e.g. smsto:555123?body=hi gives
	 * 555123. This string is passed on as the recipients.
	 */
	private String stripQuery(Uri uri) {
		if (uri == null) {
			return null;
		}
		String s = uri.getSchemeSpecificPart();
		int end = s.indexOf('?');
		if (end != -1) {
			return s.substring(0, end);
		}
		return s;
	}

	/**
	 * Returns true only when a share intent produced a compose page. SEND without a stream or
	 * text, or any other action, returns false so onCreate falls back to the extras.
	 */
	private boolean handleIncomingIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) bundle = new Bundle();
		String mimeType = intent.getType();
		String action = intent.getAction();
		String recipients = stripQuery(intent.getData());
		if (Intent.ACTION_SEND.equals(action)) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = normalizeUri((Uri) bundle.getParcelable(Intent.EXTRA_STREAM));
				if ("*/*".equals(mimeType)) {
					String resolved = resolveMimeType(uri);
					if (!TextUtils.isEmpty(resolved)) {
						mimeType = resolved;
					}
				}
				AttachmentItem attach = new AttachmentItem(this, mimeType, uri);
				pushPage(new MmsComposeList(this, recipients, attach));
				return true;
			} else if (bundle.containsKey(Intent.EXTRA_TEXT)) {
				pushPage(new MmsComposeList(this, recipients, bundle.getString(Intent.EXTRA_TEXT)));
				return true;
			}
		} else if (Intent.ACTION_SENDTO.equals(action)) {
			// The body is taken from sms_body, then EXTRA_TEXT, then the body query parameter of a
			// hierarchical data URI; it may stay null.
			String extra = intent.getStringExtra("sms_body");
			if (extra == null) extra = intent.getStringExtra(Intent.EXTRA_TEXT);
			if (extra == null) {
				Uri uri = intent.getData();
				if (uri != null && uri.isHierarchical()) extra = uri.getQueryParameter("body");
			}
			pushPage(new MmsComposeList(this, recipients, extra));
			return true;
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				List<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
				ArrayList<Parcelable> parcelables = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
				String itemType = mimeType;
				for (Parcelable p : parcelables) {
					// each stream of an unspecified type is resolved on its own
					if (p != null && "*/*".equals(mimeType)) {
						itemType = resolveMimeType((Uri) p);
					}
					AttachmentItem attachment = new AttachmentItem(this, itemType, (Uri) p);
					attachments.add(attachment);
				}
				pushPage(new MmsComposeList(this, recipients, attachments));
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (!handleIncomingIntent()) {
			long id = this.getIntent().getLongExtra("mid", -1);
			boolean is_mms = this.getIntent().getBooleanExtra("is_mms", true);
			String recipients = this.getIntent().getStringExtra("recipients");
			long did = this.getIntent().getLongExtra("draftid", -1);

			// A draft id takes precedence over a message id. With neither, a new message is
			// composed, and the recipient picker opens at once when no recipients were passed.
			if (did != -1) {
				MmsComposeList list = new MmsComposeList(this, did);
				pushPage(list);
			} else if (id == -1) {
				MmsComposeList list = new MmsComposeList(this, recipients);
				pushPage(list);
				if (recipients == null) {
					list.pickRecipients(true);
				}
			} else {
				MmsComposeList list = new MmsComposeList(this, recipients, id, is_mms);
				pushPage(list);
			}
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
			ActivityCompat.requestPermissions(this, new String[]{
					"android.permission.CAMERA"
			}, 101);
		}
	}

	@Override
	protected void onDestroy() {
		// This runs off the main thread. The filter is used only for its side effect of deleting
		// regular files whose names start with temp, and it returns false so the listed result
		// stays empty.
		new Thread(() -> getExternalCacheDir().list((dir, name) -> {
				File file = new File(dir, name);
				if (name.startsWith("temp") && file.isFile()) {
					file.delete();
				}
				return false;
			})).start();
		super.onDestroy();
	}

}
