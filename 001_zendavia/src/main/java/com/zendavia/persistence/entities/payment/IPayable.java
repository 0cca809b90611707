package com.zendavia.persistence.entities.payment;

/**
 * Something that can be paid for.
 */
public interface IPayable {
}
