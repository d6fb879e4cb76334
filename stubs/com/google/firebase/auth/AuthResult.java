// Plain stand-in for the Firebase Auth sign-in result; the signed-in user is read from FirebaseAuth.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {}
}
