// Stand-in for com.linecorp.linesdk.LineApiError (the LINE SDK, served by no registry here): why a
// LINE login failed.
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message=" + message + "}";
    }
}
