/*
 * Looks up Resource rows through the shared Manager machinery, keyed by API key rather than by
 * primary key. The overridden find and isExists send any object whose class isTargetEntity accepts
 * to the Resource-specific overloads, and hand other entities to the Manager versions.
 * findByAddressAndKey builds its own criteria query on the entity manager from getManager,
 * matching both a nested address value and the API key.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.Resource;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class ResourceManager extends Manager {

    private static final Logger log = Logger.getLogger(ResourceManager.class);

    public ResourceManager() {
        super(Resource.class);
    }

    @Override
    public <T extends Entity> T find(T object) throws ManagerException {
        // The unchecked cast back to T holds because the object's class has just been accepted as
        // the managed Resource type.
        if (isTargetEntity(object.getClass())) {
            return (T) find((Resource) object);
        }
        return super.find(object);
    }

    public Resource find(Resource object) throws ManagerException {
        // Only the apiKey of the passed object is read; its id and other fields play no part in
        // the match.
        return findOneBy("apiKey", object.getApiKey());
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object.getClass())) {
            return isExists((Resource) object);
        }
        return super.isExists(object);
    }

    public boolean isExists(Resource object) throws ManagerException {
        // Existence means the apiKey lookup returned an object, so two Resource objects sharing a
        // key count as the same.
        return null != find(object);
    }

    public Resource findByAddressAndKey(Long address, String apiKey)
            throws ManagerException {
        CriteriaBuilder criteriaBuilder = getManager().getCriteriaBuilder();
        CriteriaQuery<Resource> criteria = criteriaBuilder.createQuery(Resource.class);
        Root<Resource> root = criteria.from(Resource.class);
        // Named parameters keep the values out of the query text. The "address" path walks from
        // the Resource to its address and then to that object's own address field. When several
        // rows match, the first element of the result list is returned, and the query sets no
        // ordering.
        criteria.where(criteriaBuilder.and(
                criteriaBuilder.equal(
                        root.get("address").<Long>get("address"),
                        criteriaBuilder.<Long>parameter(Long.class, "address")
                        ),
                criteriaBuilder.equal(
                        root.get("apiKey"),
                        criteriaBuilder.<String>parameter(String.class, "apiKey")
                        )
                ));
        // Null when nothing matches.
        return getManager().createQuery(criteria)
                .setParameter("address", address)
                .setParameter("apiKey", apiKey)
                .getResultList().stream().findFirst().orElse(null);


    }
}
