// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, served by no registry here):
// the result of a sign-in, with the member the app calls.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
