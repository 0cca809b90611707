/*
 * Declares a named discount that reports whether it has been applied and whether it fits a
 * payable, and applies itself, possibly throwing ApplicationException.
 */
package com.zendavia.persistence.entities.payment.discount;

import com.zendavia.applications.ApplicationException;
import com.zendavia.persistence.entities.payment.IPayable;

/**
 * A discount that applies to payables.
 */
public interface IDiscount {

    String getName();

    Boolean isApplicated();

    Boolean isApplicable(IPayable payable);

    void applicate(IPayable payable) throws ApplicationException;
}
