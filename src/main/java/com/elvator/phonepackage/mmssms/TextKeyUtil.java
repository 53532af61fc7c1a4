package com.elvator.phonepackage.mmssms;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * 搜索用的文字键。
 */
public class TextKeyUtil {
    private static Transliterator toLatin;

    /**
     * The first letter of each character's pinyin, lower case ("张三" gives "zs"); other letters and digits are
     * kept as they are, everything else is dropped.
     */
    public static synchronized String toPinyinInitials(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
                String latin = toLatin.transliterate(String.valueOf(ch));
                if (!latin.isEmpty() && Character.isLetter(latin.charAt(0))) {
                    sb.append(latin.charAt(0));
                }
            } else if (Character.isLetterOrDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
