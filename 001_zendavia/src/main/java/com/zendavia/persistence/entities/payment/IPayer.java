/*
 * Declares a payer that pays for a payable item, failing with PayingException, and keeps a set of
 * discounts it can add or remove.
 */
package com.zendavia.persistence.entities.payment;

import com.zendavia.persistence.entities.payment.discount.IDiscount;

import java.util.Set;

/**
 * Someone who pays, and may hold discounts.
 */
public interface IPayer {

    void pay(IPayable item) throws PayingException;

    void removeDiscount(IDiscount discount);

    void addDiscount(IDiscount discount);

    Set<IDiscount> getDiscounts();

    Boolean hasDiscounts();
}
