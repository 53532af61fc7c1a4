/*
 * Turns dial-pad key presses during a call into tones sent to the other party and into local
 * feedback sounds. onDialKey plays a feedback effect. If shortcut mode is on and a stored sequence
 * exists for that key, a background task replays the sequence through sendDtmfDigit one char at a
 * time; otherwise the key itself goes to sendDtmfDigit. sendDtmfDigit tries to press the key on
 * the system dialer's keypad through accessibility requests on listed device models, and falls
 * back to the call service. Key presses that arrive while a sequence is still being sent are
 * ignored. Key sounds come from loadEffects; any theme without a loaded sound falls back to the
 * generic input effect.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class DialpadManager {

    /**
     * Spoken key names in keypad order 1 to 9, then *, 0 and #, which is the order of the lookup
     * string in sendDtmfDigit. The three tables differ only in the names used for * and #.
     */
    private static final String[] chineseNamesPound = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "星形符号", "零", "英镑符号" };
    private static final String[] chineseNamesHash = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "星号", "零", "井号" };
    private static final String[] chineseNamesPlain = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "星标", "零", "英镑" };

    /**
     * Config key prefixes for slots 0 to 9 (digits), 10 (*) and 11 (#). The "_name" suffix gives a
     * slot's stored label and the "_new_value" suffix gives its stored sequence.
     */
    private static final String[] presetKeys = { "dialpad_preset_0", "dialpad_preset_1", "dialpad_preset_2", "dialpad_preset_3", "dialpad_preset_4", "dialpad_preset_5", "dialpad_preset_6", "dialpad_preset_7", "dialpad_preset_8", "dialpad_preset_9",
            "dialpad_preset_*", "dialpad_preset_#", };

    /**
     * Background task that replays a stored sequence; while it is unfinished, onDialKey drops
     * every key.
     */
    private AsyncTask<Void, Integer, Void> playTask = null;
    private static DialpadManager instance = null;
    private SoundPool soundPool;
    /**
     * Ids returned by SoundPool.load, keyed by the key char followed by the asset folder index.
     * For example, key 5 loaded from the second folder is stored under "51".
     */
    private final Map<String, Integer> effectIds = new HashMap<>();

    // On known devices the key is pressed on the system dialer's keypad through accessibility actions;
    // otherwise the call service sends it.
    private void sendDtmfDigit(char digit, int toneDuration) {
        // Set when one of the model-specific pre-actions below found and clicked its target.
        boolean hadChecked = false;
        String deviceModel = DeviceUtil.getBuildKey();
        PhoneCallService service = PhoneCallManager.getInstance().getPhoneCallService();
        // The active flag is cleared below whether or not a pre-action matched, so this block runs
        // once per activation. Later digits skip it until the service is set active again.
        if (service != null && service.getActive()) {

            if (deviceModel.startsWith("Xiaomi_")) {
                // Two attempts with different parent and child index pairs, 15/12 and then 14/11;
                // the first match counts.
                if (SpeakManager.getInstance().findAndPerformActionByParent("android.widget.FrameLayout", 15, "android.widget.ImageView", 12, null, null, 64, 16)) {
                    hadChecked = true;
                } else if (SpeakManager.getInstance().findAndPerformActionByParent("android.widget.FrameLayout", 14, "android.widget.ImageView", 11, null, null, 64, 16)) {
                    hadChecked = true;
                }
            } else if ("samsung_SM-G9200_zerofltezc".equals(deviceModel)) {
                if (SpeakManager.getInstance().findAndPerformActionByParent("android.support.v4.view.ViewPager", 12, "android.widget.Button", 4, "键盘", null, 64, 16)) {
                    hadChecked = true;
                }
            }
            service.setActive(false);

            // The 1.5 s wait happens only after a successful pre-action, so the key search that
            // follows runs against the updated screen.
            if (hadChecked) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // On this model the key is clicked through a TextView matched on the digit text. The
        // template's text "1" is replaced with the actual digit before the request is built. A
        // return of 0 ends the method; any other value falls through to the later branches and
        // finally to the call service.
        if ("ZTE_ZTE BA603_P809S10".equals(deviceModel)) {
            CmdNode node = JSON.parseObject("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"1\"}",CmdNode.class);
            node.setText(String.valueOf(digit));

            CmdAction action = new CmdAction(ActionType.clickAction, "-1");

            Map<IfCluster, String> ifClusters = new HashMap<>();
            ifClusters.put(IfCluster.textContains, node.getText());
            CmdIfThen cmdIfThen = new CmdIfThen();
            cmdIfThen.setIfClusters(ifClusters);
            cmdIfThen.AddThenAction(action);
            node.setCmdIfThen(cmdIfThen);
            SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(node));
            int ret = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), null);
            if (ret == 0) {
                return;
            }
        }

        if ((deviceModel.startsWith("Xiaomi_") || "LENOVO_Lenovo K30-T_Kraft-T".equals(deviceModel) || "ZTE_ZTE BV0730_P650A31".equals(deviceModel) || "ZTE_ZTE C2016_P852A01".equals(deviceModel) || "ZTE_ZTE BA520_P637T10".equals(deviceModel))
                && "123456789*0#".indexOf(digit) >= 0) {
            // Chars outside the keypad skip this branch and go to the call service, so the index
            // here is always a valid position in the name tables.
            int index = "123456789*0#".indexOf(digit);

            // Most listed models use the plain names, and two models override them with the
            // alternative names for * and #. For '#', the index is 11, which selects the
            // plain-table name unless this model overrides it.
            String[] chineseNames = chineseNamesPlain;
            if ("ZTE_ZTE C2016_P852A01".equals(deviceModel)) {
                chineseNames = chineseNamesPound;
            } else if ("Xiaomi_MI 6_sagit".equals(deviceModel)) {
                chineseNames = chineseNamesHash;
            }

            // First attempt: an ImageButton under any FrameLayout whose name matches the chosen
            // table entry. Success ends the method.
            if (SpeakManager.getInstance().findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.ImageButton", -1, "win:{\"debug\":true}", chineseNames[index], 64, 16)) {
                return;
            } else if (deviceModel.startsWith("Xiaomi_") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String chineseName = chineseNamesHash[index];
                try {
                    Map<IfCluster, String> ifClusters = new HashMap<>();
                    CmdNode node = JSON.parseObject("{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"英镑\",\"index\":-1,\"msTimeout\":0,\"needTryScroll\":false}",CmdNode.class);
                    node.setDesc(chineseName);
                    CmdAction action = new CmdAction(ActionType.clickAction);
                    ifClusters.put(IfCluster.descContains, node.getDesc());
                    CmdIfThen cmdIfThen = new CmdIfThen();
                    cmdIfThen.setIfClusters(ifClusters);
                    cmdIfThen.AddThenAction(action);
                    node.setCmdIfThen(cmdIfThen);

                    for (int i = 0; i < 2; i++) {
                        SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(node));
                        int ret = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), null);
                        if (ret == 0) {
                            return;
                        }
                        // Reached only after a failed request, so the retry searches FrameLayouts
                        // instead.
                        node.setClassName("android.widget.FrameLayout");
                    }
                } catch (Exception e) {
                }
            }
            // Final loop of at most two passes. For digits 1 to 9 (index below 9), the first pass
            // clicks a TextView matched on the digit text. Every other case matches a node by its
            // description.
            String chineseName = chineseNames[index];
            boolean hadAnotherChecked = false;
            outer: for (int j = 0; j < 2; j++) {
                try {
                    Map<IfCluster, String> ifClusters = new HashMap<>();
                    CmdNode node;
                    CmdAction action;
                    if (index < 9 && j == 0) {
                        node = JSON.parseObject("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":true,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"1\"}",CmdNode.class);
                        node.setText(String.valueOf(digit));
                        action = new CmdAction(ActionType.clickAction, "-1");
                        ifClusters.put(IfCluster.textContains, node.getText());
                    } else {
                        node = JSON.parseObject("{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"英镑\",\"index\":-1,\"msTimeout\":0,\"needTryScroll\":false}",CmdNode.class);
                        node.setDesc(chineseName);

                        if ("ZTE_ZTE BA520_P637T10".equals(deviceModel)) {
                            node.setChildCount(-1);
                            node.setIndex(-1);
                        }

                        action = new CmdAction(ActionType.clickAction);
                        ifClusters.put(IfCluster.descContains, node.getDesc());
                    }
                    CmdIfThen cmdIfThen = new CmdIfThen();
                    cmdIfThen.setIfClusters(ifClusters);
                    cmdIfThen.AddThenAction(action);
                    node.setCmdIfThen(cmdIfThen);
                    SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(node));
                    int ret = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task), null);
                    // A second pass is forced in two cases: when the current name is a plain-table
                    // * or # name, or when a digit's text click failed. That pass uses the
                    // hash-table name, and a success on the first pass is remembered in
                    // hadAnotherChecked. Example: for '*' on a plain-table model, the plain name
                    // is tried and then the hash name. If the first try succeeded and the second
                    // failed, the method still returns. If neither succeeded, control reaches the
                    // call service.
                    if (chineseName.equals("星标") || chineseName.equals("英镑") || (index < 9 && ret != 0)) {
                        chineseName = chineseNamesHash[index];
                        if (ret == 0) {
                            hadAnotherChecked = true;
                        }
                        continue outer;
                    } else if (ret == 0) {
                        return;
                    } else if (hadAnotherChecked) {
                        return;
                    }
                } catch (Exception e) {
                }
            }

        }

        // Reached whenever no accessibility path returned. The call service then sends the key
        // itself; when there is no service, nothing is sent.
        if (service != null) {
            service.sendKey(digit, 0);
        }

    }

    /**
     * Creates the single shared instance on first use.
     */
    public static DialpadManager getInstance() {
        if (instance == null) {
            instance = new DialpadManager();
        }

        return instance;
    }

    private DialpadManager() {
        super();
    }

    /**
     * Returns the label to speak for a key. In shortcut mode the key maps to a slot: '0' to '9'
     * give 0 to 9, '*' gives 10, '#' gives 11, and any other char gives 0. The label is taken from
     * DialPadLayout.simNames for that slot, then from the stored preset name, then from the char
     * itself. Outside shortcut mode the result is always the char.
     */
    public String getDialpadKeyName(char c) {
        int value;
        if (isSendDtmfInShortcut()) {
            if (c >= '0' && c <= '9')
                value = c - 48;
            else if (c == '*')
                value = 10;
            else if (c == '#')
                value = 11;
            else
                value = 0;
            String simOperatorName = DialPadLayout.simNames[value];
            if (TextUtils.isEmpty(simOperatorName))
                simOperatorName = getPresetName(value);
            if (TextUtils.isEmpty(simOperatorName)) {
                simOperatorName = String.valueOf(c);
            }
            return simOperatorName;
        } else {
            return String.valueOf(c);
        }
    }

    /**
     * Reads the stored label for slot i, or "" when none is stored. i must be 0 to 11 to index
     * presetKeys.
     */
    public String getPresetName(int i) {
        return SpeakManager.getInstance().getString(presetKeys[i] + "_name", "");
    }

    /**
     * Loads each of the 12 key sounds from each of three asset folders. Later calls return at once
     * because the pool already exists. A missing file is logged and skipped, so that key and theme
     * get no entry.
     */
    public void loadEffects(Context context) {
        if (soundPool != null) {
            return;
        }
        // Pool of up to 100 simultaneous streams on the music stream.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        AssetManager am = context.getAssets();
        String keyboardTones = "0123456789*#";
        for (int i = 0; i < keyboardTones.length(); i++) {
            char c = keyboardTones.charAt(i);
            String fileName = c + ".mp3";
            String[] paths = new String[] { "effect/gangqinban/", "effect/duopingxinhao/", "effect/dajiye/" };
            for (int j = 0; j < paths.length; j++) {
                try {
                    AssetFileDescriptor assetFileDescriptor = am.openFd(paths[j] + fileName);
                    int streamId = soundPool.load(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength(), 0);
                    // The folder index is also the theme number that playEffect reads, so the
                    // folder order must match theme values 0 to 2.
                    effectIds.put(c + String.valueOf(j), streamId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Asks the input-method service to turn tone sending on or off, also passing whether any slot
     * has a stored sequence. Does nothing when effects are disabled.
     */
    public void sendDtmfConfig(Context context, boolean value) {

        if (!EffectPlayer.isEffectEnabled(context)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.elvator.inputmethod.InputServiceForApp");
        intent.setPackage("com.elvator.inputmethod");
        intent.putExtra("InputServiceCmd", "senddtmf");
        intent.putExtra("senddtmf", value);
        intent.putExtra("hasDtmfShortCut", hasAnyNewValue());

        context.startService(intent);
    }

    /**
     * Sends each char of the string in order on a background task, waiting a random 200 to 299 ms
     * before each one. A null or empty string sends nothing. Keeping the task in playTask is what
     * lets onDialKey ignore keys until it finishes.
     */
    @SuppressLint("NewApi")
    public void sendDtmfSequence(final String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        this.playTask = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < string.length(); i++) {
                    Random random = new Random();
                    try {
                        Thread.sleep(200 + random.nextInt(100));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDtmfDigit(string.charAt(i), 0);
                }
                return null;
            }

        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            playTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            playTask.execute();
        }

    }

    public void setSendDtmfInShortcut(boolean checked) {
        SpeakManager.getInstance().putMemBool("SENDDTMF_IN_SHORTCUT", checked);
    }

    /**
     * True when at least one of the 12 slots (10 digits plus * and #) has a non-empty stored
     * sequence.
     */
    public boolean hasAnyNewValue() {
        for (int i = 0; i < 10 + 2; i++) {
            if (!TextUtils.isEmpty(getPresetNewValue(i))) {
                return true;
            }
        }
        return false;
    }

    public String getPresetNewValue(int i) {
        return SpeakManager.getInstance().getString(presetKeys[i] + "_new_value", "");
    }

    /**
     * Theme 3 plays nothing, and theme -1 always plays the generic input effect. Themes 0 to 2
     * play the loaded sound for the key; for example, '#' with theme 2 looks up "#2". Any key and
     * theme pair without a loaded sound, including other theme values, falls back to the generic
     * effect.
     */
    public void playEffect(Context context, char c) {
        int theme = SpeakManager.getInstance().getInt("dialpad_effect_theme", 0);
        if (theme == 3) {
            return;
        }
        if (theme == -1) {
            EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_INPUT);
            return;
        }
        String key = c + String.valueOf(theme);
        if (effectIds.containsKey(key)) {
            int streamId = effectIds.get(key);
            soundPool.play(streamId, 1, 1, 0, 0, 1);
        } else {
            EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_INPUT);
        }
    }

    public void onDialKey(Context context, char key) {
        // Keys pressed while a sequence is still being sent are dropped entirely, without any
        // sound.
        if (playTask != null && playTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        playEffect(context, key);
        boolean useDefault = true;

        // In shortcut mode, a stored sequence for the key is sent instead of the key.
        // DialPadLayout.simOperators for the slot is tried first, then the stored preset sequence.
        // When both are empty, the key itself is sent.
        if (isSendDtmfInShortcut()) {
            int value;
            if (key >= '0' && key <= '9')
                value = key - 48;
            else if (key == '*')
                value = 10;
            else if (key == '#')
                value = 11;
            else
                value = -1;
            String simOperatorName = DialPadLayout.simOperators[value];
            if (simOperatorName == null || simOperatorName.length() == 0)
                simOperatorName = getPresetNewValue(value);
            if (simOperatorName != null) {
                if (simOperatorName.length() > 0) {
                    sendDtmfSequence(simOperatorName);
                    useDefault = false;
                }
            }
        }
        if (useDefault) {
            sendDtmfDigit(key, 0);
        }

    }

    public boolean isSendDtmfInShortcut() {
        return SpeakManager.getInstance().getMemBool("SENDDTMF_IN_SHORTCUT", false);
    }

}
