package com.zendavia.auth.adapters;

import com.zendavia.auth.AuthResult;
import com.zendavia.auth.Identity;
import com.zendavia.config.readers.ConfigReaderException;
import com.zendavia.utils.Registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the authenticators: checks an identity against the stored ones.
 */
public abstract class AbstractAuthenticator<T extends Identity> {

    private final Map<Object, T> storage = new HashMap<Object, T>();

    public abstract AuthResult<T> authenticate(T identity);

    /**
     * Identities kept in memory by id.
     */
    protected Map<Object, T> getStorage() {
        return storage;
    }

    protected long getSessionDuration() {
        try {
            return Registry.getApiServerConfig().getSessionDuration();
        } catch (ConfigReaderException e) {
            throw new IllegalStateException(e);
        }
    }
}
