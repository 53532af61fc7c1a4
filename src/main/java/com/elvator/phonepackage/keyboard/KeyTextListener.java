/*
 * Receives the text of each key KeyboardView reports as chosen.
 */
package com.elvator.phonepackage.keyboard;

public interface KeyTextListener {
    void onKeyText(CharSequence text);
}
