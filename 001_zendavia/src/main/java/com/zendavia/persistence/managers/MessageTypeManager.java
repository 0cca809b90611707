/*
 * Looks up MessageType records by key, counting a stored record as a match only when its id equals
 * the given type's id.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.messages.MessageType;

public class MessageTypeManager extends Manager {
    public MessageTypeManager() {
        super(MessageType.class);
    }

    @Override
    public <T extends Entity> T find(T entity) throws ManagerException {
        if (isTargetEntity(entity.getClass())) {
            return (T) this.find((MessageType)entity);
        }
        return super.find(entity);
    }

    /**
     * For example, a stored type with key k and id 3 matches a query type (k, 3) but not (k, 5) or
     * an unsaved (k, null). So isExists is false for a new type whose key is taken.
     */
    public MessageType find(MessageType type) throws ManagerException {
        MessageType record = findOneBy("key", type.getKey());
        // Only a stored record with the same id counts as a match
        if (record != null
                && record.getId().equals(type.getId())) {
            return record;
        }
        return null;
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object.getClass())) {
            return isExists((MessageType) object);
        }
        return super.isExists(object);
    }

    public boolean isExists(MessageType object) throws ManagerException {
        return null != find(object);
    }
}
