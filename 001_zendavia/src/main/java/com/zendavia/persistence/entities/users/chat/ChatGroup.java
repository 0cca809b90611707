/*
 * A persisted, renderable chat group, stored under the entity name chat_groups, that adds only a
 * name to what AbstractEntity provides.
 */
package com.zendavia.persistence.entities.users.chat;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.render.Renderable;

import javax.persistence.Basic;
import javax.persistence.Entity;

/**
 * A named group that chats are filed under.
 */
@Entity(name = "chat_groups")
public class ChatGroup extends AbstractEntity<ChatGroup> implements Renderable {

    @Basic
    private String name;

    /**
     * No setter is declared, so the name is written only through field access, such as JPA
     * loading.
     */
    public String getName() {
        return name;
    }
}
