/*
 * Looks up IPAddress records by their numeric address and creates one the first time an unknown
 * address is requested.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.IPAddress;

import org.apache.log4j.Logger;

public class IPAddressManager extends Manager {
    private static final Logger log = Logger.getLogger(IPAddressManager.class);

    public IPAddressManager() {
        super(IPAddress.class);
    }

    @Override
    public <T extends Entity> T find(T entity) throws ManagerException {
        if (isTargetEntity(entity)) {
            return (T) this.find((IPAddress)entity);
        }
        return super.find(entity);
    }

    /**
     * Matches on the address value only.
     */
    public IPAddress find(IPAddress address) throws ManagerException {
        return findOneBy("address", address.getAddress());
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object)) {
            return isExists((IPAddress) object);
        }
        return super.isExists(object);
    }

    public boolean isExists(IPAddress object) throws ManagerException {
        return null != find(object);
    }

    /**
     * Widens the int with its sign kept, so for example -1 is looked up as -1L, not as 4294967295.
     */
    public IPAddress getByAddress(Integer address) throws ManagerException {
        return getByAddress(Long.valueOf(address.longValue()));
    }

    /**
     * Never returns null: it returns either the stored record or a newly saved one.
     */
    public IPAddress getByAddress(Long address) throws ManagerException {
        IPAddress record = findOneBy("address", address);
        if (record != null) {
            return record;
        }
        // Unknown address: store it on first lookup
        record = new IPAddress();
        record.setAddress(address);
        record.save();
        return record;
    }
}
