// Stand-in for Umeng share's Config (not served here): the dialog the app hands in for progress.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
