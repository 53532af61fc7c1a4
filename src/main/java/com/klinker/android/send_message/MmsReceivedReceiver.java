package com.klinker.android.send_message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.File;
import java.nio.file.Files;

/**
 * Base of the receiver told about a downloaded MMS. The broadcast carries the message's uri as its
 * data; without one it reports the error extra instead. After a download the data is the MMS
 * notification and EXTRA_FILE_PATH the PDU that the MMS service wrote: the retrieved message is
 * stored in the inbox in place of the notification, and its uri is reported.
 */
public abstract class MmsReceivedReceiver extends BroadcastReceiver {

    public static final String MMS_RECEIVED = "com.klinker.android.messaging.MMS_RECEIVED";
    public static final String MMS_NOTIFICATION_REPLACED = "com.klinker.android.messaging.MMS_NOTIFICATION_REPLACED";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
    public static final String EXTRA_FILE_PATH = "file_path";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri messageUri = intent.getData();
        String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
        String pduPath = intent.getStringExtra(EXTRA_FILE_PATH);
        if (messageUri != null && pduPath != null) {
            File pdu = new File(pduPath);
            error = "download of " + messageUri + " failed, result " + getResultCode();
            try {
                messageUri = getResultCode() == Activity.RESULT_OK ? storeRetrieved(context, messageUri, pdu) : null;
            } catch (Exception e) {
                messageUri = null;
                error += ": " + e;
            }
            pdu.delete();
        }
        if (messageUri != null) {
            onMessageReceived(context, messageUri);
        } else {
            onError(context, error);
        }
    }

    /** Stores the retrieved message in the inbox and drops the notification; null if the PDU is not one. */
    private static Uri storeRetrieved(Context context, Uri notification, File pdu) throws Exception {
        GenericPdu retrieved = new PduParser(Files.readAllBytes(pdu.toPath()), true).parse();
        if (!(retrieved instanceof RetrieveConf)) {
            return null;
        }
        Uri stored = PduPersister.getPduPersister(context).persist(retrieved, Telephony.Mms.Inbox.CONTENT_URI,
                true, true, null);
        context.getContentResolver().delete(notification, null, null);
        context.sendBroadcast(new Intent(MMS_NOTIFICATION_REPLACED).setPackage(context.getPackageName())
                .putExtra("replaced_notification_mms_id", ContentUris.parseId(notification))
                .putExtra("new_inbox_mms_id", ContentUris.parseId(stored)));
        return stored;
    }

    public abstract void onMessageReceived(Context context, Uri messageUri);

    public abstract void onError(Context context, String error);
}
