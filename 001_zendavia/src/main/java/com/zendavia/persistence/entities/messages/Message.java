package com.zendavia.persistence.entities.messages;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.managers.ManagersFactory;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Сообщение
 */
@Entity(name = "messages")
@Table(uniqueConstraints = {
        @UniqueConstraint(columnNames = {"resource_id", "type_id", "cloned"})
})
public class Message extends AbstractEntity<Message>
{
    @Lob
    private String body;

    // Together with resource and type, this makes the unique key. A resource holds at most one
    // message per type for each cloned value.
    @Basic
    @JoinColumn(name = "cloned")
    private Integer cloned;

    @Basic
    private String subject;

    @ManyToOne
    @JoinColumn(name = "resource_id")
    private Resource resource;

    public Message() { }

    // Resource and cloned stay null here, and getCloned then reports 0.
    public Message(String body, MessageType type) {
        this.body = body;
        this.type = type;
    }

    /**
     * Тип
     */
    @ManyToOne // Один тип принадлежит многим сообщениям
    @JoinColumn(name = "type_id")
    private MessageType type;

    public MessageType getType()
    {
        return type;
    }

    public void setResource(Resource resource)
    {
        this.resource = resource;
    }

    public Resource getResource()
    {
        return this.resource;
    }

    public void setType(MessageType type)
    {
        this.type = type;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    /**
     * Установка тела сообщения
     */
    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * Сравнение сообщений по типу и ресурсу
     * @return Равны ли
     */
    public boolean equals(Message object)
    {
        // Compares type and resource only, not cloned. The same resource reference, both null
        // included, counts as equal. Otherwise the argument's resource must be non-null.
        return object.getType().equals(this.getType())
                && (object.getResource() == this.getResource() || object.getResource().equals(this.getResource()));
    }

    /**
     * Хэш сообщения
     * @return int Хэш
     */
    @Override
    public int hashCode() {
        // A missing type, resource or API key counts as 0. Only the resource's API key counts. For
        // example, cloned = 1 adds 1 to the sum.
        int code = (getType() == null) ? 0 : getType().hashCode();
        code += (getResource() == null || getResource().getApiKey() == null) ? 0 : getResource().getApiKey().hashCode();
        code += (this.cloned == null) ? 0 : cloned.hashCode();
        return code;
    }

    @Override
    public Message clone()
    {
        // Creates a new stored message with the same resource, subject and body, marked cloned =
        // 1. The type is not copied: with it, the unique key would allow one clone per resource
        // and type. Any exception is dropped, and the result may be null or unsaved.
        Message m = null;
        try
        {
            m = ManagersFactory.getDefault().getForEntity(this).createNew();
            m.setResource(this.getResource());
            m.setSubject(this.getSubject());
            m.setBody(this.getBody());
            m.setCloned(1);
            m.save();
        }
        catch(Exception e) { }

        return m;
    }

    /*
    * Является ли сообщение клоном
     */
    public int getCloned()
    {
        // A null column reads as 0.
        return (this.cloned == null) ? 0 : this.cloned;
    }

    public void setCloned(Integer cloned)
    {
        this.cloned = cloned;
    }
}
