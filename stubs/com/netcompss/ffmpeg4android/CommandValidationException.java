// Stand-in for ffmpeg4android's CommandValidationException (not served here): a command that is
// not an ffmpeg command line.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {
    public CommandValidationException(String message) {
        super(message);
    }
}
