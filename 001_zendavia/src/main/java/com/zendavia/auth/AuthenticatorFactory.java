/*
 * A single shared instance maps an identity class to its authenticator. Lookup is by the exact
 * class, so an adapter must be registered under the same class it is asked for by, such as
 * IRequester.class in AccessibleApplication.
 */
package com.zendavia.auth;

import com.zendavia.auth.adapters.AbstractAuthenticator;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Holds one authenticator per identity type.
 */
public class AuthenticatorFactory {

    private static final AuthenticatorFactory instance = new AuthenticatorFactory();

    /**
     * A ConcurrentHashMap lets registration and lookups come from different threads; an
     * unregistered class yields null from getAdapter.
     */
    private final Map<Class<?>, AbstractAuthenticator<?>> adapters = new ConcurrentHashMap<Class<?>, AbstractAuthenticator<?>>();

    public static AuthenticatorFactory getInstance() {
        return instance;
    }

    public void setAdapter(Class<?> identity, AbstractAuthenticator<?> adapter) {
        adapters.put(identity, adapter);
    }

    @SuppressWarnings("unchecked")
    public <T extends Identity> AbstractAuthenticator<T> getAdapter(Class<T> identity) {
        // The unchecked cast relies on setAdapter having paired each class with an authenticator
        // for that type.
        return (AbstractAuthenticator<T>) adapters.get(identity);
    }
}
