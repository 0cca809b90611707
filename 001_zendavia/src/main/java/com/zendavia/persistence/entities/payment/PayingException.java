package com.zendavia.persistence.entities.payment;

/**
 * A payment could not be made.
 */
public class PayingException extends Exception {
}
