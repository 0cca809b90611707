package com.zendavia.persistence.entities;

/**
 * An entity refused an operation.
 */
public class EntityException extends Exception {
}
