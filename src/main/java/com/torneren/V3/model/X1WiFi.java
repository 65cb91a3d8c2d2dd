package com.torneren.V3.model;

/**
 * Security markers found in a Wi-Fi scan result's capabilities.
 */
public class X1WiFi {
    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String WPA2 = "WPA2";
}
