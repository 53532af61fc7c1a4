/*
 * onTouchDown and onTouchMove record a point track for the first pointer and, when present, the
 * second. handleTouch stores the call mode and hands both tracks to DeviceUtil.recognizeGesture,
 * whose result codes pick a speaker toggle, a hang-up, or a dismiss followed by an accessibility
 * click. directionDigit separately classifies a single stroke by its start and end points. State
 * changes reach the call service as a Command extra.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;

import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceUtil;
import com.elvator.common.FinishedCallback;
import com.elvator.common.Point2;
import com.elvator.common.SpeakManager;
import com.elvator.tools.tasks.GenericTaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touch tracks into keypad characters and call-control gestures. setScale must run before
 * directionDigit, because every distance threshold is zero until then; KeypadGestureHandler sets
 * it on construction.
 */
abstract class KeypadGestureBase {
	/**
	 * Whether the call masks take gestures: on from the start, set again on each outgoing call and
	 * after each call, off while the phone is held to the ear.
	 */
	public static boolean x = true;

    public static void setX(boolean val) {
    	x = val;
    }

    protected boolean enabled = true;
    /** Set until the first touch of this handler has been reported through notifyState. */
    protected boolean needsInit = true;
    protected boolean ignoreMoves = false;
    /** Whether the current stroke started below the top margin. */
    protected boolean validStart = false;
    protected boolean gestureConsumed = false;
    /**
     * First-pointer coordinates of the latest down and move events.
     */
    protected float downX, downY, moveX, moveY;
    protected boolean moved;
    protected long downTime, moveTime;
    /**
     * Tracks for the first and second pointer. Both are restarted on every down event and passed
     * to recognizeGesture.
     */
    protected List<Point2> downPoints = new ArrayList<Point2>();
    protected List<Point2> secondPoints = new ArrayList<Point2>();

