package com.zendavia.persistence.entities.tree;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.struct.TreeNodeException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * A node of a tree of entities of one class. The node keeps the id of its parent and loads the
 * parent through the manager of the node class.
 *
 * @param <T> the node class
 */
@MappedSuperclass
public abstract class NestedSetNode<T extends NestedSetNode<T>> extends AbstractEntity<T> {

    @Basic
    @Column(name = "parent_id")
    private Integer parentId;

    // Transient: every constructor passes the node class again.
    @Transient
    private Class<T> nodeClass;

    public NestedSetNode(Class<T> nodeClass) {
        this.nodeClass = nodeClass;
    }

    /**
     * The parent node, or null for a root.
     */
    public T getParent() throws TreeNodeException {
        if (parentId == null) {
            return null;
        }
        try {
            return ManagersFactory.getDefault().getForEntity(nodeClass).find(parentId);
        } catch (ManagerException e) {
            throw new TreeNodeException("Cannot load the parent " + parentId, e);
        }
    }

    /**
     * Makes the given stored node the parent; null makes this node a root.
     */
    public void setParent(T parent) {
        parentId = parent == null ? null : parent.getId();
    }
}
