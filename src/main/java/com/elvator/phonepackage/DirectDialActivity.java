/*
 * Runs a dialing screen that builds a phone number without the system soft keyboard, taking input
 * from hardware keys, an on-screen KeyboardView, gestures on a GestureView, broadcasts from a
 * voice input service, and the clipboard. Every input path inserts at the EditText cursor and then
 * calls hidePastePrompt, which also refreshes the keyboard's exit mode. onConfirm is the single
 * way a number leaves the screen: an empty field opens the contact list, otherwise the number goes
 * to the system dialer or PhoneUtil, and the activity always finishes. The input receiver is
 * registered in onResume and unregistered in onPause, while the outgoing-call receiver closes the
 * screen once a call starts.
 */
package com.elvator.phonepackage;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppHelper;
import app.analytics.Analytics;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ConfigFile;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.prompt.PromptType;
import com.elvator.common.SpeakManager;
import com.elvator.editor.ListNavDialog;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.keyboard.GestureListener;
import com.elvator.phonepackage.keyboard.GestureView;
import com.elvator.phonepackage.keyboard.KeyboardView;
import com.elvator.phonepackage.phone.MainActivity;

import java.util.List;

// 免输入法拨号，提供键盘。
// 屏幕快捷手势：
// 单击：拨叫
// 长压：打开主菜单 （粘贴，拷贝，清空，退出）
// 上滑：删除一个字符
// 下滑：朗读当前输入的号码
// 左右滑：移动光标
public class DirectDialActivity extends InputTouchFormActivity {
    private EditText phoneEdit;
    private KeyboardView keyboardView;
    private TextView pasteView; //剪切板有数字，在这显示
    /**
     * Static, so the number survives this activity; rememberNumber writes it only when the screen
     * was started with a PhoneNumber extra.
     */
    public static String lastNumber;
    /**
     * Static clipboard text seen by the previous check, so a later instance shows the paste prompt
     * only when the clipboard has changed since then.
     */
    static CharSequence lastClipboardText;

    private boolean invokeDial = false; //直接调用系统拨号界面

    private boolean hasContactListPrompt = false; //为 true 时朗读已输入的号码
    private boolean hasPhoneExtra = false; // 带号码启动时，记住本次拨出的号码

    private boolean voiceInputActive = false; //语音输入期间不朗读提示

    private boolean actionMenuShowing = false;

    /**
     * Built with the directdial action; onCreate adds the numsubmit and voiceinput_tel actions
     * before onResume registers inputReceiver with it.
     */
    private final IntentFilter submitFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");

