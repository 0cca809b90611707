package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.payment.IBalance;
import com.zendavia.utils.CompareResult;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Target;

/**
 * A user's credit balance held as a Double, together with the set of operations recorded against
 * it.
 */
@Entity(name = "users_balance")
public class Balance extends AbstractEntity<Balance>
    implements IBalance<Balance, Double>
{
    @Basic
    private Double amount;

    @OneToOne
    private User user;

    @OneToMany
    @Target(BalanceOperation.class)
    private Set<BalanceOperation> operations = new HashSet<BalanceOperation> ();

    @Override
    public Set<BalanceOperation> getOperations() {
        return this.operations;
    }

    /**
     * get value of Balance
     * @return balance value
     */
    @Override
    public Double getValue() {
        return this.amount;
    }

    /**
     * Sets values of balance
     * @param balance value to set
     */
    @Override
    public void setValue(Double balance) {
        this.amount = balance;
    }

    /**
     * Increase balance of credits
     * @param credits incrementation value
     */
    @Override
    public void increase(Balance credits) {
        // Both amounts are unboxed, so a null on either side throws NullPointerException. There is
        // no lower or upper bound.
        this.amount = this.amount + credits.amount;
    }

    /**
     * Decrease balance of credits
     * @param credits decrementation value
     */
    @Override
    public void decrease(Balance credits) {
        // Nothing stops the result going below zero: 5.0 minus 8.0 stores -3.0. Check isEnough
        // first where that matters.
        this.amount = this.amount - credits.amount;
    }

    /**
     * Compares credits amount with current value
     * @param credits
     * @return comparison result
     */
    @Override
    public CompareResult compare(Balance credits) {
        // Result is from the argument's side: balance 10.0 and credits 15.0 give GREATER. Equal
        // values, including both null, give EQUALS; an argument of 0.0 gives NULL.
        return Objects.equals(this.amount, credits.amount) ? CompareResult.EQUALS
                : credits.isNull() ? CompareResult.NULL
                        : (credits.amount > this.amount ? CompareResult.GREATER
                                : CompareResult.LESS);
    }

    /**
     * Compares current value with passed credits amount
     * @return true if current value is greater or equals amount
     *         value.
     */
    @Override
    public Boolean isEnough(Balance amount) {
        // Inclusive: a balance of 10.0 is enough for 10.0. A null on either side throws when
        // unboxed.
        return this.amount >= amount.getValue();
    }

    /**
     * Compares current value with passed amount value
     * @return true if current value is greater or equals amount
     *         value.
     */
    @Override
    public Boolean isEnough(Double amount) {
        return this.amount >= amount;
    }

    /**
     * Checks if balance holds 0.0 credits value.
     * @return check result.
     */
    @Override
    public Boolean isNull() {
        // Exact comparison: leftovers from floating-point arithmetic, such as 0.1 + 0.2 - 0.3,
        // count as non-zero. A null amount throws.
        return this.amount == 0.0d;
    }

    /**
     * Returns balance value as a string.
     * @return string representation of balance value.
     */
    @Override
    public String getString() {
        return String.valueOf(this.amount);
    }
}
