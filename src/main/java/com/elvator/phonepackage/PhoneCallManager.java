/*
 * Holds process-wide call state: a lazily created singleton carrying the current call service and
 * listener, plus static glue for the speech service binding. When the speech service connects, it
 * is handed to SpeakManager, a pending answer request is carried out once, and a speech-ended
 * listener is installed and run immediately so CallVolumeManager starts if a call service is
 * registered. getTouchRect picks a screen rectangle from a build-key table filled on the first
 * getInstance call, falls back to rules based on two SpeakManager mode values, and caches the
 * result.
 */
package com.elvator.phonepackage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;

import java.util.HashMap;

public class PhoneCallManager {
    private ContactItem callListener = null; // 通话监听器实例
    private PhoneCallService phoneCallService = null; // 当前运行的通话服务实例
    private static PhoneCallManager instance; // 单例实例

    /**
     * When this is true at connect time, the answer key is pressed once and the flag is reset.
     */
    public static boolean pendingDial = false;

    /**
     * Null until the connection callback runs, and null again after a disconnect.
     */
    public static ISpeakService speakService;

    /**
     * Filled only inside the first getInstance call, so getTouchRect needs that call to have
     * happened first.
     */
    private static HashMap<String, Rect> deviceTouchRects;

    // 服务连接策略（监听服务生命周期）
    public static ServiceConnection speakServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            speakService = ISpeakService.Stub.asInterface(service);

            // 连接到语音服务
            SpeakManager.getInstance().onServiceConnected(speakService, DeviceUtil.context, speakServiceConnection);

            // 若有待处理的接听请求，立即执行
            if (pendingDial) {
                // Answering waits until speech is available; clearing the flag keeps a later
                // reconnect from pressing the key again.
                PhoneCallService.pressAnswerKey(DeviceUtil.context);
                pendingDial = false;
            }

