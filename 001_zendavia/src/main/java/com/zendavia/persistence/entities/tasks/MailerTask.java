/*
 * Persistent task that sends one message to one user through the shared MailSender instance. The
 * table allows a single task per message and user pair. execute sends the mail, then marks the
 * task completed through its base class and returns no result. Any failure along the way comes
 * back as an ExecutionException.
 */
package com.zendavia.persistence.entities.tasks;

import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.tasks.ExecutionException;
import com.zendavia.tasks.TaskResult;
import com.zendavia.utils.MailSender;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.log4j.Logger;

@Entity(name = "mailer_tasks")
@Table(uniqueConstraints = {
        @UniqueConstraint(columnNames = {"message_id", "user_id"}) })
public class MailerTask extends AbstractPersistentTask {

    /**
     * Logger instance.
     */
    private static final Logger log = Logger
            .getLogger(MailerTask.class);

    @ManyToOne
    @JoinColumn(name = "message_id")
    private Message message;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    // Both references are kept as given. execute passes them straight to the sender.
    public MailerTask(Message message, User user) {
        this.message = message;
        this.user = user;
    }

    /**
     * Empty constructor for Hibernate.
     */
    public MailerTask() {
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return this.message;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    @Override
    public TaskResult execute() throws ExecutionException {
        try {
            MailSender.getInstance().send(
                    this.getMessage(),
                    this.getUser());
            // This runs only after send returns, so a send that throws leaves the task not marked
            // completed.
            markCompleted();
            // The TaskResult is null, so callers receive no result object on success.
            return null;
        } catch (Throwable e) {
            // Every Throwable is replaced by an ExecutionException with a fixed message and no
            // cause attached. This includes Errors and failures inside markCompleted.
            throw new ExecutionException("Mailer processing error!");
        }
    }
}
