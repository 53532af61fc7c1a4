package com.elvator.common.gesture;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureControllerTest {

    private final List<Integer> gestures = new ArrayList<>();
    private final View view = new View(RuntimeEnvironment.getApplication());
    private long time = SystemClock.uptimeMillis();

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        time += 50;
    }

    @Test
    public void touchesBecomeSwipesTapsAndDoubleTaps() {
        GestureController controller = new GestureController(RuntimeEnvironment.getApplication(), view);
        for (int code : new int[] {1, 2, 3, 4, 20, 21}) {
            controller.setGestureAction(code, (event, data) -> gestures.add(code));
        }
        // swipe right, then swipe up
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_MOVE, 250, 405);
        touch(MotionEvent.ACTION_UP, 400, 410);
        time += 1000;
        touch(MotionEvent.ACTION_DOWN, 200, 600);
        touch(MotionEvent.ACTION_MOVE, 205, 450);
        touch(MotionEvent.ACTION_UP, 210, 300);
        time += 1000;
        // two quick taps on the same spot
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        touch(MotionEvent.ACTION_DOWN, 202, 201);
        touch(MotionEvent.ACTION_UP, 202, 201);

        assertEquals(List.of(4, 1, 20, 21), gestures);
    }
}
