// Stand-in for com.linecorp.linesdk.LineApiResponseCode (the LINE SDK, served by no registry
// here): how a LINE login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    /**
     * These are only three of the SDK's response codes.
     */
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
