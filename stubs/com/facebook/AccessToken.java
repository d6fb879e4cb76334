// Plain stand-in for the Facebook access token: the token of the last successful login, in memory.
package com.facebook;

public class AccessToken {

    static volatile AccessToken current;

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public String getToken() {
        return token;
    }
}
