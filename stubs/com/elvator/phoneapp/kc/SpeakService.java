// Stand-in for the screen-reader app com.elvator.phoneapp.kc: its speak service (action com.elvator.phoneapp.SpeakServiceForApp).
package com.elvator.phoneapp.kc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.phoneapp.IActionFinishedCallback;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ISpeakServiceCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Speaks by printing and recording (SpeakRecord); each text counts as spoken at once. Keeps the
 * settings in memory and runs as an evaluation copy. No other app's screen is reachable here, so
 * node actions and queries find nothing.
 */
public class SpeakService extends Service {

    private final Map<String, Object> settings = new HashMap<>();
    private final Map<String, Object> memSettings = new HashMap<>();
    private ISpeakServiceCallback callback;

    public SpeakService() {
        settings.put("PhoneAppIsEvaluation", true);
    }

    private final ISpeakService.Stub binder = new ISpeakService.Stub() {

        @Override
        public void SpeakEffect(int effect, boolean output) {
            System.out.println("EFFECT: " + effect);
        }

        @Override
        public void SpeakEffectWithMoreParameters(int effect, float a, float b, boolean output) {
            System.out.println("EFFECT: " + effect);
        }

        @Override
        public void vibrateEffect(int mode, boolean isSerialAction) {
            System.out.println("VIBRATE: " + mode);
        }

        @Override
        public boolean GBool(String key, boolean defValue) {
            Object value = settings.get(key);
            return value instanceof Boolean ? (Boolean) value : defValue;
        }

        @Override
        public void PBool(String key, boolean value) {
            settings.put(key, value);
        }

        @Override
        public String GString(String key, String defValue) {
            Object value = settings.get(key);
            return value instanceof String ? (String) value : defValue;
        }

        @Override
        public void PString(String key, String value) {
            settings.put(key, value);
        }

        @Override
        public int GInt(String key, int defValue) {
            Object value = settings.get(key);
            return value instanceof Integer ? (Integer) value : defValue;
        }

        @Override
        public void PInt(String key, int value) {
            settings.put(key, value);
        }

        @Override
        public boolean GMemBool(String key, boolean defValue) {
            Object value = memSettings.get(key);
            return value instanceof Boolean ? (Boolean) value : defValue;
        }

        @Override
        public void PMemBool(String key, boolean value) {
            memSettings.put(key, value);
        }

        @Override
        public void PMemString(String key, String value) {
            memSettings.put(key, value);
        }

        @Override
        public void registerCallback(ISpeakServiceCallback speakCallback) {
            callback = speakCallback;
        }

        @Override
        public void speakItem(int requestId, int actionType, boolean queued, String scene, String voiceParam,
                              String engine, String text, ISpeakCallback speakCallback) throws RemoteException {
            SpeakRecord.speak(text);
            if (speakCallback != null) {
                speakCallback.onFinished(requestId, 0);
            }
        }

        @Override
        public void setTimingParams(int a, int b) {
        }

        @Override
        public void clearRemainSpeakItems() {
            // every text is spoken at once, so nothing remains
        }

        @Override
        public int requestAction(int actionType, IActionFinishedCallback finishedCallback) {
            SpeakRecord.request("action " + actionType);
            return -1;
        }

        @Override
        public int requestJsonAction(String json, IActionFinishedCallback finishedCallback) {
            SpeakRecord.request(json);
            return -1;
        }

        @Override
        public String requestJsonQuery(String json, IActionFinishedCallback finishedCallback) {
            SpeakRecord.request(json);
            return null;
        }

        @Override
        public int handleSTFuntion(String functionName, String param, IActionFinishedCallback finishedCallback) {
            SpeakRecord.request("function " + functionName + " " + param);
            return -1;
        }

        @Override
        public String getDeviceInfo(int type) {
            return "";
        }

        @Override
        public boolean findNodeAndPerformAction(String id, String text, String desc, String cls, int action) {
            return false;
        }

        @Override
        public boolean findNodeByParentAndPerformAction(String parentId, int parentIndex, String id, int index,
                                                        String text, String desc, int level, int action) {
            return false;
        }

        @Override
        public AccessibilityNodeInfo[] queryAccessibilityNodeInfos(String[] nodeJsons) {
            return new AccessibilityNodeInfo[0];
        }

        @Override
        public boolean IsEvalVersion() {
            return true;
        }

        @Override
        public int initExt() {
            // no key extension here
            return -1;
        }

        @Override
        public void setKey(int key) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Before API 26 the app starts the service with the speakNow intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            SpeakReceiver.speakExtras(intent);
        }
        return START_NOT_STICKY;
    }
}
