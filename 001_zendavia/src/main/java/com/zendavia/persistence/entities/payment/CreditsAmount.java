package com.zendavia.persistence.entities.payment;

import com.zendavia.persistence.entities.AbstractEntity;

import javax.persistence.Entity;

/**
 * An amount of credits, the currency of balances and products.
 */
@Entity(name = "credits_amounts")
public class CreditsAmount extends AbstractEntity<CreditsAmount> implements ICurrencyAmount {
}
