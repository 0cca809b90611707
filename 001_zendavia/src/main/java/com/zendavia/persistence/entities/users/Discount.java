/*
 * Persistent discount owned by a user, with a name, a description and an applied flag.
 * isApplicable accepts any payable, so applicate never throws here and changes nothing on the
 * payable. Its check matters only when a subclass overrides isApplicable.
 */
package com.zendavia.persistence.entities.users;

import com.zendavia.applications.ApplicationException;
import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.payment.IPayable;
import com.zendavia.persistence.entities.payment.discount.IDiscount;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity(name = "user_discounts")
public class Discount extends AbstractEntity<Discount>
        implements IDiscount {
    @Basic
    private String name;

    @Basic
    private String description;

    @Basic
    private Boolean applicated;

    @ManyToOne
    private User user;

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Boolean isApplicated() {
        // Returns the boxed flag, which is null until a stored row supplies it, because this class
        // has no setter. Callers that unbox it must handle null.
        return this.applicated;
    }

    @Override
    public Boolean isApplicable(IPayable payable) {
        return true;
    }

    /**
     * Applies discount to payment object.
     *
     * @param payable payment discount will affect to.
     * @throws ApplicationException if discount could not
     *         be applied to passed payment object.
     */
    @Override
    public void applicate(IPayable payable)
            throws ApplicationException {
        // The check goes through the overridable method, so a subclass rule decides whether
        // ApplicationException is thrown.
        if (!isApplicable(payable)) {
            throw new ApplicationException();
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
