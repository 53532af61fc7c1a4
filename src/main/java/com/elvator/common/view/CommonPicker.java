/*
 * A numeric picker shown as text, where the up and down keys move the value by one and the digit
 * keys type a value. '*' flips the sign of a pending entry and '#' confirms it. Every change goes
 * through setValueInternal, which wraps or clamps to the range from setRange, updates the text,
 * and speaks the result through SpeakManager; an over-range message takes priority over a
 * formatted one. Typed digits gather in inputValue and are committed early when another digit
 * could not fit, on '#', or by a TimeoutResetTask three seconds after the last digit. setRange
 * must be called before any value change takes effect.
 */
package com.elvator.common.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;

/**
 * 拨号盘形式的条目设置控件, 支持设置不同的取值范围，并用于选择编辑指定范围内的数值。
 * 该控件虽然是拨号盘形式，但支持输入正数和负数。
 */
public class CommonPicker extends TextView {

    /**
     * 数值改变的回调接口
     */
    public static interface OnValueChangedListener {

        /**
         * @param oldValue
         *            原来的数值
         * @param newValue
         *            改变后的数值
         * @return 若要将提示做自定义处理, 应返回非空文本内容; 此返回内容将被播报, 并替换默认提示文本.
         */
        public String formatValue(int oldValue, int newValue);

    }

    /**
     * Called from setValueInternal with up true when the requested value was above maxValue and
     * false when it was below; independent carries the current circulation flag.
     */
    public static interface OnValueOverRangeListener {
        public String formatOverRange(boolean up, boolean independent);
    }

    public static interface OnValueSetChangeListener {

    }

    // 延迟播报动作的Handler
    private Handler handler = new Handler();

    // 是否循环
    private boolean circulation;

    // 延迟播报的间隔(毫秒)
    private int delayMillis;

    // 最大值
    private int maxValue;

    // 最小值
    private int minValue;

    // 多值选择列表
    private String[] values;

    private int value; // 当前数值

    // 延时线程
    private Runnable pendingRunnable;

    // 延迟播报锁
    private Object pendingLock = new byte[0];

    /**
     * True only while pendingRunnable has been posted to handler, so cancelPendingSpeech knows
     * whether there is a callback to remove.
     */
    private boolean pendingPosted = false;

    // 当前的按键处理策略对象
    private KeyHandler keyHandler = new KeyHandler();

    // 数值改变的回调对象
    private OnValueChangedListener valueChangedListener = null;

    // 越界的回调对象
    private OnValueOverRangeListener overRangeListener = null;

    // 循环取值的周期, 为-1时不响应数值设置
    private int step;

    // 要设置的数值
    private int inputValue = 0;

    // 是否有需要确认的值
    private boolean inputPending = false;

    // 超时
    private Handler timeoutHandler = new Handler();

    /**
     * Holds the one live TimeoutResetTask, or null; clearing it under timeoutLock is how a
     * scheduled commit is cancelled.
     */
    private Runnable timeoutRunnable = null;

    private Object timeoutLock = new byte[0];

    private class TimeoutResetTask implements Runnable {

        @Override
        public void run() {
            // A cancelled task no longer equals timeoutRunnable, so it exits without committing
            // even if it was already dequeued before removeCallbacks.
            synchronized (timeoutLock) {
                // 若未被取消, 则确认输入数值
                if (timeoutRunnable == this) {
                    commitInput();
                    timeoutRunnable = null;
                }
            }
        }

    }

