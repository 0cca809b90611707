package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;

/**
 * Hands out the managers of the entities.
 */
public interface IManagersFactory {

    /**
     * The entity class's own manager where one exists, else a plain manager for the class.
     */
    Manager getForEntity(Class<? extends Entity> entityClass) throws ManagerException;

    /**
     * The manager of the entity's class (the entity may be a lazy proxy).
     */
    Manager getForEntity(Entity entity) throws ManagerException;

    /**
     * The manager of the given manager class.
     */
    <T extends Manager> T getManager(Class<T> managerClass) throws ManagerException;

    /**
     * Forgets what the calling thread has loaded, so that its next reads see what others
     * committed.
     */
    void clear();
}
