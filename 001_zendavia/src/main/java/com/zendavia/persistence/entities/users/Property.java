package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.render.Renderable;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This entity represents concrete user profile property.
 */
@Entity(name = "properties")
@Table(uniqueConstraints = {
		@UniqueConstraint(columnNames = {
				"profile_id",
				"field_id"
		})
})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Property extends AbstractEntity<Property> implements Renderable {

    /**
     * The owner of this field.
     */
    @ManyToOne
    @JoinColumn(name = "profile_id")
    private Profile profile;

    /**
     * Property definition.
     */
    @ManyToOne
    @JoinColumn(name = "field_id")
    private Field field;

    /**
     * Property value.
     */
    @Basic
    private String value;

    /**
	 * Gets definition of this property.
	 * <br>
	 * <br>
	 * @return definition of this property.
	 */
	public Field getField() {
		// Rows live in Hibernate's read-write second-level cache: changes made through Hibernate
		// keep cached copies current, but direct SQL changes are not seen.
		return field;
	}

	/**
	 * Sets definition of this property.
	 * <br>
	 * <br>
	 * @param field definition of this property.
	 */
	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * Get owner of this property.
	 * <br>
	 * <br>
	 * @return owner of this property.
	 */
	public Profile getProfile() {
		return this.profile;
	}

	/**
	 * Set owner of this property.
	 * <br>
	 * <br>
	 * @param owner of this property.
	 */
	public void setProfile(Profile owner) {
		// A profile holds at most one property per field, as the unique constraint on profile_id
		// and field_id enforces; moving a row onto an occupied pair fails when flushed.
		this.profile = owner;
	}

	/**
	 * Returns value of this property. Property value used for search and
	 * describing of user.
	 * 
	 * @return value of this property.
	 */
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Sets value for this property.
	 * <br>
	 * <br>
	 * @param value for this property.
	 */
	public void setValue(String value) {
		// The value is a plain string with no format checks here.
		this.value = value;
	}
}