            // 设置语音播放完毕监听器
            SpeakManager.getInstance().setSpeakEndedListener(serviceReadyCallback);
            // Running the listener now starts volume handling for a call service that is already
            // registered, instead of waiting for the first speech to end.
            serviceReadyCallback.onSpeakEnded(); // 立即执行一次回调
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            speakService = null;
            // On disconnect, SpeakManager is given null through the same connect hook.
            SpeakManager.getInstance().onServiceConnected(speakService, DeviceUtil.context, speakServiceConnection);
        }
    };

    /**
     * 语音服务就绪回调
     * 若通话服务存在，则启动音量管理器
     */
    private static final SpeakManager.SpeakEndedListener serviceReadyCallback = new SpeakManager.SpeakEndedListener() {
        @Override
        public void onSpeakEnded() {
            // This goes through getInstance, so the callback creates the singleton and fills the
            // touch table if neither exists yet.
            PhoneCallService service = PhoneCallManager.getInstance().getPhoneCallService();
            if (service != null) {
                CallVolumeManager.start(service);
            }
        }
    };

    private boolean listenerActive = false; // 监听器是否已激活

    /**
     * Once set, the rectangle is reused; it stays null and is recomputed only while no rule
     * matches.
     */
    private Rect cachedTouchRect = null; // 缓存触控区域（根据设备参数动态设置）

    /**
     * 获取通话管理器实例（单例模式）
     * @return PhoneCallManager实例
     */
    public static PhoneCallManager getInstance() {
        // The first call builds the instance and the build-key table together; later calls only
        // return the instance.
        if (instance != null) {
            return instance;
        }
        instance = new PhoneCallManager();
        deviceTouchRects = new HashMap<String, Rect>();
        // Keys are manufacturer, model and product joined by underscores, the same format
        // getTouchRect builds.
        deviceTouchRects.put("Lenovo_Lenovo A520_lenovo73_gb", new Rect(48, 500, 240, 660));
        deviceTouchRects.put("HTC_HTC Wildfire S A510e_htc_marvel", new Rect(8, 430, 152, 474));
        deviceTouchRects.put("HTC_Inspire 4G_htc_ace", new Rect(12, 720, 232, 790));
        deviceTouchRects.put("HTC_HTC Incredible S_htc_vivo", new Rect(12, 720, 232, 790));
        deviceTouchRects.put("Yusun_W708&W706_huaqin73cu_gb", new Rect(12, 690, 232, 756));
        deviceTouchRects.put("Lenovo_Lenovo A65_a65cu", new Rect(29, 328, 77, 377));
        deviceTouchRects.put("unknown_dawei_dawei", new Rect(25, 391, 93, 436));
        deviceTouchRects.put("lenovo_Lenovo A750_lenovo75_cu_gb", new Rect(43, 528, 158, 635));
        deviceTouchRects.put("Bird_HTC Desire HD_bird73_gb", new Rect(35, 671, 222, 732));
        deviceTouchRects.put("LENOVO_Lenovo A369_A369", new Rect(35, 690, 225, 760));
        return instance;
    }

    public PhoneCallService getPhoneCallService() {
        return phoneCallService;
    }

    public void setPhoneCallService(PhoneCallService phoneCallService) {
        this.phoneCallService = phoneCallService;
    }

    public void setCallListener(ContactItem listener) {
        this.callListener = listener;
    }

    public void setListenerActive(boolean active) {
        this.listenerActive = active;
    }

    public ContactItem getCallListener() {
        return callListener;
    }

    /**
     * 根据设备信息返回触控区域
     * @return 触控区域Rect对象
     */
    Rect getTouchRect() {
        String deviceKey;

        if (cachedTouchRect == null) {
            // The key format matches the table; for example, manufacturer M, model X and product P
            // give M_X_P.
            deviceKey = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;

            if (deviceTouchRects.containsKey(deviceKey)) {
                cachedTouchRect = deviceTouchRects.get(deviceKey);
            } else if (deviceKey.indexOf("_W708&W706_") != -1 || deviceKey.indexOf("_huaqin73cu_") != -1) {
                cachedTouchRect = deviceTouchRects.get("Yusun_W708&W706_huaqin73cu_gb");
            } else if (deviceKey.startsWith("HTC")) {
                // The exact pairs 480/800 and 320/480 reuse table entries; any other pair gets a
                // rectangle computed from the two values.
                if (SpeakManager.getInstance().getPrimaryMode() == 480 && 
                    SpeakManager.getInstance().getSecondaryMode() == 800) {
                    cachedTouchRect = deviceTouchRects.get("HTC_Inspire 4G_htc_ace");
                } else if (SpeakManager.getInstance().getPrimaryMode() == 320 && 
                           SpeakManager.getInstance().getSecondaryMode() == 480) {
                    cachedTouchRect = deviceTouchRects.get("HTC_HTC Wildfire S A510e_htc_marvel");
                } else {
                    // Example: primary 540 and secondary 960 give Rect(8, 880, 270, 960), a band
                    // 80 tall at the bottom.
                    cachedTouchRect = new Rect(8, 
                                               SpeakManager.getInstance().getSecondaryMode() - 80, 
                                               SpeakManager.getInstance().getPrimaryMode() / 2, 
                                               SpeakManager.getInstance().getSecondaryMode());
                }
            } else if (deviceKey.startsWith("Lenovo")) {
                if (SpeakManager.getInstance().getPrimaryMode() == 480 && 
                    SpeakManager.getInstance().getSecondaryMode() == 800) {
                    cachedTouchRect = new Rect(48, 530, 160, 630);
                } else {
                    // This scales a 480 by 800 reference with integer division; for example,
                    // primary 720 and secondary 1280 give Rect(72, 800, 240, 1056).
                    cachedTouchRect = new Rect((SpeakManager.getInstance().getPrimaryMode() * 48) / 480, 
                                               (SpeakManager.getInstance().getSecondaryMode() * 500) / 800, 
                                               SpeakManager.getInstance().getPrimaryMode() / 3, 
                                               (SpeakManager.getInstance().getSecondaryMode() * 660) / 800);
                }
            }
        }

        // Null when no rule matches, for example a key with any other prefix, so the lookup runs
        // again on the next call.
        return cachedTouchRect;
    }

    public boolean isListenerActive() {
        return listenerActive;
    }
}
