/*
 * Swaps characters for substitutes, but only when SmsMessage.calculateLength reports in its fourth
 * element that the text does not fit the GSM 7-bit encoding.
 */
package com.klinker.android.send_message;

import android.telephony.SmsMessage;

public class GsmCharsetUtils {
    /**
     * Paired by position with toChars: the character at index i here is replaced by the character
     * at the same index there, so both strings must keep the same length and order.
     */
    public static String fromChars = "\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf\u03c0\u03c1\u03c3\u03c2\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9\u03ac\u03ad\u03ae\u03af\u03cc\u03cd\u03ce\u03ca\u03cb\u0390\u03b0\u0391\u0392\u0395\u0396\u0397\u0399\u039a\u039c\u039d\u039f\u03a1\u03a4\u03a5\u03a7\u0386\u0388\u0389\u038a\u038c\u038f\u03aa\u03ab\u0170\u0171\u0150\u0151\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u00c0\u00c2\u00c3\u00c8\u00ca\u00cc\u00ce\u00d2\u00d5\u00d9\u00db\u00e2\u00e3\u00ea\u00ee\u00f5\u00fa\u00fb\u00e7\u011b\u0161\u010d\u0159\u017e\u010f\u0165\u0148\u00e1\u00ed\u00e9\u00f3\u00fd\u016f\u011a\u0160\u010c\u0158\u017d\u010e\u0164\u0147\u00c1\u00c9\u00cd\u00d3\u00dd\u00da\u016e\u0155\u013a\u013e\u00f4\u0154\u0139\u013d\u00d4\u00cf\u00ef\u00eb\u00cb";

    public static String toChars = "AB\u0393\u0394EZH\u0398IK\u039bMN\u039eO\u03a0P\u03a3\u03a3TY\u03a6X\u03a8\u03a9AEHIOY\u03a9IYIYABEZHIKMNOPTYXAEHIO\u03a9IY\u00dc\u00fc\u00d6\u00f6acelnszzACELNSZZAAAEEIIOOUUaaeiouucescrzdtnaieoyuESCRZDTNAEIOYUUrlloRLLOIIee";

    public static String replaceNonGsmChars(String text) {
        // Only texts that are not entirely made up of GSM 7-bit characters are changed
        if (SmsMessage.calculateLength(text, false)[3] != SmsMessage.ENCODING_7BIT) {
            // Loop through the text and replace the unsupported characters
            for (int i = 0; i < fromChars.length(); i++) {
                // Each pass replaces every occurrence of one character, so the loop makes one full
                // pass over the text per character in fromChars.
                text = text.replaceAll(fromChars.substring(i, i + 1), toChars.substring(i, i + 1));
            }

        }

        return text;
    }

}
