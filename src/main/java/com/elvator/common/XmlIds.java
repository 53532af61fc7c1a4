/*
 * Holds one int constant, for gestures, assigned in a static block.
 */
package com.elvator.common;

public final class XmlIds {
    public static final int gestures;

    static {
        gestures = 2131492865;
    }
}
