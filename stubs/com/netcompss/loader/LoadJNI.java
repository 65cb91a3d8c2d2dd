// Stand-in for ffmpeg4android's LoadJNI (not served here). There is no ffmpeg library in this
// build: run checks that it was given an ffmpeg command line and then reports that it cannot run
// it.
package com.netcompss.loader;

import android.content.Context;
import android.text.TextUtils;

import com.netcompss.ffmpeg4android.CommandValidationException;

public class LoadJNI {

    public void run(String[] command, String workFolder, Context context) throws CommandValidationException {
        if (command == null || command.length < 2 || !"ffmpeg".equals(command[0])) {
            throw new CommandValidationException("not an ffmpeg command line");
        }
        throw new UnsupportedOperationException("ffmpeg is not available in this build; cannot run: "
                + TextUtils.join(" ", command));
    }
}
