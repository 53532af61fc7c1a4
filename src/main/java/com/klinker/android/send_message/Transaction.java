package com.klinker.android.send_message;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import app.logger.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Sends one message: as SMS through SmsManager (split into parts when long), or, when it has
 * attachments or a subject, as MMS through SmsManager.sendMultimediaMessage with an m-send-req
 * PDU served by the app's FileProvider. The message is stored in the outbox first and moved to
 * the sent or failed box when the radio reports the result; the result also counts toward the
 * batch it belongs to.
 */
public class Transaction {

    public static final String SMS_SENT = "com.klinker.android.send_message.SMS_SENT";
    public static final String MMS_SENT = "com.klinker.android.send_message.MMS_SENT";
    public static final String REFRESH = "com.klinker.android.send_message.REFRESH";

    private static final String EXTRA_MESSAGE_URI = "message_uri";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_BATCH_ID = "batch_id";
    private static final String EXTRA_PDU_FILE = "pdu_file";

    /** Package of the telephony process that reads the PDU for the MMS service. */
    private static final String TELEPHONY_PACKAGE = "com.android.phone";

    private static SentReceiver sentReceiver;

    private final Context context;
    private final SendOptions settings;

    public Transaction(Context context, SendOptions settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * @param threadId the conversation the stored message joins; 0 lets the provider pick the
     *                 thread of the address
     * @param batchId  the batch from BatchTracker.startBatch that the sent result counts toward
     */
    public void send(MessageBuilder message, long threadId, long batchId) {
        registerSentReceiver(context.getApplicationContext());
        if (message.getAttachments().isEmpty() && TextUtils.isEmpty(message.getSubject())) {
            sendSmsMessage(message, threadId, batchId);
        } else {
            sendMmsMessage(message, threadId, batchId);
        }
    }

    private static synchronized void registerSentReceiver(Context appContext) {
        if (sentReceiver != null) {
            return;
        }
        sentReceiver = new SentReceiver();
        IntentFilter filter = new IntentFilter(SMS_SENT);
        filter.addAction(MMS_SENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(sentReceiver, filter);
        }
    }

    private PendingIntent sentIntent(String action, Uri messageUri, String address, long batchId, File pduFile) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE_URI, messageUri == null ? null : messageUri.toString());
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_BATCH_ID, batchId);
        if (pduFile != null) {
            intent.putExtra(EXTRA_PDU_FILE, pduFile.getAbsolutePath());
        }
        // Each message gets its own request code so the extras are not merged into another's.
        return PendingIntent.getBroadcast(context, (int) System.nanoTime(), intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    private void sendSmsMessage(MessageBuilder message, long threadId, long batchId) {
        String text = message.getText() == null ? "" : message.getText();
        if (settings.getStripUnicode()) {
            text = GsmCharsetUtils.replaceNonGsmChars(text);
        }
        String serviceCenter = TextUtils.isEmpty(settings.getServiceCenter()) ? null : settings.getServiceCenter();
        SmsManager smsManager = SmsManagerFactory.getSmsManager(settings);
        for (String address : message.getAddresses()) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", text);
            values.put("date", System.currentTimeMillis());
            values.put("read", 1);
            values.put("seen", 1);
            values.put("type", 4);
            if (threadId > 0) {
                values.put("thread_id", threadId);
            }
            values.put("sub_id", settings.getSubscriptionId());
            Uri messageUri = context.getContentResolver().insert(Uri.parse("content://sms/outbox"), values);

            PendingIntent sent = sentIntent(SMS_SENT, messageUri, address, batchId, null);
            if (SmsMessage.calculateLength(text, false)[0] > 1) {
                ArrayList<String> parts = smsManager.divideMessage(text);
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                // The result is reported once, with the last part.
                for (int i = 0; i < parts.size(); i++) {
                    sentIntents.add(i == parts.size() - 1 ? sent : null);
                }
                smsManager.sendMultipartTextMessage(address, serviceCenter, parts, sentIntents, null);
            } else {
                smsManager.sendTextMessage(address, serviceCenter, text, sent, null);
            }
        }
    }

    private void sendMmsMessage(MessageBuilder message, long threadId, long batchId) {
        List<MessageBuilder.Attachment> parts = new ArrayList<MessageBuilder.Attachment>();
        if (!TextUtils.isEmpty(message.getText())) {
            parts.add(new MessageBuilder.Attachment(message.getText().getBytes(StandardCharsets.UTF_8),
                    "text/plain", "text.txt"));
        }
        parts.addAll(message.getAttachments());

        File pduFile = new File(context.getCacheDir(), "send_" + System.nanoTime() + ".pdu");
        try {
            FileOutputStream out = new FileOutputStream(pduFile);
            try {
                out.write(encodeSendReq(message.getAddresses(), message.getSubject(), parts));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e("Transaction", "cannot write the MMS PDU: " + e);
            return;
        }
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pduFile);
        context.grantUriPermission(TELEPHONY_PACKAGE, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri messageUri = storeMms(message, parts, threadId);
        PendingIntent sent = sentIntent(MMS_SENT, messageUri, TextUtils.join(";", message.getAddresses()),
                batchId, pduFile);
        SmsManagerFactory.getSmsManager(settings).sendMultimediaMessage(context, contentUri, null, null, sent);
    }

    /**
     * Stores the MMS in the outbox: the pdu row, its recipients and its parts.
     */
    private Uri storeMms(MessageBuilder message, List<MessageBuilder.Attachment> parts, long threadId) {
        ContentValues values = new ContentValues();
        if (threadId > 0) {
            values.put("thread_id", threadId);
        } else {
            values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context,
                    new HashSet<String>(Arrays.asList(message.getAddresses()))));
        }
        values.put("date", System.currentTimeMillis() / 1000);
        values.put("read", 1);
        values.put("seen", 1);
        values.put("msg_box", 4);
        values.put("m_type", 128);
        values.put("v", 18);
        values.put("ct_t", "application/vnd.wap.multipart.mixed");
        if (!TextUtils.isEmpty(message.getSubject())) {
            values.put("sub", message.getSubject());
            values.put("sub_cs", 106);
        }
        values.put("sub_id", settings.getSubscriptionId());
        Uri messageUri = context.getContentResolver().insert(Uri.parse("content://mms/outbox"), values);
        if (messageUri == null) {
            return null;
        }
        String id = messageUri.getLastPathSegment();

        ContentValues from = new ContentValues();
        from.put("address", "insert-address-token");
        from.put("type", 137);
        from.put("charset", 106);
        context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), from);
        for (String address : message.getAddresses()) {
            ContentValues to = new ContentValues();
            to.put("address", address);
            to.put("type", 151);
            to.put("charset", 106);
            context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), to);
        }

        int seq = 0;
        for (MessageBuilder.Attachment part : parts) {
            ContentValues partValues = new ContentValues();
            partValues.put("seq", seq++);
            partValues.put("ct", part.getContentType());
            partValues.put("name", part.getName());
            partValues.put("cl", part.getName());
            if (part.getContentType().startsWith("text/plain")) {
                partValues.put("chset", 106);
                partValues.put("text", new String(part.getData(), StandardCharsets.UTF_8));
                context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), partValues);
            } else {
                Uri partUri = context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), partValues);
                try {
                    OutputStream os = context.getContentResolver().openOutputStream(partUri);
                    try {
                        os.write(part.getData());
                    } finally {
                        os.close();
                    }
                } catch (IOException e) {
                    Logger.e("Transaction", "cannot store the part data: " + e);
                }
            }
        }
        return messageUri;
    }

    /**
     * Encodes an m-send-req (OMA MMS encapsulation 1.2): the headers, then a multipart/mixed body
     * with one entry per part.
     */
    static byte[] encodeSendReq(String[] addresses, String subject, List<MessageBuilder.Attachment> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // X-Mms-Message-Type: m-send-req
        out.write(0x8C);
        out.write(0x80);
        // X-Mms-Transaction-ID
        out.write(0x98);
        writeTextString(out, "T" + Long.toHexString(System.currentTimeMillis()));
        // X-Mms-MMS-Version: 1.2
        out.write(0x8D);
        out.write(0x92);
        // From: insert-address-token, filled in by the MMS centre
        out.write(0x89);
        out.write(0x01);
        out.write(0x81);
        for (String address : addresses) {
            // To
            out.write(0x97);
            writeTextString(out, address + "/TYPE=PLMN");
        }
        if (!TextUtils.isEmpty(subject)) {
            // Subject, UTF-8
            out.write(0x96);
            writeEncodedString(out, subject);
        }
        // Content-Type: application/vnd.wap.multipart.mixed
        out.write(0x84);
        out.write(0xA3);

        writeUintvar(out, parts.size());
        int index = 0;
        for (MessageBuilder.Attachment part : parts) {
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            String contentType = part.getContentType();
            if (contentType.startsWith("text/plain")) {
                // text/plain; charset=utf-8
                headers.write(0x03);
                headers.write(0x83);
                headers.write(0x81);
                headers.write(0xEA);
            } else {
                writeTextString(headers, contentType);
            }
            String name = part.getName() != null ? part.getName() : "part" + index;
            // Content-Location
            headers.write(0x8E);
            writeTextString(headers, name);
            // Content-ID
            headers.write(0xC0);
            writeQuotedString(headers, "<" + name + ">");

            byte[] headerBytes = headers.toByteArray();
            byte[] data = part.getData();
            writeUintvar(out, headerBytes.length);
            writeUintvar(out, data.length);
            out.write(headerBytes, 0, headerBytes.length);
            out.write(data, 0, data.length);
            index++;
        }
        return out.toByteArray();
    }

    private static void writeTextString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0 && (bytes[0] & 0xFF) >= 0x80) {
            out.write(0x7F);
        }
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
    }

    private static void writeQuotedString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(0x22);
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
    }

    /** Encoded-string-value with the UTF-8 charset: value-length, charset, text-string. */
    private static void writeEncodedString(ByteArrayOutputStream out, String text) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        value.write(0xEA);
        writeTextString(value, text);
        writeValueLength(out, value.size());
        byte[] bytes = value.toByteArray();
        out.write(bytes, 0, bytes.length);
    }

    private static void writeValueLength(ByteArrayOutputStream out, int length) {
        if (length < 31) {
            out.write(length);
        } else {
            out.write(31);
            writeUintvar(out, length);
        }
    }

    private static void writeUintvar(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while ((value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int b = (int) ((value >>> (7 * i)) & 0x7F);
            out.write(i > 0 ? b | 0x80 : b);
        }
    }

    /**
     * Moves the stored message to the sent or failed box, records the result in its batch,
     * removes the served PDU and asks open lists to refresh.
     */
    static class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = getResultCode() == Activity.RESULT_OK;
            boolean mms = MMS_SENT.equals(intent.getAction());
            String messageUri = intent.getStringExtra(EXTRA_MESSAGE_URI);
            if (messageUri != null) {
                ContentValues values = new ContentValues();
                if (mms) {
                    values.put("msg_box", success ? 2 : 5);
                } else {
                    values.put("type", success ? 2 : 5);
                }
                context.getContentResolver().update(Uri.parse(messageUri), values, null, null);
            }
            String pduFile = intent.getStringExtra(EXTRA_PDU_FILE);
            if (pduFile != null) {
                new File(pduFile).delete();
            }
            BatchTracker.recordResult(context, intent.getLongExtra(EXTRA_BATCH_ID, 0),
                    intent.getStringExtra(EXTRA_ADDRESS), success, new Handler(Looper.getMainLooper()));

            Intent refresh = new Intent(REFRESH);
            refresh.setPackage(context.getPackageName());
            context.sendBroadcast(refresh);
        }
    }
}
