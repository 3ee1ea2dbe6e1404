package com.quavador;

/**
 * Process-wide mutable switches for debug and verbose output, both off by default.
 */
final public class DebugFlags {
    public static boolean debugEnabled = false;

    public static boolean verboseEnabled = false;

}
