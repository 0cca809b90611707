package com.zendavia.auth;

/**
 * The outcome of an authentication: a status and, where known, the stored identity.
 */
public class AuthResult<T> {

    /**
     * Clients receive the ordinal, so the order of these constants is part of the protocol.
     */
    public enum Status {
        SUCCESS,
        FAIL,
        INVALID_IDENTITY,
        INVALID_CREDENTIALS,
        NON_CONFIRMED,
        INACTIVE_IDENTITY
    }

    private final Status status;
    private final T identity;

    public AuthResult(Status status) {
        this(status, null);
    }

    public AuthResult(Status status, T identity) {
        this.status = status;
        this.identity = identity;
    }

    public Status getStatus() {
        return status;
    }

    public T getIdentity() {
        return identity;
    }
}