    /**
     * Dispatches on the broadcast action. numsubmit only plays the key effect for a one-character
     * content extra. voiceinput_tel inserts the recognised text at the cursor. Any other action,
     * which with this filter is directdial, submits the number through onConfirm.
     */
    private final BroadcastReceiver inputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            if (TextUtils.equals(receivedIntent.getAction(), "com.elvator.phonepackage.action.numsubmit")) {
                CharSequence action = receivedIntent.getCharSequenceExtra("content");
                // Content that is null or longer than one character plays no effect, because
                // playEffect takes a single char.
                if (action != null && action.length() == 1) {
                    DialpadManager.getInstance().playEffect(DirectDialActivity.this, action.charAt(0));
                }
            } else if (TextUtils.equals(receivedIntent.getAction(), "com.elvator.phonepackage.action.voiceinput_tel")) {
                String content = receivedIntent.getStringExtra("content");
                int pos = phoneEdit.getSelectionStart();
                phoneEdit.getText().insert(pos, content);
            } else
            	onConfirm();
        }
    };

    // 拨出电话时关闭
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private String pendingNumber = null;

    /**
     * Delayed key actions posted on pasteView by dispatchKeyEvent: holding star opens the menu,
     * holding pound starts voice input, and holding 0 inserts a plus sign.
     */
    private final Runnable starRunnable = () -> showActionMenu();
    private final Runnable poundRunnable = () -> startVoiceInput();
    private final Runnable plusRunnable = () -> {
        String key = "+";
        SpeakManager.getInstance().speak(key);
        DialpadManager.getInstance().playEffect(DirectDialActivity.this, key.charAt(0));

        // Inserted at the cursor like a digit, so "+" can start an international number after a
        // long press of 0.
        int pos = phoneEdit.getSelectionStart();
        phoneEdit.getText().insert(pos, key);
        hidePastePrompt();
    };

    /**
     * Key code of the last ACTION_DOWN, reset to -1 on ACTION_UP, so auto-repeat downs of a held
     * key can be told apart from the first press.
     */
    private int lastKeyCode = -1;
    private boolean longPressPending = false;

    /**
     * Asks the voice input service to start listening. voiceInputActive stays set for 2000 ms so
     * that onResume skips its spoken prompt during that window.
     */
    private void startVoiceInput() {
        voiceInputActive = true;
        try {
            // A failed startService, for example when the service package is absent, is only
            // logged so the dial screen keeps working.
            Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp").setPackage("com.elvator.inputmethod.kc");
            intent.putExtra("InputServiceCmd", "voice_input");
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        keyboardView.postDelayed(() -> {
                    voiceInputActive = false;
                }
                , 2000
        );
    }

    /**
     * Exit mode is on only when no paste prompt is showing and the field is empty; every path that
     * changes either of these calls this method.
     */
    private void updateKeyboardState() {
        keyboardView.setExitMode(pasteView.getVisibility() == View.GONE && TextUtils.isEmpty(phoneEdit.getText()));
    }

    /**
     * Moves the cursor one place and speaks the character now to its left. For "123" with the
     * cursor at 1, moving right gives 2 and speaks "2"; moving left from 3 gives 2 and also speaks
     * "2".
     */
    private void moveCursor(boolean isRight) {
        Editable content = phoneEdit.getText();
        int pos = phoneEdit.getSelectionStart();

        if (isRight) {
            // At the end of the text nothing moves and the end-of-text prompt is spoken instead.
            if (pos == content.length()) {
                AppHelper.speakIfEnabled(getString(R.string.to_end));
                return;
            } else {
                pos++;
            }
        } else {
            // With the cursor at 0 or 1 there is no character to speak after moving left, so the
            // cursor is pinned to 0 and the start prompt is spoken.
            if (pos > 1) {
                pos--;
            } else {
                phoneEdit.setSelection(0, 0);
                AppHelper.speakIfEnabled(getString(R.string.to_start));
                return;
            }
        }

        // subSequence(pos - 1, pos) is the character just before the new cursor, which is always
        // at least 1 here.
        SpeakManager.getInstance().speakWithPrefix(PromptType.EditText, content.subSequence(pos - 1, pos).toString());
        phoneEdit.setSelection(pos, pos);
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
        DeviceUtil.vibrate(this);
    }

    /**
     * Deletes the character before the cursor. A visible paste prompt is consumed first instead,
     * so the first delete only dismisses the clipboard offer.
     */
    private void deleteDigit() {
        if (pasteView.getVisibility() == View.VISIBLE) {
            hidePastePrompt();
            AppHelper.speakIfEnabled(getString(R.string.clear_paste));
            return;
        }

        if (phoneEdit.length() <= 0) {
            AppHelper.speakIfEnabled(getString(R.string.you_have_not_entere));
            return;
        }

        // With "123" and the cursor at 2, pos becomes 1, the spoken text is the delete label plus
        // "2", and the field becomes "13".
        int pos = phoneEdit.getSelectionStart();
        pos--;
        if (pos < 0) {
            AppHelper.speakIfEnabled(getString(R.string.to_start));
            return;
        }
        AppHelper.speakIfEnabled(getString(R.string.delete) + phoneEdit.getText().charAt(pos));

        phoneEdit.getText().delete(pos, pos + 1);
        updateKeyboardState();
    }

    /**
     * Called after every insertion, so any input dismisses the clipboard offer on both pasteView
     * and the keyboard's paste key.
     */
    private void hidePastePrompt() {
        pasteView.setVisibility(View.GONE);
        keyboardView.removePasteKey();
        updateKeyboardState();
    }

    /**
     * Speaks the whole number and its length through the phonenum_input_w format string, or a
     * not-entered prompt when the field is empty.
     */
    private void readNumber() {
        CharSequence number = phoneEdit.getText();
        if (TextUtils.isEmpty(number)) {
            AppHelper.speakIfEnabled(getString(R.string.you_have_not_entere));
        } else
            SpeakManager.getInstance().speakWithPrefix(PromptType.EditText, "[n1]" + getString(R.string.phonenum_input_w, number, number.length()));
    }

    /**
     * Copies pendingNumber into the static lastNumber only for sessions that were started with a
     * number extra.
     */
    private void rememberNumber() {
        if (hasPhoneExtra)
            lastNumber = pendingNumber;
    }

    /**
     * Opens the long-press menu. actionMenuShowing blocks a second dialog, such as from a long
     * star press while the gesture menu is open, and the dismiss listener at the end clears it.
     */
    private void showActionMenu() {
        if (actionMenuShowing)
            return;

        actionMenuShowing = true;

        ListNavDialog.show(this, getString(R.string.action_menu), new ListNavDialog.NavState() {
            // Digits taken from the clipboard in populate; item 0 exists only when this is
            // non-empty, so the paste case never inserts null.
            private String pasteNumber;

            @Override
            public String getTitle() {
                return getString(R.string.action_menu);
            }

            @Override
            public void onListItemClick(ListNavDialog dialog, ActionListItem actionitem) {
                dialog.dismiss();

                // Item ids match populate: 0 paste, 1 copy all, 2 clear, 3 exit.
                switch (actionitem.itemId) {
                    case 0:
                        int pos = phoneEdit.getSelectionStart();
                        phoneEdit.getText().insert(pos, pasteNumber);
                        hidePastePrompt();
                        AppHelper.speakIfEnabled(getString(R.string.pasted));
                        break;
                    case 1:
                        EffectPlayer.copyToClipboard(phoneEdit.getText().toString(), DirectDialActivity.this);
                        AppHelper.speakIfEnabled(getString(R.string.copied));
                        break;

                    case 2:
                        // Clearing does not go through hidePastePrompt, so the exit mode is
                        // refreshed here directly.
                        phoneEdit.setText("");
                        AppHelper.speakIfEnabled(getString(R.string.deleted));
                        updateKeyboardState();
                        break;

                    case 3:
                        finish();
                        AppHelper.speak(getString(R.string.back));
                        break;
                }
            }

            @Override
            public void populate(List<CommonListItem> items) {
                // Only the digits of the clipboard are offered, e.g. "Tel: 138-0000" becomes
                // "1380000"; text without digits adds no paste item.
                String tmp = EffectPlayer.getClipboardText(DirectDialActivity.this);
                if (tmp != null) {
                    tmp = tmp.replaceAll("\\D", "");
                    if (!TextUtils.isEmpty(tmp)) {
                        pasteNumber = tmp;

                        ActionListItem paste = new ActionListItem(0, getString(R.string.paste) + ":" + pasteNumber) {
                            @Override
                            protected String getSpeakString() {
                                return "[n1]" + super.getSpeakString();
                            }
                        };
                        items.add(paste);
                    }
                }

                // Copy and clear are listed only when there is something to copy or clear; exit is
                // always the last item.
                Editable content = phoneEdit.getText();
                if (!TextUtils.isEmpty(content)) {
                    items.add(new ActionListItem(1, getString(R.string.copy_all)));
                    items.add(new ActionListItem(2, getString(R.string.delete_all)));
                }

                items.add(new ActionListItem(3, getString(R.string.exit)));
            }
        }, dialog -> actionMenuShowing = false);
    }

    /**
     * Consumes almost every key so dialpad keys never reach the focused EditText. Digits and star
     * are spoken on the first ACTION_DOWN and inserted on ACTION_UP. Holding star or pound for
     * 1000 ms, or 0 for 2000 ms, runs the delayed action instead of inserting the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Auto-repeat downs return here before the removeCallbacks below, so a held key keeps its
        // delayed action scheduled. The range works because KEYCODE_0 to KEYCODE_9, STAR and POUND
        // are consecutive codes, so all of them are consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == lastKeyCode) {
            return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND || super.dispatchKeyEvent(event);
        }

        // Any other key event, including the release of the held key, cancels pending long-press
        // actions; a release before the delay means a short press.
        pasteView.removeCallbacks(starRunnable);
        pasteView.removeCallbacks(poundRunnable);
        pasteView.removeCallbacks(plusRunnable);

        String action = null;

        int item = event.getAction();

        if (item == KeyEvent.ACTION_UP) {
            lastKeyCode = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_POUND:
                case KeyEvent.KEYCODE_STAR:
                    // Released after more than 1000 ms, the delayed menu or voice action has
                    // already run, so no "*" or "#" is inserted and the event goes to the
                    // superclass.
                    if (event.getEventTime() - event.getDownTime() > 1000) {
                        return super.dispatchKeyEvent(event);
                    }

                    action = keyCode == KeyEvent.KEYCODE_STAR ? "*" : "#";
                    break;

                case KeyEvent.KEYCODE_0:
                    // The 0 key waits 1800 ms here while the plus action waits 2000 ms, so a
                    // release between the two inserts nothing at all.
                    if (event.getEventTime() - event.getDownTime() > 1800) {
                        return super.dispatchKeyEvent(event);
                    }

                    // Key codes map to digits by offset: KEYCODE_5 minus KEYCODE_0 gives 5.
                    action = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveCursor(true);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveCursor(false);
                    break;

                case KeyEvent.KEYCODE_DEL:
                    deleteDigit();
                    break;

                case KeyEvent.KEYCODE_CALL:
                    // Only a short press of the call key submits; a release after 1000 ms or more
                    // is ignored.
                    if (event.getEventTime() - event.getDownTime() < 1000)
                        onConfirm();
                    break;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    readNumber();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    onConfirm();
                    break;

                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    action = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
                    break;
            }

            // Insertion needs longPressPending, which is only set by a first press whose down time
            // equals its event time.
            if (action != null && longPressPending) {
                DialpadManager.getInstance().playEffect(this, action.charAt(0));

                int pos = phoneEdit.getSelectionStart();
                phoneEdit.getText().insert(pos, action);
                hidePastePrompt();
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyCode = keyCode;

            // Equal down and event times mark the initial press, not an auto-repeat.
            if (event.getDownTime() == event.getEventTime())
                longPressPending = true;

            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    // Delays match the thresholds checked on ACTION_UP: 2000 ms for plus, 1000 ms
                    // for the star menu and pound voice input.
                    pasteView.postDelayed(plusRunnable, 2000);
                    action = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
                    break;

                case KeyEvent.KEYCODE_STAR:
                    pasteView.postDelayed(starRunnable, 1000);
                    // Star and pound speak their spoken labels from resources, not the symbol
                    // characters themselves.
                    action = getString(R.string.star);
                    break;

                case KeyEvent.KEYCODE_POUND:
                    pasteView.postDelayed(poundRunnable, 1000);
                    action = getString(R.string.pound_no);
                    break;

                case KeyEvent.KEYCODE_DEL:
                    action = getString(R.string.delete);
                    break;

                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    action = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
                    break;
            }

            // Key echo is skipped when the dialpad_effect_theme setting is 3.
            if (action != null && longPressPending && SpeakManager.getInstance().getInt("dialpad_effect_theme", 0) != 3) {
                SpeakManager.getInstance().speakWithPrefix(PromptType.EditText, action.toString());
            }
        }

        // Back is the only key handed to the superclass unconditionally, so the activity can still
        // be left with it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    /**
     * With an empty field the tap or key opens ContactList with InvokeType 2 instead of dialing.
     * invokeDial hands the raw text to the system dialer; otherwise the normalised number is
     * called and the raw text is kept in pendingNumber. Each branch ends in finish.
     */
    @Override
    protected void onConfirm() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            Analytics.onEvent(this, "Phone_2");
            Intent intent = new Intent(getApplication(), ContactList.class);
            intent.putExtra("InvokeType", 2);
            startActivity(intent);
        } else {
            String inputnumber = phoneEdit.getText().toString();
            if (invokeDial) {
                try { // 处理call的异常
                	SpeakManager.getInstance().onAccessibilityStateChanged(true);
                    // Errors when starting the dialer activity are swallowed; the screen still
                    // finishes below.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + inputnumber)));
                } catch (Exception e) {
                }
            } else {
                pendingNumber = inputnumber;
                String phonenumber = DeviceUtil.normalizeNumber(this, inputnumber);
                // Receives both the normalised number and the text as typed.
                PhoneUtil.callNumber(this, phonenumber, inputnumber);
                rememberNumber();
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SpeakManager.getInstance().queueSpeak(getString(R.string.back));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A start that carries a PhoneNumber extra is redirected to the first tab of MainActivity
        // and this screen closes at once.
        Intent intent = getIntent();
        if (intent.hasExtra("PhoneNumber")) {
            MainActivity.launchTab(this, 0);
            finish();
            return;
        }

        // One-time setup of device helpers, the config file and accessibility speech, skipped once
        // PhoneCallManager reports its listener active, so later starts reuse it.
        if (!PhoneCallManager.getInstance().isListenerActive()) {
            DeviceUtil.setup(this);
            DeviceUtil.initialize(this);
            // 初始化配置文件
            ConfigFile.init(getFilesDir().getAbsolutePath() + "/config.data");
            SpeakManager.getInstance().initAccessibility(this);
            PhoneCallManager.getInstance().setListenerActive(true);
        }

        // Volume settings and the key sound effects are loaded on every create, before any key can
        // play an effect.
        CallVolumeManager.initVolumeSettings(this);
        DialpadManager.getInstance().loadEffects(this);

        // InvokeType 1 selects the system dialer path in onConfirm; any other value, including a
        // missing extra, places the call directly.
        invokeDial = intent.getIntExtra("InvokeType", 0) == 1;

        setContentView(R.layout.direct_dial);

        phoneEdit = (EditText) findViewById(R.id.edit_phonenumber);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        // Android 5.0 以上不弹出系统软键盘
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setShowSoftInputOnFocus exists only from API 21; keeping the system keyboard hidden
            // is why this activity supplies its own key input.
            phoneEdit.setShowSoftInputOnFocus(false);
        }
        phoneEdit.requestFocus();

        String inputnumber = intent.getStringExtra("PhoneNumber");
        if (inputnumber != null) {
            phoneEdit.setText(inputnumber);
            phoneEdit.setSelection(inputnumber.length(), inputnumber.length());

            hasPhoneExtra = true;
        }

        title = getString(R.string.dial_w);

        submitFilter.addAction("com.elvator.phonepackage.action.numsubmit");
        submitFilter.addAction("com.elvator.phonepackage.action.voiceinput_tel");

        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        // Routes on-screen key labels by comparing them to resource strings, so the order matters:
        // command labels are checked first, then labels starting with the paste string, and
        // anything else is treated as a digit key.
        keyboardView.setKeyboardViewActionListener(content -> {
            if (TextUtils.equals(getString(R.string.voice_dialing), content)) {
                startVoiceInput();
            } else if (TextUtils.equals(getString(R.string.call), content)) {
                onConfirm();
            } else if (TextUtils.equals(getString(R.string.delete), content)) {
                deleteDigit();
            } else if (TextUtils.equals(getString(R.string.exit), content)) {
                finish();
                AppHelper.speak(getString(R.string.exit));
            } else if (content.toString().startsWith(getString(R.string.paste))) {
                int pos = phoneEdit.getSelectionStart();
                // The slice skips the paste label and one separator character, so for a key
                // reading "Paste:138" only "138" is inserted.
                phoneEdit.getText().insert(pos, content.subSequence(getString(R.string.paste).length() + 1, content.length()));
                hidePastePrompt();
                AppHelper.speakIfEnabled(getString(R.string.pasted));
            } else {
                // 数字键
                DialpadManager.getInstance().playEffect(this, content.charAt(0));

                int pos = phoneEdit.getSelectionStart();
                phoneEdit.getText().insert(pos, content);
                hidePastePrompt();
            }
        });

        GestureView gestureLayout = (GestureView) findViewById(R.id.gesture_layout);
        // Maps screen gestures to the same actions as the keys; touches outside the gesture area
        // are forwarded to the on-screen keyboard.
        gestureLayout.setOnGestureListener(new GestureListener() {
            @Override
            public void onTap() {
                onConfirm();
            }

            @Override
            public void onOutsideTouch(MotionEvent event) {
                keyboardView.dispatchTouchEvent(event);
            }

            @Override
            public void onHorizontalScroll(boolean isRight) {
                moveCursor(isRight);
            }

            @Override
            public void onSwipeUp() {
                deleteDigit();
            }

            @Override
            public void onSwipeDown() {
                readNumber();
            }

            @Override
            public void onLongPress() {
                showActionMenu();
            }
        });

        pasteView = (TextView) findViewById(R.id.paste);
        // The clipboard is checked 500 ms after create. Non-digits are stripped, and the prompt
        // appears only if digits remain and the text differs from lastClipboardText. The text is
        // stored afterwards so the same clipboard is offered once.
        pasteView.postDelayed(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            if (text != null && !TextUtils.equals(text, lastClipboardText)) {
                String clipboardText = text.toString().replaceAll("\\D", "");
                if (!TextUtils.isEmpty(clipboardText)) {
                    pasteView.setVisibility(View.VISIBLE);
                    pasteView.setText(getString(R.string.paste) + clipboardText);
                }
            }

            // Same rule as updateKeyboardState, applied once the paste prompt's visibility has
            // been settled.
            keyboardView.setExitMode(pasteView.getVisibility() == View.GONE && TextUtils.isEmpty(phoneEdit.getText()));
            lastClipboardText = text;
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from either call are swallowed so super.onDestroy always runs.
        try {
            unregisterReceiver(finishReceiver);
            unbindService(PhoneCallManager.speakServiceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPause(this);

        // Pairs with registerReceiver in onResume, so input broadcasts are handled only while this
        // screen is in front.
        unregisterReceiver(inputReceiver);
        // 退出拨号页面时，清除DispatchKeyEvent记忆
        SpeakManager.getInstance().putMemString("dispatchKeyEventClassName", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Spoken prompt on resume: none for 2000 ms after starting voice input, the entered number
        // when hasContactListPrompt is set, otherwise a welcome prompt.
        if (voiceInputActive) {
            // 语音输入期间不朗读提示
        } else if (hasContactListPrompt) {
            SpeakManager.getInstance().speakNow(this, getString(R.string.dial_w) + getString(R.string.you_have_entered) + phoneEdit.getText().toString());
        } else {
            // 统计提示次数，超过3次后改用简短提示
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            int enterContactListPromptCount = pref.getInt("enter_contactlist_prompt_count", 0);
            // Stored counts 0 to 3 give the long prompt and are incremented, so four visits hear
            // it; from the fifth, with the count at 4, only the short prompt is spoken.
            if (enterContactListPromptCount > 3) {
                SpeakManager.getInstance().speakNow(this, getString(R.string.please_enter_phone));
            } else {
                pref.edit().putInt("enter_contactlist_prompt_count", ++enterContactListPromptCount).commit();
                SpeakManager.getInstance().speakNow(this, getString(R.string.please_enter_the_ph));
            }
        }

        Analytics.onResume(this);
        // 保存当前页面
        SpeakManager.getInstance().putMemString("com.elvator.phoneapp.lastscreen.screenname", "com.elvator.phonepackage.DirectDialActivity");

        // Cleared again in onPause, so this entry names the dial screen only while it is in the
        // foreground.
        SpeakManager.getInstance().putMemString("dispatchKeyEventClassName", "com.elvator.phonepackage.DirectDialActivity");

        registerReceiver(inputReceiver, submitFilter);

        // finishReceiver closes the screen when an outgoing call starts; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL); // 拨打电话
        registerReceiver(finishReceiver, filter);
    }
}
