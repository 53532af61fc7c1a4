/*
 * Holds one call-log entry for a spoken list and turns its raw fields into three strings:
 * speakText for speech, itemText for the first line and description for the second. setCallInfo
 * stores the fields and then calls updateTexts. updateTexts takes the order of name, date,
 * duration, area and SIM label from the CallHistory settings, and uses formatDate and
 * formatDuration for the time parts. The list framework reads the strings through getItem,
 * getDescription and getSpeakString, and the icon through getIconResourceId. A dummy item asks
 * CallHistory to refresh it when it is about to be spoken.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phonepackage.kc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The lint suppression covers the SimpleDateFormat instances in formatDate, which are built from
 * resource patterns with the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class CallRecordItem extends CommonListItem {
	/**
	 * Supplies string resources and, when it is a CallHistory, the layout settings and
	 * refreshItem; the text builders and getItem dereference it, so it must be non-null.
	 */
	protected ListTouchFormActivity activity = null;
	
	public int slot = 0;
	public String contactName;
	public boolean showNumber;
	public String number;
	public int callType;
	/**
	 * Call time in epoch milliseconds, as passed to Date and DateUtils.isToday.
	 */
	public long date;
	public String simLabel;
	/**
	 * Talk time in seconds; formatDuration splits it into hours, minutes and seconds.
	 */
	protected long duration;
	/**
	 * speakText, description and itemText are rebuilt only by updateTexts, so they stay null until
	 * setCallInfo runs and go stale if the public fields are changed directly.
	 */
	protected String speakText;
	protected String description;
	String itemText;
	
	/**
	 * Ring time in seconds, shown in place of talk time for missed and rejected calls.
	 */
	long ringDuration;

	public CallRecordItem(ListTouchFormActivity activity, boolean isDummy) {
		super();
		this.activity = activity;
		this.isDummy = isDummy;
	}
	
	/**
	 * Maps the platform call types and the codes 1000, 1001 and 1002 onto the same received,
	 * dialed and missed texts. Rejected and blocked have their own texts, and any other type
	 * returns null.
	 */
	public static String getCallTypeText(Context context, int callType) {
	    switch (callType) {
        case CallLog.Calls.INCOMING_TYPE:
        case 1000:
            return context.getString(R.string.received);
        case 1001:
        case CallLog.Calls.OUTGOING_TYPE:
            return context.getString(R.string.dialed);
        case 1002:
        case CallLog.Calls.MISSED_TYPE:
            return context.getString(R.string.missed);
        case CallLog.Calls.REJECTED_TYPE:
            return context.getString(R.string.rejected);
        case CallLog.Calls.BLOCKED_TYPE:
            return context.getString(R.string.blocked);
        default:
            return null;
	    }
	}
	
    /**
     * Only the platform missed and rejected types take the ring branch; with no ring time they
     * give an empty string, which updateTexts uses to leave the duration out. Every other type,
     * the extra codes included, is split from seconds. For example, 3725 gives 1 hour, 2 minutes
     * and 5 seconds, and each part is appended only when it is above zero. A duration of 0 gives
     * the zero_seconds text.
     */
    private String formatDuration() {
        StringBuilder sb = new StringBuilder();
        long durationSeconds = duration;
        long hour = durationSeconds / 3600;

        long min = durationSeconds % 3600 / 60;
        long seconds = durationSeconds % 60;
        if (callType == CallLog.Calls.MISSED_TYPE || callType == CallLog.Calls.REJECTED_TYPE) {
            if (ringDuration > 0) {
                sb.append(activity.getString(R.string.ring)).append(ringDuration).append(activity.getString(R.string.seconds));
            }
        } else {
            if (hour > 0) {
                sb.append(hour + activity.getString(R.string.hours));
            }
            if (min > 0) {
                sb.append(min + activity.getString(R.string.min));
            }
            if (seconds > 0) {
                sb.append(seconds + activity.getString(R.string.seconds));
            }
            if (seconds <= 0 && min <= 0 && hour <= 0) {
                sb.append(activity.getString(R.string.zero_seconds));
            }
        }
        return sb.toString();
    }

    /**
     * Chooses a date form by age. A call from today gives a time of day through DeviceUtil, with
     * longFormat passed on. A call from this calendar year uses the m_m_d_m_m_m_m_m_m_m_1 pattern,
     * and anything older uses mm_dd_yyyy.
     */
    protected String formatDate(Context context, long when, boolean longFormat) {
        Date date = new Date(when);
        Calendar todayCalendar = Calendar.getInstance();
        Calendar whenCalendar = Calendar.getInstance();
        whenCalendar.setTime(date);

        // isToday is tested first, so a call from today never reaches the year test. Date.getYear
        // counts years from 1900, so the current calendar year is offset by 1900 before the two
        // are compared.
        if (DateUtils.isToday(when) == true) {
            return DeviceUtil.formatTimeOfDay(context, whenCalendar.get(Calendar.HOUR_OF_DAY),
                    whenCalendar.get(Calendar.MINUTE), whenCalendar.get(Calendar.SECOND), true, longFormat);
        } else if (date.getYear() == todayCalendar.get(Calendar.YEAR) - 1900) {
            return new SimpleDateFormat(activity.getString(R.string.m_m_d_m_m_m_m_m_m_m_1)).format(date);
        } else {
            return new SimpleDateFormat(activity.getString(R.string.mm_dd_yyyy)).format(date);
        }
    }
    
    /**
     * Rebuilds the three texts from the fields. In speakText, the markers [n0], [n1] and [n2] go
     * before the long date, the display name and the duration. The date is formatted twice: the
     * long form is spoken and the short form is shown.
     */
    protected void updateTexts() {
        // Looked up once and reused by every branch; an empty result leaves the area out of all
        // texts.
        String phoneArea = PhoneUtil.getPhoneArea(number);

        StringBuilder speakTextBuilder = new StringBuilder();
        StringBuilder descriptionBuilder = new StringBuilder();
        StringBuilder itemTextBuilder = new StringBuilder();
        
        // Only a CallHistory owner supplies layout settings; any other activity gets the fixed
        // layout in the final else branch.
        if (activity instanceof CallHistory) {
            // When this setting is on, speech opens with the call type text and a colon.
            if (((CallHistory)activity).isSpeakCallType()) {
                speakTextBuilder.append(CallRecordItem.getCallTypeText(activity, callType)).append(":");
            }
            
            // Name-first layout: the first line holds the display name and duration, while area,
            // SIM label and short date form the second line.
            if (((CallHistory)activity).isNameFirst()) {
                String n1 = getDisplayName();
                speakTextBuilder.append("，[n1]").append(n1);
                itemTextBuilder.append(n1);

                if (!TextUtils.isEmpty(phoneArea)) {
                    speakTextBuilder.append(phoneArea).append("，");
                    descriptionBuilder.append(phoneArea).append("，");
                }
                
                if (!TextUtils.isEmpty(simLabel)) {
                    String label;
                    // The SIM label collapses to one of two fixed labels: the ka_i string when
                    // simLabel contains it, otherwise card_two.
                    if (simLabel.contains(activity.getString(R.string.ka_i))) {
                        label = activity.getString(R.string.ka_i);
                    } else {
                        label = activity.getString(R.string.card_two);
                    }
                    speakTextBuilder.append(label).append("，");
                    descriptionBuilder.append(label).append("，");
                }
                
                String n0 = formatDate(activity, date, true);
                speakTextBuilder.append("[n0]").append(n0);
                descriptionBuilder.append(formatDate(activity, date, false));

                String durationStr = formatDuration();
                // An empty duration, such as a missed call with no ring time, drops both the
                // marker and the separator.
                if (!TextUtils.isEmpty(durationStr)) {
                    speakTextBuilder.append("，[n2]").append(durationStr);
                    itemTextBuilder.append("，").append(durationStr);
                }

            } else {
                // Date-first layout: the first line holds the short date and duration, and the
                // name moves to the second line.
                String n0 = formatDate(activity, date, true);
                speakTextBuilder.append("[n0]").append(n0);
                itemTextBuilder.append(formatDate(activity, date, false));

                String durationStr = formatDuration();
                if (!TextUtils.isEmpty(durationStr)) {
                    speakTextBuilder.append("，[n2]").append(durationStr);
                    itemTextBuilder.append("，").append(durationStr);
                }
                
                if (!TextUtils.isEmpty(simLabel)) {
                   // In this layout the collapsed SIM label is added only when numbers are shown;
                   // otherwise the raw simLabel is appended near the end instead.
                   if (activity instanceof CallHistory && ((CallHistory)activity).isShowNumber()) {
                       String label;
                       if (simLabel.contains(activity.getString(R.string.ka_i))) {
                           label = activity.getString(R.string.ka_i);
                       } else {
                           label = activity.getString(R.string.card_two);
                       }
                       
                       speakTextBuilder.append(label).append("，");
                       descriptionBuilder.append(label).append("，");
                   } 
                }

                String n1 = getDisplayName();
                speakTextBuilder.append("，[n1]").append(n1);
                descriptionBuilder.append(n1);
                
                // The number follows the name only when the two differ, so it is not repeated when
                // getDisplayName already returned it.
                if (activity instanceof CallHistory && ((CallHistory)activity).isShowNumber() && !TextUtils.equals(n1, number)) {
                    speakTextBuilder.append("，").append(number);
                    descriptionBuilder.append("，").append(number);
                }
                
                // The area and the raw SIM label below are appended only when the number is not
                // being shown.
                if (!TextUtils.isEmpty(phoneArea)
                        && !(activity instanceof CallHistory
                                && ((CallHistory)activity).isShowNumber())) {
                    speakTextBuilder.append("，").append(phoneArea);
                    descriptionBuilder.append("，").append(phoneArea);
                }
                if (!TextUtils.isEmpty(simLabel)
                        && !(activity instanceof CallHistory
                                && ((CallHistory)activity).isShowNumber())) {
                    speakTextBuilder.append("，").append(simLabel);
                    descriptionBuilder.append("，").append(simLabel);
                }
            }
            
        } else {
            // Without CallHistory, the call type is always spoken, the name goes on the first
            // line, and no duration is included.
            speakTextBuilder.append(CallRecordItem.getCallTypeText(activity, callType)).append(":");

            String n1 = getDisplayName();
            speakTextBuilder.append("，[n1]").append(n1);
            itemTextBuilder.append(n1);
            
            if (!TextUtils.isEmpty(phoneArea)) {
                speakTextBuilder.append(phoneArea).append("，");
                descriptionBuilder.append(phoneArea).append("，");
            }
            
            if (!TextUtils.isEmpty(simLabel)) {
                String label;
                if (simLabel.contains(activity.getString(R.string.ka_i))) {
                    label = activity.getString(R.string.ka_i);
                } else {
                    label = activity.getString(R.string.card_two);
                }
                speakTextBuilder.append(label).append("，");
                descriptionBuilder.append(label).append("，");
            }

            String n0 = formatDate(activity, date, true);
            speakTextBuilder.append("[n0]").append(n0);
            descriptionBuilder.append(formatDate(activity, date, false));
        }

        speakText = speakTextBuilder.toString();
        description = descriptionBuilder.toString();
        itemText = itemTextBuilder.toString();
	}

	public void setCallInfo(int slot, String contactName, String number, 
            int callType, boolean showNumber, long date, long duration, 
            long ringDuration, String simLabel) {
        // Clearing isDummy stops getSpeakString from requesting another refresh. updateTexts must
        // come last, after every field it reads has been assigned.
        this.isDummy = false;
        this.slot = slot;
        this.contactName = contactName;
        this.number = number;
		this.callType = callType;
		this.showNumber = showNumber;
		this.date = date;
		this.duration = duration;
		this.ringDuration = ringDuration;
		this.simLabel = simLabel;
		updateTexts();
	}
	
	@Override
	protected String getDescription() {
		return description;
	}
	
	/**
	 * showNumber is set per item and picks the number over the contact name for both speech and
	 * display.
	 */
	public String getDisplayName() {
        return showNumber ? number : contactName;
    }

	@Override
	protected int getIconResourceId() {
		// An unknown type leaves the id at 0, and rejected and blocked share one icon.
		int iconId = 0;
		
        switch (callType) {
        case CallLog.Calls.INCOMING_TYPE:
        case 1000:
            iconId = R.drawable.ic_calllog_type_incoming;
            break;
        case 1001:
        case CallLog.Calls.OUTGOING_TYPE:
            iconId = R.drawable.ic_calllog_type_dial;
            break;
        case 1002:
        case CallLog.Calls.MISSED_TYPE:
            iconId = R.drawable.ic_calllog_type_missing;
            break;
        case CallLog.Calls.REJECTED_TYPE:
        case CallLog.Calls.BLOCKED_TYPE:
            iconId = R.drawable.ic_calllog_type_blocked;
            break;
        }
        
        return iconId;
	}
	
	@Override
	protected String getItem() {
	    // A selectable item gets the selected or not_selected text in square brackets before the
	    // first line.
	    if (isSelectable()) {
	        return new StringBuilder().append("["). //
	                append(isSelected() ? activity.getString(R.string.selected) : activity.getString(R.string.not_selected)). //
	                append("]").append(itemText).toString();
	    }
		return itemText;
	}

    @Override
	protected String getSpeakString() {	
		// A dummy item asks its CallHistory owner to refresh it before speaking. With any other
		// owner, speakText is returned as it stands, which is null if setCallInfo never ran.
		if (isDummy) {
		    if (activity instanceof CallHistory) {
		        ((CallHistory)activity).refreshItem(this);
		    }
		}
		
        if (isSelectable()) {
		    return new StringBuilder().append("["). //
                    append(isSelected() ? activity.getString(R.string.selected) : activity.getString(R.string.not_selected)). //
                    append("]").append(speakText).toString();
        }
		return speakText;
	}
}
