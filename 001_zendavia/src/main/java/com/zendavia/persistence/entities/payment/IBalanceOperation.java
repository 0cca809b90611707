/*
 * Describes one recorded balance change: when it happened, the currency amount moved, and whether
 * it increased or decreased the balance.
 */
package com.zendavia.persistence.entities.payment;

/**
 * One recorded change of a balance.
 */
public interface IBalanceOperation {

    void setDate(Long date);

    Long getDate();

    ICurrencyAmount getAmount();

    void setAmount(ICurrencyAmount value);

    void setType(BalanceOperations type);

    BalanceOperations getType();
}
