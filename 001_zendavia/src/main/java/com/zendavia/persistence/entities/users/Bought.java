package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.product.Product;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * This type of entity describes possibility (or exist already paid)
 * payment for some user and some product of it.
 */
@Entity(name = "user_payments")
public class Bought extends AbstractEntity<Bought> {
    
    /**
     * Payment owner.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User owner;
    
    /**
     * Bought product.
     */
    @ManyToOne
    @JoinColumn(name = "product_id")
    private Product product;

    /**
     * Gets owner of payment.
     * <br>
     * <br>
     * @return the owner.
     */
    public User getOwner() {
        // Many-to-one: one user can own any number of these rows.
        return this.owner;
    }

    /**
     * Sets owner of payment.
     * <br>
     * <br>
     * @param owner the owner to set.
     */
    public void setOwner(User owner) {
        this.owner = owner;
    }

    /**
     * Gets possiable payment object.
     * <br>
     * <br>
     * @return the paymentObject.
     */
    public Product getProduct() {
        return this.product;
    }

    /**
     * Sets possible paid object.
     * <br>
     * <br>
     * @param payable the paymentObject to set.
     */
    public void setProduct(Product payable) {
        // No unique constraint is declared, so the same user and product pair may appear in
        // several rows.
        this.product = payable;
    }
}
