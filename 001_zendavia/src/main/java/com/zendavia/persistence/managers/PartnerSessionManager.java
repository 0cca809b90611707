/*
 * Finds and creates PartnerSession records that pair an owning user with a requester resource.
 * createFor does not look for an existing session. Callers that want one session per pair call
 * forPartnerByUser first and create only when it returns null.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.requesters.IRequester;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

public class PartnerSessionManager extends Manager {
    private final static PartnerSessionManager instance = new PartnerSessionManager();

    public PartnerSessionManager() {
        super(PartnerSession.class);
    }

    /**
     * The session of this owner and resource, or null when none exists. If several exist, the
     * first one found is returned.
     */
    public PartnerSession forPartnerByUser(IRequester resource,
                                           User user) throws ManagerException {
        CriteriaBuilder builder = getManager().getCriteriaBuilder();
        CriteriaQuery<PartnerSession> query = builder.createQuery(
            PartnerSession.class
        );
        Root<PartnerSession> queryRoot = query.from(PartnerSession.class);
        // No select clause is set, so the query returns the PartnerSession root itself.
        query.where(
            builder.and(
                builder.equal(
                    queryRoot.get("owner").get("id"),
                    builder.parameter(Integer.class, "owner_id")
                ),
                builder.equal(
                    queryRoot.get("resource").get("id"),
                    builder.parameter(Integer.class, "resource_id")
                )
            )
        );
        TypedQuery<PartnerSession> request = getManager().createQuery(query);
        // Both ids are bound as Integer parameters, matching how the where clause declares them.
        request.setParameter("owner_id", user.getId());
        request.setParameter("resource_id", resource.getId());
        // Loads every match and keeps the first; with no order set, which one is first depends on
        // the database.
        return request.getResultList().stream().findFirst().orElse(null);
    }

    /**
     * Always saves a new session without checking for an existing one.
     */
    public PartnerSession createFor(IRequester resource,
                               User user) throws ManagerException {
        PartnerSession session = new PartnerSession();
        session.setOwner(user);
        session.setResource(resource);
        // Stored through the base Manager's save rather than through the entity's own save method.
        save(session);
        return session;
    }
}
