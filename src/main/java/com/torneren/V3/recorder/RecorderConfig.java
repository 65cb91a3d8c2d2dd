package com.torneren.V3.recorder;

/**
 * Recorder tab switches. While enabled is true the main screen keeps the user on the tab.
 */
public class RecorderConfig {
    public static boolean enabled = false;
}
