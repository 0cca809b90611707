package com.zendavia.persistence.entities.payment;

/**
 * An amount of some currency.
 */
public interface ICurrencyAmount {
}
