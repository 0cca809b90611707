package com.zendavia.persistence.entities.users;

/**
 * Enumeration, which holds identificators for gender of user.
 */
public enum Gender {
    /**
     * Declaration order sets ordinal(); keep it if any mapping stores Gender by ordinal.
     */
    MALE,    
    FEMALE
}
