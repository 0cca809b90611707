/*
 * Serves RMI calls under the name UsersService that map partner sessions to user ids and update a
 * user's presence status. Presence statuses cross the wire as PresenceStatus ordinals: the four
 * get...Status methods hand callers the codes, and updatePresenceStatus turns a code back into a
 * constant. Lookups go through the default ManagersFactory. Failures in the lookup and update
 * methods reach the caller as a RemoteException carrying only the original message.
 */
package com.zendavia.remoting.interfaces.impl;

import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.partners.PartnerSession;
import com.zendavia.persistence.entities.users.PresenceStatus;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.remoting.annotations.RemoteService;
import com.zendavia.remoting.interfaces.UsersInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

@RemoteService(name = "UsersService")
public class UsersInterfaceImpl extends UnicastRemoteObject implements UsersInterface {

    private static final Logger log = Logger.getLogger(UsersInterfaceImpl.class);

    public UsersInterfaceImpl() throws RemoteException {
        super();
    }

    @Override
    public Integer getUidBySid(Integer sid) throws RemoteException {
        try {
            PartnerSession partnerSession = ManagersFactory.getDefault().getForEntity(PartnerSession.class).find(sid);
            if (partnerSession == null) {
                // A missing session yields null rather than an exception, so callers must test the
                // result.
                return null;
            }
            return partnerSession.getOwner().getId();
        } catch (Throwable e) {
            throw new RemoteException(e.getMessage());
        }
    }
    
    @Override
    public Integer getUidBySessionToken(String token) throws RemoteException {
        try {
            // Works like getUidBySid, except that the session is found by its token field instead
            // of by id.
            PartnerSession partnerSession = ManagersFactory.getDefault().getForEntity(PartnerSession.class).findOneBy("token", token);
            if (partnerSession == null) {
                return null;
            }
            return partnerSession.getOwner().getId();
        } catch (Throwable e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void updatePresenceStatus(Integer userId, Integer status) throws RemoteException {
        try {
            User user = ManagersFactory.getDefault().getForEntity(User.class).find(userId);
            if (user == null) {
                throw new RemoteException("User not founded by given ID");
            }
            PresenceStatus userStatus = null;
            // The linear search maps a code to a constant by ordinal: 0 selects the first declared
            // constant, 1 the second. A null status fails when it is unboxed. That exception, like
            // the RemoteExceptions thrown in this block, is caught below and rethrown with its
            // message.
            for (PresenceStatus presenceStatus : PresenceStatus.values()) {
                if (status == presenceStatus.ordinal()) {
                    userStatus = presenceStatus;
                    break;
                }
            }
            if (userStatus == null) {
                throw new RemoteException("Undefined status received");
            }
            user.setPresenceStatus(userStatus);
            user.save();
        } catch (Throwable e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Integer getOnlineStatus() throws RemoteException {
        // These codes follow the declaration order of PresenceStatus. Reordering its constants
        // changes what callers receive here and what updatePresenceStatus accepts.
        return PresenceStatus.ONLINE.ordinal();
    }

    @Override
    public Integer getOfflineStatus() throws RemoteException {
        return PresenceStatus.OFFLINE.ordinal();
    }

    @Override
    public Integer getBroadcastStatus() throws RemoteException {
        return PresenceStatus.BROADCAST.ordinal();
    }

    @Override
    public Integer getInactiveStatus() throws RemoteException {
        return PresenceStatus.INACTIVE.ordinal();
    }
}
