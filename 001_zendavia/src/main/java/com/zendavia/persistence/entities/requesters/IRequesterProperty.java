package com.zendavia.persistence.entities.requesters;

/**
 * A stored property of a requester.
 */
public interface IRequesterProperty {

    String getValue();
}
