package com.zendavia.persistence.entities.geo;

import com.zendavia.persistence.entities.AbstractEntity;

import javax.persistence.Entity;

/**
 * A region that cities belong to.
 */
@Entity(name = "regions")
public class Region extends AbstractEntity<Region> {
}
