/*
 * Serves the messages controller: each handler reads integer ids from the invocation, loads
 * entities through the default managers factory, and either writes them into the response or
 * changes and persists them. A lookup that finds nothing becomes a RequestProcessingException with
 * EXCEPTION_RECORD_NOT_EXISTS before any entity is used, so no handler acts on a missing record.
 * The list handler reaches messages indirectly: it goes from the user to the resource given by the
 * user's source, then filters messages on that resource's id.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ParametersList;
import com.zendavia.api.annotations.ResponseDefinition;
import com.zendavia.api.annotations.ResponseError;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.managers.IManagersFactory;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.List;

@InvokationController(name = "messages")
public class MessagesInterface extends AbstractController {
    @InvokeHandler(name = "get_list")
    @ParametersList(params = {   
        @Parameter(name = "user_id", type = Integer.class, optionality = true)
    })
    @ResponseDefinition(
        params = {
            @Parameter(name = "messages", type = List.class)
        },
        errors = {
            @ResponseError(code = ErrorCode.EXCEPTION_RECORD_NOT_EXISTS)
        }
    )
    public void getListAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        IManagersFactory factory = ManagersFactory.getDefault();
        // The user is resolved from user_id, and a null result ends the request with the
        // not-exists error below.
        User user = factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
        if(user == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        
        // The user's source is cast to Resource, so this handler works only for users whose source
        // is a Resource; any other type fails with a ClassCastException.
        Resource resource = (Resource)user.getSource();
        // findMatches pairs each field path with the value at the same index, so this selects the
        // messages whose resource.id equals the user's resource id.
        List<Message>   result = ManagersFactory.getDefault().getForEntity(Message.class).findMatches(new String[]{ "resource.id" }, new Object[]{ resource.getId() });
        
        response.addParam("messages", result);
        // count mirrors the list size, so three matching messages give a count of 3.
        response.addParam("count", result.size());
    }
    
    @InvokeHandler(name = "get")
    @ParametersList(params = {   
        @Parameter(name = "message_id", type = Integer.class)
    })
    public void getAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        Message message = ManagersFactory.getDefault().getForEntity(Message.class).find(invoke.getInteger("message_id"));
        if(message == null) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        response.addParam("message", message);
    }
    
    @InvokeHandler(name = "save")
    @ParametersList(params = {   
        @Parameter(name = "message_id", type = Integer.class),
        @Parameter(name = "subject", type = String.class),
        @Parameter(name = "body", type = String.class)
    })
    public void saveAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        // The message must already exist, because this handler only edits and never creates.
        Message message = ManagersFactory.getDefault().getForEntity(Message.class).find(invoke.getInteger("message_id"));
        if(message == null) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        
        message.setBody(invoke.getString("body"));
        message.setSubject(invoke.getString("subject"));
        // Body and subject are both overwritten from the invocation, and then a single save
        // persists them.
        message.save();

        // The response echoes the requested id rather than reading it back from the saved entity.
        response.addParam("message_id", invoke.getInteger("message_id"));
    }
    
    @InvokeHandler(name = "remove")
    @ParametersList(params = {   
        @Parameter(name = "message_id", type = Integer.class)
    })
    public void deleteAction(IRequester requester, InterfaceInvocation invoke, IResponse response) throws Throwable {
        Message message = ManagersFactory.getDefault().getForEntity(Message.class).find(invoke.getInteger("message_id"));
        if(message == null) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        // Nothing is added to the response on removal, so success shows only as the absence of an
        // error.
        message.remove();
    }
}
