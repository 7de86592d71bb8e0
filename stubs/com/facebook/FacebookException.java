package com.facebook;

/** Stand-in for Facebook's sign-in: a login that failed, with its message. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
