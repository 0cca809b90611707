/*
 * Maps a cached group with a unique name and key, a description, and three inverse collections:
 * group fields, forms and the users in it. The group cascades persist and remove to its fields and
 * forms, while users are only listed. Field lookups match by the id of the underlying Field, while
 * hashing uses the name, so the name must be set before a group goes into a hash-based collection.
 * getDAO returns the manager that the default factory gives for this entity.
 */
package com.zendavia.persistence.entities.groups;

import com.zendavia.features.IFeatureInteractorsGroup;
import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.EntityException;
import com.zendavia.persistence.entities.Nullable;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.managers.Manager;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.render.Renderable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.log4j.Logger;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Группа
 */
@Entity(name = "groups")
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = "name"), @UniqueConstraint(columnNames = "`key`")})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Group extends AbstractEntity<Group> implements Renderable, IFeatureInteractorsGroup<User>, Nullable
{
    @Transient
    private static final Logger log = Logger.getLogger(Group.class);

    @Basic
    private String name;

    @Basic
    @Column(name = "`key`")
    private String key;

    @Basic
    private String description;

    /**
     * Поля группы
     */
    @OneToMany(mappedBy = "group", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private Set<GroupField> fields = new HashSet<GroupField>();

    /**
     * Формы группы
     */
    @OneToMany(mappedBy = "group", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private Set<Form> forms = new HashSet<Form>();

    // Only fills the inverse collection; Form.group is the owning side, so the form's group must
    // also be set for the link to be stored.
    public void addForm(Form form)
    {
        forms.add(form);
    }

    public void setForms(Set<Form> forms)
    {
        this.forms = forms;
    }

    // Same rule as addForm: User.group holds the link, so the user's group must be set too.
    @Override
    public void addInteractor(User interactor)
    {
        interactors.add(interactor);
    }

    @Override
    public void removeInteractor(User interactor)
    {
        interactors.remove(interactor);
    }

    /**
     * Пользователи в группе
     */
    @OneToMany(mappedBy = "group")
    private Set<User> interactors = new HashSet<User>();

    public Collection<User> getInteractors()
    {
        return interactors;
    }

    public void setInteractors(Set<User> users)
    {
        this.interactors = users;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    // Removes every group field whose Field has the same id as the argument. Taking it out of the
    // set does not delete its row, since only persist and remove cascade and no orphan removal is
    // declared.
    public void removeField(Field field) throws EntityException
    {
        fields.removeIf(groupField -> groupField.getField().getId().equals(field.getId()));
    }

    public boolean hasField(Field field) throws EntityException
    {
        return fields.stream().anyMatch(groupField -> groupField.getField().getId().equals(field.getId()));
    }

    // Adds without the id check that hasField makes; set membership uses GroupField's own equals
    // and hashCode.
    public void addField(GroupField field)
    {
        fields.add(field);
    }

    public Set<GroupField> getFields()
    {
        return fields;
    }

    public void setFields(Set<GroupField> fields)
    {
        this.fields = fields;
    }

    // Uses Form's hashCode and equals(Object), not the key-based equals(Form) overload.
    public boolean hasForm(Form form)
    {
        return forms.contains(form);
    }

    public Set<Form> getForms()
    {
        return forms;
    }

    /**
     * Получение ключа для группы
     *
     * @return key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Установка ключа группы
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * Возвращает Manager этой группы
     * @return Manager
     */
    @Override
    public Manager getDAO() throws ManagerException
    {
        return ManagersFactory.getDefault().getForEntity(this);    
    }

    /**
     * Группа никогда не является пустым объектом
     * @return false
     */
    public boolean isNull() {
        return false;
    }

    
    // Overload of equals: groups with the same name count as equal, which fits the unique name
    // column; otherwise the superclass's equals decides. The argument needs a non-null name.
    public boolean equals(Group group) {
        // Если имена совпадают, то объект точно тот же
        if(group.getName().equals(this.getName())) {
            return true;
        }
        return super.equals(group);
    }
    
    /**
     * Хэш группы по имени
     * @return Хэш
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
