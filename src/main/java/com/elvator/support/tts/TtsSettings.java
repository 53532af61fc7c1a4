/*
 * Stores text-to-speech settings and reads them back. Every value goes through readInt,
 * readString, writeInt and writeString: these use the SharedPreferences when one is present, and
 * SpeakManager's store when it is null. Key names are public mutable fields, so callers can rename
 * them with the set…Params methods before reading or building. Third-party engine values are
 * stored under a key name with the current engine package appended, while N-engine values use
 * fixed keys. buildParams turns the default, Cn and En integer settings into bracketed tag strings
 * and caches them until it runs again.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elvator.common.SpeakManager;

public class TtsSettings {

    /**
     * Each row is {voice id, display label}; findSpeakerLabel matches the id against the stored
     * role after stripping its locale prefix.
     */
    public static final String[][] zhVoices = new String[][]{{"liangliang", "亮亮"}, {"meimei", "梅梅"},};
    public static final String[][] enVoices = new String[][]{{"clara", "Clara"}, {"danna", "Anna"}, {"djoey", "Joy"}, {"matt", "mat"}};
    public static final String[][] koVoices = new String[][]{
            {"dara_ang", "아라(화남)"},
            {"jinho", "진호"},
            {"mijin", "미진"},
            {"napple", "늘봄"},
            {"nara_call", "아라(상담원)"},
            {"nara", "아라"},
            {"nbora", "보라"},
            {"ndaeseong", "대성"},
            {"ndain", "다인"},
            {"ndonghyun", "동현"},
            {"nes_c_hyeri", "혜리"},
            {"nes_c_kihyo", "기효"},
            {"nes_c_mikyung", "미경"},
            {"nes_c_sohyun", "소현"},
            {"neunseo", "은서"},
            {"neunwoo", "은우"},
            {"neunyoung", "은영"},
            {"ngaram", "가람"},
            {"ngoeun", "고은"},
            {"ngyeongjun", "경준"},
            {"nhajun", "하준"},
            {"nheera", "희라"},
            {"nian", "이안"},
            {"nihyun", "이현"},
            {"njaewook", "재욱"},
            {"njangj", "드림"},
            {"njihun", "지훈"},
            {"njihwan", "지환"},
            {"njinho", "진호"},
            {"njiwon", "지원"},
            {"njiyun", "지윤"},
            {"njonghyeok", "종혁"},
            {"njonghyun", "종현"},
            {"njooahn", "주안"},
            {"njoonyoung", "준영"},
            {"nkitae", "기태"},
            {"nkyunglee", "경리"},
            {"nkyungtae", "경태"},
            {"nkyuwon", "규원"},
            {"nmammon", "악마 마몬"},
            {"nmeow", "야옹이"},
            {"nmijin", "미진"},
            {"nminjeong", "민정"},
            {"nminsang", "민상"},
            {"nminseo", "민서"},
            {"nminyoung", "민영"},
            {"nmovie", "최무비"},
            {"noyj", "봄달"},
            {"nraewon", "래원"},
            {"nreview", "박리뷰"},
            {"nsabina", "마녀 사비나"},
            {"nsangdo", "상도"},
            {"nseonghoon", "성훈"},
            {"nseungpyo", "승표"},
            {"nshasha", "샤샤"},
            {"nsinu", "신우"},
            {"nsiyoon", "시윤"},
            {"nsujin", "수진"},
            {"nsunhee", "선희"},
            {"nsunkyung", "선경"},
            {"ntaejin", "태진"},
            {"ntiffany", "기서"},
            {"nwontak", "원탁"},
            {"nwoof", "멍멍이"},
            {"nwoosik", "우식"},
            {"nyeji", "예지"},
            {"nyejin", "예진"},
            {"nyounghwa", "정영화"},
            {"nyoungil", "영일"},
            {"nyoungmi", "영미"},
            {"nyujin", "유진"},
            {"nyuna", "유나"},
            {"vara", "아라(Pro)"},
            {"vdaeseong", "대성(Pro)"},
            {"vdain", "다인(Pro)"},
            {"vdonghyun", "동현(Pro)"},
            {"vgoeun", "고은(Pro)"},
            {"vhyeri", "혜리(Pro)"},
            {"vian", "이안(Pro)"},
            {"vmikyung", "미경(Pro)"},
            {"vyuna", "유나(Pro)"},
            {"dara-danna", "아라&안나"},
            {"dsinu-matt", "신우&매트"},
    };

    /**
     * Row position equals the stored emotion value, because getEmotionLabel indexes this array
     * directly, so stored values must stay within 0..3.
     */
    public static String[][] emotionLabels = {
            {"0", "중립"},
            {"1", "슬픔"},
            {"2", "기쁨"},
            {"3", "분노 (nara 미지원)"},
    };

    /**
     * Indexed directly by the stored strength in getEmotionStrengthLabel, so stored values must
     * stay within 0..2.
     */
    public static String[][] emotionStrengthLabels = {
            {"0", "약함"},
            {"1", "보통"},
            {"2", "강함"},
    };

    /**
     * Keeps the voice when it already starts with the locale string; otherwise it swaps in that
     * locale's default voice. For example ("ko_jinho", "zh") gives "zh_meimei" and ("en_clara",
     * "en") is returned unchanged. Any locale other than zh or ko falls back to "en_clara", and a
     * null voice throws a NullPointerException.
     */
    public static String fitVoiceToLocale(String voice, String locale) {
        if (!voice.startsWith(locale)) {
            if (TextUtils.equals(locale, "zh")) voice = "zh_meimei";
            else if (TextUtils.equals(locale, "ko")) voice = "ko_jinho";
            else voice = "en_clara";
        }
        return voice;
    }

    /**
     * Only reported through isPersistent; no read or write in this class consults it.
     */
    private final boolean persistent;

    /**
     * May be null when the SharedPreferences constructors receive null, which routes all storage
     * to SpeakManager.
     */
    public final SharedPreferences prefs;

    /**
     * The stored value is the ordinal of a VoiceType, so reordering that enum changes the meaning
     * of saved data.
     */
    public String keyEngineType = "InVoice_Ordinal_New";

    /**
     * 第三方语音类型所在的包名
     */
    public String keyEnginePackage = "tts_engine_package";
    /**
     * 第三方语音合成语速
     */
    public String keyThirdSpeed = "tts_engine_speed";
    /**
     * 第三方语音合成音量
     */
    public String keyThirdVolume = "tts_engine_volume";
    /**
     * 第三方语音合成音调
     */
    public String keyThirdPitch = "tts_engine_pitch";

    /**
     * 第三方语音合成音色
     */
    public String keyThirdVoice = "tts_engine_voice";

    /**
     * Upper bound for the speed picker in the settings list; nothing in this class changes it.
     */
    private int maxSpeed = 50;


    /**
     * Keys for the default parameter set read by buildParams; setDefaultParams can replace them.
     */
    public String keyRole = "role";
    public String keySpeed = "speed";
    public String keyVolume = "volume";
    public String keyPitch = "pitch";
    public String keyNumber = "number";
    public String keyWord = "word";
    public String keyStyle = "style";
    public String keyEffect = "effect";

    public String keyCnRole = "cn_role";
    public String keyCnSpeed = "cn_speed";
    public String keyCnVolume = "cn_volume";
    public String keyCnPitch = "cn_pitch";
    public String keyCnNumber = "cn_number";
    public String keyCnWord = "cn_word";
    public String keyCnStyle = "cn_style";
    public String keyCnEffect = "cn_effect";

    public String keyEnRole = "en_role";
    public String keyEnSpeed = "en_speed";
    public String keyEnVolume = "en_volume";
    public String keyEnPitch = "en_pitch";
    public String keyEnNumber = "en_number";
    public String keyEnWord = "en_word";
    public String keyEnStyle = "en_style";
    public String keyEnEffect = "en_effect";

    /**
     * Keys for the N-engine values behind the getEngine…, setEngine… and emotion accessors;
     * setNEngineParams renames them.
     */
    public String keyNRole = "n_engine_role";
    public String keyNSpeed = "n_engine_speed";
    public String keyNVolume = "n_engine_volume";
    public String keyNPitch = "n_engine_pitch";
    public String keyNEmotion = "n_engine_emotion";
    public String keyNEmotionStrength = "n_engine_emotionstrength";

    /**
     * These stay empty until buildParams runs, so the getParams… getters return "" before the
     * first build.
     */
    private String paramsDefault = "";
    private String paramsCn = "";
    private String paramsEn = "";

    public TtsSettings(Context context) {
        this(context, true);
    }

    public TtsSettings(Context context, boolean persistent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.persistent = persistent;
    }

    public TtsSettings(SharedPreferences prefs) {
        this(prefs, true);
    }

    public TtsSettings(SharedPreferences prefs, boolean persistent) {
        this.prefs = prefs;
        this.persistent = persistent;
    }

    /**
     * 获取语音可选音色列表里的展示名称
     */
    public String findSpeakerLabel(String lang) {
        // fitVoiceToLocale guarantees the role starts with lang, and substring(3) then drops a
        // prefix such as "ko_". With the default role and lang "ko" this gives "jinho"; with lang
        // "zh" the role becomes "zh_meimei", which gives "meimei".
        String roleListKey = fitVoiceToLocale(getEngineRole(), lang).substring(3);
        String[][] voices;
        // Any language other than zh or ko searches the English table.
        if (TextUtils.equals(lang, "zh")) voices = zhVoices;
        else if (TextUtils.equals(lang, "ko")) voices = koVoices;
        else voices = enVoices;
        for (int i = 0; i < voices.length; i++) {
            if (TextUtils.equals(roleListKey, voices[i][0])) return voices[i][1];
        }
        // Reached when the stripped role matches no id in the chosen table.
        return null;
    }

    public int readInt(String key, int defaultValue) {
        // A null prefs selects the SpeakManager store for the read.
        if (prefs != null) return prefs.getInt(key, defaultValue);
        return SpeakManager.getInstance().getInt(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        if (prefs != null) return prefs.getString(key, defaultValue);
        return SpeakManager.getInstance().getString(key, defaultValue);
    }

    public void writeInt(String key, int value) {
        // commit() writes synchronously and blocks the caller until the value is stored.
        if (prefs != null) prefs.edit().putInt(key, value).commit();
        else SpeakManager.getInstance().putInt(key, value);
    }

    public void writeString(String key, String value) {
        if (prefs != null) prefs.edit().putString(key, value).commit();
        else SpeakManager.getInstance().putString(key, value);
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setKeyEngineType(String key) {
        keyEngineType = key;
    }

    public void setKeyEnginePackage(String key) {
        keyEnginePackage = key;
    }

    /**
     * 每次修改完所有key之后建议调用此方法
     */
    public void buildParams() {
        // Each tag is "[" plus a letter plus the stored int. With nothing stored the result is
        // "[m3][s4][v8][t5][n0][h0][f1][e0][g1]".
        String role = "[m" + readInt(keyRole, 3) + "]";
        String s = "[s" + readInt(keySpeed, 4) + "]";
        String v = "[v" + readInt(keyVolume, 8) + "]";
        String t = "[t" + readInt(keyPitch, 5) + "]";
        String n = "[n" + readInt(keyNumber, 0) + "]";
        String h = "[h" + readInt(keyWord, 0) + "]";
        String f = "[f" + readInt(keyStyle, 1) + "]";
        String e = "[e" + readInt(keyEffect, 0) + "]";

        paramsDefault = role + s + v + t + n + h + f + e + "[g1]";

        role = "[m" + readInt(keyCnRole, 3) + "]";
        s = "[s" + readInt(keyCnSpeed, 4) + "]";
        v = "[v" + readInt(keyCnVolume, 8) + "]";
        t = "[t" + readInt(keyCnPitch, 5) + "]";
        n = "[n" + readInt(keyCnNumber, 0) + "]";
        h = "[h" + readInt(keyCnWord, 0) + "]";
        f = "[f" + readInt(keyCnStyle, 1) + "]";
        e = "[e" + readInt(keyCnEffect, 0) + "]";

        paramsCn = role + s + v + t + n + h + f + e + "[g1]";

        role = "[m" + readInt(keyEnRole, 3) + "]";
        s = "[s" + readInt(keyEnSpeed, 4) + "]";
        v = "[v" + readInt(keyEnVolume, 8) + "]";
        t = "[t" + readInt(keyEnPitch, 5) + "]";
        n = "[n" + readInt(keyEnNumber, 0) + "]";
        h = "[h" + readInt(keyEnWord, 0) + "]";
        f = "[f" + readInt(keyEnStyle, 1) + "]";
        e = "[e" + readInt(keyEnEffect, 0) + "]";

        // Unlike the default and Cn strings, the En string has no trailing "[g1]".
        paramsEn = role + s + v + t + n + h + f + e;
    }

    public String describeParams() {
        // With nothing stored this gives "[rko_jinho][s5][v5][t5][e0][es1]"; the role appears as
        // its string id, not a number.
        return "[r" + getEngineRole() + "]" +
                "[s" + getEngineSpeed() + "]" +
                "[v" + getEngineVolume() + "]" +
                "[t" + getEnginePitch() + "]" +
                "[e" + getEmotion() + "]" +
                "[es" + getEmotionStrength() + "]";
    }

    public void setSpeed(int speed) {
        // The key name is keyThirdSpeed with the package appended, for example "tts_engine_speed"
        // + "com.google.android.tts". The write is skipped only when the stored package is an
        // empty string, because getEnginePackage otherwise supplies a default.
        String pkg = getEnginePackage();
        if (TextUtils.isEmpty(pkg)) return;
        writeInt(keyThirdSpeed + pkg, speed);
    }

    public int getSpeed() {
        String pkg = getEnginePackage();
        // Returns 4 both when no package is set and when nothing is stored for this package.
        if (TextUtils.isEmpty(pkg)) return 4;
        return readInt(keyThirdSpeed + pkg, 4);
    }

    public void setVolume(int volume) {
        String pkg = getEnginePackage();
        if (TextUtils.isEmpty(pkg)) return;
        writeInt(keyThirdVolume + pkg, volume);
    }

    public int getVolume() {
        String pkg = getEnginePackage();
        // Volume defaults to 8 in both fallback cases.
        if (TextUtils.isEmpty(pkg)) return 8;
        return readInt(keyThirdVolume + pkg, 8);
    }

    public void setPitch(int pitch) {
        String pkg = getEnginePackage();
        if (TextUtils.isEmpty(pkg)) return;
        writeInt(keyThirdPitch + pkg, pitch);
    }

    public int getPitch() {
        String pkg = getEnginePackage();
        // Pitch defaults to 5 in both fallback cases.
        if (TextUtils.isEmpty(pkg)) return 5;
        return readInt(keyThirdPitch + pkg, 5);
    }

    public void setEngineVoice(String voice) {
        String pkg = getEnginePackage();
        if (TextUtils.isEmpty(pkg)) return;
        writeString(keyThirdVoice + pkg, voice);
    }

    public String getEngineVoice() {
        String pkg = getEnginePackage();
        // Returns null when no package is set or no voice has been chosen for it.
        if (TextUtils.isEmpty(pkg)) return null;
        return readString(keyThirdVoice + pkg, null);
    }

    public void setEngineSpeed(int speed) {
        writeInt(keyNSpeed, speed);
    }

    /**
     * The N-engine default of 5 differs from the third-party default of 4 in getSpeed.
     */
    public int getEngineSpeed() {
        return readInt(keyNSpeed, 5);
    }

    public void setEngineVolume(int volume) {
        writeInt(keyNVolume, volume);
    }

    public int getEngineVolume() {
        return readInt(keyNVolume, 5);
    }

    public void setEngineRole(String role) {
        writeString(keyNRole, role);
    }

    public String getEngineRole() {
        // Defaults to "ko_jinho", which findSpeakerLabel and describeParams then use.
        return readString(keyNRole, "ko_jinho");
    }

    public void setEnginePitch(int pitch) {
        writeInt(keyNPitch, pitch);
    }

    public int getEnginePitch() {
        return readInt(keyNPitch, 5);
    }

    public void setEngineType(VoiceType voiceType) {
        setEngineType(voiceType, null);
    }

    public void setEngineType(VoiceType voiceType, String engine) {
        // The type and the package go into one editor, so a single commit stores both together.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(keyEngineType, voiceType.ordinal());
            if (engine != null) editor.putString(keyEnginePackage, engine);
            editor.commit();
        } else {
            SpeakManager.getInstance().putInt(keyEngineType, voiceType.ordinal());
            if (engine != null) SpeakManager.getInstance().putString(keyEnginePackage, engine);
        }
    }

    public VoiceType getEngineType() {
        // Falls back to the ThirdVoice ordinal when nothing is stored; a stored value must be a
        // valid ordinal or the array index throws.
        VoiceType voiceType = VoiceType.values()[readInt(keyEngineType, VoiceType.ThirdVoice.ordinal())];
        // This getter has side effects. An IflytekVoice setting is rewritten to ThirdVoice with
        // the default package, and a NaverClovaVoice setting is kept only while TtsManager reports
        // that it is enabled.
        if (voiceType == VoiceType.IflytekVoice) {
            setEngineType(VoiceType.ThirdVoice, "com.google.android.tts");
            voiceType = VoiceType.ThirdVoice;
        } else if (voiceType == VoiceType.NaverClovaVoice) {
            if (!TtsManager.getInstance().isEnabled()) {
                setEngineType(VoiceType.ThirdVoice, "com.google.android.tts");
                voiceType = VoiceType.ThirdVoice;
            }
        }
        return voiceType;
    }

    public String getEnginePackage() {
        return readString(keyEnginePackage, "com.google.android.tts");
    }

    /**
     * 设置默认参数
     */
    public void setDefaultParams(String... keys) {
        // Requires at least eight keys in the order role, speed, volume, pitch, number, word,
        // style, effect; fewer throw ArrayIndexOutOfBoundsException. The cached strings change
        // only at the next buildParams call.
        keyRole = keys[0];
        keySpeed = keys[1];
        keyVolume = keys[2];
        keyPitch = keys[3];
        keyNumber = keys[4];
        keyWord = keys[5];
        keyStyle = keys[6];
        keyEffect = keys[7];
    }

    /**
     * 设置普通话文本用的默认参数
     */
    public void setCnParams(String... keys) {
        // Same order and eight-key minimum as setDefaultParams, for the Cn set.
        keyCnRole = keys[0];
        keyCnSpeed = keys[1];
        keyCnVolume = keys[2];
        keyCnPitch = keys[3];
        keyCnNumber = keys[4];
        keyCnWord = keys[5];
        keyCnStyle = keys[6];
        keyCnEffect = keys[7];
    }

    /**
     * 设置除了普通话、韩语以外其他语言用的默认参数
     */
    public void setEnParams(String... keys) {
        // Same order and eight-key minimum as setDefaultParams, for the En set.
        keyEnRole = keys[0];
        keyEnSpeed = keys[1];
        keyEnVolume = keys[2];
        keyEnPitch = keys[3];
        keyEnNumber = keys[4];
        keyEnWord = keys[5];
        keyEnStyle = keys[6];
        keyEnEffect = keys[7];
    }

    public String getParamsDefault() {
        return paramsDefault;
    }

    public String getParamsCn() {
        return paramsCn;
    }

    public String getParamsEn() {
        return paramsEn;
    }

    /**
     * Requires at least six keys in the order role, speed, volume, pitch, emotion, emotion
     * strength.
     */
    public void setNEngineParams(String... keys) {
        keyNRole = keys[0];
        keyNSpeed = keys[1];
        keyNVolume = keys[2];
        keyNPitch = keys[3];
        keyNEmotion = keys[4];
        keyNEmotionStrength = keys[5];
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setEmotion(int emotion) {
        writeInt(keyNEmotion, emotion);
    }

    public int getEmotion() {
        return readInt(keyNEmotion, 0);
    }

    public String getEmotionLabel() {
        int i = readInt(keyNEmotion, 0);
        // Uses the stored int as an array index.
        return emotionLabels[i][1];
    }

    public void setEmotionStrength(int emotionStrength) {
        writeInt(keyNEmotionStrength, emotionStrength);
    }

    public int getEmotionStrength() {
        return readInt(keyNEmotionStrength, 1);
    }

    public String getEmotionStrengthLabel() {
        int i = readInt(keyNEmotionStrength, 1);
        return emotionStrengthLabels[i][1];
    }

    /**
     * Turns five known voice ids into fixed labels; any other id is returned as stored, and null
     * when no voice is set.
     */
    public String getVoiceLabel() {
        String selected = getEngineVoice();
        if (!TextUtils.isEmpty(selected)) {
            switch (selected) {
                case "ko-kr-x-kob-local":
                    return "혜련";

                case "ko-kr-x-ism-local":
                    return "은혜";

                case "ko-KR-language":
                    return "야니";

                case "ko-kr-x-koc-local":
                    return "민석";

                case "ko-kr-x-kod-local":
                    return "성국";
            }
        }

        return selected;
    }

}
