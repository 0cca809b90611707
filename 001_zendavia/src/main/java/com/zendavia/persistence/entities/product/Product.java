/*
 * Persistent product with a name and a description, priced through its payable base class in
 * credit amounts. It shares one table with any subclasses, which are told apart by the entity_type
 * column.
 */
package com.zendavia.persistence.entities.product;

import com.zendavia.persistence.entities.payment.AbstractPayableEntity;
import com.zendavia.persistence.entities.payment.CreditsAmount;

import javax.persistence.Basic;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.hibernate.annotations.PolymorphismType;

/**
 * Rows whose entity_type is products load as this class. With explicit polymorphism, Hibernate
 * returns them only to queries that name this class itself.
 */
@Entity(name = "products")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@org.hibernate.annotations.Entity(polymorphism = PolymorphismType.EXPLICIT)
@DiscriminatorColumn(
        name = "entity_type",
        discriminatorType = DiscriminatorType.STRING
)
@DiscriminatorValue("products")
public class Product extends AbstractPayableEntity<Product, CreditsAmount> {

    @Basic
    private String name;

    @Basic
    private String description;

    /**
     * There are no setters, so name and description are filled only when the entity is loaded from
     * the table.
     */
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
    
}
