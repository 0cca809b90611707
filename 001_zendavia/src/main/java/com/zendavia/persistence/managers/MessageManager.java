package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.messages.MessageType;

public class MessageManager extends Manager {
    public MessageManager() {
        super(Message.class);
    }

    @Override
    public <T extends Entity> T find(T entity) throws ManagerException {
        if (isTargetEntity(entity.getClass())) {
            return (T) this.find((Message)entity);
        }
        return super.find(entity);
    }

    /**
     * Matches on type key and resource id. A missing type or resource passes null as the compared
     * value.
     */
    public Message find(Message message) throws ManagerException {
        return findOneMatched(
            new String[] {
                "type.key",
                "resource.id"
            },
            new Object[] {
                message.getType() != null ? message.getType().getKey() : null,
                message.getResource() != null ? message.getResource().getId() : null
            },
            new String[] {
                "=",
                "="
            }
        );
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object.getClass())) {
            return isExists((Message) object);
        }
        return super.isExists(object);
    }

    public boolean isExists(Message object) throws ManagerException {
        return null != find(object);
    }

    /**
     * First looks for a message of this type and resource whose cloned field is null, then for one
     * of this type that belongs to no resource. For example, with type id 7 and resource id 12 it
     * tries (7, 12), then (7, null). It returns null when neither exists. type and resource must
     * not be null.
     */
    public Message findByresource(MessageType type,
                                            Resource resource) throws ManagerException {
        Message message = findOneMatched(
            new String[] {
                "type.id",
                "resource.id",
                "cloned"
            },
            new Object[] {
                type.getId(),
                resource.getId(),
                null
            },
            new String[] {
                "=",
                "=",
                "IS"
            }
        );
        if (message != null) {
            return message;
        }
        // Fallback lookup: the message of this type that belongs to no resource
        message = findOneMatched(
                new String[] {
                        "type.id",
                        "resource.id",
                        "cloned"
                },
                new Object[] {
                        type.getId(),
                        null,
                        null
                },
                new String[] {
                        "=",
                        "IS",
                        "IS"
                }
        );
        return message;
    }
}
