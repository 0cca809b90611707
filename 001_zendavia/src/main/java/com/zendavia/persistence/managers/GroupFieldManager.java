package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.groups.GroupField;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

public class GroupFieldManager extends Manager {
    public GroupFieldManager() {
        super(GroupField.class);
    }

    /**
     * Get-or-create: if no link exists, a new GroupField is returned, saved at once when the group
     * is stored already (else it is stored with the group, which cascades to it). getSingleResult
     * throws NonUniqueResultException on duplicate links, and that exception is not caught here.
     */
    public GroupField getBy(Field field, Group group) throws ManagerException {
        CriteriaBuilder builder = getManager().getCriteriaBuilder();
        CriteriaQuery<GroupField> query = builder.createQuery(
            GroupField.class
        );
        Root<GroupField> queryRoot = query.from(GroupField.class);
        query.select(
            queryRoot.alias("gf")
        );
        query.where(
            builder.and(
                builder.equal(
                    queryRoot.get("group").get("id"),
                    builder.parameter(Integer.class, "group_id")
                ),
                builder.equal(
                    queryRoot.get("field").get("id"),
                    builder.parameter(Integer.class, "field_id")
                )
            )
        );
        GroupField result;
        try {
            TypedQuery<GroupField> request = getManager().createQuery(query);
            // Both ids are bound to parameters declared as Integer in the criteria.
            request.setParameter("group_id", group.getId());
            request.setParameter("field_id", field.getId());
            result = request.getSingleResult();
        } catch (NoResultException e) {
            // Create the link when none exists yet
            result = new GroupField(group, field);
            if (group.getId() != null) {
                result.save();
            }
        }
        // Reached only if the query itself returns null; no row found is handled by the catch
        // above.
        if (result == null) {
            throw new ManagerException();
        }
        return result;
    }
}
