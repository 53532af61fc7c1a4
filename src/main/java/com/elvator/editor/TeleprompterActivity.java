/*
 * Reads a list of items aloud one at a time, using the items and split settings that start stores
 * in static fields before launching; onDestroy clears them. startReading picks an index from the
 * list selection, and speakCurrentItem speaks that item with the configured speech engine. When
 * the queued utterance finishes, onFinished advances through scheduleNextItem, either at once or
 * after a delay via ReadHandler. Volume keys start single-step or continuous reading, a call-state
 * change pauses continuous reading and an idle state resumes it, and back first stops reading
 * before leaving with the focused item's id as the result.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.keys.KeyLongPressDetector;
import app.common.AppHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ResultCallback;
import com.elvator.common.SpeakManager;
import com.elvator.common.WeakHandler;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureData;
import com.elvator.support.tts.TtsConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

@SuppressLint("NewApi")
public class TeleprompterActivity extends CommonListActivity implements ResultCallback {
    /**
     * Shared with start, which must set both before the activity launches.
     */
    private static SplitManager sEditorConfig;
    private static List<ActionListItem> sItems;

    private boolean needsReload = false;

    private ReadHandler handler = new ReadHandler(this);
    /**
     * -1 means not reading; otherwise this is the index in sItems of the item being spoken.
     */
    private int currentIndex = -1;
    private boolean continuous = false;
    /**
     * Id of the utterance whose completion should advance reading; -1 makes every callback be
     * ignored.
     */
    private int pendingTtsId = -1;
    /**
     * Item index the activity was opened on; back returns a result only when the selection has
     * moved away from it.
     */
    private int startIndex = -1;

    private final KeyLongPressDetector keyHandler = new KeyLongPressDetector();

    private TelephonyManager telephonyManager = null;
    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TeleprompterActivity.this.isReading() && TeleprompterActivity.this.continuous) {
                // Stopping drops the queued speech, then continuous and the index are restored, so
                // reading still counts as active during a call. The next change to the idle state
                // (0) restarts from the selected row, which follows the last spoken item.
                int savedIndex = TeleprompterActivity.this.currentIndex;
                TeleprompterActivity.this.stopReading();
                TeleprompterActivity.this.continuous = true;
                TeleprompterActivity.this.currentIndex = savedIndex;
                if (state == 0) {
                    TeleprompterActivity.this.startReading(true, false);
                }
            }
        }
    };

    private boolean isReading() {
        return currentIndex != -1;
    }

    private void scheduleNextItem() {
        int delayMs = sEditorConfig.getDelayMs();
        // In continuous mode with a positive delay, message 1 reaches ReadHandler after delayMs;
        // otherwise the advance happens at once, which in single-step mode ends reading.
        if (continuous && delayMs > 0) {
            handler.sendEmptyMessageDelayed(1, delayMs);
            return;
        }
        speakCurrentItem(false);
    }

    private boolean stopReading() {
        boolean wasReading = isReading();
        if (wasReading) {
            currentIndex = -1;
            pendingTtsId = -1;
            continuous = false;
            // Cancels a pending delayed advance so that no item is spoken after stopping.
            handler.removeMessages(1);
            SpeakManager.getInstance().setTimingParams(1, 2);
            SpeakManager.getInstance().clearPendingSpeech();
        }
        return wasReading;
    }

    public static void start(Activity activity, SplitManager config, List<ActionListItem> items, int focusIndex, int requestCode) {
        sEditorConfig = config;
        sItems = items;
        Intent intent = new Intent(activity, TeleprompterActivity.class);
        // With -1 there is nothing to return, so a plain start is used; otherwise the caller gets
        // the chosen focusIndex back through onActivityResult.
        if (focusIndex == -1) {
            activity.startActivity(intent);
        } else {
            intent.putExtra("focusIndex", focusIndex);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void startReading(boolean continuous, boolean fromStart) {
        pendingTtsId = -1;
        this.continuous = continuous;
        int selectedPosition = gestureListView.getSelectedPosition();
        // Continuous reading starts at the selected row. Single-step reading takes the next row
        // when fromStart is true and the previous row otherwise; e.g. with row 3 selected it reads
        // 4 or 2.
        currentIndex = continuous ? selectedPosition : (fromStart ? 1 : -1) + selectedPosition;
        // With nothing selected, fromStart begins at the first item. A single step back from no
        // selection gives -2, which speakCurrentItem rejects.
        if (fromStart && selectedPosition == -1) {
            currentIndex = 0;
        }
        speakCurrentItem(true);
    }

    private void speakCurrentItem(boolean skipAdvance) {
        // Called with false when an item finishes: continuous mode moves to the next item, and
        // single-step mode clears the index so nothing more is spoken.
        if (!skipAdvance) {
            if (continuous) {
                currentIndex++;
            } else {
                currentIndex = -1;
            }
        }
        // Any index outside sItems, including one past the last item, ends reading by resetting
        // currentIndex to -1 below.
        if (sItems != null && currentIndex < sItems.size() && currentIndex >= 0) {
            gestureListView.selectPosition(currentIndex, false, !continuous);
            gestureListView.smoothScrollToPosition(currentIndex);
            // Drops any pending delayed advance and any queued speech so that only this item is
            // spoken.
            handler.removeMessages(1);
            SpeakManager.getInstance().clearPendingSpeech();
            ActionListItem item = sItems.get(currentIndex);
            // Each engine branch stores the returned utterance id so onFinished can tell this
            // item's completion from older callbacks; other engine types speak nothing.
            switch (SplitManager.speechSettings.getEngineType()) {
                case ThirdVoice:
                    pendingTtsId = SpeakManager.getInstance().queueWithSuffix(SplitManager.speechSettings.getEnginePackage(), item.label, 2, this);
                    return;
                case FollowDMVoice:
                    pendingTtsId = SpeakManager.getInstance().speakWithParams(null, null, item.label, 2, this);
                    return;
                case Off:
                    pendingTtsId = SpeakManager.getInstance().requestPrefixedAction(0, item.label, this);
                    return;
                case NaverClovaVoice:
                    pendingTtsId = SpeakManager.getInstance().queueWithParam(SplitManager.speechSettings.describeParams(), item.label, 2, this);
                    return;
                default:
                    return;
            }
        }
        currentIndex = -1;
    }

    /**
     * The items are the caller's own objects, so they are made unclickable while shown here and
     * made clickable again in onDestroy.
     */
    private void setItemsClickable(boolean clickable) {
        if (sItems == null) {
            return;
        }
        for (ActionListItem item : sItems) {
            item.setClickable(clickable);
        }
    }

    private void showItemList(final int focusIndex) {
        pushPage(new ListPage(this) {

            @Override
            public void loadItems(List<CommonListItem> items) {
                items.addAll(sItems);
            }

            @Override
            public String getDefaultTitle() {
                return TeleprompterActivity.this.getString(R.string.injector_interface);
            }

            @Override
            public void onMenuPressed() {
                TeleprompterActivity.this.startReading(true, true);
            }
        });
        // The focus is applied after one second and only if the list page is still at level 1.
        if (focusIndex != -1) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    TeleprompterActivity ttsSpeechActivity = TeleprompterActivity.this;
                    if (ttsSpeechActivity.level == 1) {
                        ttsSpeechActivity.gestureListView.selectPosition(focusIndex);
                    }
                }
            }, 1000);
        }
    }

    private void initTts() {
        TtsConfig.load(SplitManager.speechSettings);
        TtsConfig.getEngine();
        TtsConfig.getVoice();
        TtsConfig.getLocale();
    }

    @Override
    public void onBackPressed() {
        // While reading is in progress, back only stops it and the activity stays open.
        if (!stopReading()) {
            int selectedPosition = gestureListView.getSelectedPosition();
            // A result is set only when the selection has moved off the starting item; the value
            // returned is the selected item's itemId, not its list position.
            if (!(selectedPosition == -1 || selectedPosition == startIndex)) {
                CommonListItem selectedListItem = gestureListView.getSelectedListItem();
                if (selectedListItem != null && (selectedListItem instanceof ActionListItem)) {
                    Intent intent = new Intent();
                    intent.putExtra("focusIndex", ((ActionListItem) selectedListItem).itemId);
                    setResult(-1, intent);
                }
            }
            AppHelper.speak(getString(R.string.back));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen stays awake during long reads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initTts();
        // Call-state changes drive phoneListener, which is unregistered in onDestroy.
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        this.keyHandler.setCallback(new KeyLongPressDetector.Callback() {

            @Override
            public boolean onKeyShortPress(int keyCode) {
                // A short press of 25 (volume down) steps forward and of 24 (volume up) steps
                // back, one item per press.
                if (keyCode == 25 || keyCode == 24) {
                    TeleprompterActivity.this.startReading(false, keyCode == 25);
                }
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // A long press of volume down starts continuous reading from the selection, or
                // from the first item if nothing is selected. A long press of volume up triggers a
                // SpeakManager function action.
                if (keyCode == 25) {
                    TeleprompterActivity.this.startReading(true, true);
                } else if (keyCode == 24) {
                    SpeakManager.getInstance().handleFunctionAction("SWITCH_ONOFF_SCREEN_FREEZE", null, null);
                }
                return false;
            }
        });
        setItemsClickable(false);
        this.startIndex = getIntent().getIntExtra("focusIndex", -1);
        showItemList(this.startIndex);
        this.gestureListView.setGestureHandler(-13, new GestureController.GestureAction() {

            @Override
            public void onGesture(MotionEvent event, GestureData.GestureEvent gestureEvent) {
                // Settings open only while not reading; needsReload makes onResume rebuild the
                // config and the speech engine when the user returns.
                if (!isReading()) {
                    needsReload = true;
                    DMEditorSettings.start(TeleprompterActivity.this, true);
                }
            }
        });
        this.gestureListView.setGestureHandler(-14, new GestureController.GestureAction() {

            @Override
            public void onGesture(MotionEvent event, GestureData.GestureEvent gestureEvent) {
                if (!isReading()) {
                    // Jumps to the first item, or to the last one when the first is already
                    // selected.
                    if (gestureListView.getSelectedPosition() != 0) {
                        gestureListView.selectPosition(0);
                    } else {
                        gestureListView.selectPosition(sItems.size() - 1);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.telephonyManager != null) {
            this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        stopReading();
        // Clickability is restored before sItems is cleared, because setItemsClickable does
        // nothing once sItems is null.
        setItemsClickable(true);
        sItems = null;
        sEditorConfig = null;
    }

    @Override
    public void onFinished(int i, int i1) {
        // Callbacks for any other utterance, including ones queued before a stop, are ignored.
        if (i == pendingTtsId) {
            scheduleNextItem();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 4 (back) keeps the default handling so onBackPressed runs. Every other key is
        // consumed and passed to keyHandler for short- and long-press detection.
        if (keyCode == 4) {
            return super.onKeyDown(keyCode, event);
        }
        keyHandler.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            return super.onKeyUp(keyCode, event);
        }
        keyHandler.onKeyUp(keyCode, event);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.needsReload) {
            // Replaces the static config that scheduleNextItem reads with one built from the
            // updated settings.
            sEditorConfig = new SplitManager(this, false);
            initTts();
            this.needsReload = false;
        }
    }

    /**
     * Holds the activity through WeakHandler; every message it handles advances reading to the
     * next item.
     */
    private static final class ReadHandler extends WeakHandler<TeleprompterActivity> {
        public ReadHandler(TeleprompterActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, TeleprompterActivity instance) {
            instance.speakCurrentItem(false);
        }
    }
}
