package com.zendavia.persistence.entities.tasks;

import com.zendavia.persistence.entities.AbstractEntity;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.tasks.ITask;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

/**
 * A task kept in the database: when it was created and whether it has completed.
 */
@MappedSuperclass
public abstract class AbstractPersistentTask extends AbstractEntity<AbstractPersistentTask> implements ITask {

    @Basic
    @Column(name = "created_time")
    private Long createdTime;

    @Basic
    private Boolean completed = false;

    /**
     * Milliseconds since the epoch at which the task was first stored.
     */
    public Long getCreatedTime() {
        return createdTime;
    }

    /**
     * Marks the task completed and saves it.
     */
    protected void markCompleted() throws ManagerException {
        completed = true;
        save();
    }

    @PrePersist
    private void updateCreatedTime() {
        createdTime = new Date().getTime();
    }
}
