/*
 * Exposes, as an RMI service named ChatService, checks of whether a user may use a chat and
 * whether the user owns it. Both checks load the user and the chat by id through the default
 * ManagersFactory and answer false when either is missing. They differ on failure: isAllowed turns
 * any Throwable into a RemoteException carrying only its message, while isOwner logs the error and
 * answers false.
 */
package com.zendavia.remoting.interfaces.impl;

import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.remoting.annotations.RemoteService;
import com.zendavia.remoting.interfaces.ChatInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

@RemoteService(name = "ChatService")
public class ChatInterfaceImpl extends UnicastRemoteObject implements ChatInterface {

    private static final Logger log = Logger.getLogger(ChatInterfaceImpl.class);

    public ChatInterfaceImpl() throws RemoteException {
        super();
    }

    @Override
    public Boolean isAllowed(Integer chatId, Integer userId) throws RemoteException {
        try {
            User user = getUserById(userId);
            if (user == null) {
                return false;
            }
            Chat chat = getChatById(chatId);
            if (chat == null) {
                return false;
            }
            // The decision itself lies with Chat.isAllowed; this method adds only the shortcuts
            // for a missing user or chat.
            return chat.isAllowed(user);
        } catch (Throwable e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public Boolean isOwner(Integer cid, Integer uid) throws RemoteException {
        try {
            User user = getUserById(uid);
            if (user == null) {
                return false;
            }
            Chat chat = getChatById(cid);
            if (chat == null) {
                return false;
            }
            // Ownership is decided by equals between the chat's owner and the loaded user.
            return chat.getOwner().equals(user);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    private Chat getChatById(Integer chatId) throws ManagerException {
        return ManagersFactory.getDefault().getForEntity(Chat.class).find(chatId);
    }

    private User getUserById(Integer userId) throws ManagerException {
        return ManagersFactory.getDefault().getForEntity(User.class).find(userId);
    }
}
