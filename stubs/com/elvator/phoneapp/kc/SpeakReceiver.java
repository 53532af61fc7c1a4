// Stand-in for the screen-reader app com.elvator.phoneapp.kc: its receiver of the speakNow / speakNowToEnd intents.
package com.elvator.phoneapp.kc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SpeakReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        speakExtras(intent);
    }

    /**
     * Speaks the text under speakNow, speakNowToEnd or speakNowWithExplanation; the same intent
     * may also come as a service start.
     */
    static void speakExtras(Intent intent) {
        for (String key : new String[] {"speakNow", "speakNowToEnd", "speakNowWithExplanation"}) {
            String text = intent.getStringExtra(key);
            if (text != null) {
                SpeakRecord.speak(text);
            }
        }
    }
}