    /**
     * Classifies a stroke by its angle band and squared length. A very short stroke is '5'.
     * Near-vertical strokes give '8' or '0' downward and '2' or '=' upward, short or long.
     * Diagonals give 9, 7, 3 or 1 by quadrant. Near-horizontal strokes give '6' or '4' when short,
     * and '#' or '*' when shorter than the large distance. For example, with unit 80, (0,0) to
     * (60,60) has dist2 7200 and sine 0.707, which falls in the diagonal band, so it gives '9'.
     * Strokes that match no rule, such as a long diagonal, reach the final return.
     */
    char directionDigit(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x2 - x1);
        float dy = Math.abs(y2 - y1);
        float dist2 = dx * dx + dy * dy;
        // Sine of the angle above the horizontal. It lies between 0 and 1 because dx and dy are
        // absolute, and it is compared with the sines of 22.5 and 67.5 degrees to split each
        // quadrant into three bands.
        float sinv = dy / (float) Math.sqrt(dist2);
        if (dist2 < smallDistSq) {
            return '5';
        }
        // Screen y grows downward, so this branch handles strokes that end lower than they began.
        if (y2 > y1) {
            if (x2 > x1) {
                if (sinv > sin67Deg) {
                    return dist2 < midDistSq ? '8' : '0';
                }
                if (sinv > sin22Deg && dist2 < midDistSq) {
                    return '9';
                }
                if (dist2 < midDistSq) {
                    return '6';
                }
                if (sinv < sin22Deg && dist2 < largeDistSq) {
                    return '#';
                }
            } else {
                if (sinv > sin67Deg) {
                    return dist2 < midDistSq ? '8' : '0';
                }
                if (sinv > sin22Deg && dist2 < midDistSq) {
                    return '7';
                }
                if (dist2 < midDistSq) {
                    return '4';
                }
                if (sinv < sin22Deg && dist2 < largeDistSq) {
                    return '*';
                }
            }
        } else if (x2 > x1){
            if (sinv > sin67Deg) {
                return dist2 < midDistSq ? '2' : '=';
            }
            if (sinv > sin22Deg && dist2 < midDistSq) {
                return '3';
            }
            if (dist2 < midDistSq) {
                return '6';
            }
            if (sinv < sin22Deg && dist2 < largeDistSq) {
                return '#';
            }
        } else {
            if (sinv > sin67Deg) {
                return dist2 < midDistSq ? '2' : '=';
            }
            if (sinv > sin22Deg && dist2 < midDistSq) {
                return '1';
            }
            if (dist2 < midDistSq) {
                return '4';
            }
            if (sinv < sin22Deg && dist2 < largeDistSq) {
                return '*';
            }
        }
        return 8;
    }

    protected Context context;

    KeypadGestureBase(Context context) {
        this.context = context;
    }

    /**
     * Sends state as a Command to the call service; 4 (proximity sensor off) once the keypad is
     * first touched.
     */
    protected void notifyState(int state) {
        // setPackage limits the intent to this app; on newer Android, startService rejects
        // implicit intents that name neither a component nor a package.
        Intent service = new Intent("com.elvator.phonepackage.PhoneCallService");
        service.setPackage(context.getPackageName());
        service.putExtra("Command", state);
        context.startService(service);
    }

    public void setScale(int scale) {
        // The smaller of the two SpeakManager values is capped at 480. For example, with 720 and
        // scale 6: unit 80, smallDist 53, midDist 133, largeDist 213, with squares 2809, 17689 and
        // 45369, and midRadius 93.
        int screenMin = Math.min(SpeakManager.getInstance().getSecondaryMode(), SpeakManager.getInstance().getPrimaryMode());
        int basisWidth = screenMin > 480 ? 480 : screenMin;
        unit = basisWidth / scale;
        smallDist = unit * 2 / 3; // 2/3 单位长度
        smallDistSq = smallDist * smallDist;
        midDist = unit * 5 / 3; // 5/3 单位长度
        midDistSq = midDist * midDist;
        largeDist = unit * 8 / 3; // 8/3 单位长度
        largeDistSq = largeDist * largeDist;
        midRadius = (smallDist + midDist) / 2;
    }

    void onTouchDown(MotionEvent event) {
        downX = event.getX(0);
        downY = event.getY(0);
        downTime = System.currentTimeMillis();
        // Clearing here makes each down event start a new gesture. The second track gets a first
        // point only if a second finger is already down.
        downPoints.clear();
        downPoints.add(new Point2((int)downX, (int)downY, downTime));
        secondPoints.clear();
        if (event.getPointerCount() > 1) {
            secondPoints.add(new Point2((int)event.getX(1), (int)event.getY(1), downTime));
        }
    }

    void onTouchMove(MotionEvent event, boolean hasDirection) {
        moveX = event.getX(0);
        moveY = event.getY(0);
        moveTime = System.currentTimeMillis();
        if (event.getPointerCount() == 1) {
            // Each move adds one point to the first track, and one to the second whenever at least
            // two pointers are down.
            downPoints.add(new Point2((int)moveX, (int)moveY, moveTime));
        } else {
            downPoints.add(new Point2((int)moveX, (int)moveY, moveTime));
            if (event.getPointerCount() >= 2) {
                secondPoints.add(new Point2((int)event.getX(1), (int)event.getY(1), event.getEventTime()));
            }
        }
    }

    protected boolean handleTouch(DrawView view, int mode) {
        this.mode = mode;
        return dispatchResult(view);
    }

    protected boolean dispatchResult(DrawView view) {
        // While EmptyActivity is alive, touches are consumed without recognition.
        if (EmptyActivity.isAlive()) {
            return true;
        }
        // Only codes 257 to 260 are acted on. Any other result returns false so the caller can
        // handle the stroke another way.
        int candidate = DeviceUtil.recognizeGesture(downPoints, secondPoints, true);
        if (candidate == 260 ||
            candidate == 259) {
            // 切换扬声器
            if ((this.mode == 1 || this.mode == 2) && PhoneUtil.isSpeakerSwitchable(context)) {
                PhoneUtil.toggleSpeaker(context, true);
            }
            return true;
        }
        if (candidate == 258) {
            // 挂断
            if (this.mode == 1 || this.mode == 2) {
                PhoneUtil.endCallWithSound(context);
                if (Build.VERSION.SDK_INT >= 14)  {
                    DeviceUtil.dismissCall(context);
                    if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
                        PhoneCallManager.getInstance().getPhoneCallService().clearState();
                    }
                }
                return true;
            }
            return true;
        } else if (candidate == 257) {
        	// This path runs without checking the mode.
        	DeviceUtil.dismissCall(context);
            if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
                PhoneCallManager.getInstance().getPhoneCallService().clearState();
            }

            // 点击界面上的扬声器按钮
            SingleTask task = new GenericTaskItem(TaskType.performActionWithNode);

            // The node finds the target ImageButton by class and description. The then-actions
            // focus it and then click it, and the task is sent as JSON with no completion
            // callback.
            CmdNode node = JSON.parseObject("{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"扬声器\",\"index\":-1}",CmdNode.class);
            CmdNode keyNode = node.keyNode();
            CmdIfThen cmd = new CmdIfThen();
            keyNode.setCmdIfThen(cmd);
            cmd.AddThenAction(new CmdAction(ActionType.focusAction));
            cmd.AddThenAction(new CmdAction(ActionType.clickAction));
            task.setParameter(JSON.toJSONString(node));
            SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), (FinishedCallback) null);
            return true;
        }

        return false;
    }

    /**
     * Halfway between smallDist and midDist, set by setScale.
     */
    private int midRadius;
    protected int mode = 0;
    private int unit;
    private int smallDist;
    private int smallDistSq;
    private int midDist;
    private int midDistSq;
    private int largeDist;
    private int largeDistSq;
    /**
     * Sines of π/8 and 3π/8 radians, the band limits used by directionDigit.
     */
    private final double sin22Deg = Math.sin(0.39269908169872414);
    private final double sin67Deg = Math.sin(1.1780972450961724);

    protected boolean busy = false;
}
