/*
 * Reads the ids of Field records linked to a given Group through GroupField rows, built with the
 * JPA Criteria API.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.groups.Field;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.groups.GroupField;

import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

public class FieldManager extends Manager {
    /**
     * Shared instance created at class load; the public constructor still allows other instances.
     */
    private final static FieldManager instance = new FieldManager();

    public static FieldManager getInstance() {
        return instance;
    }

    public FieldManager() {
        super(Field.class);
    }

    /**
     * Selects each field id whose correlated subquery counts at least one GroupField row pairing
     * that field with the group. For example, a field linked twice counts 2 and appears once,
     * while an unlinked field counts 0 and is dropped. No order is set, so the database decides
     * the id order.
     */
    public List<Integer> getIdsBy(Group group) throws ManagerException {
        CriteriaBuilder builder = getManager().getCriteriaBuilder();
        CriteriaQuery<Integer> query = builder.createQuery(
            Integer.class
        );
        Root<Field> field = query.from(Field.class);
        field.alias("f");
        query.select(field.get("id"));
        Subquery<Long> subquery = query.subquery(Long.class);
        Root<GroupField> groupField = subquery.from(GroupField.class);
        subquery.select(
            builder.count(
                groupField
            )
        );
        subquery.where(
            builder.and(
                builder.equal(
                    groupField.get("field").get("id"),
                    field.get("id")
                ),
                builder.equal(
                    groupField.get("group").get("id"),
                    builder.parameter(Integer.class, "group")
                )
            )
        );
        query.where(
            builder.gt(subquery, 0)
        );
        TypedQuery<Integer> request = getManager().createQuery(query);
        // Binds the named parameter declared in the subquery to the group's id.
        request.setParameter("group", group.getId());
        return request.getResultList();
    }
}
