// Stand-in for the MMS download library (app.mms.download.core), which fetches a notified MMS from the carrier.
package app.mms.download.core;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;

import com.klinker.android.send_message.MmsReceivedReceiver;

import java.io.File;
import java.util.List;

/**
 * Hands the content location (ct_l) of the mms notification msgId to the platform's MMS service, which writes the
 * downloaded PDU through the app's FileProvider into the cache folder and then sends the MMS_RECEIVED broadcast
 * (data: the notification; extra: the PDU file) to the app's receiver for it.
 */
public class MmsDownloader {
	/** Package of the telephony process that writes the PDU for the MMS service. */
	private static final String TELEPHONY_PACKAGE = "com.android.phone";

	public static void download(Context context, long msgId) throws DownloadException {
		String location = null;
		Cursor c = context.getContentResolver().query(Uri.parse("content://mms"), new String[]{"ct_l"}, "_id = ?",
				new String[]{String.valueOf(msgId)}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				location = c.getString(0);
			}
			c.close();
		}
		if (location == null) {
			throw new DownloadException("no content location for mms " + msgId);
		}
		File pdu = new File(context.getCacheDir(), "mms_" + msgId + ".pdu");
		Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdu);
		context.grantUriPermission(TELEPHONY_PACKAGE, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent downloaded = new Intent(MmsReceivedReceiver.MMS_RECEIVED,
				ContentUris.withAppendedId(Uri.parse("content://mms"), msgId))
				.setPackage(context.getPackageName())
				.putExtra(MmsReceivedReceiver.EXTRA_FILE_PATH, pdu.getPath());
		// The broadcast goes to the receiver that the app declares for it, as the system resolves it.
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(downloaded, 0);
		if (receivers.isEmpty()) {
			throw new DownloadException("no receiver for " + downloaded);
		}
		downloaded.setClassName(context, receivers.get(0).activityInfo.name);
		PendingIntent done = PendingIntent.getBroadcast(context, (int) msgId, downloaded,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SmsManager.getDefault().downloadMultimediaMessage(context, location, contentUri, null, done);
	}
}
