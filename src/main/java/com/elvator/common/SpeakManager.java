/*
 * Gives the rest of the process one lazily created instance for talking to a speech service in
 * another app. Queued speech goes through a SpeakRequestQueue that also holds the bound
 * ISpeakService; settings accessors and action requests call that service directly, with getters
 * returning a default when it is absent or throws RemoteException, while speakNow and other
 * one-shot commands send Intents instead. Call initRequestQueue, bind with bindSpeakService, then
 * pass the bound service to onServiceConnected; it and every speakEnded callback run
 * onServiceReady, which reloads settings and notifies the listener.
 */
package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityManager;

import com.elvator.common.prompt.PromptType;
import com.elvator.phoneapp.IActionFinishedCallback;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ISpeakServiceCallback;
import com.elvator.phonepackage.ReflectionUtils;

import java.lang.reflect.Method;

public class SpeakManager {

    /**
     * Holds the bound service and the request queue; getService reads the service from here, so
     * direct service calls depend on core having received one in onServiceConnected.
     */
    private final SpeakRequestQueue core;

    /**
     * Filled by initAccessibility or on first use by the two isAccessibility methods; the checker
     * is always built around whichever manager is set.
     */
    private AccessibilityManager accessibilityManager = null;
    private TouchExplorationChecker touchExplorationChecker = null;

    /**
     * Assigned only in onServiceConnected: true when the service passed there was non-null.
     */
    private boolean connected = false;

    /**
     * These two mode values are only stored by setModes and returned by their getters; nothing
     * else here reads them.
     */
    private int primaryMode;

    private int secondaryMode;

    private SpeakEndedListener speakEndedListener = null;

    /**
     * The defaults stand until loadSettings reads both flags from the service.
     */
    private boolean serialNumberPromptEnabled = false;
    private boolean serialNumberPromptAtFirst = true;

    /**
     * Called at the end of each onServiceReady, after settings and SpeakStateManager have been
     * refreshed.
     */
    public interface SpeakEndedListener {
        void onSpeakEnded();
    }

    /**
     * Registered with the service in onServiceConnected; each speakEnded call reruns
     * onServiceReady on the singleton, and arrives on a binder thread when the service lives in
     * another process. Being static, the same stub object is handed over on every registration.
     */
    private static final ISpeakServiceCallback speakCallback = new ISpeakServiceCallback.Stub() {

        public void speakEnded() throws RemoteException {
            SpeakManager.getInstance().onServiceReady();
        }

    };

    private static SpeakManager instance = null;

    /**
     * Protected, but getInstance only ever builds a plain SpeakManager; the request queue is
     * created here, once per instance.
     */
    protected SpeakManager() {
        core = new SpeakRequestQueue();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SpeakManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new SpeakManager();
        return instance;
    }

    /**
     * Asks the AccessibilityManager whether touch exploration is on through a Method found by
     * reflection, passing false as the default to ReflectionUtils.invokeOrDefault.
     */
    public static class TouchExplorationChecker {

        private final AccessibilityManager manager;

        /**
         * Looked up once when the class initializes and shared by all checkers.
         */
        private static final Method isTouchExplorationEnabledMethod = ReflectionUtils
                .findMethod(AccessibilityManager.class, "isTouchExplorationEnabled");

        public TouchExplorationChecker(AccessibilityManager manager) {
            this.manager = manager;
        }

        public boolean isTouchExplorationEnabled() {
            return (Boolean) ReflectionUtils.invokeOrDefault(manager, Boolean.valueOf(false), isTouchExplorationEnabledMethod);
        }

    }

    /**
     * Sets both the action and the target package, so the Intent is explicit and goes only to the
     * speak service's app.
     */
    public static Intent createSpeakIntent() {
        Intent intent = new Intent();
        intent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
        intent.setPackage("com.elvator.phoneapp.kc");
        return intent;
    }

    /**
     * With no service bound, each getBoolean returns its default, so serialNumberPromptEnabled
     * becomes false and serialNumberPromptAtFirst true.
     */
    private void loadSettings() {
        getBoolean("EffectPromptOn", true);
        serialNumberPromptEnabled = getBoolean("SerialNumberPromptEnabled", false);
        serialNumberPromptAtFirst = getBoolean("SerialNumberPromptAtFirst", true);
    }

