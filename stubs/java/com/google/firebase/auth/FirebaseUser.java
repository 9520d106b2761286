// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, served by no registry here):
// a signed-in user as the sign-in service gives it, with the members the app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String phoneNumber;
    private final String idToken;

    /** phoneNumber: the verified number (with dial code) or null; idToken: the Firebase ID token. */
    public FirebaseUser(String phoneNumber, String idToken) {
        this.phoneNumber = phoneNumber;
        this.idToken = idToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The user's ID token as the service issued it (no service here to refresh it from). */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored here; Firebase would fetch a fresh token.
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
