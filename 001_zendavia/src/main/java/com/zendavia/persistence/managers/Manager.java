package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.PluralAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.Type;

import org.apache.log4j.Logger;
import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Reads and stores the records of one entity class through the calling thread's EntityManager.
 * Lookups take property paths of the entity ("email", "user.id", "type.key") and bind the values
 * as query parameters. save and remove commit at once.
 */
public class Manager {

    private static final Logger log = Logger.getLogger(Manager.class);

    /**
     * The comparison operators that lookups accept; "IS" and "IS NOT" compare with null.
     */
    private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=", "LIKE",
            "IS", "IS NOT");

    private final Class<? extends Entity> entityClass;

    public Manager(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    /**
     * The calling thread's EntityManager.
     */
    public EntityManager getManager() throws ManagerException {
        return ManagersFactory.getDefault().getEntityManager();
    }

    /**
     * The table of an entity class: the name given by @Table, else the entity name, else the class
     * name.
     */
    public static String getEntityName(Class<?> entityClass) {
        Table table = entityClass.getAnnotation(Table.class);
        if (table != null && !table.name().isEmpty()) {
            return table.name();
        }
        javax.persistence.Entity entity = entityClass.getAnnotation(javax.persistence.Entity.class);
        if (entity != null && !entity.name().isEmpty()) {
            return entity.name();
        }
        return entityClass.getSimpleName();
    }

    /**
     * True if the class (or the class behind a lazy proxy) is this manager's entity class.
     */
    public boolean isTargetEntity(Class<?> clazz) {
        return clazz != null && entityClass.equals(ManagersFactory.getEntityClass(clazz));
    }

    public boolean isTargetEntity(Object object) {
        return object != null && isTargetEntity(object.getClass());
    }

    /**
     * The record with this id, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T find(Integer id) throws ManagerException {
        if (id == null) {
            return null;
        }
        try {
            return (T) getManager().find(entityClass, id);
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot find " + entityClass.getSimpleName() + " " + id, e);
        }
    }

    /**
     * The stored record with the id of the given entity, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T find(T entity) throws ManagerException {
        if (entity == null || entity.getId() == null) {
            return null;
        }
        try {
            return (T) getManager().find(HibernateProxyHelper.getClassWithoutInitializingProxy(entity), entity.getId());
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot find " + entity.getClass().getSimpleName() + " " + entity.getId(), e);
        }
    }

    /**
     * True if a record with the entity's id is stored.
     */
    public boolean isExists(Entity entity) throws ManagerException {
        if (entity == null || entity.getId() == null) {
            return false;
        }
        try {
            return null != getManager().find(HibernateProxyHelper.getClassWithoutInitializingProxy(entity), entity.getId());
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot find " + entity.getClass().getSimpleName() + " " + entity.getId(), e);
        }
    }

    public <T extends Entity> List<T> findAll() throws ManagerException {
        return findMatches(new String[0], new Object[0]);
    }

    /**
     * The first record whose property at the path equals the value (null matches null), or null.
     */
    public <T extends Entity> T findOneBy(String path, Object value) throws ManagerException {
        return findOneMatched(new String[] {path}, new Object[] {value});
    }

    /**
     * The records whose property at the path equals the value (null matches null).
     */
    public <T extends Entity> List<T> findBy(String path, Object value) throws ManagerException {
        return findMatches(new String[] {path}, new Object[] {value});
    }

    /**
     * The records whose properties at the paths equal the values.
     */
    public <T extends Entity> List<T> findMatches(String[] paths, Object[] values) throws ManagerException {
        try {
            return getResults(createMatchQuery(paths, values, null));
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot query " + entityClass.getSimpleName() + " by " + Arrays.toString(paths), e);
        }
    }

    public <T extends Entity> T findOneMatched(String[] paths, Object[] values) throws ManagerException {
        return findOneMatched(paths, values, null);
    }

    /**
     * The first record whose property at each path compares with its value by its operator
     * ("=", "<>", "<", "LIKE", ...; "IS" with null), or null.
     */
    public <T extends Entity> T findOneMatched(String[] paths, Object[] values, String[] operators)
            throws ManagerException {
        try {
            List<T> result = getResults(createMatchQuery(paths, values, operators).setMaxResults(1));
            return result.isEmpty() ? null : result.get(0);
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot query " + entityClass.getSimpleName() + " by " + Arrays.toString(paths), e);
        }
    }

    /**
     * The record whose property at the path equals the value; if there is none, a new record with
     * that value is stored and returned. The path is a property ("identifier") or the id of an
     * associated entity ("user.id").
     */
    public <T extends Entity> T getOrCreateBy(String path, Object value) throws ManagerException {
        T record = findOneBy(path, value);
        if (record == null) {
            record = createNew();
            setProperty(record, path.split("\\."), value);
            save(record);
        }
        return record;
    }

    /**
     * A new, unsaved instance of the entity class.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T createNew() throws ManagerException {
        try {
            return (T) entityClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ManagerException("Cannot create " + entityClass.getSimpleName(), e);
        }
    }

    /**
     * At most max ids of the stored records.
     */
    public List<Integer> getIds(int max) throws ManagerException {
        try {
            return getManager().createQuery("select e.id from " + entityClass.getName() + " e", Integer.class)
                    .setMaxResults(max)
                    .getResultList();
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot list the ids of " + entityClass.getSimpleName(), e);
        }
    }

    /**
     * Stores the entity in its own transaction: a new one is inserted, a stored one updated.
     */
    public void save(Entity entity) throws ManagerException {
        inTransaction("save", entity, manager -> {
            if (entity.getId() == null) {
                manager.persist(entity);
            } else {
                manager.merge(entity);
            }
        });
    }

    /**
     * Deletes the entity in its own transaction.
     */
    public void remove(Entity entity) throws ManagerException {
        inTransaction("remove", entity,
                manager -> manager.remove(manager.contains(entity) ? entity : manager.merge(entity)));
    }

    /**
     * Runs the change in a transaction of its own, committed at once, unless one is already open.
     */
    private void inTransaction(String verb, Entity entity, Consumer<EntityManager> change) throws ManagerException {
        EntityManager manager = getManager();
        EntityTransaction transaction = manager.getTransaction();
        boolean own = !transaction.isActive();
        try {
            if (own) {
                transaction.begin();
            }
            change.accept(manager);
            if (own) {
                transaction.commit();
            }
        } catch (RuntimeException e) {
            rollback(manager, own);
            throw new ManagerException("Cannot " + verb + " " + entity.getClass().getSimpleName(), e);
        }
    }

    /**
     * Runs an HQL query with named parameters.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(String hql, String[] names, Object[] values) throws ManagerException {
        try {
            Query query = getManager().createQuery(hql);
            for (int i = 0; i < names.length; i++) {
                query.setParameter(names[i], values[i]);
            }
            return query.getResultList();
        } catch (RuntimeException e) {
            throw new ManagerException("Cannot run the query " + hql, e);
        }
    }

    /**
     * A failed change leaves the persistence context unusable: roll back and forget it.
     */
    private void rollback(EntityManager manager, boolean own) {
        try {
            if (own && manager.getTransaction().isActive()) {
                manager.getTransaction().rollback();
            }
            manager.clear();
        } catch (RuntimeException e) {
            log.error("Cannot roll back", e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> getResults(Query query) {
        return query.getResultList();
    }

    /**
     * select e from Entity e [left join e.a j0 ...] where j0.b = :p0 and ... Each path prefix is
     * joined once; a null value with "=" or "IS" becomes "is null", with "<>", "!=" or "IS NOT"
     * "is not null".
     */
    private Query createMatchQuery(String[] paths, Object[] values, String[] operators) throws ManagerException {
        StringBuilder joins = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        Map<String, String> aliases = new HashMap<String, String>();
        List<Object> parameters = new ArrayList<Object>();
        for (int i = 0; i < paths.length; i++) {
            String[] parts = paths[i].split("\\.");
            String alias = "e";
            for (int j = 0; j < parts.length - 1; j++) {
                String prefix = String.join(".", Arrays.copyOf(parts, j + 1));
                String join = aliases.get(prefix);
                if (join == null) {
                    join = "j" + aliases.size();
                    aliases.put(prefix, join);
                    joins.append(" left join ").append(alias).append('.').append(parts[j]).append(' ').append(join);
                }
                alias = join;
            }
            String property = alias + "." + parts[parts.length - 1];
            String operator = operators == null ? "=" : operators[i].trim().toUpperCase();
            if (!OPERATORS.contains(operator)) {
                throw new ManagerException("Unknown operator " + operator);
            }
            Object value = toPropertyType(parts, values[i]);
            conditions.append(i == 0 ? " where " : " and ").append(property);
            if (value == null && (operator.equals("=") || operator.equals("IS"))) {
                conditions.append(" is null");
            } else if (value == null && (operator.equals("<>") || operator.equals("!=") || operator.equals("IS NOT"))) {
                conditions.append(" is not null");
            } else {
                if (operator.equals("IS")) {
                    operator = "=";
                } else if (operator.equals("IS NOT") || operator.equals("!=")) {
                    operator = "<>";
                }
                conditions.append(' ').append(operator).append(" :p").append(parameters.size());
                parameters.add(value);
            }
        }
        Query query = getManager().createQuery("select e from " + entityClass.getName() + " e" + joins + conditions);
        for (int i = 0; i < parameters.size(); i++) {
            query.setParameter("p" + i, parameters.get(i));
        }
        return query;
    }

    /**
     * A string given for an enum property becomes the constant of that name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object toPropertyType(String[] parts, Object value) throws ManagerException {
        if (!(value instanceof String)) {
            return value;
        }
        Class<?> type = getPropertyType(parts);
        if (type.isEnum()) {
            return Enum.valueOf((Class) type, (String) value);
        }
        return value;
    }

    /**
     * The Java type of the property at the path, following the associations.
     */
    @SuppressWarnings("rawtypes")
    private Class<?> getPropertyType(String[] parts) throws ManagerException {
        ManagedType<?> owner = getManager().getMetamodel().managedType(entityClass);
        Class<?> javaType = entityClass;
        for (String part : parts) {
            Attribute<?, ?> attribute = owner.getAttribute(part);
            Type<?> type = attribute.isCollection()
                    ? ((PluralAttribute) attribute).getElementType()
                    : ((SingularAttribute) attribute).getType();
            javaType = type.getJavaType();
            if (type instanceof ManagedType) {
                owner = (ManagedType<?>) type;
            }
        }
        return javaType;
    }

    /**
     * True if the name is the id property of the entity class.
     */
    private boolean isIdOf(Class<?> entity, String name) throws ManagerException {
        for (SingularAttribute<?, ?> attribute : getManager().getMetamodel().entity(entity).getSingularAttributes()) {
            if (attribute.isId() && attribute.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the property at the path on a new record: a property of the record, or an associated
     * entity given by its id.
     */
    private void setProperty(Entity record, String[] parts, Object value) throws ManagerException {
        try {
            ManagedType<?> owner = getManager().getMetamodel().managedType(entityClass);
            Attribute<?, ?> attribute = owner.getAttribute(parts[0]);
            Object propertyValue = toPropertyType(new String[] {parts[0]}, value);
            if (parts.length == 2 && isIdOf(getPropertyType(new String[] {parts[0]}), parts[1])) {
                propertyValue = getManager().find(getPropertyType(new String[] {parts[0]}), value);
            } else if (parts.length > 1) {
                throw new ManagerException("Cannot create " + entityClass.getSimpleName() + " by " + String.join(".", parts));
            }
            Field field = (Field) attribute.getJavaMember();
            field.setAccessible(true);
            field.set(record, propertyValue);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ManagerException("Cannot create " + entityClass.getSimpleName() + " by " + String.join(".", parts), e);
        }
    }
}
