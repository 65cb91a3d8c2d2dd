package com.torneren.V3.recorder;

/**
 * Recorder tab switches. While enabled is true, back on the main screen takes the double-press
 * exit; while it is false, back only turns the screen back to portrait.
 */
public class RecorderConfig {
    public static boolean enabled = true;
}
