/*
 * Decides whether a client may call a service method carrying the Method annotation.
 */
package com.zendavia.red5.services;

import com.zendavia.red5.services.annotations.Method;
import com.zendavia.red5.services.interfaces.IService;

import org.red5.server.api.IClient;

public interface IServiceSecurityHandler {

  boolean isAllowed(IClient client, IService service, Method method);
}
