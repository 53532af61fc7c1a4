package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.support.ui.CommonListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The compose screen as the attachment tests use it: opened for a recipient, its add-attachment menu,
 * and the attachments it lists.
 */
public final class ComposeScreen {

	private ComposeScreen() {
	}

	public static MMSActivity open() {
		forgetFileProviderRoots();
		Intent intent = new Intent().putExtra("recipients", "10086");
		MMSActivity activity = Robolectric.buildActivity(MMSActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The compose screen as another app's "send" opens it, with one attachment. */
	public static MMSActivity openWith(android.net.Uri uri, String mimeType) {
		forgetFileProviderRoots();
		Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri);
		MMSActivity activity = Robolectric.buildActivity(MMSActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens an attachment from its menu ("check"); returns the viewer it starts. */
	public static Intent viewAttachment(MMSActivity activity, AttachmentItem part) {
		int position = activity.items.indexOf(part);
		activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		click(activity, com.elvator.phonepackage.kc.R.string.mms_part_check);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * FileProvider keeps the storage roots it resolved in a static cache, which outlives a test while
	 * each test gets new directories: start each test with an empty cache, as a new process would.
	 */
	public static void forgetFileProviderRoots() {
		try {
			java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the list item whose action id is itemId. */
	public static void click(CommonListActivity activity, int itemId) {
		for (int i = 0; i < activity.items.size(); i++) {
			CommonListItem item = activity.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == itemId) {
				activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + itemId);
	}

	/** Chooses an option of the add-attachment menu; returns the screen it starts for a result. */
	public static ShadowActivity.IntentForResult chooseAttachment(MMSActivity activity, int optionId) {
		click(activity, com.elvator.phonepackage.kc.R.string.add_mms_attechment);
		click(activity, optionId);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Hands the started screen's result back to the compose screen. */
	public static void returnResult(MMSActivity activity, ShadowActivity.IntentForResult request, int resultCode,
			Intent data) {
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The attachments the compose screen lists. */
	public static java.util.List<AttachmentItem> attachments(MMSActivity activity) {
		java.util.List<AttachmentItem> parts = new java.util.ArrayList<>();
		for (CommonListItem item : activity.items) {
			if (item instanceof AttachmentItem) {
				parts.add((AttachmentItem) item);
			}
		}
		return parts;
	}
}
