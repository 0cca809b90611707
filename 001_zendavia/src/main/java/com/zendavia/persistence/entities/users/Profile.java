package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.groups.Form;
import com.zendavia.persistence.entities.groups.forms.FormField;
import com.zendavia.render.Renderable;
import com.zendavia.struct.TreeNodeException;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

/**
 * The profile of a user: the values of its group's fields. It shares its primary key with its
 * user (User.profile is joined by primary key), so "user.id" finds the same profile as
 * User.getProfile().
 */
@Entity(name = "profiles")
public class Profile extends AbstractEntity<Profile> implements Renderable {

    @OneToOne(mappedBy = "profile")
    private User user;

    @OneToMany(mappedBy = "profile", cascade = CascadeType.REMOVE)
    private Set<Property> properties = new HashSet<Property>();

    public User getUser() {
        return user;
    }

    public Set<Property> getProperties() {
        return properties;
    }

    /**
     * The properties whose field is one of the form's fields.
     */
    public Set<Property> filterBy(Form form) throws TreeNodeException {
        Set<Property> result = new HashSet<Property>();
        for (Property property : properties) {
            for (FormField field : form.getFields()) {
                if (field.getField().getField().getId().equals(property.getField().getId())) {
                    result.add(property);
                    break;
                }
            }
        }
        return result;
    }
}
