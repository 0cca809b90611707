/*
 * Persists an IPv4 address as a number and compares entities by that number alone, leaving the id
 * out.
 */
package com.zendavia.persistence.entities;

import javax.persistence.Basic;
import javax.persistence.Entity;

/**
 * An IPv4 address stored as a long (127.0.0.1 is 2130706433). Two addresses with the same value
 * are equal.
 */
@Entity(name = "ip_addresses")
public class IPAddress extends AbstractEntity<IPAddress> implements IAddress {

    @Basic
    private Long address;

    @Override
    public Long getAddress() {
        return address;
    }

    public void setAddress(Long address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IPAddress)) {
            return false;
        }
        Long other = ((IPAddress) object).getAddress();
        // Two null addresses count as equal, and ids are not compared, so an unsaved copy matches
        // a saved row with the same value.
        return getAddress() == null ? other == null : getAddress().equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: null hashes to 0, any other value to the Long's hash.
        return getAddress() == null ? 0 : getAddress().hashCode();
    }
}
