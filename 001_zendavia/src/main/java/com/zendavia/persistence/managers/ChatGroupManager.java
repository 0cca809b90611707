/*
 * Looks up ChatGroup records by name. find and isExists route ChatGroup entities to a name match
 * and pass other entities to the base Manager.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.users.chat.ChatGroup;

import org.apache.log4j.Logger;

public class ChatGroupManager extends Manager {
    private static final Logger log = Logger.getLogger(ChatGroupManager.class);

    public ChatGroupManager() {
        super(ChatGroup.class);
    }

    @Override
    public <T extends Entity> T find(T entity) throws ManagerException {
        if (isTargetEntity(entity.getClass())) {
            return (T) this.find((ChatGroup)entity);
        }
        return super.find(entity);
    }

    /**
     * Two groups with the same name count as the same record, whatever their ids.
     */
    public ChatGroup find(ChatGroup group) throws ManagerException {
        return findOneBy("name", group.getName());
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object.getClass())) {
            return isExists((ChatGroup) object);
        }
        return super.isExists(object);
    }

    /**
     * True when a stored group has this name.
     */
    public boolean isExists(ChatGroup object) throws ManagerException {
        return null != find(object);
    }
}
