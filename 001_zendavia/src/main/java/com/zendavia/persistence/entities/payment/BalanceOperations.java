package com.zendavia.persistence.entities.payment;

/**
 * The kinds of balance operation. Stored by name.
 */
public enum BalanceOperations {
    /** Credits added to the balance. */
    INCREASE,
    /** Credits taken from the balance. */
    DECREASE
}
