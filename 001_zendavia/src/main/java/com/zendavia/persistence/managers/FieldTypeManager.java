/*
 * Looks up FieldType records by key. find and isExists route FieldType and its subclasses to a key
 * match and other entities to the base Manager.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.fields.FieldType;

import org.apache.log4j.Logger;

public class FieldTypeManager extends Manager {
    private static final Logger log = Logger.getLogger(FieldTypeManager.class);

    public FieldTypeManager() {
        super(FieldType.class);
    }

    @Override
    public <T extends Entity> T find(T entity) throws ManagerException {
        // Tests assignability directly, so subclasses of FieldType take the key path too.
        if (FieldType.class.isAssignableFrom(entity.getClass())) {
            return (T) this.find((FieldType)entity);
        }
        return super.find(entity);
    }

    public FieldType find(FieldType type) throws ManagerException {
        return findOneBy("key", type.getKey());
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (FieldType.class.isAssignableFrom(object.getClass())) {
            return isExists((FieldType) object);
        }
        return super.isExists(object);
    }

    /**
     * True when a stored type has the same key, regardless of id.
     */
    public boolean isExists(FieldType object) throws ManagerException {
        return null != find(object);
    }
}
