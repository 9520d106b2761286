// Stand-in for com.linecorp.linesdk.LineCredential (the LINE SDK, served by no registry here):
// what a LINE login grants.
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
