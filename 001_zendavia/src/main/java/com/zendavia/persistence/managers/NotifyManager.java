/*
 * Sends system notices to a user from a robot account whose e-mail address comes from the user's
 * source settings.
 */
package com.zendavia.persistence.managers;

import com.zendavia.config.readers.ConfigReaderException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.messages.Notify;
import com.zendavia.persistence.entities.requesters.IRequesterProperty;
import com.zendavia.persistence.entities.resources.ResourceProperties;
import com.zendavia.utils.Registry;

import java.io.IOException;

import org.apache.log4j.Logger;

public class NotifyManager extends Manager {
    private final static Logger log = Logger.getLogger(NotifyManager.class);
    private final static NotifyManager instance = new NotifyManager();

    public NotifyManager() {
        super(Notify.class);
    }

    public static NotifyManager getInstance() {
        return instance;
    }

    /**
     * Takes the robot address from the ROBOT_ADDRESS property of the user's source, or else from
     * that property's default. It then finds the User with that email, or creates and saves one
     * with the server's sender mail password and the recipient's hash method. The notify, from
     * robot to user, is saved before return. user and user.getSource() must be non-null.
     */
    public Notify createSystemNotify(User user,
                                    String message) throws ManagerException, ConfigReaderException, IOException {
        IManagersFactory factory = ManagersFactory.getDefault();
        IRequesterProperty addressProperty = user.getSource().getProperty(ResourceProperties.ROBOT_ADDRESS);
        String robotAddress;
        if (addressProperty == null) {
            robotAddress = ResourceProperties.getDefault(ResourceProperties.ROBOT_ADDRESS);
        } else {
            robotAddress = addressProperty.getValue();
        }
        User robot = factory.getForEntity(User.class).findOneBy("email", robotAddress);
        if (robot == null) {
            // Create the sender account on first use
            robot = new User(robotAddress, Registry.getServerConfig().getSenderMailPassword(), user.getHashMethod());
            robot.save();
        }
        Notify notify = new Notify(robot, message, user);
        notify.save();
        return notify;
    }
}
