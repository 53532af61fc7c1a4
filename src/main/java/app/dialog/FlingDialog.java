/*
 * A base class for full-screen, speech-driven dialogs that are worked by swipes, hover and
 * hardware keys. onCreate speaks the dialog's text, either at once or through speakThen with
 * onDelayedShow, records the open time and attaches the key long-press detector. onKeyShortPress,
 * the detector's callback, sends center and enter to confirm() and the arrow keys to overridable
 * hooks. Touch and hover events feed a GestureDetector, whose fling and scroll callbacks become
 * goBack, confirm and scroll hooks, each measured against thresholds derived from the screen size.
 * confirm() and onBackPressed each speak a label, report true or false to the ResultListener, and
 * dismiss.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.common.AppHelper;
import app.common.DebugLog;
import app.common.StringIds;
import app.common.ViewIds;
import app.keys.KeyLongPressDetector;

import com.elvator.common.SpeakManager;
import com.elvator.common.TouchEventHelper;

public abstract class FlingDialog extends Dialog
        implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory, KeyLongPressDetector.Callback {
    /**
     * These thresholds are static and shared: each constructor overwrites both from the current
     * screen size, so these initial values hold only until the first dialog is built.
     */
    protected static float verticalThreshold = 100;
    protected static float horizontalThreshold = 240;
    protected GestureDetector gestureDetector;
    protected ResultListener resultListener = null;
    private final KeyLongPressDetector keyHandler = new KeyLongPressDetector();
    private String subtitle;
    /**
     * Running scroll totals: scrollX sums vertical distance and scrollY sums horizontal distance.
     * Both reset after a scroll fires or after a mostly sideways drag.
     */
    private float scrollX = 0;
    private float scrollY = 0;
    /**
     * Uptime taken in onCreate; dispatchKeyEvent drops key events whose press began earlier.
     */
    private long openTime;
    protected int textSize = 32;
    private final DisplayMetrics metrics;

    public FlingDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // The context must be an Activity, or this cast throws ClassCastException.
        setOwnerActivity((Activity)context);
        metrics = getDisplayMetrics(context);
        // For example, a 1080x1920 portrait screen gives a 240 px vertical threshold and a 270 px
        // horizontal one, using integer division.
        verticalThreshold = metrics.heightPixels / 8;
        horizontalThreshold = metrics.widthPixels / 4;

        setCancelable(true);
    }

    protected DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    protected String buildBackLabel() {
        // The back string is followed directly by the subtitle, but only when one was set and
        // isn't empty.
        return getContext().getString(StringIds.back)
                + (AppHelper.isEmptyValue(subtitle) ? "" : subtitle);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public boolean onKeyShortPress(int key) {
        DebugLog.logDebug(" on key tap :  " + key);

        switch (key) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onScrollDown(1);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                onScrollUp(1);
                break;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                confirm();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onKeyRight();
                break;
            case KeyEvent.KEYCODE_MENU:
                // Menu reads the title again, then the left label, then the right label.
                AppHelper.speak(getTitleText() + getLeftLabel() + "," + getRightLabel());
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onKeyLeft();
                break;
            default:
                break;
        }
        return false;
    }

    public void onFlingDown() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupHoverListener(int viewId) {
        // Hover listeners need API 14, so older devices get no hover routing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View view = findViewById(viewId);
            view.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    SpeakManager s = SpeakManager.getInstance();
                    // Without accessibility the hover is consumed and ignored; with it, the event
                    // goes through TouchEventHelper.adjustEvent and is fed to the gesture detector
                    // as a touch.
                    if (!s.isAccessibilityEnabled())
                        return true;
                    event = TouchEventHelper.adjustEvent(event);
                    boolean result = onTouchEvent(event);
                    event.recycle();
                    return result;
                }

            });
        }
    }

    public void goBack() {
        DebugLog.logDebug("onFlingLeft");
        // Back gestures share the back-key path, so the listener gets false and the back label is
        // spoken.
        onBackPressed();
    }

    /**
     * 上滑
     */
    public void onScrollUp(int count) {
    }

    public void confirm() {
        SpeakManager.getInstance().speak(getConfirmLabel());

        // The listener is optional; the result is reported before the dialog dismisses.
        if (resultListener != null) {
            resultListener.onResult(true);
        }
        dismiss();
    }

    /**
     * 下滑
     */
    public void onScrollDown(int count) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 忽略对话框创建之前按下的按键
        if (event.getDownTime() < openTime) {
            // A key pressed before the dialog opened, such as one still held from the previous
            // screen, is marked handled, so neither the detector nor Dialog sees its down or up.
            // Before onCreate, openTime is 0 and nothing is dropped.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onFlingUp() {
    }

    public void onKeyLeft() {
    }

    public void onKeyRight() {
    }

    protected String getConfirmLabel() {
        return getContext().getString(StringIds.confirm);
    }

    public void onDelayedShow() {
    }
    public abstract String getLeftLabel();

    public String getSpeechText() {
        return getTitleText();
    }

    public abstract String getRightLabel();
    /**
     * Subclasses return false to send the opening speech through speakThen, with onDelayedShow as
     * its follow-up.
     */
    public boolean isImmediate() {
        return true;
    }

    @Override
    public View makeView() {
        TextView view = new TextView(getContext());
        // setupTitle's TextSwitcher uses this, so textSize must be set before setupTitle runs.
        view.setTextSize(textSize);
        return view;
    }
    public abstract String getTitleText();

    protected void setupTitle() {
        TextSwitcher switcher = findViewById(ViewIds.title);
        // The factory must be set before setText, because the switcher needs its child views.
        switcher.setFactory(this);
        switcher.setText(getTitleText());
    }

    @Override
    public void onBackPressed() {
        SpeakManager.getInstance().speak(buildBackLabel());
        if (resultListener != null) {
            resultListener.onResult(false);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touch routing in onTouchEvent depends on this detector, which exists only from onCreate
        // on.
        gestureDetector = new GestureDetector(getContext(), this);
        if (isImmediate()) {
            SpeakManager.getInstance().speak(getSpeechText());
        } else {
            SpeakManager.getInstance().speakThen(getSpeechText(), new Runnable() {
                @Override
                public void run() {
                    onDelayedShow();
                }
            });
        }

        // Recorded after the opening speech has been started; key press times are compared with
        // it.
        openTime = SystemClock.uptimeMillis();
        keyHandler.setCallback(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = Math.abs(e2.getX() - e1.getX());
        float dy = Math.abs(e2.getY() - e1.getY());
        // A horizontal fling needs dx above twice dy and above a quarter of the screen width. For
        // example, dx=300 and dy=100 on a 1080 px wide screen passes (300>200, 300>270). A
        // leftward fling goes back and a rightward one confirms.
        if (dx > dy * 2 && dx > horizontalThreshold) {
            // we have a horizontal fling
            if (e2.getX() < e1.getX()) {
                goBack();
            } else {
                confirm();
            }
        } else if (dy > dx * 2 && dy > horizontalThreshold) {
            // we have a vertical fling
            if (e2.getY() < e1.getY()) {
                // A vertical fling needs dy above twice dx and above horizontalThreshold; an
                // upward one calls onFlingUp, a downward one onFlingDown.
                onFlingUp();
            } else {
                onFlingDown();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the long-press detector first and then through normal Dialog handling, which
        // still performs the back-key cancel.
        keyHandler.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyHandler.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A drag builds up across calls. When the horizontal total times two exceeds the vertical
        // total, the gesture is discarded. For example, vertical 150 with horizontal 50 continues,
        // since 100 < 150.
        scrollX += distanceY;
        scrollY += distanceX;
        if (Math.abs(scrollY) * 2 > Math.abs(scrollX)) {
            scrollY = scrollX = 0;
            return false;
        }

        // distanceY is positive for upward drags, so a total above the threshold scrolls up. The
        // start x coordinate is passed as the count argument.
        if (scrollX > verticalThreshold) {
            onScrollUp((int) e1.getX());
        } else if (scrollX < -verticalThreshold) {
            onScrollDown((int) e1.getX());
        } else {
            // Below the threshold the totals are kept, so the drag can go on building.
            return false;
        }
        scrollX = scrollY = 0;

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Receives true on confirm and false on back, just before the dialog dismisses.
     */
    public interface ResultListener {
        void onResult(boolean result);
    }
}
