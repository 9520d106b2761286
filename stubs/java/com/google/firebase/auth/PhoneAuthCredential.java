// Stand-in for com.google.firebase.auth.PhoneAuthCredential (firebase-auth, served by no registry
// here): the verification id the user typed a code for.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    private final String verificationId;

    PhoneAuthCredential(String verificationId) {
        this.verificationId = verificationId;
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential{verificationId=" + verificationId + "}";
    }
}
