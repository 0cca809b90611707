/*
 * Invocation handler that gates service calls on the Method annotation. Calls to methods without
 * the annotation are always refused. Annotated calls are forwarded to the wrapped service only
 * when the proxy is an IService and the security handler allows the current connection's client.
 * The client is taken from Red5's thread-local connection.
 */
package com.zendavia.red5.services;

import com.zendavia.red5.services.interfaces.IService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.red5.server.api.Red5;

public class Invoker implements InvocationHandler {

  private static final Logger log = Logger.getLogger(Invoker.class);
  private IServiceSecurityHandler securityHandler;
  private IService service;

  public Invoker() {
  }

  public Invoker(IServiceSecurityHandler securityHandler) {
    this.securityHandler = securityHandler;
  }

  public Invoker(IServiceSecurityHandler securityHandler, IService service) {
    this.securityHandler = securityHandler;
    this.service = service;
  }

  public void setSecurityHandler(IServiceSecurityHandler handler) {
    securityHandler = handler;
  }

  public IServiceSecurityHandler getSecurityHandler() {
    return securityHandler;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
      throws IllegalAccessException, InvocationTargetException {
    com.zendavia.red5.services.annotations.Method methodAnnotation =
        method.getAnnotation(com.zendavia.red5.services.annotations.Method.class);
    if (methodAnnotation != null) {
      // The security check receives the proxy, not the wrapped service, together with the method's
      // annotation.
      if ((IService.class.isAssignableFrom(proxy.getClass()))
          && (getSecurityHandler().isAllowed(Red5.getConnectionLocal().getClient(),
          (IService) proxy,
          methodAnnotation))) {

        // The target is the service field, so it has to be set through the two-argument
        // constructor.
        return method.invoke(service, args);
      }
      // Reached when an annotated method is denied, either because the proxy is not an IService or
      // because the handler refused.
      throw new IllegalAccessException();
    }
    log.info("Attempts to invoke inaccessible service method");
    throw new IllegalAccessException();
  }
}
