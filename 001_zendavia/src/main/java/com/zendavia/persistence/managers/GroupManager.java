/*
 * Reads Group records: name-based find and isExists, a total count, and paged id listings for
 * walking all groups. Callers can combine getCount with getIds to know how many pages exist. For
 * example, 45 groups with count 10 give pages 0 to 4, the last holding 5 ids.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.persistence.entities.groups.Group;

import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

public class GroupManager extends Manager {
    private static final Logger log = Logger.getLogger(GroupManager.class);
    /**
     * Shared instance created at class load; the public constructor still allows others.
     */
    private static final GroupManager instance = new GroupManager();

    public static GroupManager getInstance() {
        return instance;
    }

    public GroupManager() {
        super(Group.class);
    }

    @Override
    public <T extends Entity> T find(T entity) throws ManagerException {
        if (isTargetEntity(entity.getClass())) {
            return (T) this.find((Group)entity);
        }
        return super.find(entity);
    }

    /**
     * Matches by name only, so an unsaved group with a stored name finds the stored record.
     */
    public Group find(Group group) throws ManagerException {
        return findOneBy("name", group.getName());
    }

    @Override
    public boolean isExists(Entity object) throws ManagerException {
        if (isTargetEntity(object.getClass())) {
            return isExists((Group) object);
        }
        return super.isExists(object);
    }

    public boolean isExists(Group object) throws ManagerException {
        return null != find(object);
    }

    /**
     * Counts every Group row with a single COUNT query; the result is a Long even though ids are
     * read as Integer.
     */
    public Long getCount() throws ManagerException {
        CriteriaBuilder builder = getManager().getCriteriaBuilder();
        CriteriaQuery<Long> query = builder.createQuery(
            Long.class
        );
        Root<Group> entity = query.from(Group.class);
        query.select(
            builder.count(entity)
        );
        return getManager().createQuery(query).getSingleResult();
    }

    /**
     * Pages start at zero. For example, page 2 with count 10 skips 20 rows and returns up to 10
     * ids, in the order of their ids.
     */
    public List<Integer> getIds(int page, int count) throws ManagerException {
        CriteriaBuilder builder = getManager().getCriteriaBuilder();
        CriteriaQuery<Integer> query = builder.createQuery(
            Integer.class
        );
        Root<Group> queryRoot = query.from(Group.class);
        query.select(
            queryRoot.get("id")
        );
        // Ordering by id keeps pages stable, so consecutive pages neither repeat nor skip rows
        // while the table is unchanged.
        query.orderBy(builder.asc(queryRoot.get("id")));
        TypedQuery<Integer> request = getManager().createQuery(query);
        // page * count is int arithmetic, so very large arguments wrap before reaching the query.
        request.setFirstResult(page * count);
        request.setMaxResults(count);
        return request.getResultList();
    }
}
