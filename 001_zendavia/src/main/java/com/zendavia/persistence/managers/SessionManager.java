/*
 * Provides Session lookups by identifier through getInstance, which returns one eagerly created
 * instance; the public constructor still allows separate instances to be built.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.users.Session;

public class SessionManager extends Manager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public SessionManager() {
        super(Session.class);
    }
    
    public Session getByIdentifier(String identifier) throws ManagerException {
        return getOrCreateBy("identifier", identifier);
    }

}
