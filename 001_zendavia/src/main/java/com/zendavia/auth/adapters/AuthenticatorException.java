package com.zendavia.auth.adapters;

/**
 * An authenticator could not decide.
 */
public class AuthenticatorException extends Exception {
}
