/*
 * Maps a form of a group, stored in group_forms, with a name, key, description and a set of form
 * fields. A form belongs to one group through group_id and carries the cascade for its fields, so
 * persisting, merging or removing a form does the same to them. Collections use the inherited
 * equals(Object), while the equals(Form) overload compares keys.
 */
package com.zendavia.persistence.entities.groups;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.groups.forms.FormField;
import com.zendavia.render.Renderable;
import com.zendavia.struct.TreeNodeException;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "group_forms")
public class Form extends AbstractEntity<Form> implements Renderable {

    @Basic
    private String name;

    @Basic
    @Column(name = "`key`")
    private String key;
    
    @Basic
    private String description;
    
    /**
     * Persisting a new form also persists an unsaved group it points to; this side holds the
     * group_id column.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "group_id")
    private Group group;

    @OneToMany(mappedBy = "form", cascade = {CascadeType.PERSIST, CascadeType.REMOVE, CascadeType.MERGE})
    private Set<FormField> fields = new HashSet<FormField>();
    
    public Form() { }
    
    public Form(Group group, String name) {
        this.group = group;
        this.name = name;
    }    

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Set membership here relies on FormField's hashCode and equals(Object), not its
     * equals(FormField) overload.
     */
    public void addField(FormField field) throws TreeNodeException {
        if(!hasField(field))
        {
            fields.add(field);
        }
    }

    public boolean hasField(FormField field) throws TreeNodeException {
        return fields.contains(field);
    }

    public void removeField(FormField field) throws TreeNodeException {
        fields.remove(field);
    }

    public Set<FormField> getFields() throws TreeNodeException {
        return fields;
    }

    public void setFields(Set<FormField> fields) {
        this.fields = fields;
    }

    /**
     * Overloads rather than overrides equals, so it is chosen only when the argument's static type
     * is Form, as in FormField.equals; the argument needs a non-null key.
     */
    public boolean equals(Form object) {
        return object.getKey().equals(this.getKey());
    }
}
