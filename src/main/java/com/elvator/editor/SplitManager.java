/*
 * Splits editor text into spoken list items and finds segment boundaries around a caret, using
 * split modes whose separator characters mark where segments end. The constructor loads the mode
 * list and editor preferences through the SpeakManager singleton; initSettings puts the fixed
 * sentence and line modes at indexes 0 and 1 for non-compact managers, and saveModes strips them
 * again before writing. currentIndex picks the mode that getSegmentAt and findLineBounds use,
 * while splitAsync takes its separator from the caller. Split chunks and boundary searches are
 * capped at 500 characters.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;

import app.common.AppHelper;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;
import com.alibaba.fastjson.JSON;

import com.elvator.common.ActionListItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.tts.TtsSettings;
import com.elvator.support.ui.ListPage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SplitManager - 文本拆分管理器
 * 负责处理文本的拆分逻辑，包括：
 * 1. 文本拆分（按句子、按行、自定义）
 * 2. 拆分结果管理（拆分点、列表转换）
 * 3. 拆分相关的查询和搜索
 * 4. 拆分相关的设置管理
 */
public class SplitManager {

    /**
     * Preference key names; the static block below hands them to one shared TtsSettings.
     */
    public static String enSpeedKey = "teleprompter_en_speed";
    public static String enVolumeKey = "teleprompter_en_volume";
    public static String enPitchKey = "teleprompter_en_pitch";
    public static String enNumberKey = "teleprompter_en_number";
    public static String enWordKey = "teleprompter_en_word";
    public static String enStyleKey = "teleprompter_en_style";
    public static String enEffectKey = "teleprompter_en_effect";
    public static String nvEngineRoleKey = "teleprompter_nv_engine_role";
    public static String nvEngineSpeedKey = "teleprompter_nv_engine_speed";
    public static String nvEngineVolumeKey = "teleprompter_nv_engine_volume";
    public static String nvEnginePitchKey = "teleprompter_nv_engine_pitch";
    public static String nvEngineEmotionKey = "teleprompter_nv_engine_emotion";
    public static String nvEngineEmotionStrengthKey = "teleprompter_nv_engine_emotionstrength";
    public static String inVoiceOrdinalKey = "teleprompter_InVoice_Ordinal";
    public static String ttsEnginePackageKey = "teleprompter_tts_engine_package";
    
    public static String roleKey = "teleprompter_role";
    public static String speedKey = "teleprompter_speed";
    public static String volumeKey = "teleprompter_volume";
    public static String pitchKey = "teleprompter_pitch";
    public static String numberKey = "teleprompter_number";
    public static String wordKey = "teleprompter_word";
    public static String styleKey = "teleprompter_style";
    public static String effectKey = "teleprompter_effect";
    
    public static String cnRoleKey = "teleprompter_cn_role";
    public static String cnSpeedKey = "teleprompter_cn_speed";
    public static String cnVolumeKey = "teleprompter_cn_volume";
    public static String cnPitchKey = "teleprompter_cn_pitch";
    public static String cnNumberKey = "teleprompter_cn_number";
    public static String cnWordKey = "teleprompter_cn_word";
    public static String cnStyleKey = "teleprompter_cn_style";
    public static String cnEffectKey = "teleprompter_cn_effect";
    
    //英文语音设置
    public static String enRoleKey = "teleprompter_en_role";
    
    /**
     * Shared by all instances and built with a null SharedPreferences; it maps the default, cn, en
     * and N engine parameter groups to the keys above.
     */
    public static final TtsSettings speechSettings;
    static {
        speechSettings = new TtsSettings((SharedPreferences) null);
        speechSettings.setKeyEngineType(inVoiceOrdinalKey);
        speechSettings.setKeyEnginePackage(ttsEnginePackageKey);
        speechSettings.setDefaultParams(roleKey, speedKey, volumeKey, pitchKey, numberKey, wordKey, styleKey, effectKey);
        speechSettings.setCnParams(cnRoleKey, cnSpeedKey, cnVolumeKey, cnPitchKey, cnNumberKey, cnWordKey, cnStyleKey, cnEffectKey);
        speechSettings.setEnParams(enRoleKey, enSpeedKey, enVolumeKey, enPitchKey, enNumberKey, enWordKey, enStyleKey, enEffectKey);
        speechSettings.setNEngineParams(nvEngineRoleKey, nvEngineSpeedKey, nvEngineVolumeKey, nvEnginePitchKey, nvEngineEmotionKey, nvEngineEmotionStrengthKey);
    }
    
