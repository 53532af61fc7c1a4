/*
 * Turns key down/up pairs into short-press or long-press callbacks, using a Handler on the thread
 * that built the detector. onKeyDown posts a long-press Runnable after longPressTimeout, and an
 * empty message whose what is the key code after a shorter delay. onKeyUp cancels the Runnable and
 * reports a short press only if that message is still queued. With the defaults, a key released
 * after 600 ms fires neither callback.
 */
package app.keys;

import android.os.Handler;
import android.view.KeyEvent;

public class KeyLongPressDetector {

    /**
     * Monitor that guards pendingRunnable between cancelPending and the long-press Runnable
     * itself.
     */
    protected Object lock = new byte[0];

    public static interface Callback {
        boolean onKeyShortPress(int keyCode);
        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }
    protected  Callback callback;
    protected long downTime;
    protected Handler handler;
    protected Runnable pendingRunnable;

    protected int lastKeyCode = -1;
    public static int defaultDelay = 230;
    public static int centerDelay = 230;
    public static int longPressTimeout = 1000;
    public KeyLongPressDetector() {
        // The no-argument Handler binds to the calling thread's Looper, so the detector must be
        // built on a Looper thread, and its callbacks run there.
        handler = new Handler();
    }

    private void cancelPending() {
        synchronized (lock) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
                pendingRunnable = null;
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Schedules a long press callback and posts an empty message keyed by the key code;
     * the message still pending on key up marks a short press.
     *
     * @param keyCode
     * @param event
     * @return always false
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Auto-repeat downs carry the same key code and down time, so they are ignored until
        // onKeyUp clears lastKeyCode.
        if (lastKeyCode == keyCode || downTime == event.getDownTime()) {
            return false;
        }
        downTime = event.getDownTime();
        cancelPending();
        lastKeyCode = keyCode;
        if (callback != null) {
            this.pendingRunnable= new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Skips a Runnable that was replaced or cancelled after it had already
                        // been dequeued.
                        if (pendingRunnable !=this) {
                            return;
                        }
                        if (callback != null) {
                            callback.onKeyLongPress(keyCode, event);
                        }
                        pendingRunnable= null;
                    }
                }
            };
            handler.postDelayed(pendingRunnable,longPressTimeout);
            handler.sendEmptyMessageDelayed(keyCode,keyCode == KeyEvent.KEYCODE_DPAD_CENTER?centerDelay:defaultDelay);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        cancelPending();
        lastKeyCode = -1;

        if (handler.hasMessages(keyCode)) {
            handler.removeMessages(keyCode);
            return callback.onKeyShortPress(keyCode);

        }
        return false;
    }
}
