/*
 * Persistent value of one ResourceProperties key for one resource. The unique constraint allows at
 * most one row per resource and property pair, and the second-level cache keeps rows in read-write
 * mode. The fields are public as well as reachable through accessors. equals(ResourceProperty)
 * compares only owner and key, not the value.
 */
package com.zendavia.persistence.entities.resources;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.requesters.IRequesterProperty;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This entity represents concrete resource property.
 */
@Entity(name = "resource_properties")
@Table(uniqueConstraints = {
		@UniqueConstraint(columnNames = {
				"resource_id",
				"property"
		})
})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ResourceProperty extends AbstractEntity<ResourceProperty>
		implements IRequesterProperty {

    /**
     * The owner of this field.
     */
    @ManyToOne
    @JoinColumn(name = "resource_id")
    public Resource resource;

    /**
     * Property definition.
     */
    @Enumerated(EnumType.ORDINAL)
    public ResourceProperties property;

    /**
     * Property value.
     */
    @Lob
    public String value;

    // No-argument constructor used by JPA when loading rows.
    public ResourceProperty() {
    }

    public ResourceProperty(Resource resource, ResourceProperties property, String value) {
        this.resource = resource;
        this.property = property;
        this.value = value;
    }

    // Leaves property and value null for the caller to fill in before the row gets its key.
    public ResourceProperty(Resource resource) {
        this.resource = resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return this.resource;
    }

    // The key is stored by ordinal. Reordering or inserting constants in ResourceProperties
    // therefore changes which property existing rows refer to.
    public void setProperty(ResourceProperties property) {
        this.property = property;
    }

    public ResourceProperties getProperty() {
        return this.property;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    /**
     * Checks if passed object refers to the same resource and property.
     * @param object comparison object.
     * @return comparison result.
     */
    public boolean equals(ResourceProperty object) {
        // This overloads rather than overrides Object.equals, so collections and Hibernate, which
        // call equals(Object), use the inherited version. The argument must not be null. A null
        // resource or property in the argument gives false even when this object's own field is
        // also null.
        if (object.getResource() != null
                && object.getResource().equals(this.getResource())) {
            if (object.getProperty() != null
                    && object.getProperty().equals(this.getProperty())) {
                return true;
            }
        }
        return false;
    }
}
