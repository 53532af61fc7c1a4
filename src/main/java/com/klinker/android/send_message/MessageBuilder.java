/*
 * Collects the parts of an outgoing message in mutable fields behind getters and setters: text,
 * recipient addresses, subject, thread id, delivery-report flag, priority, images and typed binary
 * attachments. All three constructors end in the array form, which sets the defaults. Attachments
 * go into a list that starts empty and only grows. compressBitmap is a standalone helper that
 * turns a bitmap into JPEG bytes.
 */
package com.klinker.android.send_message;

import android.graphics.Bitmap;
import android.net.Uri;

import app.logger.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message configuration which contains text, address, and attachments
 */
public class MessageBuilder {

    private String text;
    private String[] addresses;
    private Bitmap[] images;
    private Uri image;
    /**
     * The list is created with the builder and never reassigned, so getAttachments returns the
     * same list object that addAttachment appends to.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private String threadId;
    private boolean deliveryReport;
    private int priority;
    private String[] ccAddresses;
    private String subject;

    /**
     * Initializes a blank message that can be used to add values
     */
    public MessageBuilder() {
        // A blank builder holds one empty-string address rather than an empty array.
        this("", new String[]{""});
    }

    /**
     * Initializes a message builder with text and address
     *
     * @param message   the message text
     * @param addresses space separated addresses
     */
    public MessageBuilder(String message, String addresses) {
        // Leading and trailing spaces are trimmed and the rest is split on single spaces, so "111
        // 222" yields two addresses.
        this(message, addresses.trim().split(" "));
    }

    public MessageBuilder(String message, String[] addresses) {
        this.text = message;
        this.addresses = addresses;
        // Images start as an empty array; threadId, subject and image stay null until set, and
        // delivery reports are on by default.
        this.images = new Bitmap[0];
        this.threadId = null;
        this.deliveryReport = true;
        this.priority = 0;
    }

    public int getPriority() {
        return priority;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public Bitmap[] getImages() {
        return images;
    }

    public Uri getImage() {
        return image;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String[] getAddresses() {
        return addresses;
    }

    public String[] getCcAddresses() {
        return ccAddresses;
    }

    public boolean getDeliveryReport() {
        return deliveryReport;
    }

    public String getThreadId() {
        return threadId;
    }

    public static byte[] compressBitmap(final Bitmap image) {
        // A null bitmap yields this empty array and a log entry instead of an exception.
        byte[] imageBytes = new byte[0];

        if (image != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            try {
                // Always encodes as JPEG at quality 90, whatever format the bitmap came from.
                image.compress(Bitmap.CompressFormat.JPEG, 90 /* ignored in png */, byteStream);
                imageBytes = byteStream.toByteArray();
            } finally {
                try {
                    // The bytes were already copied out by toByteArray, so a failure while closing
                    // is ignored.
                    byteStream.close();
                } catch (IOException e) {
                }
            }
        } else {
            Logger.e("Message", "image is null, returning byte array of size 0");
        }

        return imageBytes;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public void setAddress(String address) {
        // Replaces the whole address array with a single recipient.
        addresses = new String[1];
        this.addresses[0] = address;
    }

    public void setDeliveryReport(boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void addAttachment(byte[] bytes, String contentType) {
        // The attachment name is left null.
        attachments.add(new Attachment(bytes, contentType, null));
    }

    public void addAttachment(byte[] bytes, String contentType, String name) {
        attachments.add(new Attachment(bytes, contentType, name));
    }

    /**
     * Sets the thread id to send the message to
     *
     * @param threadId the thread id
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public static final class Attachment {

        private byte[] data;
        private String contentType;
        private String name;

        /**
         * An attachment in a message
         *
         * @param data        the attachment
         * @param contentType the content type
         * @param name        the attachment name
         */
        public Attachment(byte[] data, String contentType, String name) {
            this.data = data;
            this.contentType = contentType;
            this.name = name;
        }

        public String getContentType() {
            return contentType;
        }

        public byte[] getData() {
            return data;
        }

        public String getName() {
            return name;
        }
    }
}
