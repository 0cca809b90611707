package com.zendavia.remoting.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI contract of the echo service.
 */
public interface EchoInterface extends Remote {

    String getServiceName() throws RemoteException;

    String test(String request) throws RemoteException;

}
