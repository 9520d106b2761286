// Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth, served by no registry
// here). No SMS is sent: verifyPhoneNumber keeps the options on their FirebaseAuth
// (getPhoneVerification), and the service's answer comes through those callbacks (onCodeSent,
// onVerificationCompleted, onVerificationFailed), called by whoever plays the service (a test).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        options.auth.phoneVerification = options;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        // smsCode is dropped here, unlike Firebase, whose credential carries it.
        return new PhoneAuthCredential(verificationId);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    /** Lets a code be sent again to the same number. */
    public static class ForceResendingToken {
    }
}
