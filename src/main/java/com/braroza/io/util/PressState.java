package com.braroza.io.util;

/**
 * The press shared by a view's touch listener: when the finger went down, in milliseconds.
 */
public final class PressState {
    public long downTime;
}
