/*
 * Receives call-state, outgoing-call, gesture, SIM and custom in-app broadcasts and turns them
 * into spoken prompts and commands for PhoneCallService. Static fields carry state from one
 * broadcast to the next: the last seen call state, whether a call has started, the incoming-prompt
 * text and how many repeats remain. A RINGING or OFFHOOK state, or an outgoing call, marks the
 * call as started and arms the watch. The IDLE state that follows runs the cleanup and starts a
 * one-second poll of the newest call-log row, which stops once announceCallDuration speaks a new
 * call's length. CallHandler is created lazily and carries delayed gesture-mask messages and every
 * posted runnable.
 */
package com.elvator.phonepackage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.util.permission.PermissionUtil;

import com.alibaba.fastjson.JSON;

import com.elvator.common.DeviceUtil;
import com.elvator.common.FinishedCallback;
import com.elvator.common.SpeakManager;
import com.elvator.common.prompt.PromptType;
import com.elvator.phonepackage.kc.R;
import com.elvator.tools.tasks.GenericTaskItem;

public class CustomBroadcastReceiver extends BroadcastReceiver {

    /**
     * DATE of the newest call-log row already spoken or recorded; a row with the same date is
     * treated as old, so one call is not announced twice.
     */
    private static long lastCallDate = 0;
    /**
     * Time of the last outgoing call or speaker toggle; the OFFHOOK path may set it 500 ms in the
     * future, so readers compare it with Math.abs.
     */
    private static long lastActionTime;
    /**
     * Last TelephonyManager EXTRA_STATE seen; null until the first state broadcast arrives, and
     * used to drop repeats of the same state.
     */
    private static String callState = null;
    /**
     * Built by announceCallDuration and read later by its speaking thread, so a second
     * announcement can replace the text before the first is spoken.
     */
    private static String callDurationText = null;
    /**
     * True while a finished call's duration may still need announcing; the poll and the call-log
     * observer both stop working once it is false.
     */
    private static boolean watching = false;

    /**
     * Set by RINGING, OFFHOOK or an outgoing call and cleared by IDLE, so the end-of-call cleanup
     * runs once per call and not on a bare IDLE.
     */
    public static boolean callStarted = false;
    /**
     * When true, the IDLE handler skips the "call ended" speech; every IDLE broadcast resets it to
     * false.
     */
    public static boolean callEndSuppressed = false;

    /**
     * Full text of the latest incoming-call prompt, repeated by repeatPrompt and exposed through
     * getLastPrompt.
     */
    private static String lastPrompt = null;

    /**
     * Remaining repeats of the incoming prompt: 0 for none, 1 or 3, or Integer.MAX_VALUE to repeat
     * until the call state changes.
     */
    private static int promptRepeats = 0;

    /**
     * Context from the latest onReceive, kept so the static observer and runnables can query the
     * call log after the receiver returns.
     */
    private static Context appContext;

    /**
     * On any call-log change while watching, cancels the poll and clears watching before
     * announcing, so the duration is spoken at most once even if announceCallDuration finds
     * nothing.
     */
    static ContentObserver callLogObserver = new ContentObserver(CustomBroadcastReceiver.callHandler) {
        @Override
        public void onChange(boolean selfChange) {
            if (appContext == null || !watching) {
                return;
            }
            if (!PermissionUtil.hasPermission(appContext, Manifest.permission.READ_CALL_LOG)) {
                return;
            }
            // Removing the poll first keeps the two paths from both reading the same new row.
            callHandler.removeCallbacks(pollRunnable);
            watching = false;
            announceCallDuration(appContext);
        }
    };

    /**
     * Checks the call log once a second after a call ends and reschedules itself until
     * announceCallDuration returns true or watching is cleared elsewhere.
     */
    private static final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (watching) {
                // A false result (no permission, no new row yet, or a zero duration) keeps
                // watching true, so the next tick tries again.
                watching = !announceCallDuration(appContext);
            }
            if (watching) {
                callHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Prefers the contact name; if that is empty, falls back to area text followed by the number,
     * or the bare number when no area is known. For example, no contact but area text "X" for
     * number "123" gives "[n1]X123".
     */
    public static String buildCallerText(Context context, String number) {
        String name = DeviceUtil.getContactName(context, number);
        if (name.length() > 0) {
            return "[n1]" + name;
        }

        String contactName = PhoneUtil.getPhoneArea(number);
        if (contactName != null) {
            return "[n1]" + contactName + number;
        }
        return "[n1]" + number;
    }

    /**
     * Clears the microphone mute only while telephony reports OFFHOOK, so outside a call the mute
     * setting is left alone.
     */
    private void unmuteMicrophone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK && audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
    }

