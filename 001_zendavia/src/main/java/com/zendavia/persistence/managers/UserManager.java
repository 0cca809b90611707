/*
 * Finds User rows by email and pages through the ids of users whose lastPresenceActivity exceeds a
 * fixed threshold. find and isExists send User objects to the email-based overloads and other
 * entities to the inherited Manager versions. The idle-id page and the idle-id count both run the
 * query built by _getIdleIdsQuery.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.User;

import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class UserManager extends Manager {

    private static final Logger log = Logger.getLogger(UserManager.class);

    public UserManager() {
        super(User.class);
    }

    @Override
    public <T extends Entity> T find(T object) throws ManagerException {
        if (isTargetEntity(object.getClass())) {
            return (T) find((User) object);
        }
        return super.find(object);
    }

    public User find(User object) throws ManagerException {
        // Matching is on email alone, so the passed object's id is ignored.
        return findOneBy("email", object.getEmail());
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object)) {
            return isExists((User) object);
        }
        return super.isExists(object);
    }

    public boolean isExists(User object) throws ManagerException {
        User user = find(object);
        if (user != null) {
            return true;
        }
        // When no user has this email, the answer falls to the inherited Manager check rather than
        // being false.
        return super.isExists(object);
    }

    public List<Integer> getIdleIds(Integer from, Integer count) throws ManagerException {
        CriteriaQuery<Integer> query = _getIdleIdsQuery();
        TypedQuery<Integer> request = getManager().createQuery(query);
        // from is a zero-based offset and count a page size. For example, from 20 and count 10
        // return the 21st to 30th ids, in whatever order the query yields, since it sets no
        // ordering.
        request.setFirstResult(from);
        request.setMaxResults(count);
        return request.getResultList();
    }
    
    public Integer getIdleIdsCount() throws ManagerException {
        // The count loads every matching id and takes the list's size, so it costs as much as
        // fetching all of them.
        return getManager().createQuery(_getIdleIdsQuery()).getResultList().size();
    }
    
    private CriteriaQuery<Integer> _getIdleIdsQuery() throws ManagerException {
        CriteriaBuilder builder = getManager().getCriteriaBuilder();
        CriteriaQuery<Integer> query = builder.createQuery(Integer.class);
        Root<User> user = query.from(User.class);
        query.select(user.<Integer>get("id"));
        // A fresh query is built on each call, and only the id column is selected.
        query.where(builder.gt(user.<Integer>get("lastPresenceActivity"), 300000));              
        return query;
    }
    
}
