// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, served by no registry here):
// the members the app calls. It signs nobody in by itself: a phone verification keeps the caller's
// callbacks, and signInWithCredential and a provider flow return a Task that waits for the sign-in
// service's answer, given with completeSignIn (what a test does).
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Locale;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private String languageCode;
    PhoneAuthOptions phoneVerification;
    private TaskCompletionSource<AuthResult> signIn;
    private Task<AuthResult> providerSignIn;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, null until a sign-in completes and after signOut. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The language of the SMS and e-mails: the app's (default locale's) language. */
    public void useAppLanguage() {
        languageCode = Locale.getDefault().getLanguage();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /** The phone verification last started by PhoneAuthProvider.verifyPhoneNumber, null before. */
    public PhoneAuthOptions getPhoneVerification() {
        return phoneVerification;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // The credential is ignored. The task completes only through completeSignIn, whereas
        // Firebase checks the code with its service.
        signIn = new TaskCompletionSource<>();
        return signIn.getTask();
    }

    /** Starts the sign-in with an OAuth provider (e.g. "apple.com"); its Task waits for the answer. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        signIn = new TaskCompletionSource<>();
        providerSignIn = signIn.getTask();
        return providerSignIn;
    }

    /** The provider sign-in still waiting for its answer, or null. */
    public Task<AuthResult> getPendingAuthResult() {
        return providerSignIn != null && !providerSignIn.isComplete() ? providerSignIn : null;
    }

    /** The service's answer to the waiting sign-in: user is signed in. */
    public void completeSignIn(final FirebaseUser user) {
        currentUser = user;
        signIn.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
