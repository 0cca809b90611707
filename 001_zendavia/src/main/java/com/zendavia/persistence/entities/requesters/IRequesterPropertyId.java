package com.zendavia.persistence.entities.requesters;

/**
 * Identifies a kind of requester property.
 */
public interface IRequesterPropertyId {
}
