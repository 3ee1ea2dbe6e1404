package com.seldania.xiaome.util;

/**
 * Choices made during the robot creation steps, read later when the robot is saved and when it speaks.
 */
public class TrainConstant {
    /** "1" man, "0" woman; "" when not chosen. */
    public static String sex = "";
    /** The chosen TTS voice name; "" when not chosen. */
    public static String voiceParame = "";
}