    /**
     * Returns false without binding when DeviceUtil reports either this app's own package or the
     * speak service package as unavailable; otherwise returns bindService's result, with
     * BIND_AUTO_CREATE creating the service if it is not running.
     */
    public static boolean bindSpeakService(Context context, ServiceConnection connection) {
        if (!DeviceUtil.isPackageAvailable(context, context.getPackageName())
                || !DeviceUtil.isPackageAvailable(context, "com.elvator.phoneapp.kc")) {
            return false;
        }
        Intent i = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
        i.setPackage("com.elvator.phoneapp.kc");
        return context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Replaces any manager found earlier and builds a fresh checker around it.
     */
    public void initAccessibility(Context context) {
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        touchExplorationChecker = new TouchExplorationChecker(accessibilityManager);
    }

    /**
     * Lazily fills the manager from DeviceUtil.appContext; true only when accessibility and touch
     * exploration are both on, so accessibility on with touch exploration off gives false, as does
     * having no context to get a manager from.
     */
    public boolean isAccessibilityEnabled() {
        if (DeviceUtil.appContext != null && accessibilityManager == null) {
            accessibilityManager = (AccessibilityManager) DeviceUtil.appContext
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if (touchExplorationChecker == null && accessibilityManager != null) {
            touchExplorationChecker = new TouchExplorationChecker(accessibilityManager);
        }
        return accessibilityManager != null && touchExplorationChecker != null
                && accessibilityManager.isEnabled() && touchExplorationChecker.isTouchExplorationEnabled();
    }

    /**
     * Same test as isAccessibilityEnabled, but the manager comes from the given context; once a
     * manager is cached the context is ignored, and a null context with none cached gives false.
     */
    public boolean isAccessibilityTouchEnabled(Context context) {
        if (context != null && accessibilityManager == null) {
            accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if (touchExplorationChecker == null && accessibilityManager != null) {
            touchExplorationChecker = new TouchExplorationChecker(accessibilityManager);
        }
        return accessibilityManager != null && touchExplorationChecker != null
                && accessibilityManager.isEnabled() && touchExplorationChecker.isTouchExplorationEnabled();
    }

    /**
     * When core reports no connection it only asks core to reconnect; this effect is not passed
     * on, so it is lost unless the caller repeats it. A RemoteException is logged and swallowed.
     */
    public void playSpeakEffect(EffectPlayer.EffectType type, float a, float b, boolean output) {
        if (core.isServiceConnected()) {
            ISpeakService speakService = getSpeakService();
            try {
                speakService.SpeakEffectWithMoreParameters(type.value, a, b, output);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            core.reconnect();
        }
    }

    /**
     * Same connection handling as playSpeakEffect, sending only the effect value and the output
     * flag.
     */
    public void playEffect(EffectPlayer.EffectType type, boolean output) {
        if (core.isServiceConnected()) {
            ISpeakService speakService = getSpeakService();
            try {
                speakService.SpeakEffect(type.value, output);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            core.reconnect();
        }
    }

    /**
     * Same pattern for vibration: while disconnected it asks for a reconnect and no vibration is
     * sent.
     */
    public void playVibrateEffect(EffectPlayer.VibrateEffect mode, boolean isSerialAction) {
        if (core.isServiceConnected()) {
            ISpeakService speakService = getSpeakService();
            try {
                speakService.vibrateEffect(mode.value, isSerialAction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            core.reconnect();
        }
    }

    /**
     * Does nothing for a null context. The text goes with the SpeakTagUtil prefix in the speakNow
     * extra; on API 26 and later it is broadcast rather than sent through startService, since
     * starting a background service is restricted there.
     */
    public void speakNow(Context context, String string) {
        if (context != null) {
            Intent intent = createSpeakIntent();
            // build the speak tag once from the package name
            if (SpeakTagUtil.tag == null) {
                SpeakTagUtil.appCode = SpeakTagUtil.getAppCode(context.getPackageName());
                SpeakTagUtil.tag = "[dm" + SpeakTagUtil.appCode + "]";
            }
            intent.putExtra("speakNow", SpeakTagUtil.getPrefix() + string);
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                context.sendBroadcast(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Same as speakNow but under the speakNowToEnd extra; building the tag before the Intent here
     * makes no difference to the result.
     */
    public void speakAtEnd(Context context, String string) {
        if (context != null) {
            if (SpeakTagUtil.tag == null) {
                SpeakTagUtil.appCode = SpeakTagUtil.getAppCode(context.getPackageName());
                SpeakTagUtil.tag = "[dm" + SpeakTagUtil.appCode + "]";
            }
            Intent intent = createSpeakIntent();
            intent.putExtra("speakNowToEnd", SpeakTagUtil.getPrefix() + string);
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                context.sendBroadcast(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Sends 1 or 0 in the SpeakMode extra; unlike speakNow it uses startService on every API
     * level.
     */
    public void setSpeakMode(Context context, boolean modeOn) {
        if (context != null) {
            Intent intent = createSpeakIntent();
            intent.putExtra("SpeakMode", modeOn ? 1 : 0);
            context.startService(intent);
        }
    }

    /**
     * Sends the removeUserKeyIfExpired command in the ExtraCommand extra through startService.
     */
    public void removeExpiredUserKey(Context context) {
        if (context != null) {
            Intent intent = createSpeakIntent();
            intent.putExtra("ExtraCommand", "removeUserKeyIfExpired");
            context.startService(intent);
        }
    }

    /**
     * Hands the service to core first, so the getSpeakService calls made by onServiceReady below
     * already see it. A null service still updates core and connected but skips registration and
     * the ready step.
     */
    public void onServiceConnected(ISpeakService service, final Context context, ServiceConnection speakServiceConnection) {
        core.onServiceConnected(service, context, speakServiceConnection);
        connected = service != null;
        // Preset to true so it stays true when the service is null or the GBool call fails.
        TouchFormActivity.isPhoneAppEvaluation = true;
        if (context != null && SpeakTagUtil.tag == null) {
            SpeakTagUtil.appCode = SpeakTagUtil.getAppCode(context.getPackageName());
            SpeakTagUtil.tag = "[dm" + SpeakTagUtil.appCode + "]";
        }
        if (service != null) {
            try {
                TouchFormActivity.isPhoneAppEvaluation = service.GBool("PhoneAppIsEvaluation", true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // Registration lets the service call speakEnded, which reruns onServiceReady.
                service.registerCallback(speakCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            onServiceReady();
        }
    }

    /**
     * Settings are reloaded from the service before SpeakStateManager refreshes and before the
     * listener hears of it.
     */
    public void onServiceReady() {
        loadSettings();
        SpeakStateManager.getInstance().refresh();
        if (speakEndedListener != null) {
            speakEndedListener.onSpeakEnded();
        }
    }

    public void onAccessibilityStateChanged(boolean enabled) {
        return;
    }

    /**
     * Same as getService; the settings and action methods below check the result for null before
     * use.
     */
    public ISpeakService getSpeakService() {
        return getService();
    }

    /**
     * Does nothing when no service is bound; on a RemoteException the error is logged and the
     * value may not be stored.
     */
    public void putString(String key, String value) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                speakService.PString(key, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue when no service is bound or the remote call fails, e.g. getString("k",
     * "x") gives "x" before connection.
     */
    public String getString(String key, String defaultValue) {
        String result = defaultValue;
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                result = speakService.GString(key, defaultValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putBool(String key, boolean value) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                speakService.PBool(key, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by loadSettings; falls back to defaultValue exactly as getString does.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                result = speakService.GBool(key, defaultValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putInt(String key, int value) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                speakService.PInt(key, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to defaultValue like the other getters.
     */
    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                result = speakService.GInt(key, defaultValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The Mem variants use the service's PMem and GMem calls, with the same null check and
     * RemoteException handling.
     */
    public void putMemBool(String key, boolean value) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                speakService.PMemBool(key, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean getMemBool(String key, boolean defaultValue) {
        boolean result = defaultValue;
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                result = speakService.GMemBool(key, defaultValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putMemString(String key, String value) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                speakService.PMemString(key, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes all arguments to core unchanged; unlike the speakWithPrefix methods it adds no
     * SpeakTagUtil prefix.
     */
    public int queueWithParam(String s, String s2, int i, ResultCallback callback) {
        return core.queueWithParam(s, s2, i, callback);
    }

    public int queueWithSuffix(String content, String suffix, int dflt, ResultCallback callback) {
        return core.queueWithSuffix(content, suffix, dflt, callback);
    }

    /**
     * Prefixes the text and sends it through core.speakWithPromptQueued with no callback; the
     * returned int is whatever core returns.
     */
    public int speakWithPrefixQueued(PromptType etCode, String item) {
        return core.speakWithPromptQueued(etCode, SpeakTagUtil.getPrefix() + item, null);
    }

    public int speakWithPrefixQueuedCallback(PromptType etCode, String item, ResultCallback callback) {
        return core.speakWithPromptQueued(etCode, SpeakTagUtil.getPrefix() + item, callback);
    }

    /**
     * Goes to core.enqueueSpeak; queueSpeak uses this method, and speakThen calls the same core
     * method directly.
     */
    public int requestQueuedAction(int actionType, String item, ResultCallback callback) {
        return core.enqueueSpeak(actionType, SpeakTagUtil.getPrefix() + item, callback);
    }

    /**
     * Goes to core.speakWithCallback, which speakQueued uses with action type 0.
     */
    public int speakWithCallbackAction(int actionType, String item, ResultCallback callback) {
        return core.speakWithCallback(actionType, SpeakTagUtil.getPrefix() + item, callback);
    }

    public int speakQueued(String item) {
        return speakWithCallbackAction(0, item, null);
    }

    public int queueSpeak(String item) {
        return requestQueuedAction(0, item, null);
    }

    /**
     * Uses core.speak, not the enqueueSpeak path that speakThen uses; the wrapper also tolerates a
     * null Runnable.
     */
    public int speakQueuedThen(String item, final Runnable callback) {
        //Only executes callback if speech was finished successfully.
        return core.speak(0,
                SpeakTagUtil.getPrefix() + item,
                new ResultCallback() {
                    @Override
                    public void onFinished(int actionId, int resultCode) {
                        if (resultCode == 0 && callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    /**
     * Returns the service's immediate response, or null when no service is bound or a
     * RemoteException occurs; the callback is wrapped in an IActionFinishedCallback stub that the
     * service can call later with an action code, and a null callback is allowed.
     */
    public String requestJsonQuery(String json, final FinishedCallback callback) {
        String response = null;
        ISpeakService speakService = getSpeakService();
        if (speakService != null) {
            try {
                response = speakService.requestJsonQuery(json,
                        new IActionFinishedCallback.Stub() {
                            @Override
                            public void onFinished(int actionCode) {
                                if (callback != null) {
                                    callback.onFinished(actionCode);
                                }
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Forwards both values to core unchanged.
     */
    public void setTimingParams(int a, int b) {
        core.setTimingParams(a, b);
    }

    public void postRequest(int type, String content) {
        core.postRequest(type, content);
    }

    /**
     * Uses core.speakWithPrompt, the non-queued counterpart of speakWithPrefixQueued.
     */
    public int speakWithPrefix(PromptType etCode, String item) {
        return core.speakWithPrompt(etCode, SpeakTagUtil.getPrefix() + item, null);
    }

    public int speakWithPrefixCallback(PromptType etCode, String item, ResultCallback callback) {
        return core.speakWithPrompt(etCode, SpeakTagUtil.getPrefix() + item, callback);
    }

    /**
     * Uses core.speak; speak(item) calls it with action type 0 and no callback.
     */
    public int requestPrefixedAction(int actionType, String item, ResultCallback callback) {
        return core.speak(actionType, SpeakTagUtil.getPrefix() + item, callback);
    }

    public int speak(String item) {
        return requestPrefixedAction(0, item, null);
    }

    public int speakThen(String item, final Runnable callback) {
        //Only executes callback if speech was finished successfully.
        return core.enqueueSpeak(0,
                SpeakTagUtil.getPrefix() + item,
                new ResultCallback() {
                    @Override
                    public void onFinished(int actionId, int resultCode) {
                        if (resultCode == 0 && callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    /**
     * speakWithParam, speakWithParams and requestWithCallback forward to core without adding a
     * prefix.
     */
    public int speakWithParam(String content, String param, int actionType,
                              ResultCallback callback) {
        return core.speakWithParam(content, param, actionType, callback);
    }

    public int speakWithParams(String content, String param, String extra,
                               int actionType, ResultCallback callback) {
        return core.speakWithParams(content, param, extra, actionType, callback);
    }

    public int requestWithCallback(String item, int actionType,
                                   ResultCallback callback) {
        return core.requestWithCallback(item, actionType, callback);
    }

    /**
     * Returns the service's int result, or -1 when no service is bound or the call throws
     * RemoteException; in that case this code never passes the callback on.
     */
    public int requestAction(int actionType, final FinishedCallback callback) {
        ISpeakService speakService = getSpeakService();
        if (speakService != null) {
            try {
                return speakService.requestAction(actionType,
                        new IActionFinishedCallback.Stub() {
                            @Override
                            public void onFinished(int actionCode) {
                                if (callback != null) {
                                    callback.onFinished(actionCode);
                                }
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same -1 fallback and callback wrapping as requestAction, sending a JSON instruction string.
     */
    public int requestJsonAction(String instruction,
                                 final FinishedCallback callback) {
        ISpeakService speakService = getSpeakService();
        if (speakService != null) {
            try {
                return speakService.requestJsonAction(instruction,
                        new IActionFinishedCallback.Stub() {
                            @Override
                            public void onFinished(int actionCode) {
                                if (callback != null) {
                                    callback.onFinished(actionCode);
                                }
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same pattern, sending a function name and parameter through handleSTFuntion.
     */
    public int handleFunctionAction(String functionName, String param,
                                    final FinishedCallback callback) {
        ISpeakService speakService = getSpeakService();
        if (speakService != null) {
            try {
                return speakService.handleSTFuntion(functionName, param,
                        new IActionFinishedCallback.Stub() {
                            @Override
                            public void onFinished(int actionCode) {
                                if (callback != null) {
                                    callback.onFinished(actionCode);
                                }
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Catches any Exception, not just RemoteException, so no exception from this call reaches the
     * caller.
     */
    public void clearPendingSpeech() {
        try {
            ISpeakService speakService = getSpeakService();
            if (speakService != null) {
                speakService.clearRemainSpeakItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a single listener: setting a new one replaces the old, and null turns notification
     * off.
     */
    public void setSpeakEndedListener(SpeakEndedListener listener) {
        speakEndedListener = listener;
    }

    public int getPrimaryMode() {
        return primaryMode;
    }

    public int getSecondaryMode() {
        return secondaryMode;
    }

    public ISpeakService getService() {
        return core.getSpeakService();
    }

    /**
     * Passes the context to core.init; this class does not keep it.
     */
    public void initRequestQueue(Context context) {
        core.init(context);
    }

    /**
     * True while a service passed to onServiceConnected is bound.
     */
    public boolean isConnected() {
        return connected;
    }

    public void setModes(int primaryMode, int secondaryMode) {
        this.primaryMode = primaryMode;
        this.secondaryMode = secondaryMode;
    }

    /**
     * Returns an empty string when no service is bound or the call fails; otherwise the service's
     * info for argument 1.
     */
    public String getDeviceInfo() {
        String result = "";
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                result = speakService.getDeviceInfo(1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the service's answer, or false when no service is bound or the call throws
     * RemoteException.
     */
    public boolean findAndPerformAction(String sId,
                                        String sText, String sDesc, String sCls, int iAccessibility) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                return speakService.findNodeAndPerformAction(sId, sText, sDesc, sCls, iAccessibility);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same false fallback, passing parent and child identifiers along with the level.
     */
    public boolean findAndPerformActionByParent(String parId, int parIdx, String id, int idx,
                                                String text, String desc, int nLevel, int iAccessibility) {
        ISpeakService speakService = getSpeakService();
        try {
            if (speakService != null) {
                return speakService.findNodeByParentAndPerformAction(parId, parIdx, id, idx, text, desc, nLevel, iAccessibility);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reflects the last loadSettings, and is true until a service has supplied a value.
     */
    public boolean isSerialNumberPromptAtFirst() {
        return serialNumberPromptAtFirst;
    }

    /**
     * Stays false until loadSettings reads it from a bound service.
     */
    public boolean isSerialNumberPromptEnabled() {
        return serialNumberPromptEnabled;
    }

}
