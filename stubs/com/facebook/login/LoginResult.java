package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook's sign-in: the token that a successful login gave. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult" + accessToken;
    }
}
