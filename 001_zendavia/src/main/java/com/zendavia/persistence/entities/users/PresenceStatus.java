package com.zendavia.persistence.entities.users;

/**
 * Possible statues of broadcasting mode of presence.
 */
public enum PresenceStatus {
    /**
     * User is online and have got session.
     * 					(user accesses).
     */
    ONLINE,
    
    /**
     * User is offline, it has got sesions.
     * 					(user accesses, messages exchanged).
     */
    OFFLINE,
    
    /**
     * User is broadcasting presence on privates and groups.
     */
    BROADCAST,
    
    /**
     * User is inactive and has not got any long-time session.
     */
    INACTIVE;
}
