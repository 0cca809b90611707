package com.zendavia.persistence.entities.users;

/**
 * This class holds user status information.
 * User status can be: active, inativated, waiting registration confirm,
 */
public enum Status {
    /**
     * User is active.
     */
    ACTIVE,
    /**
     * User account has been inactivated by some reason;
     * Note:
     * 	This status does not affect to active sessions and it
     * 	needs to be provided to logout already authorized users.
     */
    INACTIVE,

    /**
     * User account has been created but it must be confirmed to be registred
     * in internet for concrete resource, or pay and etc. to be activated.
     */
    CONFIRMATION_WAIT,
    
    /**
     * The spelling is part of the constant: valueOf and any by-name mapping need "REGISTRED"
     * exactly.
     */
    REGISTRED;
}
