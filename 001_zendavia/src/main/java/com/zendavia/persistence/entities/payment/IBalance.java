package com.zendavia.persistence.entities.payment;

import com.zendavia.utils.CompareResult;

import java.util.Set;

/**
 * A balance of credits with its history of operations.
 *
 * @param <T> the balance class, whose amounts are added, taken and compared
 * @param <V> the value type
 */
public interface IBalance<T extends IBalance<T, V>, V extends Number> {

    Set<? extends IBalanceOperation> getOperations();

    V getValue();

    void setValue(V value);

    void increase(T credits);

    void decrease(T credits);

    CompareResult compare(T credits);

    Boolean isEnough(T amount);

    Boolean isEnough(V amount);

    Boolean isNull();

    String getString();
}