    private final Context context;
    private final boolean compact; // 为true时不加入按句、按行两种固定拆分模式
    /**
     * In non-compact mode indexes 0 and 1 hold the fixed sentence and line modes, a layout
     * saveModes relies on when it skips them.
     */
    private List<SplitMode> modes;
    /**
     * currentMode falls back to index 0 when the mode at this index is invalid.
     */
    private int currentIndex = 0;
    private boolean skipEmptyLine;
    private int textSize;
    /**
     * getDelayMs multiplies this stored value by 300.
     */
    private int delay;
    
    public SplitManager(Context context, boolean compact) {
        this.context = context;
        this.compact = compact;
        initSettings();
    }
    
    // ===== 拆分功能 =====
    
    /**
     * 同步拆分文本
     */
    private List<ActionListItem> splitSegments(CharSequence text, final int globalStart) {
        // Cuts text into consecutive chunks of at most 500 characters; a 1200-character text at
        // globalStart 100 yields items with ids 100, 600 and 1100 and lengths 500, 500 and 200.
        List<ActionListItem> result = new ArrayList<>();
        int start = 0;
        
        while (start < text.length()) {
            int end = Math.min(text.length(), start + 500);
            CharSequence segment = text.subSequence(start, end);
            
            // 跳过空白内容
            if (isBlankText(segment)) {
                start = end;
                continue;
            }
            
            final ActionListItem li = new ActionListItem() {
                @Override
                protected String getItem() {
                    // In multi-select mode both the shown and the spoken text get a selected or
                    // not-selected suffix.
                    if (isMultiSelectable()) {
                        return label + " [" + 
                               (isMultiSelected() ? 
                                SplitManager.this.context.getString(R.string.selected) : 
                                SplitManager.this.context.getString(R.string.not_selected))
                               + "]";
                    }
                    return super.getItem();
                }                                
                
                @Override
                protected String getSpeakString() {
                    return getItem();
                }
            };
            
            // itemId is the chunk's offset in the whole text, not in this slice.
            li.itemId = start + globalStart;
            li.label = segment.toString();
            
            result.add(li);
            start = end;
        }
        
        return result;
    }
    
    /**
     * 根据指定模式拆分文本
     */
    private List<ActionListItem> splitByPattern(CharSequence text, String seperator) {
        List<ActionListItem> result = new ArrayList<>();
        
        // seperator is compiled as a regular expression here. Each piece runs from the previous
        // match end through the next match end, so the separator stays at the piece's tail, and a
        // one-character piece is skipped. For "Hi.\nOk" split on "\n", the pieces are "Hi.\n" at 0
        // and "Ok" at 4.
        if (TextUtils.isEmpty(text)) return result;       
            Pattern pattern = Pattern.compile(seperator);
            Matcher matcher = pattern.matcher(text);
            int lastPosition = 0;
            while (matcher.find()) {
                int pos = matcher.end();
                if(pos - lastPosition > 1) {
                    result.addAll(splitSegments(text.subSequence(lastPosition, pos), lastPosition));
                }
                lastPosition = pos;
            }
            // Text after the last match becomes the final piece.
            if(lastPosition < text.length()){
                result.addAll(splitSegments(text.subSequence(lastPosition, text.length()), lastPosition));
            }
        
        return result;
    }
    
    /**
     * 拆分文本，文本较长时通过任务对话框执行拆分
     */
    public void splitAsync(Activity activity, final CharSequence text, final String seperator, final ListPage.ResultCallback callback) {
        // Texts under 20000 characters are split on the calling thread and delivered at once;
        // longer ones run as a progress dialog task.
        if (text.length() < 20000) {
            callback.onResult(splitByPattern(text, seperator));
            return;
        }
        TaskProgressDialog.showTask(activity, null, context.getString(R.string.split), new TaskCallback() {
            private List<ActionListItem> items;

            @Override
            public boolean shouldShowSuccess() {
                // runTask fills items and they are handed on only here; onCancelled and
                // shouldShowError never call the callback.
                callback.onResult(items);
                return true;
            }

            @Override
            public Integer runTask(TaskProgressDialog dialog) {
                items = splitByPattern(text, seperator);
                return 200;
            }

            @Override
            public boolean shouldShowError(int code) {
                return false;
            }

            @Override
            public void onCancelled() {}
        });
    }
    
    /**
     * 检查字符是否为分隔符
     */
    private boolean isSeparator(CharSequence text, String seperator, int index) {
        // Treats seperator as a set of single characters: a position is a boundary when its
        // character appears anywhere in the string.
        return seperator.indexOf(text.charAt(index)) != -1;
    }
    
