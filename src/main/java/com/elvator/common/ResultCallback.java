/*
 * Receives a request id and result code; SpeakManager's speakThen wrappers treat 0 as success.
 */
package com.elvator.common;

public interface ResultCallback {
    void onFinished(int requestId, int resultCode);
}
