/*
 * Runs as a foreground service that, during calls, lays a full-screen overlay over the phone
 * screen and turns swipe gestures on it into answering, hanging up and dial-pad key presses. It
 * also registers call-state listeners for one or two SIM slots, using whichever telephony API the
 * detected phone mode exposes, and it keeps the foreground notification updated with the latest
 * unread SMS. Other components drive it through bit flags in the "Command" extra of
 * onStartCommand, or through the static instance and setPendingNumber. onCreate must run first,
 * because the static handler, the anonymous callbacks and several static helpers dereference
 * instance. maskViews, mode and touchHandler are filled by showMask and emptied together by
 * clearState.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.elvator.common.CommonService;
import com.elvator.common.ConfigFile;
import com.elvator.common.EffectPlayer;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Point;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.prompt.PromptType;
import com.elvator.phoneapp.InputService;
import com.elvator.phonearea.GetLocationByNumber;
import com.elvator.phonepackage.kc.R;
import com.yulong.android.telephony.CPPhoneStateListener;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the uncaught-exception handler so that onCreate can install this service as the
 * default handler for every thread in the process.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class PhoneCallService extends CommonService implements
        Thread.UncaughtExceptionHandler {
    
    /**
     * Assigned in onCreate. The static listenHandler, setPendingNumber and the overlay and sensor
     * callbacks all read it, so they assume the service has already been created.
     */
    static PhoneCallService instance = null;
    /**
     * Created on the first SMS notification and then reused, so later notifications only replace
     * the title and text. This builder is used on API 26 and above and the compat builder below is
     * used on older releases; only one of the two is ever set.
     */
    private Notification.Builder notificationBuilder;
    private NotificationCompat.Builder compatNotificationBuilder;
    /**
     * Fetched in onCreate and read by the proximity callback to compare the speakerphone state
     * with the near or far reading.
     */
    private AudioManager audioManager = null;
    private final IBinder binder = new LocalBinder();
    /**
     * Non-null exactly while the proximity listener is registered; registerSensor and
     * unregisterSensor use it as the registration flag.
     */
    private Sensor proximitySensor = null;
    private SensorEventListener sensorListener = null;
    /**
     * Held statically only in the two subscription-based phone modes. A later run of listenHandler
     * unregisters them with LISTEN_NONE before creating replacements, and the SIM receiver uses a
     * non-null value as the sign that a re-registration is worth scheduling.
     */
    private static PhoneStateListener primaryListener = null;
    private static PhoneStateListener secondaryListener = null;
    /**
     * Created only for the build keys matched in onCreate; it stays null on all other devices,
     * which is why onDestroy checks it before unregistering.
     */
    private CustomBroadcastReceiver callStateReceiver = null;

    /** SIM卡状态广播 */
    private final BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        // When listeners were registered through primaryListener, an "IMSI" or "ABSENT" state
        // schedules listener registration again after 3 s. removeMessages(1) comes first so that a
        // burst of SIM broadcasts collapses into a single run. resetSimId runs for every
        // broadcast, whatever the state.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (primaryListener != null) {
                String simState = intent.getStringExtra("ss");
                if (TextUtils.equals("IMSI", simState)
                        || TextUtils.equals("ABSENT", simState)) {
                    listenHandler.removeMessages(1);
                    listenHandler.sendEmptyMessageDelayed(1, 3000);
                }
            }
            MultipSimAdapter.getInstance().resetSimId();
        }
    };

    /**
     * Holds the points of the current stroke on the incoming-call overlay. ACTION_DOWN clears it,
     * MOVE and UP append to it, and UP passes the whole list to recognizeGesture.
     */
    protected List<Point> touchPoints = new ArrayList<Point>();

    /**
     * Posted 2 s after an answer gesture to speak a touch hint. Releases below API 14 get a
     * different prompt string.
     */
    private Runnable touchHintTask = new Runnable() {
        
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT < 14) {
                SpeakManager.getInstance().speakNow(instance, getString(R.string.please_touch_the_an_1));
            } else {
                SpeakManager.getInstance().speakNow(instance, getString(R.string.please_touch_the_an));
            }
        }
    };
    
    /**
     * Posted 2 s after the legacy (below API 14) answer tap has removed the overlay, so that the
     * incoming-call mask (mode 1) is shown again.
     */
    private Runnable listenResetTask = new Runnable() {
        
        @Override
        public void run() {
            showMask(1);
        }
    };
    
    /**
     * True while a finger moving on the legacy overlay is inside the answer rectangle. The answer
     * prompt is spoken only on the move that flips it from false to true, not on every move
     * inside.
     */
    private boolean pendingAnswer = false;

    /**
     * Declares no methods, so binding only gives a client a handle that keeps the service alive.
     */
    public class LocalBinder extends Binder {
        
    }
    
    /**
     * The list of mask views currently shown.
     */
    public static LinkedList<FrameLayout> maskViews = new LinkedList<FrameLayout>();
    
    /**
     * Created by showMask only in dial-pad mode (2) and set back to null by clearState. The
     * dial-pad hover listener and setPendingNumber check it for null because the overlay can be
     * cleared while events are still arriving.
     */
    private KeypadGestureHandler touchHandler = null;
    
    /**
     * -1 when no overlay is up, 1 for the incoming-call overlay and 2 for the dial pad. It is
     * written only after the overlay window has been added.
     */
    private int mode = -1;
    
    /**
     * showMask sets it to true and setActive overwrites it; within this class it is read only
     * through getActive.
     */
    private boolean active = true;

    /**
     * Digits map by offset because the digit keycodes are contiguous; for example '7' gives
     * KEYCODE_0 + ('7' - '0') = KEYCODE_0 + 7, which is KEYCODE_7. '*' and '#' have their own
     * keycodes, and any other character falls back to KEYCODE_0.
     */
    private int keyToCode(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch + KeyEvent.KEYCODE_0 - '0';
        } else if (ch == '*') {
            return KeyEvent.KEYCODE_STAR;
        } else if (ch == '#') {
            return KeyEvent.KEYCODE_POUND;
        } else {
            return KeyEvent.KEYCODE_0;
        }
    }

    /** 待拨打的电话号码 */
    static String pendingNumber = null;

    /**
     * 设置待拨打的电话号码，同时刷新拨号盘绘制
     * @param number 电话号码
     */
    public static void setPendingNumber(String number) {
        // A redraw is requested only when the number is non-empty and the dial pad is up, since
        // touchHandler is non-null only in mode 2. Clearing the number to null or "" stores it
        // without redrawing.
        pendingNumber = number;
        if (!TextUtils.isEmpty(pendingNumber) && instance != null && instance.touchHandler != null) {
            instance.touchHandler.invalidateDrawView();
        }
    }

    /**
     * Acts on gesture codes that come from recognizeGesture on the incoming overlay, or from
     * command bits 0x100 and 0x200. Code 258 ends the call and 257 answers it; any other code is
     * ignored.
     */
    private void handleKeyEvent(int keycode) {
        // 手势：挂断
        if (keycode == 258) {
            // Below API 14 the call is ended and the overlay removed. After that, if the speech
            // service is connected, the home screen is brought to the front with a new-task flag,
            // since the caller is a service.
            if (Build.VERSION.SDK_INT < 14) {
                PhoneUtil.endCallWithSound(this);
                clearState();
                if (SpeakManager.getInstance().isConnected()) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                // When endCallWithSound returns false, a spoken prompt is given. The screen is
                // woken and the overlay cleared either way, and speech mode changes only on
                // devices that isDeviceExcluded reports true for.
                if (!PhoneUtil.endCallWithSound(this)) {
                    SpeakManager.getInstance().speakNow(instance, getString(R.string.please_swipe_left_t));
                }
                DeviceUtil.wakeUpScreen(this);
                clearState();
                if (!PhoneUtil.isDeviceExcluded()) {
                    return;
                }
                SpeakManager.getInstance().setSpeakMode(instance, true);
            }
        // 手势：接听
        } else if (keycode == 257) {
            // The overlay and the dial-pad state are removed before any answer attempt, on every
            // API branch.
            clearState();
            if (Build.VERSION.SDK_INT < 14) {
                SpeakManager.getInstance().speak(getString(R.string.answer));
                PhoneUtil.answerCall(this);
                listenHandler.postDelayed(touchHintTask, 2000);
                return;
            } else {
                // On API 21 and above only the simulated answer key is used. No "answer"
                // announcement, no touch hint and no speech-mode change happen on this path,
                // because it returns at once.
                if (Build.VERSION.SDK_INT >= 21) {
                    pressAnswerKey(this);
                    return;
                } else {
                    SpeakManager.getInstance().speak(getString(R.string.answer));
                    // 首先尝试调用接口接听
                    if (!PhoneUtil.answerCall(this)) {
                        pressAnswerKey(this);
                    }
                    listenHandler.postDelayed(touchHintTask, 2000);
                    DeviceUtil.wakeUpScreen(this);
                    if (!PhoneUtil.isDeviceExcluded()) {
                        return;
                    }
                }
            }
            SpeakManager.getInstance().setSpeakMode(instance, true);
        } 
    }

    /**
     * 触发按下接听键事件，模拟按键（兼容点明拨号器或辅助功能）
     * @param context Context实例
     */
    public static void pressAnswerKey(Context context) {
        // On API 19 and above the answer key is tried in a fixed order: a HEADSETHOOK keycode
        // broadcast to the input method if it is enabled; otherwise action 3 requested from an
        // already bound speech service; otherwise a bind to that service. Below API 19 an answer
        // control is searched for in the system in-call UI and performed, and the spoken prompt
        // depends on whether that succeeded. A null context on API 19 and above falls through to
        // the lower-API search branch.
        if (Build.VERSION.SDK_INT >= 19 && context != null) {
            // 尝试所有可能的接听键触发方式
            if (EffectPlayer.isDmImeEnabled(context)) {
                Intent keyintent = new Intent("com.dm.ime.action.sendkey");
                keyintent.setPackage("com.dm.ime");
                // 待发送的键码
                keyintent.putExtra("keycode", KeyEvent.KEYCODE_HEADSETHOOK);
                context.sendBroadcast(keyintent);
            } else if (SpeakManager.getInstance().getSpeakService() != null) {
                SpeakManager.getInstance().requestAction(3, null);
            } else {
                // Set before binding so that PhoneCallManager's connection callback can see that
                // an answer is pending. It is reset when bindService throws, so a failed bind
                // leaves no stale request behind.
                PhoneCallManager.pendingDial = true;
                try {
                    Intent intent = new Intent(
                            "com.elvator.phoneapp.SpeakServiceForApp");
                    intent.setPackage("com.elvator.phoneapp.kc");
                    context.bindService(intent,
                            PhoneCallManager.speakServiceConnection,
                            Service.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    PhoneCallManager.pendingDial = false;
                    e.printStackTrace();
                }
            }
        } else if (!SpeakManager
                .getInstance()
                .findAndPerformAction(
                        "com.android.incallui",
                        "com.android.incallui.widget.multiwaveview.TargetDrawable|android.widget.ImageButton",
                        "\u63a5\u542c|null", "null|\u63a5\u542c", 64)) {
            // findAndPerformAction returned false, so no matching control was found or performed
            // and the user is told to touch the screen instead. The else branch runs when the
            // action succeeded.
            SpeakManager.getInstance().speak(
                    context.getString(R.string.please_touch_the_an_2));
        } else {
            SpeakManager.getInstance().speak(
                    context.getString(R.string.double_click_the_sc));
        }     
    }
    
    /**
     * Reads the message at smsUri, counts the unread messages in the same thread, and shows the
     * sender (contact name, or the raw address when there is none) with the message body in the
     * foreground notification. For example, three unread messages from a saved contact give the
     * title "Name(3)". An empty URI, a query with no rows or any exception leaves the notification
     * null, and then a blank Notification replaces the foreground notification.
     */
    private void showSmsNotification(String smsUri) {
        Notification notification = null;
        if (!TextUtils.isEmpty(smsUri)) {
            try {
                Uri uri = Uri.parse(smsUri);
                Cursor cur = getContentResolver().query(
                        uri, null,
                        null, null, null);
                // Only the first row is used. The first cursor is closed only when that row
                // exists, and on the no-row path the notification stays null.
                if (cur.moveToFirst()) {
                    long threadID = cur.getLong(cur
                            .getColumnIndex("thread_id"));
                    String content = cur
                            .getString(cur.getColumnIndex("body"));
                    String address = cur
                            .getString(cur.getColumnIndex("address"));
                    cur.close();
                    uri = Uri.parse("content://sms");
                    // Counts rows with read=0 in the same thread_id, so the count includes the
                    // message just shown.
                    String selection = "read=" + 0 + " and thread_id=" + threadID;
                    // In evaluation mode the sort string also carries "LIMIT 10", which caps the
                    // unread count at 10. For example, 14 unread messages show as "(10)".
                    cur = getContentResolver().query(uri, null,
                            selection, null,
                            TouchFormActivity.isPhoneAppEvaluation ? "date DESC LIMIT 10" : "date DESC");
                    int count = cur.getCount();
                    cur.close();
                    String lastName = DeviceUtil.getContactName(instance, address);
                    if (TextUtils.isEmpty(lastName)) {
                        lastName = address;
                    }
                    // A single unread message shows the name alone, without a count in
                    // parentheses.
                    if (count > 1) {
                        lastName = lastName + '(' + count + ')';
                    }
                    // The null check picks the builder that belongs to the running API level, so
                    // the builder, its PendingIntent and the notification channel are created only
                    // on the first call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? notificationBuilder == null
                            : compatNotificationBuilder == null) {
                        PendingIntent pendingIntent = PendingIntent
                                .getActivity(this, 0, new Intent(this,
                                        SmsActivity.class), PendingIntent.FLAG_IMMUTABLE);
                        String channelid = "dmphonepackage";
                        String channelname = getString(R.string.information);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationBuilder = new Notification.Builder(this, channelid)
                                    .setContentTitle(getString(R.string.information))
                                    .setSmallIcon(R.drawable.sms)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(false)
                                    .setOnlyAlertOnce(true);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Uses the same channel id and minimum importance as the channel
                            // created in onCreate; creating an existing channel again does not
                            // create a duplicate.
                            NotificationChannel channel = new NotificationChannel(channelid,channelname,NotificationManager.IMPORTANCE_MIN);
                            notificationManager.createNotificationChannel(channel);
                        } else {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                            builder.setContentTitle(getString(R.string.information));
                            builder.setSmallIcon(R.drawable.sms);
                            builder.setContentIntent(pendingIntent);
                            builder.setAutoCancel(false);
                            builder.setOnlyAlertOnce(true);
                            compatNotificationBuilder = builder;
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setContentTitle(lastName);
                        notificationBuilder.setContentText(content);
                        notification = notificationBuilder.build();
                    } else {
                        compatNotificationBuilder.setContentTitle(lastName);
                        compatNotificationBuilder.setContentText(content);
                        notification = compatNotificationBuilder.build();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // stopForeground(true) removes the current notification before a blank one is posted, so a
        // failed lookup does not leave an older message on screen.
        if (notification == null) {
            stopForeground(true);
            notification = new Notification();
        }
        // Uses id 1, the same id as onCreate, so this replaces the service's existing foreground
        // notification instead of adding another.
        startForeground(1, notification);      
    }

    /**
     * 通知点明服务切换触摸模式，蒙版仍显示时延时重发
     */
    private void startTouchService() {
        // Sends touch mode 128 to the speech service at once and again after 500 ms and 1000 ms.
        // The resends run only while a mask is still in maskViews, so a clearState in between
        // cancels them in effect. Every resend reuses the same final Intent.
        final Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
        intent.setPackage("com.elvator.phoneapp.kc");
        intent.putExtra("TouchExplorationMode", 128);
        startService(intent);
        listenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!maskViews.isEmpty()) {
                    startService(intent);
                }
            }
        }, 500);
        listenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!maskViews.isEmpty()) {
                    startService(intent);
                }
            }
        }, 1000);
    }
    
    @SuppressLint("HandlerLeak")
    public static Handler listenHandler = new Handler() {
        // Shared by every run and not reset anywhere here, so the "mode unknown" retry happens at
        // most five times over the life of the process.
        private int attempts = 0;

        @Override
        public void handleMessage(Message msg) {
            // 判断SIM卡模式是否已经检测出来
            if (SimContactManager2.detectPhoneMode(instance) == SimContactManager2.PHONE_MODE_UNKNOWN
                    && attempts < 5) {
                attempts++;
                sendEmptyMessageDelayed(1, 2000);
                return;
            }
            // 开机初始化任务，设备类型已经确定，尝试注册通话状态监听
            if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_MSIM) {
                try {
                    String msimService = "phone_msim";
                    Object obj = instance.getSystemService(msimService);
                    Class<?> phoneMSimClass;
                    phoneMSimClass = Class.forName("android.telephony.MSimTelephonyManager");
                    Method methodMSim = phoneMSimClass.getMethod("listen",
                            new Class[] { PhoneStateListener.class, int.class });
                    // Each slot gets its own listener object, built with index 0 or 1, and both
                    // are registered on the same manager through the reflected listen method.
                    MsimSimInfo msimPrimary = new MsimSimInfo(instance, 0);
                    MsimSimInfo msimSecondary = new MsimSimInfo(instance, 1);
                    methodMSim.invoke(obj, msimPrimary,
                            PhoneStateListener.LISTEN_CALL_STATE);
                    methodMSim.invoke(obj, msimSecondary,
                            PhoneStateListener.LISTEN_CALL_STATE);
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_GEMINI) {
                // index is passed as the slot argument of listenGemini: 0 for the first listener,
                // then 1 after the increment.
                int index = 0;
                try {
                    TelephonyManager telMgr = (TelephonyManager) instance
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // TelephonyManager的隐藏方法listenGemini，添加双卡的监听支持
                    Method methodMTK = TelephonyManager.class.getMethod(
                            "listenGemini",
                            new Class[] { PhoneStateListener.class,
                                    int.class, int.class });

                    GeminiSimInfo geminiPrimary = new GeminiSimInfo(instance, 0);
                    GeminiSimInfo geminiSecondary = new GeminiSimInfo(instance,
                            1);

                    methodMTK.invoke(telMgr, geminiPrimary,
                            PhoneStateListener.LISTEN_CALL_STATE, index);
                    index++;
                    methodMTK.invoke(telMgr, geminiSecondary,
                            PhoneStateListener.LISTEN_CALL_STATE, index);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_SINGLE) {
                // The two slots are reached through two separately named system services, "phone"
                // and "phone2", each with its own listener.
                TelephonyManager tm = (TelephonyManager) instance
                        .getSystemService("phone");
                TelephonyManager tm2 = (TelephonyManager) instance
                        .getSystemService("phone2");
                tm.listen(new MsimStateListener(instance, 0),
                        PhoneStateListener.LISTEN_CALL_STATE);
                tm2.listen(new MsimStateListener(instance, 1),
                        PhoneStateListener.LISTEN_CALL_STATE);
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_HTC) {
                TelephonyManager tm = (TelephonyManager) instance
                        .getSystemService("phone");
                // This mode registers a single listener on the default "phone" service; no second
                // slot is registered.
                HtcSimInfo info = new HtcSimInfo(instance);
                tm.listen(info, PhoneStateListener.LISTEN_CALL_STATE);
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_PHONE_ID) {
                // Slot managers are looked up by the service names "phone0" and "phone1", each
                // paired with a listener for the same index.
                TelephonyManager tm0 = (TelephonyManager) instance
                        .getSystemService("phone0");
                TelephonyManager tm1 = (TelephonyManager) instance
                        .getSystemService("phone1");
                tm0.listen(new DualSimPhoneStateListener(instance, 0),
                        PhoneStateListener.LISTEN_CALL_STATE);
                tm1.listen(new DualSimPhoneStateListener(instance, 1),
                        PhoneStateListener.LISTEN_CALL_STATE);
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_DS) {
                try {
                    TelephonyManager telMgr = (TelephonyManager) instance.getSystemService("phone2");
                    // TelephonyManager的隐藏方法listenDs，添加双卡的监听支持
                    Method methodMTK = TelephonyManager.class.getMethod("listenDs",
                            new Class[] {int.class, PhoneStateListener.class, int.class});
                    MsimStateListener msimPrimary = new MsimStateListener(instance, 0);
                    MsimStateListener msimSecondary = new MsimStateListener(instance, 1);
                    // listenDs takes the slot index as its first argument, unlike the other
                    // reflective listen methods, which take it last.
                    methodMTK.invoke(telMgr, 0, msimPrimary, PhoneStateListener.LISTEN_CALL_STATE);
                    methodMTK.invoke(telMgr, 1, msimSecondary, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_PHONE2) {
                TelephonyManager telMgr = (TelephonyManager) instance
                        .getSystemService("phone");
                // The first slot is registered directly on "phone" outside the try. Only the
                // second registration goes through reflection on the runtime class of the "phone2"
                // service.
                Object telMgrPhone2 = (Object) instance
                        .getSystemService("phone2");
                telMgr.listen(new PhoneCallStateListener(instance, 0),
                        PhoneStateListener.LISTEN_CALL_STATE);
                @SuppressWarnings("rawtypes")
                Class phone2Class;
                phone2Class = telMgrPhone2.getClass();
                try {
                    Method methodMtk = phone2Class.getMethod("listen",
                            PhoneStateListener.class, int.class);
                    methodMtk.invoke(telMgrPhone2,
                            new PhoneCallStateListener(instance, 1),
                            PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_YULONG) {
                try {
                    Class<?> mMTKClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");      //取得类   
                    Method m = mMTKClass.getMethod("getDefault");
                    // getDefault is static, so it is invoked with a null receiver. A single
                    // listener is then passed to listenDual.
                    Object mMtk = m.invoke(null);
                    @SuppressWarnings("unchecked")
                    Method methodMTK = mMTKClass.getMethod("listenDual",
                            CPPhoneStateListener.class, int.class);
                    
                    YulongPhoneStateListener yulongListener = new YulongPhoneStateListener(instance);
                    methodMTK.invoke(mMtk, yulongListener,
                            PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_MEDIATEK) {
                try {
                    final String telerphonyManageClassName = "com.mediatek.telephony.TelephonyManagerEx";
                    Class<?> mtkClass = Class.forName(telerphonyManageClassName); // 取得类
                    Method func = mtkClass.getMethod("getDefault");
                    Object mtkManager = func.invoke(null);
                    @SuppressWarnings("rawtypes")
                    Class c = mtkManager.getClass();
                    @SuppressWarnings("unchecked")
                    Method methodMTK = c.getMethod("listen", 
                            PhoneStateListener.class, int.class, int.class);
                    // index tags both the listener and the slot argument: 0 for the first
                    // registration, 1 for the second.
                    int index = 0;
                    MtkPhoneStateListener mtkStateListener = new MtkPhoneStateListener(instance, index);
                    methodMTK.invoke(mtkManager, mtkStateListener, PhoneStateListener.LISTEN_CALL_STATE, index);
                    index++;
                    MtkPhoneStateListener mtkStateListener2 = new MtkPhoneStateListener(instance, index);
                    methodMTK.invoke(mtkManager, mtkStateListener2, PhoneStateListener.LISTEN_CALL_STATE, index);
                } catch (Exception e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_MIUI) {
                try {
                    Class<?> mtkClass = Class.forName("miui.telephony.TelephonyManagerFactory"); // 取得类
                    Method func = mtkClass.getMethod("getDefault", int.class);
                    // Obtains one manager per slot from the static factory. The listen method is
                    // looked up on the first manager's class and then invoked on both objects.
                    // Catching Throwable also absorbs linkage errors.
                    Object telephonyManagerMain = func.invoke(null, 0);
                    Object telephonyManagerMin = func.invoke(null, 1);

                    @SuppressWarnings({ "rawtypes", "unchecked" })
                    Method methodMain = telephonyManagerMain.getClass().getMethod("listen", PhoneStateListener.class, int.class);
                    MiuiCallStateListener stateListenerMain = new MiuiCallStateListener(instance, 0);
                    methodMain.invoke(telephonyManagerMain, (MiuiCallStateListener) stateListenerMain, PhoneStateListener.LISTEN_CALL_STATE);

                    MiuiCallStateListener stateListenerMin = new MiuiCallStateListener(instance, 1);
                    methodMain.invoke(telephonyManagerMin, (MiuiCallStateListener) stateListenerMin, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Throwable e) {
                }
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_DUAL_COUNT){
                TelephonyManager telMgr = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
                // Earlier listeners are unregistered before new ones are created. A re-run
                // triggered by the SIM broadcast therefore replaces the pair instead of stacking
                // duplicates.
                if (primaryListener != null) {
                    telMgr.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
                }
                if (secondaryListener != null) {
                    telMgr.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
                }
                primaryListener = new SubIdStateListener(instance, 0);
                secondaryListener = new SubIdStateListener(instance, 1);
                telMgr.listen(primaryListener, PhoneStateListener.LISTEN_CALL_STATE);
                telMgr.listen(secondaryListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else if (SimContactManager2.getPhoneMode(instance) == SimContactManager2.PHONE_MODE_MSIM_ALT) {
                TelephonyManager telMgr = (TelephonyManager) instance
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (primaryListener != null) {
                    telMgr.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
                }
                if (secondaryListener != null) {
                    telMgr.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
                }
                // Same replace-then-register sequence as the branch above, with a different
                // listener class for slots 0 and 1.
                primaryListener = new SimStateListener(instance, 0);
                secondaryListener = new SimStateListener(instance, 1);
                telMgr.listen(primaryListener, PhoneStateListener.LISTEN_CALL_STATE);
                telMgr.listen(secondaryListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                // Any phone mode not matched above, including an unknown mode left after the
                // retries run out, falls back to the default single listener.
                SimContactManager.registerDefaultListener(instance);
            }
        }
    };
    
    /*
     * 公共服务
     * 
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sends one dial-pad character by the first route that applies. For one build key it
     * broadcasts a keycode produced by keyToCode. Otherwise, when the input method is enabled, it
     * broadcasts the raw char. Otherwise it starts the input service with the "sendkey" command.
     * Exceptions on that last route are swallowed.
     */
    public void sendKey(char charValue, int mode) {
        if ("KJ_KONKA K77_msm8x25q_n378_k77".equals(DeviceUtil.getBuildKey())) {
            // 康佳K77特殊处理
            Intent i = new Intent("com.android.broadcast.SYSTEM_OPERATION");
            i.putExtra("so", "key");
            i.putExtra("code", keyToCode(charValue));
            sendBroadcast(i);
        } else if (EffectPlayer.isDmImeEnabled(this)) {
            Intent keyintent = new Intent("com.dm.ime.action.sendkey");
            // DM IME应用包名
            keyintent.setPackage("com.dm.ime");
            // 键入按键的键值
            keyintent.putExtra("sendkey", charValue);
            // 通过广播发送键盘输入
            sendBroadcast(keyintent);
        } else {
            try {
                Intent accServiceIntent = new Intent();
                // 设置启动点明输入服务的Action动作
                accServiceIntent.setAction("com.elvator.inputmethod.InputServiceForApp");
                // 服务所在包名
                accServiceIntent.setPackage("com.elvator.inputmethod");
                accServiceIntent.putExtra("InputServiceCmd",
                        "sendkey");
                accServiceIntent.putExtra("sendkey",
                        charValue);
                startService(accServiceIntent);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 显示蒙版界面
     * @param newMode 手势模式：1. 来电模式 2. 拨号键盘模式
     */
    public void showMask(int newMode) {
        // 非点明输入法时，不显示蒙版界面
        String curIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The mask is shown only when the default input method id contains one of the three listed
        // package names. A null setting counts as not accepted, and showMask then returns without
        // touching the overlay or mode.
        boolean acceptedIme = curIme != null && (curIme.contains("com.elvator.inputmethod")
                || curIme.contains("com.elvator.phoneapp")
                || curIme.contains("com.dm.ime"));
        if (!acceptedIme) {
            return;
        }
        // 检查是否开启了手势功能
        if (!KeypadGestureBase.x) {
            return;
        }
        // Set only after the input method check and the gesture-feature check have both passed.
        active = true;
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Plays the on-time effect only when the OffhookPromptEnabled setting is true; it defaults
        // to false.
        if (SpeakManager.getInstance().getBoolean("OffhookPromptEnabled", false)) {
            EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_ON_TIME);
        }
        DeviceUtil.wakeUpScreen(instance);
        FrameLayout maskView;
        // 清理所有蒙版View实例
        while ((maskView = maskViews.poll()) != null) {
            // Any mask still on screen is removed before a new one is added, so at most one
            // overlay stays in maskViews after this method. A removeView failure is logged and the
            // loop continues.
            try {
                windowManager.removeView(maskView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LayoutParams params = new WindowManager.LayoutParams();
        // For this one build key the screen size is forced to 480x752 with a portrait-only layout.
        // clearState restores 800x432 for the same key.
        if (DeviceUtil.getBuildKey().equals(
                "unknown_G100_nuclear_evb_rtl8723au")) {
            SpeakManager.getInstance().setModes(480, 752);
            DeviceUtil.setScreenSize(480, 752);
            maskView = (FrameLayout) View.inflate(instance,
                    R.layout.mask_sigo_g100, null);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            maskView = (FrameLayout) View.inflate(instance, R.layout.mask,
                    null);
        }
        // 需要使用透明度值
        params.format = PixelFormat.TRANSLUCENT;
        // 上下左右完全充满
        params.width = SpeakManager.getInstance().getPrimaryMode();
        params.height = SpeakManager.getInstance().getSecondaryMode();
        // 悬浮窗类型
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        // 清除相关标志位
        params.flags = params.flags & (~0x68218);
        // 布局在整个屏幕内
        params.flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // 不可获取焦点
        params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        // 全屏显示
        params.flags |= LayoutParams.FLAG_FULLSCREEN;
        // 允许锁屏界面显示
        params.flags |= LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // 左下角对齐
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.token = null;
        maskView.setLayoutParams(params);
        // The window is added before mode is updated. If addView throws, mode keeps its previous
        // value and the view is never put into maskViews.
        windowManager.addView(maskView, params);
        mode = newMode;
        // DrawView switches to night mode when the ListTouchFormSet setting equals the default
        // theme, including when the setting is absent.
        if (Settings.System.getInt(getContentResolver(),
                "ListTouchFormSet",
                ListTouchFormActivity.THEME_DEFAULT) == ListTouchFormActivity.THEME_DEFAULT) {
            DrawView.nightMode = true;
        } else {
            DrawView.nightMode = false;
        }
        // Dial-pad mode: the touch mode is sent to the speech service, the DTMF configuration is
        // turned on, and a new gesture handler drawing into R.id.drawview receives touch events.
        if (newMode == 2) {// 拨号盘
            startTouchService();
            DialpadManager.getInstance().sendDtmfConfig(instance, true);
            KeypadGestureBase.setX(true);
            touchHandler = new KeypadGestureHandler(instance);
            DrawView drawView = (DrawView) maskView
                    .findViewById(R.id.drawview);
            touchHandler.setDrawView(drawView);
            // ExtensionInputMode defaults to 2; only that value changes the draw mode, and any
            // other value leaves it as it is.
            if (SpeakManager.getInstance().getInt("ExtensionInputMode", 2) == 2) {
                drawView.setDrawMode(24);
            }
            maskView.setOnTouchListener(touchHandler.getTouchListener());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                maskView.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public boolean onHover(View v, MotionEvent event) {
                        // Hover events are consumed without action when no handler exists, or when
                        // accessibility is off on a release below API 16. The && binds tighter
                        // than ||, so the API check applies only to the accessibility part.
                        if (touchHandler == null ||
                                !SpeakManager.getInstance().isAccessibilityEnabled() &&
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                            return true;
                        }
                        // Converting a hover event into a touch event lets explore-by-touch input
                        // drive the same gesture handler. The converted event is recycled after
                        // use, and only the converted copy, not the original, is recycled.
                        MotionEvent touchEvent =
                                MotionEventSourceHelper.convertHoverEvent(event);
                        boolean result =
                                touchHandler.getTouchListener().onTouch(v, touchEvent);
                        touchEvent.recycle();
                        return result;
                    }
                });
            }
        }
        // Incoming-call mode: strokes are collected into touchPoints and recognized when the
        // finger lifts.
        if (newMode == 1) {// 来电
            startTouchService();
            final View.OnTouchListener touchListener = new View.OnTouchListener() {
                
                @Override
                @SuppressLint("DefaultLocale")
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchPoints.clear();
                        touchPoints.add(new Point((int) event.getX(), (int) event.getY(),
                                event.getEventTime()));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchPoints.add(new Point((int) event
                                .getX(), (int) event.getY(), event
                                .getEventTime()));
                        // Below API 14 every move inside the answer rectangle vibrates, but the
                        // spoken prompt is given only on entry. Leaving the rectangle resets
                        // pendingAnswer.
                        if (Build.VERSION.SDK_INT < 14) {
                            if (PhoneUtil.isPointInTouchRect((int) event.getX(),
                                    (int) event.getY())) {
                                DeviceUtil.vibrate(PhoneCallService.instance);
                                if (!pendingAnswer) {
                                    SpeakManager.getInstance().speakNow(instance, getString(R.string.answer));
                                }
                                pendingAnswer = true;
                            } else {
                                pendingAnswer = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchPoints.add(new Point((int) event
                                .getX(), (int) event.getY(), event
                                .getEventTime()));
                        // 接听点击操作
                        if (Build.VERSION.SDK_INT < 14 && pendingAnswer) {
                            clearState();
                            listenHandler.postDelayed(listenResetTask, 2000);
                        } else {
                            int key = DeviceUtil.recognizeGesture(touchPoints, null);
                            if (key == 261) {
                                onIncomingCall(instance);
                            } else {
                                handleKeyEvent(key);
                            }
                        }
                        break;
                    }
                    // Returns true for every action, so the overlay consumes all touches and
                    // nothing reaches the screen beneath it.
                    return true;
                }
            };
            maskView.setOnTouchListener(touchListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                maskView.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public boolean onHover(View v, MotionEvent event) {
                        // touchListener is final and non-null, so only the accessibility check
                        // decides whether a hover is forwarded. The event is consumed either way.
                        if (touchListener != null && SpeakManager.getInstance().
                                isAccessibilityEnabled()) {
                            MotionEvent touchEvent =
                                    MotionEventSourceHelper.convertHoverEvent(event);
                            boolean result =
                                    touchListener.onTouch(v, touchEvent);
                            touchEvent.recycle();
                            return result;
                        }
                        return true;
                    }
                });
            }
        }
        // The list is locked only while the new mask is added; the polls in this method and in
        // clearState do not take the same lock.
        synchronized (maskViews) {
            maskViews.add(maskView);
        }
    }

    /**
     * The IncomingPromptAuto preference is read from SpeakManager and, when that is unset (-1),
     * from the system setting with a default of 0; a value of 1 means automatic prompting. When no
     * call is active, automatic mode returns silently; otherwise queued speech is cleared before
     * the last prompt is spoken again. During a call the prompt is queued without clearing
     * anything.
     */
    public void onIncomingCall(Context context) {
        int promptEnabled = SpeakManager.getInstance().getInt(
                "IncomingPromptAuto", -1);
        if (promptEnabled == -1) {
            promptEnabled = Settings.System.getInt(getContentResolver(),
                    "IncomingPromptAuto", 0);
        }
        boolean autoPrompt = (promptEnabled == 1);
        if (!PhoneUtil.isInCall(instance)) {
            if (autoPrompt) {
                return;
            }
            if (PhoneUtil.isDeviceExcluded()) {
                SpeakManager.getInstance().setSpeakMode(context, true);
            }
            // 取消已加入提示队列的语音，重新提示
            SpeakManager.getInstance().clearPendingSpeech();
        }
        SpeakManager.getInstance().speakWithPrefixQueued(PromptType.InCall,
                CustomBroadcastReceiver.getLastPrompt());
    }

    /**
     * Delegates to showMask(mode). With the -1 default from onStartCommand, a mask is added
     * without a touch or hover listener, and mode becomes -1.
     */
    public void showMaskForCall(String number, String name, int mode) {
        showMask(mode);
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    public void resetState() {
        clearState();
    }

    /**
     * Resets mode and the gesture handler, turns the DTMF configuration off and restores the
     * screen size on the special device. It then removes every mask, and only if at least one was
     * removed on API 16 or above, sends touch mode 129 to the speech service. It always ends with
     * stopForeground(true), which also removes the notification.
     */
    public void clearState() {
        mode = -1;
        touchHandler = null;
        DialpadManager.getInstance().sendDtmfConfig(instance, false);
        if (DeviceUtil.getBuildKey().equals(
                "unknown_G100_nuclear_evb_rtl8723au")) {
            SpeakManager.getInstance().setModes(800, 432);
            DeviceUtil.setScreenSize(800, 432);
        }
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        FrameLayout old;
        boolean updated = false;
        // poll removes each view from the list even before removeView is attempted, so maskViews
        // ends up empty.
        while (windowManager != null && (old = maskViews.poll()) != null) {
            windowManager.removeView(old);
            updated = true;
        }
        if (updated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && instance != null) {
            try {
                Intent intent = new Intent(
                        "com.elvator.phoneapp.SpeakServiceForApp");
                intent.setPackage("com.elvator.phoneapp.kc");
                intent.putExtra("TouchModeForIncomingCall", 129);
                instance.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopForeground(true);
    }

    public boolean getActive() {
        return active;
    }

    /**
     * Skips three device families entirely. The proximitySensor null check makes repeated calls
     * register only once, until unregisterSensor sets the field back to null.
     */
    public void registerSensor() {
        if (Build.MANUFACTURER.toLowerCase(
                        Locale.ENGLISH).startsWith("yusun") || Build.MODEL
                        .startsWith("W708&W706") || Build.PRODUCT
                        .startsWith("huaqin73cu_gb")) {
            return;
        }
        SensorManager sensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);
        if (proximitySensor == null) {
            proximitySensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(
                    sensorListener = new SensorEventListener() {
                        // Starts at -1 so that the first reading with any other value is always
                        // processed.
                        private float lastValue = -1;
                        private boolean nearby;

                        @Override
                        public void onSensorChanged(SensorEvent event) {
                            if (event == null || proximitySensor == null
                                    || event.values == null) {
                                return;
                            }
                            final float value = event.values[0];
                            // A reading equal to the previous one is dropped, so the speaker check
                            // and the final call run only when the value changes.
                            if (value == lastValue) {
                                return;
                            }
                            lastValue = value;
                            // Near means 0 <= value < 5 and value below the sensor's maximum
                            // range. For example, with a maximum range of 5, a reading of 0 is
                            // near and 5 is far; with a maximum of 1, a reading of 3 is far.
                            nearby = value >= 0 && value < 5 &&
                                    value < proximitySensor.getMaximumRange();
                            // When the speaker is not switchable and its state matches nearby
                            // (near with the speaker on, or far with it off),
                            // toggleSpeaker(instance, false) is called at once and again after 1
                            // s. The second call is skipped if the sensor was unregistered or the
                            // state no longer matches.
                            if (!PhoneUtil.isSpeakerSwitchable(PhoneCallService.this)
                                    && nearby == audioManager.isSpeakerphoneOn()) {
                                PhoneUtil.toggleSpeaker(instance, false);
                                listenHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (proximitySensor == null ||
                                                PhoneUtil.isSpeakerSwitchable(PhoneCallService.this)
                                                || nearby != audioManager.isSpeakerphoneOn()) {
                                            return;
                                        }
                                        PhoneUtil.toggleSpeaker(instance, false);
                                    }
                                }, 1000);
                            }
                            // Runs on every changed reading, whether or not the speaker branch
                            // above ran.
                            KeypadGestureBase.setX(!nearby);
                        }

                        @Override
                        public void onAccuracyChanged(Sensor sensor,
                                int accuracy) {
                        }
                    }, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
    /**
     * Removes only the pending touch hint and the overlay restore. Handler message 1 and the
     * delayed resends from startTouchService stay queued.
     */
    public void cancelPendingTasks() {
        listenHandler.removeCallbacks(touchHintTask);
        listenHandler.removeCallbacks(listenResetTask);
    }
    
    /**
     * Clearing proximitySensor lets a later registerSensor call register a new listener.
     */
    public void unregisterSensor() {
        if (proximitySensor != null) {
            SensorManager sensorManager = (SensorManager) this
                    .getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(sensorListener, proximitySensor);
            proximitySensor = null;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        // instance is assigned first because the handler message, the background threads and the
        // helpers started below all read it. The uncaught-exception handler set here applies to
        // every thread in the process.
        super.onCreate();

        instance = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        DialpadManager.getInstance().loadEffects(this);
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 检查相关设置
        if (!PhoneCallManager.getInstance().isListenerActive()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            SpeakManager.getInstance().setModes(dm.widthPixels,
                    dm.heightPixels);
            DeviceUtil.setScreenSize(dm.widthPixels, dm.heightPixels);
            DeviceUtil.setup(this);
            ConfigFile.init(getFilesDir().getAbsolutePath() + "/config.data");
            SpeakManager.getInstance().initAccessibility(this);
            PhoneCallManager.getInstance().setListenerActive(true);
        }
        // 初始化音量设置
        CallVolumeManager.initVolumeSettings(this);
        // 异步加载数据文件
        new Thread() {

            @Override
            public void run() {
                // Gets paths for two asset files, passes them with the screen size to the native
                // stroke initializer, then deletes both files. The paths are therefore only valid
                // while that init call runs.
                String dataKey2710 = DeviceUtil.getAssetFilePath(PhoneCallService.this, "Data.atpl.2710.bin");
                String dicData = DeviceUtil.getAssetFilePath(PhoneCallService.this, "GrfP3TDLE32.dic");
                InputService.JniStokeInit(SpeakManager.getInstance().getPrimaryMode(),
                        SpeakManager.getInstance().getSecondaryMode(),
                        dataKey2710,
                        dicData);
                PhoneUtil.deleteFileIfExists(dataKey2710);
                PhoneUtil.deleteFileIfExists(dicData);
            }
        }.start();
        // The area data update, service registration and SMS observer start all run on the main
        // thread before the service goes foreground.
        GetLocationByNumber.updateAreaDataFile(this);
        PhoneCallManager.getInstance().setPhoneCallService(this);
        startService(new Intent(this, SmsdbObserveService.class));
        // On API 26 and above the channel has to exist before a channel-bound notification is
        // posted. It uses the same id that showSmsNotification uses later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("dmphonepackage",
                    getString(R.string.information), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, "dmphonepackage")
                    .setSmallIcon(R.drawable.sms).build());
        } else {
            startForeground(1, new Notification());
        }
        new Thread() {
            @Override
            public void run() {
                SimContactManager2.initSimOperator(instance);
            }
        }.start();
        String deviceKey = DeviceUtil.getBuildKey();
        // A plain substring test on the lower-cased build key, so any key containing "mi" sets
        // this flag, not only one vendor's devices.
        boolean isXiaomiDevice = deviceKey.toLowerCase(Locale.ENGLISH).contains("mi");
        // Picks the delay of the first listener registration: 10 s right after boot unless the
        // flag is set, 3 s on API 24 and above, and immediately otherwise.
        if (BootCompleteReceiver.justBooted && !isXiaomiDevice) {
            listenHandler.sendEmptyMessageDelayed(1, 10000);
        } else if (Build.VERSION.SDK_INT >= 24) {
            // Android 7.0及以上系统，延时3秒注册监听
            listenHandler.sendEmptyMessageDelayed(1, 3000);
        } else {
            listenHandler.sendEmptyMessage(1);
        }
        
        // 部分机型动态注册通话状态广播
        if ("samsung_GT-N7100_t03gzc".equals(deviceKey)
                || "TCL_TCL P728M_TCL_P728M".equals(deviceKey)
                || "ZTE_ZTE Q505T_P826T20".equals(deviceKey)
                || "HUAWEI_HUAWEI GRA-TL00_GRA-TL00".equals(deviceKey)
                || isXiaomiDevice) {
            // The call-state and custom gesture actions are received by a dynamic receiver only
            // for these build keys or when the flag is set. onDestroy unregisters it only if it
            // was created.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            filter.addAction("com.elvator.action.volumedown_dbclick");
            filter.addAction("com.elvator.action.volumeup_pressed");
            filter.addAction("com.elvator.action.special_gesture");
            filter.addAction("com.elvator.settings.offhookupvolumn");
            filter.addAction("com.elvator.phonepackage.callstatechangeext");
            callStateReceiver = new CustomBroadcastReceiver();
            registerReceiver(callStateReceiver, filter);
        }

        // The SIM state receiver is registered on every device, matching the unconditional
        // unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(simStateReceiver, filter);
        // Stores the clipboard text at service start in a static field of DirectDialActivity.
        DirectDialActivity.lastClipboardText = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getText();
    }

    @Override
    public void onDestroy() {
        // The service is detached from PhoneCallManager first, so other components stop calling
        // into it during teardown.
        PhoneCallManager.getInstance().setPhoneCallService(null);
        if (callStateReceiver != null) {
           unregisterReceiver(callStateReceiver);
        }
        unregisterReceiver(simStateReceiver);
        // unbindService throws IllegalArgumentException when the connection was never bound, which
        // is the usual case unless pressAnswerKey's bind path ran, so the exception is ignored.
        try {
            unbindService(PhoneCallManager.speakServiceConnection);
        } catch (Exception e) {
            
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Command is a bit set and each set bit runs its action, in ascending bit order. For
        // example, Command = 0x30 calls showMaskForCall and then resetState, so the mask is added
        // and immediately removed. A null intent, which a sticky restart can deliver, skips
        // everything.
        if (intent != null) {
            // 统一外部调用，按位解析命令
            int command = intent.getIntExtra("Command", 0);
            if ((command & 0x1) != 0) {
                onIncomingCall(this);
            }
            if ((command & 0x2) != 0) {
                registerSensor();
            }
            if ((command & 0x4) != 0) {
                unregisterSensor();
            }
            if ((command & 0x8) != 0) {
                cancelPendingTasks();
            }
            if ((command & 0x10) != 0) {
                // Mode defaults to -1 when the extra is missing; see showMaskForCall for what that
                // does.
                showMaskForCall(intent.getStringExtra("PhoneNumber"),
                        intent.getStringExtra("DisplayName"),
                        intent.getIntExtra("Mode", -1));
            }
            if ((command & 0x20) != 0) {
                resetState();
            }
            if ((command & 0x40) != 0) {
                MultipSimAdapter.getInstance().clearCache();
            }
            if ((command & 0x80) != 0) {
                MultipSimAdapter.getInstance().sendTestData(this);
            }
            if ((command & 0x100) != 0) {
                handleKeyEvent(257);
            }
            if ((command & 0x200) != 0) {
                handleKeyEvent(258);
            }
            if ((command & 0x400) != 0) {
                showSmsNotification(intent.getStringExtra("messageUri"));
            }
            // Blacklists the last incoming number recorded by SubIdStateListener, with 0 as the
            // second argument, and then ends the call. Nothing happens when no number has been
            // recorded.
            if ((command & 0x800) != 0) {
                String number = SubIdStateListener.lastIncomingNumber;
                if (!TextUtils.isEmpty(number)) {
                    BlacklistManager.getInstance(this).addToBlacklist(number, 0);
                    PhoneUtil.endCallWithSound(this);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent, which the check above handles.
        return Service.START_STICKY;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Appends the stack trace to the crash file, then ends the process.
        try {
            // The crash file path comes from a string resource, and the FileWriter opens it in
            // append mode, so traces from repeated crashes accumulate.
            PrintWriter pw = new PrintWriter(new FileWriter(
                    this.getString(R.string.sdcard_crash_info), true));
            ex.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The process is killed whether or not the write succeeded, and the platform's previous
        // default handler is not called.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