    /**
     * 构造一个数值设置条目控件
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CommonPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    /**
     * 构造一个数值设置条目控件
     * 
     * @param context
     * @param attrs
     */
    public CommonPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    // 根据条目条件播报数值提示信息
    private void speakValue(String value) {
        // speak value
        if (value == null) {
            value = getValueString();
        }

        // Read once into a local so the completion callback can check under pendingLock that
        // cancelPendingSpeech has not replaced it before posting it again after delayMillis.
        Runnable r = pendingRunnable;
        if (r != null) {
            // 若存在延迟播报动作, 则延迟发送
            SpeakManager.getInstance().speakQueuedThen(value, new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingLock) {
                        if (pendingRunnable == r) {
                            handler.postDelayed(pendingRunnable, delayMillis);
                            pendingPosted = true;
                        }
                    }
                }
            });
        } else {
            SpeakManager.getInstance().speak(value);
        }
    }

    // 输入数字
    private synchronized void inputDigit(int value) {
        // 清除之前的延迟确认操作
        if (cancelTimeout()) {
            // 之前尚未确认
            this.inputValue = this.inputValue * 10 + value;
        } else {
            // A running timeout means earlier digits are still unconfirmed, so the new digit is
            // appended (1 then 5 gives 15); otherwise a new entry starts.
            this.inputValue = value;
        }

        this.inputPending = true;

        // 若再输入一位数已经超出最大和最小范围, 则直接确认
        if (inputValue * 10 > this.maxValue && -inputValue < this.minValue) {
            // For the range 0..99, typing 1 and 5 gives 15, and since 150 exceeds 99 and -15 is
            // below 0, 15 is committed at once. For -50..50, typing 6 gives 60, above 50, but -6
            // is not below -50, so the timeout runs instead and '*' can still make it -6.
            commitInput();
        } else {
            // 启动延迟确认操作
            startTimeout();
        }
    }

    // 延迟确认(超时设置)
    private boolean cancelTimeout() {
        // Returns true only if a timeout was still scheduled, which callers read as digits
        // awaiting confirmation.
        synchronized (timeoutLock) {
            if (timeoutRunnable == null) {
                return false;
            } else {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
                return true;
            }
        }
    }

    private void initState() {
        // 不循环
        this.circulation = false;
        this.step = -1;
    }

    private void setValueInternal(int value) {
        // step stays -1 until setRange is called, and until then value, text and speech stay
        // unchanged.
        if (step == -1) {
            return;
        }
        // Drops queued speech and any delayed announcement from an earlier change before the new
        // value is spoken.
        cancelPendingSpeech();
        // 切换到相邻数值时播放音效
        if (Math.abs(value - this.value) == 1) {
            EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
        }

        int originValue = value;
        int oldValue = this.value;

        // With circulation, out-of-range values wrap by step. For 0..9 (step 10), -1 becomes 0 +
        // ((-1 % 10) + 10) % 10 = 9 and 10 becomes 0; the double modulo turns negative remainders
        // positive. Without circulation, the clamp below applies.
        if (value < minValue || value > maxValue) {
            // 依据指定的是否循环设定判断最大最小值处理
            if (circulation) {
                // 循环, 步进
                value = minValue + ((value - minValue) % step + step) % step;
            }
        }

        // 强制值对齐最大最小值
        value = Math.max(minValue, Math.min(maxValue, value));
        this.value = value;

        updateText();

        // The listener sees the old value and the stored, already clamped value. A null result
        // makes speakValue fall back to getValueString.
        String speakStr = valueChangedListener != null ? valueChangedListener.formatValue(oldValue, this.value) : null;

        // string for speaking, 越界提示优先
        String overRangeStr = overRangeListener != null ? (originValue < minValue 
                ? overRangeListener.formatOverRange(false, circulation)
                : (originValue > maxValue ? overRangeListener.formatOverRange(true, circulation) : null)) : null;

        // speak value
        speakValue(overRangeStr != null ? overRangeStr : speakStr);
    }

    private void cancelPendingSpeech() {
        SpeakManager.getInstance().clearPendingSpeech();

        synchronized (pendingLock) {
            if (pendingPosted) {
                // The callback is removed only if it was posted. pendingRunnable is cleared either
                // way, which also makes an in-flight completion in speakValue skip its post.
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = null;
            pendingPosted = false;
        }
    }

    // 正负号反转
    private void toggleSign() {
        // '*' acts only on digits still awaiting confirmation. The negated entry is committed at
        // once, and if it falls outside the range the value does not change.
        if (cancelTimeout()) {
            // 之前有未确认数字
            inputValue = -inputValue;
            commitInput();
        }
    }

    /**
     * 确认要输入的值. 该方法二次确认时无效
     * 
     * @return true若设置成功；false若设置失败。
     */
    private boolean commitInput() {
        // An out-of-range entry is rejected and inputPending stays true; a repeat call after a
        // success returns false because inputPending was cleared.
        if (inputPending && inputValue >= minValue && inputValue <= maxValue) {
            setValueInternal(inputValue);
            inputPending = false;
            return true;
        } else {
            return false;
        }
    }

    private void startTimeout() {
        // 启动超时处理
        timeoutRunnable = new TimeoutResetTask();
        timeoutHandler.postDelayed(timeoutRunnable, 3000);
    }

    private void updateText() {
        String text;
        if (values != null) {
            // With a values array the value is used as an index into it, so the range must lie
            // within the array bounds.
            text = values[this.value];
        } else {
            text = this.value + "";
        }
        setText(text);
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    // extra methods

    /**
     * 直接进行数值增减.
     * 
     * @param direction
     *            要移动的方向, 可以为+1－1；取值为0时不发生变化.
     */
    public void adjustValue(int direction) {
        // Goes through setValueInternal, so wrapping, clamping and speech apply; a direction of 0
        // speaks the current value again.
        setValueInternal(this.value + direction);
    }

    /**
     * 确认指定的输入.
     * 
     * @return true若没有待确认的输入或设置成功；false若设置失败。
     */
    public synchronized boolean confirmInput() {
        // With no timeout pending there is nothing to confirm and true is returned. Otherwise the
        // timeout is cancelled and the entry committed, and the result says whether it was in
        // range.
        return !cancelTimeout() || commitInput();
    }

    /**
     * @return 当前设置的数值.
     */
    public int getValue() {
        return value;
    }

    /**
     * @return 当前数值的文字说明.
     */
    public String getValueString() {
        return this.values != null ? this.values[value] : value + "";
    }

    /**
     * keyHandler sees each key first. Up lowers the value by one and down raises it, and both then
     * play the line-switch effect.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按键处理策略委托
        if (keyHandler.handleKeyDown(this, keyCode, event)) {
            return true;
        }

        // 上下键调整数值
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            adjustValue(-1);
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            adjustValue(+1);
            break;
        default:
            return false;
        }

        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
        return true;
    }

    /**
     * Digits are handled on key up, where each is spoken and then appended by inputDigit. '*' and
     * '#' return true even when they change nothing; other keys return false.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // 按键处理策略委托
        if (keyHandler.handleKeyUp(this, keyCode, event)) {
            return true;
        }
        Log.d("xw", "keyCode:"+keyCode);
        int val;

        switch (keyCode) {
        case KeyEvent.KEYCODE_0:
            val = 0;
            break;
        case KeyEvent.KEYCODE_1:
            val = 1;
            break;
        case KeyEvent.KEYCODE_2:
            val = 2;
            break;
        case KeyEvent.KEYCODE_3:
            val = 3;
            break;
        case KeyEvent.KEYCODE_4:
            val = 4;
            break;
        case KeyEvent.KEYCODE_5:
            val = 5;
            break;
        case KeyEvent.KEYCODE_6:
            val = 6;
            break;
        case KeyEvent.KEYCODE_7:
            val = 7;
            break;
        case KeyEvent.KEYCODE_8:
            val = 8;
            break;
        case KeyEvent.KEYCODE_9:
            val = 9;
            break;
        case KeyEvent.KEYCODE_STAR:
            // 正负号反转
            toggleSign();
            return true;
        case KeyEvent.KEYCODE_POUND:
            // 确认输入的数值
            confirmInput();
            return true;
        default:
            return false;
        }

        // 播报
        SpeakManager.getInstance().speak(val + "");

        inputDigit(val);

        return true;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // The listener goes to keyHandler rather than to the superclass.
        keyHandler.setKeyListener(l);
    }

    /**
     * 设置按键长按响应事件.
     * 
     * @param listener
     *            回调对象.
     */
    public void setOnKeyLongPressedListener(
            KeyHandler.OnKeyLongPressedListener listener) {
        keyHandler.setLongPressListener(listener);
    }

    /**
     * 设置值改变事件的回调接口.
     * 
     * @param listener
     *            回调对象.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    /**
     * 设置值超出范围事件的回调接口
     * 
     * @param listener
     *            回调对象.
     */
    public void setOnValueOverRangeListener(OnValueOverRangeListener listener) {
        overRangeListener = listener;
    }

    /**
     * 设置多值改变事件的回调接口.
     * 
     * @param listener
     *            回调对象.
     */
    public void setOnValueSetChangeListener(OnValueSetChangeListener listener) {

    }

    /**
     * 设置数值范围, 循环时的周期随之确定
     * 
     * @param minValue
     *            最小值
     * @param maxValue
     *            最大值
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // The inclusive span is the wrap period, so 1..12 gives 12. Setting it also lets
        // setValueInternal act, which it skips while step is -1; the current value is not
        // re-clamped here.
        this.step = maxValue - minValue + 1;
    }

    /**
     * 设置数值范围是否循环
     * 
     * @param cycle
     *            true：循环；false：不循环
     */
    public void setCirculation(boolean cycle) {
        circulation = cycle;
    }

}
