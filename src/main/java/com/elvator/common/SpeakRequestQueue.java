package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.elvator.common.prompt.PromptType;
import com.elvator.phoneapp.ISpeakCallback;
import com.elvator.phoneapp.ISpeakService;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers the speak requests and sends them to the bound ISpeakService. Requests made while no
 * service is bound are kept and sent in order once it connects; a reconnect is started for them.
 * Each request's ResultCallback runs on the main thread with the id returned here.
 */
public class SpeakRequestQueue {

    private ISpeakService speakService = null;
    private Context context = null;
    private ServiceConnection connection = null;

    private int nextRequestId = 1;
    private final SparseArray<ResultCallback> callbacks = new SparseArray<>();
    private final List<Request> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Request {
        int id;
        int actionType;
        boolean queued;
        String scene;
        String voiceParam;
        String engine;
        String text;
    }

    /**
     * The service reports the end of each request here; the callback is dropped once it has run.
     */
    private final ISpeakCallback speakCallback = new ISpeakCallback.Stub() {
        @Override
        public void onFinished(final int requestId, final int ttsState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ResultCallback callback = callbacks.get(requestId);
                    callbacks.remove(requestId);
                    if (callback != null) {
                        callback.onFinished(requestId, ttsState);
                    }
                }
            });
        }
    };

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onServiceConnected(ISpeakService service, Context context, ServiceConnection connection) {
        this.speakService = service;
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.connection = connection;
        if (service != null) {
            List<Request> requests = new ArrayList<>(pending);
            pending.clear();
            for (Request request : requests) {
                send(request);
            }
        }
    }

    public boolean isServiceConnected() {
        return speakService != null;
    }

    public ISpeakService getSpeakService() {
        return speakService;
    }

    /**
     * Binds again with the connection last given to onServiceConnected; nothing happens before
     * the first connection.
     */
    public void reconnect() {
        if (context != null && connection != null) {
            SpeakManager.bindSpeakService(context, connection);
        }
    }

    public void setTimingParams(int a, int b) {
        if (speakService != null) {
            try {
                speakService.setTimingParams(a, b);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int speak(int actionType, String text, ResultCallback callback) {
        return request(actionType, false, null, null, null, text, callback);
    }

    public int requestWithCallback(String text, int actionType, ResultCallback callback) {
        return request(actionType, false, null, null, null, text, callback);
    }

    public int enqueueSpeak(int actionType, String text, ResultCallback callback) {
        return request(actionType, true, null, null, null, text, callback);
    }

    public int speakWithCallback(int actionType, String text, ResultCallback callback) {
        return request(actionType, true, null, null, null, text, callback);
    }

    public void postRequest(int actionType, String text) {
        request(actionType, true, null, null, null, text, null);
    }

    public int speakWithPrompt(PromptType promptType, String text, ResultCallback callback) {
        return request(0, false, promptType.name(), null, null, text, callback);
    }

    public int speakWithPromptQueued(PromptType promptType, String text, ResultCallback callback) {
        return request(0, true, promptType.name(), null, null, text, callback);
    }

    public int speakWithParam(String voiceParam, String text, int actionType, ResultCallback callback) {
        return request(actionType, false, null, voiceParam, null, text, callback);
    }

    public int speakWithParams(String voiceParam, String engine, String text, int actionType,
                               ResultCallback callback) {
        return request(actionType, false, null, voiceParam, engine, text, callback);
    }

    public int queueWithParam(String voiceParam, String text, int actionType, ResultCallback callback) {
        return request(actionType, true, null, voiceParam, null, text, callback);
    }

    public int queueWithSuffix(String engine, String text, int actionType, ResultCallback callback) {
        return request(actionType, true, null, null, engine, text, callback);
    }

    private int request(int actionType, boolean queued, String scene, String voiceParam, String engine,
                        String text, ResultCallback callback) {
        Request request = new Request();
        request.id = nextRequestId++;
        request.actionType = actionType;
        request.queued = queued;
        request.scene = scene;
        request.voiceParam = voiceParam;
        request.engine = engine;
        request.text = text;
        if (callback != null) {
            callbacks.put(request.id, callback);
        }
        if (speakService != null) {
            send(request);
        } else {
            pending.add(request);
            reconnect();
        }
        return request.id;
    }

    private void send(Request request) {
        try {
            speakService.speakItem(request.id, request.actionType, request.queued, request.scene,
                    request.voiceParam, request.engine, request.text, speakCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
