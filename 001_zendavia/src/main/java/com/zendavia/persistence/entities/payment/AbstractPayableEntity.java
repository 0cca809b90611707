package com.zendavia.persistence.entities.payment;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.Entity;

import javax.persistence.MappedSuperclass;

/**
 * Base of the entities that can be paid for.
 *
 * @param <T> the entity
 * @param <A> the currency amount it is priced in
 */
@MappedSuperclass
public abstract class AbstractPayableEntity<T extends Entity, A extends ICurrencyAmount> extends AbstractEntity<T>
        implements IPayable {
}
