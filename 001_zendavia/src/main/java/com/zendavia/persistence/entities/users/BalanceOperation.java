package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.payment.BalanceOperations;
import com.zendavia.persistence.entities.payment.CreditsAmount;
import com.zendavia.persistence.entities.payment.IBalanceOperation;
import com.zendavia.persistence.entities.payment.ICurrencyAmount;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Target;

/**
 * One entry in a balance history: the amount moved, when, and what kind of operation it was.
 */
@Entity(name = "users_balance_operations")
public class BalanceOperation
    extends AbstractEntity<BalanceOperation>
        implements IBalanceOperation
{
    @ManyToOne
    @Target(CreditsAmount.class)
    private ICurrencyAmount amount;

    /** Operation date value. */
    @Basic
    private Long date;

    /**
     * Stored by constant name, so reordering BalanceOperations is harmless, but renaming a
     * constant breaks rows already saved.
     */
    @Enumerated (EnumType.STRING)
    private BalanceOperations type;

    /**
     * Sets operation date
     *
     * @param date value to set.
     */
    @Override
    public void setDate(Long date) {
        // No unit conversion happens here; every writer must use the same unit for rows to
        // compare.
        this.date = date;
    }

    /**
     * Gets operation date
     *
     * @return performing date in unix-form
     */
    @Override
    public Long getDate() {
        return this.date;
    }

    /**
     * Gets operation performed amount.
     *
     * @return performed amount.
     */
    @Override
    public ICurrencyAmount getAmount() {
        return this.amount;
    }

    /**
     * Sets operation amount value.
     *
     * @param value to set.
     */
    @Override
    public void setAmount(ICurrencyAmount value) {
        this.amount = value;
    }

    /**
     * Sets type of operation.
     */
    @Override
    public void setType(BalanceOperations type) {
        this.type = type;
    }

    /**
     * Gets type of operation.
     *
     * @return value of operation.
     */
    @Override
    public BalanceOperations getType() {
        return this.type;
    }
}
