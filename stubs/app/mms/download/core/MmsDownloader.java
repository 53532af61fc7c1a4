// Stand-in for the MMS download library (app.mms.download.core), which fetches a notified MMS from the carrier.
package app.mms.download.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.io.File;

/**
 * Hands the content location (ct_l) of the mms notification msgId to the platform's MMS service; the
 * downloaded PDU is written to the cache folder.
 */
public class MmsDownloader {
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
		Uri pdu = Uri.fromFile(new File(context.getCacheDir(), "mms_" + msgId + ".pdu"));
		SmsManager.getDefault().downloadMultimediaMessage(context, location, pdu, null, null);
	}
}
