// Stand-in for com.google.firebase.auth.GetTokenResult (firebase-auth, served by no registry
// here): the ID token FirebaseUser.getIdToken answers with.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
