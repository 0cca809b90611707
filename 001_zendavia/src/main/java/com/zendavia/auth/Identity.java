package com.zendavia.auth;

import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagerException;

/**
 * Something that an authenticator can check: a stored record with its manager.
 *
 * @param <G> the group its interactors belong to
 */
public interface Identity<G> {

    Integer getId();

    Long getLastAccessTime();

    Manager getDAO() throws ManagerException;
}
