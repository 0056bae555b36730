/*
 * Holds a shared string constant whose value equals its name.
 */
package com.solnorex.app.utils;

public class GlobalContext {
    public static final String IMAGE_CACHE = "IMAGE_CACHE";
}
