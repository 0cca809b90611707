package com.zendavia.api;

/**
 * Base of the API controllers. A controller carries @InvokationController; each of its
 * handlers carries @InvokeHandler and takes (requester, InterfaceInvocation, response).
 */
public abstract class AbstractController {
}