    /**
     * 从文本生成标题
     */
    public String getTitleFromText(DMEditText editText) {
        Editable editableText = editText.getText();
        // Takes the first run that starts at an ASCII letter, digit or CJK ideograph and goes to
        // the end of that line, since . does not cross line breaks; without such a run the first
        // 500 characters are used.
        Pattern pattern = Pattern.compile("([0-9a-zA-Z\u4e00-\u9fa5].*)[\r\n]?");
        Matcher matcher = pattern.matcher(editableText);
        String ret;
        if(matcher.find())
        {
            ret = matcher.group(1);
        }
        else
        {
            ret = editableText.subSequence(0, Math.min(500, editableText.length())).toString();
        }
        // Drops spaces, the characters not allowed in file names, line breaks and tabs, then cuts
        // to 70 characters; "  # My Notes\nbody" becomes "MyNotes".
        ret = ret.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "").replaceAll("[\n\r\t]", "");
        if(ret.length() > 70) ret = ret.substring(0, 70);
        return ret;
    }
    
    // ===== 设置管理 =====
    
    /**
     * 初始化设置参数
     */
    private void initSettings() {
        // Stored custom modes come back as a JSON array; the fixed modes are rebuilt from
        // resources on every load, their separators passed through stripChinesePunctuation.
        String jsonText = SpeakManager.getInstance().getString("supperedit_all_custom_split_modes", null);
        
        SplitMode fixedSentenceMode = new SplitMode(
            context.getString(R.string.by_sentence), 
            EditorUtils.stripChinesePunctuation(context, ".!?;\n\u2026"), 
            true
        );
        
        SplitMode fixedlineMode = new SplitMode(
            context.getString(R.string.by_flight), 
            "\n", 
            true
        );
        
        SplitMode customMode = new SplitMode(
            context.getString(R.string.custom_split_mode), 
            EditorUtils.stripChinesePunctuation(context, ",、.!?;:—\n\u2026"), 
            false
        );
        
        // Without stored modes the defaults are used; in both branches a non-compact manager gets
        // the sentence and line modes at indexes 0 and 1.
        if(TextUtils.isEmpty(jsonText)) {
            modes = new ArrayList<>();
            if(!compact) {
                modes.add(fixedSentenceMode);
                modes.add(fixedlineMode);
            }
            modes.add(customMode);
        } else {
            modes = JSON.parseArray(jsonText, SplitMode.class);
            if(!compact) {
                modes.add(0, fixedSentenceMode);
                modes.add(1, fixedlineMode);
            }
        }
        
        skipEmptyLine = SpeakManager.getInstance().getBoolean("supperedit_skip_empty_line", true);
        textSize = SpeakManager.getInstance().getInt("supperedit_text_size", 28);
        // Every reload starts again at the first mode.
        currentIndex = 0;
        delay = SpeakManager.getInstance().getInt("supperedit_teleprompter_delay", 10);
    }
    
    /**
     * 获取当前拆分模式
     */
    public SplitMode currentMode() {
        // An invalid selected mode is replaced by index 0, and currentIndex is reset to match.
        SplitMode ret = modes.get(currentIndex);
        if(!ret.isValid()) {
            ret = modes.get(0);
            setCurrentIndex(0);
        }
        return ret;
    }
    
    /**
     * 切换拆分模式
     */
    public void switchMode(int direction) {
        SplitMode newMode;
        // Steps in the given direction, wrapping at both ends and skipping invalid modes; with
        // three modes, index 2 and direction 1, the next index is 0. The chosen mode's name is
        // announced.
        do {
            currentIndex += direction;
            if(currentIndex >= modes.size()) {
                currentIndex = 0;
            } else if(currentIndex < 0) {
                currentIndex = modes.size() - 1;
            }
            newMode = modes.get(currentIndex);
        }
        while (!newMode.isValid());
        
        AppHelper.speakIfEnabled(newMode.getName());
    }
    
    /**
     * 保存拆分模式设置
     */
    public void saveModes() {
        // Writes the modes list, without the fixed sentence and line modes, as JSON under the same
        // key that initSettings reads back.
        List<SplitMode> toSave = compact ? modes : modes.subList(2, modes.size());
        // PROPERTY_FILTER limits which SplitMode properties are written.
        String json = JSON.toJSONString(toSave, SplitMode.PROPERTY_FILTER);
        SpeakManager.getInstance().putString("supperedit_all_custom_split_modes", json);
    }
    
    // ===== Getter/Setter =====
    
    public int getCurrentIndex() {
        return currentIndex;
    }
    
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }
    
    public List<SplitMode> getModes() {
        return modes;
    }
    
    public int getDelay() {
        return delay;
    }
    
    public void setDelay(int delay) {
        // Each setter writes through to storage via SpeakManager right away.
        this.delay = delay;
        SpeakManager.getInstance().putInt("supperedit_teleprompter_delay", delay);
    }
    
    public int getTextSize() {
        return textSize;
    }
    
    public void setTextSize(int size) {
        this.textSize = size;
        SpeakManager.getInstance().putInt("supperedit_text_size", size);
    }
    
    public boolean isSkipEmptyLine() {
        return skipEmptyLine;
    }
    
    public boolean toggleSkipEmptyLine() {
        skipEmptyLine = !skipEmptyLine;
        SpeakManager.getInstance().putBool("supperedit_skip_empty_line", skipEmptyLine);
        return skipEmptyLine;
    }
    
    // ===== 工具方法 =====
    
    /**
     * 检查文本是否为空白
     */
    public boolean isBlankText(CharSequence text) {
        // Nothing counts as blank while skipEmptyLine is off. Otherwise every character must be
        // punctuation, one of the listed symbols, a space, an ideographic space, CR or LF, so
        // empty text matches too.
        return isSkipEmptyLine() && Pattern.matches("^[\\p{P}<>`~\\$￥\\^= \\u3000\\r\\n]*$", text);
    }
    
    /**
     * 根据级别获取对应的名称
     */
    public String getLevelName(int level) {
        // Level 0 has its own label; any other level is the level string followed by its number.
        if(level == 0) {
            return context.getString(R.string.listen_and_read_int);
        } else {
            return context.getString(R.string.level) + level;
        }
    }
    
    /**
     * 获取换算后的延迟时长
     */
    public int getDelayMs() {
        // The default delay of 10 gives 3000 ms.
        return delay * 300;
    }
    
    /**
     * 查找位置所在的链接、邮箱或号码的范围
     */
    public int[] findUrlAt(DMEditText editText, int position) {
        // The search is limited to the line around position, found with findSegmentBounds on
        // newline, and match offsets are shifted back to whole-text positions.
        int[] ret = new int[]{-1, -1};
        int[] segment = findSegmentBounds(editText, position, "\n");
        if(segment[0] != -1)
        {
            // The alternatives cover http, https or www links, host names ending in com or cn,
            // e-mail addresses, fixed-length digit runs, and phone numbers with a +82 or 0 prefix.
            Pattern pattern = Pattern.compile("((((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)|(([A-Za-z0-9_]+\\.)+(com|cn)(/[\\w-./?%#&=+_]*)?))|([a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)|(\\d{6}-?\\d{7})|(([1-9]{1})(\\d{18}|\\d{15}))|((\\+82|0)\\s*-?\\s*(\\d{1,2}|10)\\s*-?\\s*(\\d{3,4})\\s*-?\\s*(\\d{4})))");
            Matcher matcher = pattern.matcher(editText.getText().subSequence(segment[0], segment[1]));
            while (matcher.find()) {
                int start = matcher.start() + segment[0];
                int end = matcher.end() + segment[0];
                // The first match whose half-open range contains position wins; without one the
                // result stays {-1, -1}.
                if(start <= position && position < end)
                {
                    ret[0] = start;
                    ret[1] = end;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * 获取位置所在拆分段落的起始和结束位置
     */
    public int[] getSegmentAt(DMEditText editText, int position) {
        // Uses the current mode's separator, so the result changes when the mode is switched.
        return findSegmentBounds(editText, position, currentMode().getSeperator());
    }
    
    /**
     * 获取指定位置所在段落的文本
     */
    public CharSequence getSegmentText(DMEditText editText, int segment) {
        // segment is a character position, not a segment number; empty text yields an empty
        // string.
        int[] bounds = getSegmentAt(editText, segment);
        if(bounds[0] == -1) {
            return "";
        }
        return editText.getText().subSequence(bounds[0], bounds[1]);
    }
    
    /**
     * 在指定分隔符的拆分结构中查找当前字符所在段落
     */
    public int[] findSegmentBounds(DMEditText editText, int position, String seperator) {
        int[] ret = new int[]{-1, -1};
        Editable text = editText.getText();
        if(text.length() == 0) return ret;
        
        // 如果当前位置是分隔符，则归入上一段落
        if (position > 0 && position < text.length() && isSeparator(text, seperator, position)) {
            position--;
        }
        
        // 查找段落开始位置
        int start = 0;
        
        int end = text.length();
        // Clamping covers positions past the end, such as a caret after the last character.
        position = Math.max(0, Math.min(position, text.length() - 1));
        // The segment starts just after the previous separator, or at 0 if the scan reaches the
        // start; after 500 characters back without one, it starts at position instead.
        for(int i = position; i >= 0; i--) {
            if(isSeparator(text, seperator, i)) {
                start = Math.min(text.length() - 1, i + 1);
                break;
            }
            if(position - i >= 500) {
                start = position;
                break;
            }
        }
        
        // 查找段落结束位置
        for(int i = position + 1; i < text.length(); i++) {
            if(isSeparator(text, seperator, i)) {
                end = i + 1;
                break;
            }
            if(i - position >= 500) {
                end = i;
                break;
            }
        }
        
        ret[0] = start;
        ret[1] = end;
        return ret;
    }
    
    /**
     * 在指定方向查找相邻段落的起止位置
     * @param editText 编辑文本框
     * @param position 当前位置
     * @param direction 方向：负数向前查找，否则向后查找
     * @return 段落的起止位置，未找到时为{-1, -1}
     */
    public int[] findLineBounds(DMEditText editText, int position, int direction) {
        
        int[] ret = new int[]{-1, -1};
        Editable text = editText.getText();
        if(text.length() == 0) return ret;
        
        String seperator = currentMode().getSeperator();
        // 确保位置在有效范围内
        position = Math.max(0, Math.min(position, text.length()-1));

        // Backward: the first separator before position ends the previous segment, and the one
        // before that bounds its start. For "ab.cd.ef" split on ".", position 7 gives {3, 6},
        // position 3 gives {0, 3}, and position 1, with no separator before it, gives {-1, -1}.
        if(direction < 0) {
            // 向前查找
            int index = position - 1;
            int realposition = index;
            int end = -1;
            while(true) {
                if(index < 0) {
                    index = -1;
                    break;
                }
                // 超过500字符则截断
                if(realposition - index >= 500) {
                    index = realposition - 500;
                    end = realposition;
                    break;
                }
                if(isSeparator(text, seperator, index)) {
                    // 已确定段落结尾时，再遇到分隔符即为段落的前边界
                    if(end != -1) {
                        break;
                    }
                    // realposition moves to the closing separator so the 500-character cap counts
                    // from the previous segment's end.
                    realposition = index;
                    end = realposition;
                }
                index--;
            }
            
            if(end != -1) {
                // 已到文本开头
                if(index == -1) {
                    ret[0] = 0;
                    ret[1] = end + 1;
                    return ret;
                }
        
                if(index != -1){
                    ret[0] = index + 1;
                    ret[1] = end + 1;
                    return ret;
                }
            }
        } else {
            // 向后查找
            boolean firstChareFounded = false;
            // Forward: the scan first passes the rest of the current segment up to its separator
            // or the 500-character cap, then takes the next segment from the following character
            // through its own separator. For "ab.cd.ef" split on ".", position 1 gives {3, 6} and
            // position 3 gives {6, 8}.
            int start = -1, end = -1;
            int realposition = position;
            while(position < text.length()){
                boolean isSeperatorChar = isSeparator(text, seperator, position);
                if(!isSeperatorChar && position - realposition < 500) {//非分隔符且未超过500字符
                    if(firstChareFounded && start == -1)
                    {
                        start = position;
                    }
                    position++;
                    continue;
                } else if(!firstChareFounded)//首次遇到分隔符或超过长度
                {
                    firstChareFounded = true;
                    // When the cap rather than a separator ends the current segment, the capped
                    // character itself opens the next one.
                    if(!isSeperatorChar) start = position;//当前字符不是分隔符
                    realposition = position;
                    position++;
                    continue;
                }
                else if(start == -1) {//尚未确定起始位置
                    // A separator right after the first boundary yields a one-character segment
                    // holding just that separator.
                    start = position;
                }
                end = position;
                position = -1;
                break;
            }
            //已到文本末尾，返回起始位置到文本末尾
            if(end == -1 && start != -1 && start < text.length())
            {
                ret[0] = start;   
                ret[1] = text.length();
                return ret;
            }
            
            // end is the next segment's closing separator and is included; if the text ends before
            // the first boundary, the result stays {-1, -1}.
            if(end != -1) {            
                ret[0] = start;
                ret[1] = end + 1;
                return ret;
            }        
        }
        return ret;
    }
}
