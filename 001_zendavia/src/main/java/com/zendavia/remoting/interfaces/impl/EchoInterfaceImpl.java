/*
 * Serves an RMI EchoService that returns each test request unchanged, null included, and reports
 * its name.
 */
package com.zendavia.remoting.interfaces.impl;

import com.zendavia.remoting.annotations.RemoteService;
import com.zendavia.remoting.interfaces.EchoInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

@RemoteService(name = "EchoService")
public class EchoInterfaceImpl extends UnicastRemoteObject implements EchoInterface {

    /**
     * Holds the same text as the annotation's name. The field is public and not final, so
     * getServiceName reports whatever value it currently holds.
     */
    public static String SERVICE_NAME = "EchoService";

    public EchoInterfaceImpl() throws RemoteException {
        super();
    }


    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public String test(String request) throws RemoteException {
        return request;
    }
}
