package com.zendavia.utils;

/**
 * Result of comparing two amounts.
 */
public enum CompareResult {
    EQUALS,
    NULL,
    GREATER,
    LESS
}
