// Stand-in for com.linecorp.linesdk.auth.LineLoginApi (the LINE SDK, served by no registry here).
// getLoginIntent gives the Intent that asks for a LINE login (the channel and the scopes as
// extras); no LINE app or login page is here to answer it. Whoever answers (a test) puts the
// result into the result Intent: EXTRA_RESPONSE_CODE (a LineApiResponseCode), and on SUCCESS
// EXTRA_ACCESS_TOKEN and EXTRA_ID_TOKEN (the raw JWT), else EXTRA_ERROR_MESSAGE.
// getLoginResultFromIntent reads it back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes())
            scopes.add(scope.getCode());
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_RESPONSE_CODE))
            return error("no login result in the intent");
        LineApiResponseCode code = (LineApiResponseCode) intent.getSerializableExtra(EXTRA_RESPONSE_CODE);
        if (code != LineApiResponseCode.SUCCESS)
            return new LineLoginResult(code, null, null,
                    new LineApiError(intent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        try {
            return new LineLoginResult(code,
                    new LineCredential(new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN))),
                    new LineIdToken(intent.getStringExtra(EXTRA_ID_TOKEN)), null);
        } catch (Exception e) { // no ID token, or not a JWT
            return error("bad ID token: " + e);
        }
    }

    private static LineLoginResult error(String message) {
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError(message));
    }
}
