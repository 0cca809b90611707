package com.zendavia.persistence.entities;

import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagerException;

/**
 * A stored record: it has an id and is saved and removed through its manager.
 */
public interface Entity {

    Integer getId();

    void save() throws ManagerException;

    void remove() throws ManagerException;

    Manager getDAO() throws ManagerException;
}
