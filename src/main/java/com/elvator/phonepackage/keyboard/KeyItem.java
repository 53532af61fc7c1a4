/*
 * Mutable key label whose object identity serves as KeyboardView's map key.
 */
package com.elvator.phonepackage.keyboard;

public class KeyItem {
    public CharSequence text;
}
