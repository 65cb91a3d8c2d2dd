package com.torneren.V3.model;

/**
 * Markers of a secured network in a Wi-Fi scan's capability string.
 */
public class X1WiFi {
    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String WPA2 = "WPA2";
}
