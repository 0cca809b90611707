/*
 * Remote checks of whether a user may use a chat and whether the user owns it.
 */
package com.zendavia.remoting.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI contract for chat permission checks.
 */
public interface ChatInterface extends Remote {

    Boolean isAllowed(Integer chatId, Integer userId) throws RemoteException;

    Boolean isOwner(Integer chatId, Integer userId) throws RemoteException;

}
