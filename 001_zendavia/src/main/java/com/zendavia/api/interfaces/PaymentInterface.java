/*
 * Registers a payments controller with a single pay handler that takes the usual requester,
 * invocation and response arguments. Its body is empty, so it adds nothing to the response.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.requesters.IRequester;

@InvokationController(name = "payments")
public class PaymentInterface extends AbstractController{
    @InvokeHandler(name = "pay")
    public void payAction(IRequester request, InterfaceInvocation invoke, IResponse response) throws Throwable{
        
    }
}
