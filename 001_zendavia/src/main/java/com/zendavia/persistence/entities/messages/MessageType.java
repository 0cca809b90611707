/*
 * Maps a message type keyed by a MessagesType constant and carrying a display name, with the
 * messages of that type. Removing a type removes its messages through the cascade. Equality and
 * hashing use the constant's name, so the key must be set before the type is used in sets.
 */
package com.zendavia.persistence.entities.messages;

import com.zendavia.persistence.entities.AbstractEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Тип
 */
@Entity(name = "message_types")
@Table(uniqueConstraints = {
        @UniqueConstraint(columnNames = { "id", "`key`" })
})
public class MessageType extends AbstractEntity<MessageType>
{
    // Stored as the constant's name, not its ordinal, so reordering MessagesType keeps stored rows
    // valid.
    @Enumerated(EnumType.STRING)
    @Column(name = "`key`")
    private MessagesType key;

    @Basic
    private String name;

    @OneToMany(mappedBy = "type", cascade = CascadeType.REMOVE)
    private Set<Message> messages = new HashSet<Message>();

    public MessageType() { }

    public MessageType(MessagesType key, String name) {
        this.key = key;
        this.name = name;
    }

    // valueOf needs the exact constant name, such as ACCOUNT_REMINDER_TYPE, and throws
    // IllegalArgumentException for any other string.
    public void setKey(String key)
    {
        this.key = MessagesType.valueOf(key);
    }

    public void setKey(MessagesType key)
    {
        this.key = key;
    }

    public MessagesType getKey()
    {
        return key;
    }

    public void setName(String name)
    {
        this.name = name;   
    }

    public String getName()
    {
        return name;
    }

    public Set<Message> getMessages() {
        return messages;
    }

    public void setMessages(Set<Message> messages) {
        this.messages = messages;
    }

    // False when the argument has no key; this object's key must be non-null.
    public boolean equals(MessageType object)
    {
        return object.getKey() != null && object.getKey().name().equals(this.getKey().name());
    }

    @Override
    public int hashCode()
    {
        return this.getKey().name().hashCode();
    }
}
