// Plain stand-in for the Firebase Auth Facebook provider: wraps the Facebook token in a credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
