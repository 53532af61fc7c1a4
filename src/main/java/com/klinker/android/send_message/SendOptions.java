/*
 * Holds the settings for sending one SMS or MMS: address, text, subject, service center, MMS
 * endpoint, user agent, carrier profile values, priority, report flags, splitting, unicode
 * stripping, auto-delete, group MMS, system sending and the SIM subscription. The values are plain
 * mutable fields read through getters. Two setters are the exception: setSystemSending forces
 * false and setSubscriptionId forces -1 below the Android versions they check. A subscription id
 * of -1 means no specific SIM, and SmsManagerFactory then returns the default SmsManager.
 */
package com.klinker.android.send_message;

import android.os.Build;

import app.logger.core.util.Logger;

/**
 * Storage class to aggregate the different options for a message, like:
 *
 * Delivery Reports
 * Read Reports
 * Split SMS
 * Strip Unicode
 * Service Center
 *
 * ...and more
 *
 */
public class SendOptions {

    private String address;
    private String text;
    private String subject;
    private String serviceCenter;
    private String mmsUrl;
    private String userAgent;
    private String profileId;
    private String carrierUrl;
    private int priority;
    private boolean deliveryReport;
    private boolean readReport;
    private boolean splitMessages;
    private boolean stripUnicode;
    private boolean autoDelete;
    private boolean systemSending;
    private boolean groupMms;

    /**
     * -1 means no particular subscription; every constructor overwrites this initial value.
     */
    private int subscriptionId = -1;

    public SendOptions() {
        // Defaults: empty address and service center, and subject "0". Delivery reports and group
        // MMS are on. Read reports, splitting, stripping and auto-delete are off. User agent and
        // MMS URL are empty, priority is 3, system sending is requested and no subscription is
        // set.
        this("", "", "0", true, false, false, false, false, "", "", true, 3, true, -1);
    }

    /**
     * Create the options for send
     *
     * @param deliveryReport   Receive confirmation when your message reach the recipient
     * @param readReport       Receive confirmation when your message is read
     * @param subscriptionId   if null, -1 is used
     */
    public SendOptions(String address, String serviceCenter, String subject,
                       boolean deliveryReport, boolean readReport, boolean splitMessages, boolean stripUnicode,
                       boolean autoDelete, String userAgent, String mmsUrl, boolean groupMms, int priority,
                       boolean systemSending, Integer subscriptionId) {

        this.address = address;
        this.serviceCenter = serviceCenter;
        this.subject = subject;

        // Text, profileId and carrierUrl have no constructor parameters and start as empty
        // strings.
        this.text = "";
        this.profileId = "";
        this.carrierUrl = "";

        this.deliveryReport = deliveryReport;
        this.readReport = readReport;
        this.splitMessages = splitMessages;
        this.stripUnicode = stripUnicode;
        this.autoDelete = autoDelete;
        this.userAgent = userAgent;
        this.mmsUrl = mmsUrl;
        this.groupMms = groupMms;
        this.priority = priority;

        // Goes through the setter so the version check applies: below Lollipop the requested value
        // is dropped and system sending stays false.
        setSystemSending(systemSending);

        // The null check comes before unboxing, so null becomes -1; unlike setSubscriptionId, this
        // path does not check the API level.
        this.subscriptionId = subscriptionId != null ? subscriptionId : -1;
    }

    public String getText() {
        return text;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Set subscriptionId to Dual Sim.
     *
     * This option is only applied on API 22 and above
     *
     * @param subscriptionId if null, use the default sim slot
     */
    public void setSubscriptionId(Integer subscriptionId) {
        // Below API 22 any value is replaced by -1, as is null; for example, 2 on API 21 is stored
        // as -1.
        this.subscriptionId = Build.VERSION.SDK_INT >= 22 && subscriptionId != null ? subscriptionId : -1;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReadReport(boolean readReport) {
        this.readReport = readReport;
    }

    public boolean getReadReport() {
        return readReport;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeliveryReport(boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public boolean getDeliveryReport() {
        return deliveryReport;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setGroupMms(boolean groupMms) {
        this.groupMms = groupMms;
    }

    public String getAddress() {
        return address;
    }

    public void setServiceCenter(String serviceCenter) {
        this.serviceCenter = serviceCenter;
    }

    public void setSplitMessages(boolean splitMessages) {
        this.splitMessages = splitMessages;
    }

    public String getSubject() {
        return subject;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setStripUnicode(boolean stripUnicode) {
        this.stripUnicode = stripUnicode;
    }

    public String getMmsUrl() {
        return mmsUrl;
    }

    public void setCarrierUrl(String carrierUrl) {
        this.carrierUrl = carrierUrl;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public String getServiceCenter() {
        return serviceCenter;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Enables or disables system sending; it is only available on Lollipop+ devices
     *
     * @param systemSending true to send using system, false to not
     */
    public void setSystemSending(boolean systemSending) {
        // LOLLIPOP is API 21, so passing true on API 19 stores false and logs a message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.systemSending = systemSending;
        } else {
            this.systemSending = false;
            Logger.log("Settings", "System sending only available on Lollipop+ devices");
        }
    }

    public boolean getGroupMms() {
        return groupMms;
    }

    public int getPriority() {
        return priority;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean getSplitMessages() {
        return splitMessages;
    }

    public boolean getStripUnicode() {
        return stripUnicode;
    }

    public boolean getAutoDelete() {
        return autoDelete;
    }

    /**
     * SmsManagerFactory.getSmsManager(SendOptions) reads this, and -1 there selects the default
     * SmsManager.
     */
    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getCarrierUrl() {
        return carrierUrl;
    }

    public boolean getSystemSending() {
        return systemSending;
    }

    public String getProfileId() {
        return profileId;
    }
}