    /**
     * Returns true only after a new, answered call row was found and its speech queued; callers
     * use false to keep polling.
     */
    public static boolean announceCallDuration(Context context) {
        if (context == null) return false;

        Cursor mCursor = queryRecentCall(context, new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.NUMBER});
        if (mCursor == null) return false;
        if (mCursor.getCount() <= 0) {
            mCursor.close();
            return false;
        }

        // The query sorts by date descending, so the first row is the most recent call.
        mCursor.moveToFirst();
        int callType = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE));
        long duration = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION));
        long callDate = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
        // Type 1 and 2 are the call log's incoming and outgoing types; missed or other types,
        // zero-length calls and the row already handled are all skipped.
        if(duration == 0 || !(callType == 1 || callType == 2) || callDate == lastCallDate) {
            mCursor.close();
            return false;
        }
        // Recorded before speaking so a later poll or observer callback sees this row as old.
        lastCallDate = callDate;
        mCursor.close();

        // Splits the seconds into units; 3725 s gives second 3725 % 60 = 5, minute 3725 % 3600 /
        // 60 = 2 and hour 1, and a zero unit is left out of the text.
        final long second = duration % 60;
        final long minute = duration % 3600 / 60;
        final long hour = duration / 3600;

        callDurationText = context.getString(R.string.call_duration_n2);
        if (hour > 0) {
            callDurationText += hour + context.getString(R.string.hours);
        }

        if (minute > 0) {
            callDurationText += minute + context.getString(R.string.min);
        }

        if (second > 0) {
            callDurationText += second + context.getString(R.string.seconds);
        }
        // Waits at most 5 × 200 ms while a call is still tracked as ringing or active, then speaks
        // regardless.
        new Thread() {
            @Override
            public void run() {
                int count = 5;
                while (isInCall()) {
                    if (count <= 0)
                        break;
                    try { Thread.sleep(200); } catch(InterruptedException e) {}
                    count--;
                }
                SpeakManager.getInstance().speakWithPrefixQueued(PromptType.InCall, callDurationText);
            }
        }.start();
        return true;
    }

    /**
     * Returns null without READ_CALL_LOG, otherwise a cursor that the caller must close, limited
     * to the single newest call.
     */
    private static Cursor queryRecentCall(Context context, String[] projection) {
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // API 23 and later take the row limit as a "limit" URI parameter; older versions get it
        // appended to the sort order string.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return contentResolver.query(
                    CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build(),
                    projection,
                    null,
                    null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
        }
        return contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                projection,
                null,
                null,
                "date DESC LIMIT 1");
    }

    /**
     * Builds the card prefix from the SIM info plus a suffix chosen by subscription: 0 gets the
     * first-card string and any other value the second-card string.
     */
    public static void announceSimIncoming(Context context, int subscription, String incomingNumber) {
        String simInfo= SimContactManager2.getSimInfo(context, subscription);
        simInfo += context.getString(subscription == 0 ? R.string.as_soon_as_the_card : R.string.card_from_card_two);
        CustomBroadcastReceiver.announceCardCall(context, simInfo, incomingNumber);
    }

    /**
     * A null number is announced as the "unknown" string; a blocked number returns before
     * lastPrompt or the repeat count change.
     */
    public static void announceIncoming(Context context, String pre, String incomingNumber, String after) {
        if (incomingNumber == null) {
            incomingNumber = context.getString(R.string.unknown);
        }
        // A blocked caller produces no prompt, and the previous lastPrompt stays in place.
        if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
            return;
        }
        lastPrompt = pre + buildCallerText(context, incomingNumber) + after;
        // The value stored through SpeakManager wins; only -1 (not stored) falls back to the
        // system setting, which defaults to 0, meaning no prompt.
        int promptMode = SpeakManager.getInstance().getInt("IncomingPromptAuto", -1);

        if(promptMode == -1) {
            promptMode = Settings.System.getInt(context.getContentResolver(), "IncomingPromptAuto", 0);
        }
        // Mode 1 repeats until the call state changes, mode 2 speaks once, mode 3 three times, and
        // anything else disables the prompt.
        if (promptMode == 1) {
            promptRepeats = Integer.MAX_VALUE;
        } else if (promptMode == 2) {
            promptRepeats = 1;
        } else if (promptMode == 3) {
            promptRepeats = 3;
        } else {
            promptRepeats = 0;
        }

        // On excluded devices the speak mode is switched before prompting whenever a prompt will
        // be spoken.
        if(promptRepeats > 0 && PhoneUtil.isDeviceExcluded()) {
            SpeakManager.getInstance().setSpeakMode(context, true);
        }
        SpeakManager.getInstance().clearPendingSpeech();
        // This method can run before any onReceive has created the handler, so it creates one
        // here.
        if (callHandler == null) {
            callHandler = new CallHandler(context);
        }
        // The first prompt waits 3 s; promptRepeats is read then, so an IDLE or another call
        // arriving before that can change what happens.
        callHandler.postDelayed(()->{
            if(promptRepeats > 0) {
                repeatPrompt(context);
            }
        }, 3000L);
    }

    /**
     * Marks the newest existing call-log row as already handled, so announceCallDuration waits for
     * a row with a different date.
     */
    public static void recordLastCallDate(Context context) {
        Cursor mCursor = queryRecentCall(context, new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.NUMBER});
        if (mCursor != null && mCursor.moveToFirst()) {
            lastCallDate = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * With one active SIM the card prefix is dropped and the "incoming call" suffix is used; with
     * more, cardStr leads the prompt and nothing follows it.
     */
    public static void announceCardCall(Context context, String cardStr, String incomingNumber) {
        if(PhoneUtil.getActiveSimCount(context) == 1) {
            String prompt = context.getString(R.string.incoming_calls);
            CustomBroadcastReceiver.announceIncoming(context, "", incomingNumber, prompt);
        } else {
            CustomBroadcastReceiver.announceIncoming(context, cardStr, incomingNumber, "");
        }
    }

    public static String getLastPrompt() {
        return lastPrompt;
    }

    /**
     * Uses one repeat, speaks the prompt with a pause marker, and from the speech callback
     * schedules the next round.
     */
    private static void repeatPrompt(Context context) {
            promptRepeats--;
            SpeakManager.getInstance().speakWithPrefixQueuedCallback(PromptType.InCall, lastPrompt + "[p600]", (text, utteranceId) -> {
                int iTimeout = 10;
                // For utterance id 3 the used repeat is handed back and the next try waits 1000 ms
                // instead of 10 ms.
                if(utteranceId == 3) {
                    iTimeout = 1000;
                    promptRepeats++;
                }
                callHandler.postDelayed(()->{
                    // Stops once repeats run out, the tracked state is IDLE, or PhoneUtil reports
                    // the call as active.
                    if(promptRepeats > 0 && isInCall() && !PhoneUtil.isInCall(context)) {
                        repeatPrompt(context);
                    }
                }, iTimeout);
            });
   }

    /**
     * Main-thread handler that turns delayed messages into PhoneCallService commands and also runs
     * every runnable this receiver posts.
     */
    static class CallHandler extends Handler {
        private final Context context;

        CallHandler(Context context) {
            this.context = context;
        }

        /**
         * Arms the duration watch for a new call and cancels any poll left from the previous one;
         * the poll restarts only on IDLE.
         */
        public void startCallWatch() {
            watching = true;
            callHandler.removeCallbacks(pollRunnable);
        }

        /**
         * Message 0 asks the call service to open the gesture mask of the given mode (Command 0x10
         * with the number and name); message 1 asks it to remove the masks (Command 0x20).
         */
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Intent service = new Intent("com.elvator.phonepackage.PhoneCallService");
            service.setPackage(context.getPackageName());
            if (what == 0) {
                Bundle data = msg.getData();
                service.putExtra("Command", 0x10);
                service.putExtra("PhoneNumber", data.getString("PhoneNumber"));
                service.putExtra("DisplayName", data.getString("DisplayName"));
                service.putExtra("Mode", msg.arg1);
            } else {
                service.putExtra("Command", 0x20);
            }
            context.startService(service);
        }

        /**
         * After delay, opens the mask of mode loopTime for the call (cond true) or removes the masks
         * (cond false).
         */
        public void sendDelayed(long delay, boolean cond, String number, String callerDisplayText, int loopTime) {
            Message msg = obtainMessage(cond ? 0 : 1, loopTime, 0);
            Bundle data = new Bundle();
            data.putString("PhoneNumber", number);
            data.putString("DisplayName", callerDisplayText);
            msg.setData(data);
            sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Shared by static code, so it stays null until the first onReceive or announceIncoming
     * creates it.
     */
    public static CallHandler callHandler;

    /**
     * True only for RINGING or OFFHOOK; before any state broadcast callState is null and this
     * returns false.
     */
    public static boolean isInCall() {
        return callState != null && !TextUtils.equals(callState, TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onReceive(final Context context, final Intent intent) {

        if (context == null || intent == null) {
            return;
        }

        // Refreshed on every broadcast so the static callbacks use a current context.
        appContext = context;

        if (callHandler == null) {
            callHandler = new CallHandler(context);
        }

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if(action == null) {
            return;
        }


        // For one build key the ordered broadcast is aborted so later receivers do not get it;
        // this receiver still handles it.
        if("samsung_GT-N7100_t03gzc".equals(DeviceUtil.getBuildKey()))
        {
            abortBroadcast();
        }
        // PhoneCallService is started on every broadcast so that later commands sent to it find it
        // running.
        context.startService(new Intent(context, PhoneCallService.class));
        boolean isVolumeButtonCallOn = PhoneUtil.isSpeakerSwitchable(context);
        // A double press of volume-down during an active call brings up the in-call screen with
        // the dialpad and opens the mode-2 mask after 100 ms.
        if (action.equals("com.elvator.action.volumedown_dbclick")) {
            if (PhoneUtil.isInCall(context)) {
                KeypadGestureHandler.showDialKeypad(context);
                PhoneUtil.showInCallScreen(context);
                PhoneUtil.showInCallScreenWithDialpad(context);
                callHandler.sendDelayed(100, true, "", "", 2);
            }
        }
        else if (action.equals("com.elvator.action.volumeup_pressed")) {
            Intent service = new Intent("com.elvator.phonepackage.PhoneCallService");
            service.setPackage(context.getPackageName());
            service.putExtra("Command", 1);
            context.startService(service);
        }

        else if(action.equals("com.elvator.action.special_gesture")) {
            // Gestures are ignored unless a ringing or active call is being tracked.
            if(callState == null || callState.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                return;
            }
            int gestureId = intent.getIntExtra("GestureId", -1);
            // Gesture ids are handled as they arrive; an unknown id does nothing.
            switch(gestureId) {
                case 4:
                    // If the call is already active, the service state is cleared and nothing more
                    // is done; with no service instance, break skips the answer steps.
                    if(PhoneUtil.isInCall(context)) {
                        if(PhoneCallManager.getInstance().getPhoneCallService() == null) {
                            break;
                        }
                        PhoneCallManager.getInstance().getPhoneCallService().clearState();
                        return;
                    }
                    // From Lollipop on, only the answer key is pressed; older versions try
                    // answerCall first, then dismiss and clear state, and turn the speak mode on
                    // only on excluded devices.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        PhoneCallService.pressAnswerKey(context);
                        break;
                    } else {
                        if (!PhoneUtil.answerCall(context)) {
                            PhoneCallService.pressAnswerKey(context);
                        }
                        DeviceUtil.dismissCall(context);
                        if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
                            PhoneCallManager.getInstance().getPhoneCallService().clearState();
                        }
                        if (!PhoneUtil.isDeviceExcluded()) {
                            break;
                        }
                    }
                    SpeakManager.getInstance().setSpeakMode(context, true);
                    break;
                // Ends the call with sound, dismisses it and clears the service state; the speak
                // mode is turned on only on excluded devices.
                case 3:
                    PhoneUtil.endCallWithSound(context);
                    DeviceUtil.dismissCall(context);
                    if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
                        PhoneCallManager.getInstance().getPhoneCallService().clearState();
                    }
                    if (!PhoneUtil.isDeviceExcluded()) {
                        break;
                    }
                    SpeakManager.getInstance().setSpeakMode(context, true);
                    break;
                // Clears the service state only in mode 2, and only if more than 1000 ms have
                // passed since lastActionTime.
                case 256:
                    if (PhoneCallManager.getInstance().getPhoneCallService() == null) {
                        break;
                    }
                    // Math.abs matters because lastActionTime can lie up to 500 ms in the future
                    // after the OFFHOOK speaker toggle.
                    if (PhoneCallManager.getInstance().getPhoneCallService().getMode() == 2
                            && Math.abs(System.currentTimeMillis() - lastActionTime) > 1000) {
                        PhoneCallManager.getInstance().getPhoneCallService().clearState();
                    }
                    break;
            }
        }

        else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Marks an outgoing call as started and arms the watch, so the IDLE that follows runs
            // cleanup and polls for the duration.
            callStarted = true;
            callHandler.startCallWatch();
            SpeakManager.getInstance().clearPendingSpeech();
            String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            // Dialing the same number DirectDialActivity dialed last sets EmptyActivity.keepAlive;
            // every IDLE resets it.
            if (number != null && number.equals(DirectDialActivity.lastNumber)) {
                EmptyActivity.keepAlive = true;
            }
            String name = PhoneUtil.getContactName(context, number);
            // name is looked up before posting; after 1 s the prompt uses it, or the raw number
            // when the name is empty.
            callHandler.postDelayed(() -> {
                SpeakManager.getInstance().speakWithPrefixQueued(PromptType.InCall,
                        context.getString(R.string.outgoing_prompt, TextUtils.isEmpty(name) ? number : name));
            }, 1000);
            PhoneUtil.saveLastPhoneNumber(context, number);

            DialPadLayout.initKeyboard(context);
            KeypadGestureBase.setX(true);

            lastActionTime = System.currentTimeMillis();
        } else if (action.equals("android.intent.action.PHONE_STATE") || action.equals("com.elvator.phonepackage.callstatechangeext")) {
            // Only a change of state goes on: a null state or a repeat of the current one returns
            // here.
            String inTelState = bundle.getString(TelephonyManager.EXTRA_STATE);
            if(inTelState != null && !inTelState.equals(callState)) {
                callState = inTelState;
            } else {
                return;
            }
            // Ringing arms the watch; the SIM-specific announcement runs only when a number, a
            // subscription extra and an operator name are all present.
            if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                callStarted = true;
                callHandler.startCallWatch();
                String incomingNumber = null;
                // With no number extra, incomingNumber stays null and is saved and looked up as
                // null.
                if (bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) {
                    incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if(bundle.containsKey("subscription")) {
                        int sub = bundle.getInt("subscription");
                        if (!TextUtils.isEmpty(MsimSimInfo.getOperatorName(context, sub))) {
                            announceSimIncoming(appContext, sub, incomingNumber);
                        }
                    }
                }

                PhoneUtil.saveLastPhoneNumber(context, incomingNumber);
                String name = DeviceUtil.getContactName(context, incomingNumber);



                // Opens the mode-1 mask for the incoming call after 1 s.
                callHandler.sendDelayed(1000, true, incomingNumber, name, 1);
            }
            else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callStarted = true;
                callHandler.startCallWatch();
                SpeakManager.getInstance().clearPendingSpeech();

                if (DeviceUtil.getBuildKey().equals("samsung_GT-I8558_delos3gzm") ||
                        DeviceUtil.getBuildKey().equals("samsung_SM-W2014_montblanc3gctc")) {
                    SpeakManager.getInstance().setSpeakMode(context, false);
                }

                Intent service = new Intent("com.elvator.phonepackage.PhoneCallService");
                service.setPackage(context.getPackageName());
                // Sends command 8 when volume-button speaker switching is enabled and 10
                // otherwise.
                service.putExtra("Command", !isVolumeButtonCallOn ? 10 : 8);
                context.startService(service);
                unmuteMicrophone(appContext);

                DialPadLayout.initKeyboard(context);
                KeypadGestureHandler.resetToggleStates();

                if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
                    PhoneCallManager.getInstance().getPhoneCallService().clearState();
                }
                // Huawei/Honor: tap the in-call "show dialpad" button, retrying a few times
                if("HUAWEI".equals(Build.MANUFACTURER) || "HONOR".equals(Build.MANUFACTURER)){
                    // On these manufacturers an accessibility click request is sent for the
                    // dialpad button; a result of 0 starts a retry loop and returns early,
                    // skipping the generic path below.
                    final GenericTaskItem node = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"显示拨号键盘\",\"index\":-1,\"matcheWithEquals\":true}");
                    int hr1=SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(node), (FinishedCallback) null);
                    // A non-zero first result falls through to the generic mask and timeout path.
                    if(hr1==0) {
                        callHandler.postDelayed(new Runnable() {
                            // Three attempts at 500 ms intervals; the loop ends early on a
                            // non-zero result and then opens the mode-2 mask after 500 ms.
                            private int iCount=3;
                            public void run() {
                                int hr1=SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(node), (FinishedCallback) null);
                                iCount--;
                                if(hr1!=0 || iCount<=0) {
                                    callHandler.sendDelayed(500, true, "", "", 2);
                                }else callHandler.postDelayed(this,500);
                            }
                        },500);
                        return;
                    }
                }
                // Delay before the speaker and dialpad step: 1000 ms, or 5000 ms for two build
                // keys.
                long iTimeout=1000;
                if("YuLong_Coolpad 8675-A_Coolpad8675-A".equals(DeviceUtil.getBuildKey()) || "Xiaomi_Redmi Note 3_hennessy".equals(DeviceUtil.getBuildKey())) iTimeout=5000;

                // The mode-2 mask opens after 100 ms, well before the speaker and dialpad step.
                callHandler.sendDelayed(100, true, "", "", 2);
                callHandler.postDelayed(new Runnable() {
                    public void run() {
                        unmuteMicrophone(appContext);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ||
                                "LENOVO_Lenovo K30-T_Kraft-T".equals(DeviceUtil.getBuildKey()) ||
                                "samsung_SM-A7100_a7xltezc".equals(DeviceUtil.getBuildKey()) ||
                                "YuLong_Coolpad 8675-A_Coolpad8675-A".equals(DeviceUtil.getBuildKey())){
                            EmptyActivity.toggleSpeaker(appContext, false);
                            // Set 500 ms ahead so gesture 256 will not clear the service state
                            // until about 1.5 s after this toggle.
                            lastActionTime = (System.currentTimeMillis()+500);
                        }
                        PhoneUtil.showInCallScreenWithDialpad(appContext);
                    }
                }, iTimeout);
            } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                // Cleanup runs only when a call was started, so an IDLE with no call tracked just
                // resets the per-call flags.
                if (callStarted) {
                    if(!callEndSuppressed) {
                        SpeakManager.getInstance().queueSpeak(context.getString(R.string.call_ended));
                    }
                    PhoneUtil.markCallDurationReport(context);
                    PhoneUtil.restoreVoiceState(context);
                    CallVolumeManager.setRestoreDelay(300);
                    CallVolumeManager.start(context);
                    SimSelecter.restoreSetting(context);
                    DialpadManager.getInstance().setSendDtmfInShortcut(false);

                    SpeakManager.getInstance().setSpeakMode(context, false);
                    KeypadGestureBase.setX(true);

                    Intent service = new Intent("com.elvator.phonepackage.PhoneCallService");
                    service.setPackage(context.getPackageName());
                    service.putExtra("Command", 4);
                    context.startService(service);

                    // Removes the gesture masks after 100 ms; the null number and name are never
                    // read for this message.
                    callHandler.sendDelayed(100, false, null, null, 0);

                    callStarted = false;

                    callHandler.removeCallbacks(pollRunnable);
                    // Restarts the duration poll one second after the call ends.
                    callHandler.postDelayed(pollRunnable, 1000);
                }
                // These resets run on every IDLE, whether or not a call was tracked.
                PhoneCallService.setPendingNumber((String) null);
                callEndSuppressed = false;
                DirectDialActivity.lastNumber = null;
                EmptyActivity.keepAlive = false;
                // From Android N on, message 1 is sent to the listen handler, but only when a
                // PhoneCallService instance exists.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && PhoneCallService.instance != null){
                    PhoneCallService.listenHandler.sendEmptyMessage(1);
                }
            }
        } else if(action.equals("com.elvator.simaction")) {
            // Announces the new card only when both SIM slots report state 5 and the current card
            // has non-empty carrier info.
            boolean bothCardsReady = SimContactManager2.getSimState2(appContext, 0) == 5
                    && SimContactManager2.getSimState2(appContext, 1) == 5;
            if(bothCardsReady) {
                // Reads the current card from the system setting, defaulting to -1; the suffix is
                // card two for 1 and card one otherwise.
                int currentCard = Settings.System.getInt(context.getContentResolver(), "CURRENT_NETWORK", -1);
                String carrier = SimContactManager2.getSimInfo(context, currentCard);
                if(carrier != null && carrier.length() > 0) {
                    String prompt = appContext.getString(R.string.switch_to) + carrier + appContext.getString(currentCard == 1 ? R.string.card_two :R.string.ka_i);
                    SpeakManager.getInstance().queueSpeak(prompt);
                }
            }
        } else if(action.equals("com.elvator.phonepackage.toggle.speakphone")) {
            EmptyActivity.toggleSpeaker(context, true);
        } else if(action.equals("com.elvator.phonepackage.send.incall.vcode")) {
            // Sends the service's pending number as DTMF tones into the active call.
            DialpadManager.getInstance().sendDtmfSequence(PhoneCallService.pendingNumber);
        }

        return;
    }
}
