/*
 * Receives the action code the speak service reports when a SpeakManager request finishes.
 */
package com.elvator.common;

public interface FinishedCallback {
    void onFinished(int actionId);
}
