// Stand-in for the LINE SDK's LineApiError (not served here): a failed sign-in's message.
package com.linecorp.linesdk;

public class LineApiError {
    public static final LineApiError DEFAULT = new LineApiError(null);

    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
