/*
 * Maps a row of the fields table: a name, a key, a long description and a link to its field type.
 */
package com.zendavia.persistence.entities.groups;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.fields.FieldType;
import com.zendavia.render.Renderable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

/**
 * A field that groups and forms are made of, of one field type.
 */
@Entity(name = "fields")
public class Field extends AbstractEntity<Field> implements Renderable {

    @Basic
    private String name;

    /**
     * type_id links to the FieldType row; no cascade is declared, so the type is not saved with
     * the field.
     */
    @ManyToOne
    @JoinColumn(name = "type_id")
    private FieldType type;

    /**
     * The column name is written in backquotes because key is a reserved word in MySQL.
     */
    @Basic
    @Column(name = "`key`")
    private String key;

    @Lob
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
