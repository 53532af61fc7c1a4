/*
 * Binds gesture ids from GestureController to actions on a CommonListView, and handles back and
 * page keys. The list actions are selecting the row under a touch's raw screen y, clicking the
 * selected row, scrolling, paging, and a line switch fired by touching the row that is already
 * selected. The shared timestamps throttle clicks: a click within 1000 ms of the last one is
 * dropped, and a tap within 300 ms of a scroll is ignored. lineSwitchReady is cleared when a
 * selection is made or a line switch fires, and set again by gesture 27 or by a touch inside the
 * list that is below every row.
 */
package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.KeyConfig;
import com.elvator.common.SpeakStateManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureData;

public class CommonListGestureDefiner extends CommonListGestureBase {
    private CommonListView listView;
    /**
     * Time of the last click on the selected row; SelectedTouchHandler and BackTimedHandler share
     * it, so a click from either blocks both for 1000 ms.
     */
    private long lastBackTime = 0;
    /**
     * Set by scroll touches and range scrolls, and read by SelectedTouchHandler.
     */
    private long lastTouchTime = 0;
    private boolean lineSwitchReady = true;

    public CommonListGestureDefiner(CommonListView listView) {
        if (listView == null) {
            throw new IllegalArgumentException(
                    "A CommonListView is needed for CommonListGestureDefiner constructors.");
        }
        this.listView = listView;
    }

    /**
     * y is a raw screen coordinate compared with on-screen locations; a y outside the list returns
     * without touching lineSwitchReady. Visible children are scanned top to bottom and the first
     * whose bottom edge is at or below y wins; the child index plus the first visible position
     * gives the adapter position, e.g. the third child with first visible 10 is position 12. When
     * vibrate is true, selectPosition runs even if that row is already selected.
     */
    private void selectItemAtY(float y, boolean vibrate) {
        int[] location = new int[2];
        listView.getLocationOnScreen(location);
        if (y < location[1] || y > location[1] + listView.getHeight()) {
            return;
        }
        boolean selected = false;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getLocationOnScreen(location);
            if (location[1] + child.getHeight() >= y) {
                i += listView.getFirstVisiblePosition();
                if (vibrate || i != listView.getSelectedPosition()) {
                    listView.selectPosition(i);
                    lineSwitchReady = false;
                }
                selected = true;
                break;
            }
        }
        // y lies inside the list but below the last row, so a line switch is allowed again.
        if (!selected) {
            lineSwitchReady = true;
        }
    }

    /**
     * True when y lies within the selected view's vertical extent, edges included; false when
     * there is no selected view.
     */
    private boolean isTouchOnSelected(float y) {
        View view = listView.getMySelectedView();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (y >= location[1] && y <= location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected SparseArray<GestureController.GestureAction> getGestureActions() {
        // Each id gets a new handler; -11 and -10 both scroll by the gesture's distance, so the
        // direction comes from that value.
        SparseArray<GestureController.GestureAction> gestureActions = new SparseArray<>();
        gestureActions.put(20, new SelectedTouchHandler());
        gestureActions.put(21, new BackTimedHandler());
        gestureActions.put(22, new ScrollTouchHandler());
        gestureActions.put(23, new ListHandler());
        gestureActions.put(24, new ListRefreshHandler());
        gestureActions.put(25, new LineSwitchHandler());
        gestureActions.put(26, new ScrollRangeHandler());
        gestureActions.put(-11, new PageUpHandler());
        gestureActions.put(-10, new PageDownHandler());
        gestureActions.put(27, new LineSwitchResetHandler());
        return gestureActions;
    }

    private class SelectedTouchHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            // A tap within 300 ms of a scroll touch or range scroll is dropped.
            if (Math.abs(System.currentTimeMillis() - lastTouchTime) < 300) return;
            if (isTouchOnSelected(event.getRawY())) {
                if (Math.abs(System.currentTimeMillis() - lastBackTime) > 1000) {
                    lastBackTime = System.currentTimeMillis();
                    listView.clickSelected();
                }
            } else {
                selectItemAtY(event.getRawY(), false);
            }
        }
    }

    private class BackTimedHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            if (Math.abs(System.currentTimeMillis() - lastBackTime) > 1000) {
                lastBackTime = System.currentTimeMillis();
                listView.clickSelected();
            }
        }
    }

    private class ScrollTouchHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            // Records the time before selecting, so a tap that follows soon after is ignored by
            // SelectedTouchHandler.
            lastTouchTime = System.currentTimeMillis();
            selectItemAtY(event.getRawY(), false);
        }
    }

    private class ListHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            listView.confirm();
        }
    }

    private class ListRefreshHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            listView.refresh();
        }
    }

    private class LineSwitchHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            // The loop body runs once; break lets the first check skip the switch.
            do{
                // When the touch is off the selected row, or no reset has happened since the last
                // switch or selection, it only selects the row under the finger.
                if (!isTouchOnSelected(event.getRawY()) || !lineSwitchReady) {
                    selectItemAtY(event.getRawY(), false);
                    break;
                }
                DeviceUtil.vibrate(listView.getContext());
                EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
                try {
                    listView.switchLine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lineSwitchReady = false;
            } while (false);
        }
    }

    private class ScrollRangeHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            // When the key mode is not 0, a range whose start is not below its end is ignored.
            // In mode 0 any range is passed on.
            if (KeyConfig.getInstance().getMode() != 0 && data.getStart() >= data.getEnd()) return;
            // Start and end are truncated to int.
            lastTouchTime = System.currentTimeMillis();
            listView.scrollRange((int) data.getStart(), (int) data.getEnd());
        }
    }

    private class PageUpHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            listView.scrollBy(data.getDistance());
        }
    }

    private class PageDownHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            listView.scrollBy(data.getDistance());
        }
    }

    private class LineSwitchResetHandler implements GestureController.GestureAction {
        @Override
        public void onGesture(MotionEvent event, GestureData.GestureEvent data) {
            lineSwitchReady = true;
        }
    }

    @Override
    public boolean handleKeyAction(int key) {
        // The back key goes to onBackPressed only when the list's context is an Activity;
        // otherwise false is returned. Page keys are always consumed.
        if (SpeakStateManager.getInstance().isBackKey(key)) {
            Context ctx = listView.getContext();
            if (ctx instanceof Activity) {
                ((Activity) ctx).onBackPressed();
                return true;
            }
        } else if (SpeakStateManager.getInstance().isPageUpKey(key)) {
            listView.pageUp();
            return true;
        } else if (SpeakStateManager.getInstance().isPageDownKey(key)) {
            listView.pageDown();
            return true;
        }
        return false;
    }
}
