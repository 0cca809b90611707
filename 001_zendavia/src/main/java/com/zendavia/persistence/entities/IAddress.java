package com.zendavia.persistence.entities;

/**
 * A network address held as a number.
 */
public interface IAddress {

    Long getAddress();
}
