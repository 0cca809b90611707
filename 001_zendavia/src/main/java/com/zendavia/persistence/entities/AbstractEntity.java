package com.zendavia.persistence.entities;

import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the entities: a generated integer id; save and remove go through the entity's manager.
 *
 * @param <T> the concrete entity
 */
@MappedSuperclass
public abstract class AbstractEntity<T extends Entity> implements Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Stores the entity and commits at once.
     */
    @Override
    public void save() throws ManagerException {
        getDAO().save(this);
    }

    /**
     * Deletes the entity and commits at once.
     */
    @Override
    public void remove() throws ManagerException {
        getDAO().remove(this);
    }

    /**
     * The manager of this entity's class.
     */
    @Override
    public Manager getDAO() throws ManagerException {
        return ManagersFactory.getDefault().getForEntity(this);
    }
}
