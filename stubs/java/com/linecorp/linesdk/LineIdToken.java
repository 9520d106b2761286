// Stand-in for com.linecorp.linesdk.LineIdToken (the LINE SDK, served by no registry here): the
// OpenID Connect ID token of a LINE login, a JWT whose payload holds the user's id ("sub") and,
// when the user shares it, "email". The signature is not checked here (no LINE keys to check it
// against): the server that receives the raw token checks it.
package com.linecorp.linesdk;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class LineIdToken {
    private final String rawString;
    private final String subject;
    private final String email;

    /** Reads the claims of rawString; IllegalArgumentException or JSONException if it is no JWT. */
    public LineIdToken(String rawString) throws JSONException {
        String[] parts = rawString.split("\\.");
        if (parts.length < 2)
            throw new IllegalArgumentException("not a JWT");
        JSONObject payload = new JSONObject(new String(
                Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                StandardCharsets.UTF_8));
        this.rawString = rawString;
        this.subject = payload.getString("sub");
        this.email = payload.has("email") ? payload.getString("email") : null;
    }

    public String getRawString() {
        return rawString;
    }

    public String getSubject() {
        return subject;
    }

    public String getEmail() {
        return email;
    }
}
