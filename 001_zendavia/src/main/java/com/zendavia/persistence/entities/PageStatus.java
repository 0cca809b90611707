/*
 * Names the three publication states a page can be in.
 */
package com.zendavia.persistence.entities;

public enum PageStatus{
	
	DRAFT,
	
	PUBLISHED,
	
	HIDDEN;
}
