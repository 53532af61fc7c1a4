/*
 * Notified after each KeyboardView layout with the keyboard's own key-to-bounds map.
 */
package com.elvator.phonepackage.keyboard;

import android.graphics.Rect;

import java.util.HashMap;

public interface LayoutListener {
    void onKeysLaidOut(HashMap<KeyItem, Rect> keyRectMap);
}
