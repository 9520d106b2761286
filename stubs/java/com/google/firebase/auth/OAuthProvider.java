// Stand-in for com.google.firebase.auth.OAuthProvider (firebase-auth, served by no registry here):
// the provider (e.g. "apple.com") an OAuth sign-in asks for. With no sign-in service here, nothing
// reads the provider or its scopes.
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {

    public static Builder newBuilder(String providerId) {
        return new Builder();
    }

    public static class Builder {
        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
