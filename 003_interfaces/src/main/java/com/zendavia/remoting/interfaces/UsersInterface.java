/*
 * Remote RMI contract for finding a user id from a session id or token and for setting a user's
 * presence status.
 */
package com.zendavia.remoting.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface UsersInterface extends Remote {

    Integer getUidBySid(Integer sid) throws RemoteException;

    Integer getUidBySessionToken(String session) throws RemoteException;

    void updatePresenceStatus(Integer uid, Integer status) throws RemoteException;

    /**
     * Presence status codes are served remotely, so each of these getters is a network call that
     * can throw RemoteException.
     */
    Integer getOnlineStatus() throws RemoteException;

    Integer getOfflineStatus() throws RemoteException;

    Integer getBroadcastStatus() throws  RemoteException;

    Integer getInactiveStatus() throws RemoteException;

}
