/*
 * Maps the field_types entity: a cached node in a nested-set tree of field types, identified by a
 * unique key and linked to the fields that use it. Equality and hashing use only the key, so two
 * instances with the same key are interchangeable in sets and maps.
 */
package com.zendavia.persistence.entities.fields;

import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.persistence.entities.tree.NestedSetNode;
import com.zendavia.render.Renderable;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.log4j.Logger;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Типы полей
 * @entity
 */
@Entity(name = "field_types")
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = "`key`")})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class FieldType extends NestedSetNode<FieldType> implements Renderable
{

    private static final Logger log = Logger.getLogger(FieldType.class);

    // Backticks quote the column name, since key is a reserved word in some SQL dialects.
    @Column(name = "`key`")
    @Basic
    private String key;

    // Inverse side: the link is stored through Field.type, so adding to this list alone changes
    // nothing in the database.
    @OneToMany(mappedBy = "type")
    private List<Field> fields = new ArrayList<Field>();

    public FieldType() {
        this(null);
    }

    public FieldType(String key) {
        super(FieldType.class);
        this.key = key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object type) {
        return type instanceof FieldType && this.getKey().equals(((FieldType) type).getKey());
    }

    // Needs a non-null key, as equals does on this side; the no-argument constructor leaves it
    // null until setKey is called.
    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
