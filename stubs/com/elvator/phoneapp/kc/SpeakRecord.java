// Stand-in for the screen-reader app com.elvator.phoneapp.kc: what it was asked to speak and to do, read by tests.
package com.elvator.phoneapp.kc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SpeakRecord {

    /**
     * Every text spoken, in order, without the app tag ("[dm...]") the app puts in front.
     */
    public static final List<String> spoken = new CopyOnWriteArrayList<>();

    /**
     * The payloads of requestJsonAction and requestJsonQuery (the JSON), requestAction
     * ("action N") and handleSTFuntion ("function NAME PARAM"), in order.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private SpeakRecord() {
    }

    public static void clear() {
        spoken.clear();
        requests.clear();
    }

    static void speak(String text) {
        if (text != null && text.startsWith("[dm") && text.indexOf(']') > 0) {
            text = text.substring(text.indexOf(']') + 1);
        }
        System.out.println("SPEAK: " + text);
        spoken.add(text);
    }

    static void request(String payload) {
        System.out.println("REQUEST: " + payload);
        requests.add(payload);
    }
}
