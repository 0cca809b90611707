/*
 * Handles notifications between users: sending, listing, viewing, editing and removing. Each
 * handler first resolves the user named by user_id and throws EXCEPTION_USER_NOT_EXISTS if there
 * is none. Sending only requires the sender to exist and to be past confirmation. View, remove and
 * save check that the notification's owner is that same user, and remove and save also require
 * id_from to equal user_id. Id comparisons use Objects.equals, which compares boxed Integers by
 * value and accepts nulls.
 */
package com.zendavia.api.interfaces;

import com.zendavia.api.AbstractController;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.api.annotations.InvokeHandler;
import com.zendavia.api.annotations.Parameter;
import com.zendavia.api.annotations.ParametersList;
import com.zendavia.exceptions.ErrorCode;
import com.zendavia.io.protocols.vanilla.request.InterfaceInvocation;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.io.response.IResponse;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.messages.Notify;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.Status;
import com.zendavia.persistence.managers.IManagersFactory;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.render.RenderersFactory;
import com.zendavia.render.json.renderers.NotifyRender;

import java.util.Objects;

@InvokationController(name = "notify")
public class SendNotifysInterface extends AbstractController{
    @InvokeHandler(name = "send")
    @ParametersList(params = {   
        @Parameter(name = "id_from", type = Integer.class, optionality = false),
        @Parameter(name = "user_id", type = Integer.class, optionality = false),
        @Parameter(name = "message", type = String.class, optionality = false)
    })
    public void sendAction(IRequester request, InterfaceInvocation invoke, IResponse response) throws Throwable{
        IManagersFactory factory= ManagersFactory.getDefault();
        
        // The recipient is checked first, so a missing recipient reports user-not-exists even when
        // the sender is also invalid.
        User userTo = factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
        if(userTo == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_USER_NOT_EXISTS);
        }
        User  userFrom= factory.getForEntity(User.class).find(invoke.getInteger("id_from"));
        // A sender that is missing or still in CONFIRMATION_WAIT is denied, and a sender with any
        // other status may send.
        if(userFrom == null || userFrom.getStatus().equals(Status.CONFIRMATION_WAIT)) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
        }
        
        // The notification is built from sender, text and recipient, then saved before the entity
        // is added to the response.
        Notify notify = new Notify(userFrom, invoke.getString("message"), userTo);
        notify.save();
        response.addParam("notify", notify);
    }
    
    @InvokeHandler(name = "list")
    @ParametersList(params = {   
        @Parameter(name = "user_id", type = Integer.class, optionality = false)
    
    })
    public void listAction(IRequester request, InterfaceInvocation invoke, IResponse response) throws Throwable{
        IManagersFactory factory= ManagersFactory.getDefault();
        
        User userTo= factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
        if(userTo == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_USER_NOT_EXISTS);
        }
        // The list comes from the user entity's messages rather than from a Notify query.
        response.addParam("messages", userTo.getMessages());
    }
    @InvokeHandler(name = "view")
    @ParametersList(params = {   
        @Parameter(name = "user_id", type = Integer.class, optionality = false),
        @Parameter(name = "message_id", type = String.class, optionality = false)
    
    })
    public void viewAction(IRequester request, InterfaceInvocation invoke, IResponse response) throws Throwable{
        IManagersFactory factory= ManagersFactory.getDefault();
        
        User userTo= factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
        if(userTo == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_USER_NOT_EXISTS);
        }
        
        // The notification must exist and belong to user_id; otherwise the request is rejected as
        // not-exists or as access-denied.
        Notify notify = factory.getForEntity(Notify.class).find(invoke.getInteger("message_id"));
        if(notify == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        // Objects.equals avoids a reference comparison of boxed ids: with ==, two Integer objects
        // holding 1000 can be different objects, while equals compares 1000 to 1000 by value.
        if(!Objects.equals(notify.getOwner().getId(), userTo.getId())) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
        }
        // Unlike send and save, which add the entity itself, view returns the NotifyRender
        // rendering.
        response.addParam("message", RenderersFactory.getDefault()
                .getRenderer(NotifyRender.class).render(notify));
    }
    
    @InvokeHandler(name = "remove")
    @ParametersList(params = {   
        @Parameter(name = "id_from", type = Integer.class, optionality = false),
        @Parameter(name = "user_id", type = Integer.class, optionality = false),
        @Parameter(name = "message_id", type = String.class, optionality = false)
    
    })
    public void removeAction(IRequester request, InterfaceInvocation invoke, IResponse response) throws Throwable{
        IManagersFactory factory= ManagersFactory.getDefault();
        
        User userTo= factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
        if(userTo == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_USER_NOT_EXISTS);
        }
        
        User  userFrom= factory.getForEntity(User.class).find(invoke.getInteger("id_from"));
        // id_from must name the same user as user_id, so a request cannot remove another user's
        // notification by passing a different sender.
        if(userFrom == null || !Objects.equals(userFrom.getId(), userTo.getId())) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
        }
        Notify notify = factory.getForEntity(Notify.class).find(invoke.getInteger("message_id"));
        if(notify == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        // Ownership is checked after the sender check, so both ids have to match the
        // notification's owner.
        if(!Objects.equals(notify.getOwner().getId(), userTo.getId())) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
        }
        notify.remove();
        // The requested id is echoed back to confirm the removal.
        response.addParam("message_id", invoke.getInteger("message_id"));
    }
    @InvokeHandler(name = "save")
    @ParametersList(params = {   
        @Parameter(name = "id_from", type = Integer.class, optionality = false),
        @Parameter(name = "user_id", type = Integer.class, optionality = false),
        @Parameter(name = "message_id", type = Integer.class, optionality = false),
        @Parameter(name = "text", type = String.class, optionality = false)
    
    })
    public void saveAction(IRequester request, InterfaceInvocation invoke, IResponse response) throws Throwable{
        IManagersFactory factory= ManagersFactory.getDefault();
        
        User userTo= factory.getForEntity(User.class).find(invoke.getInteger("user_id"));
        if(userTo == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_USER_NOT_EXISTS);
        }
        
        User  userFrom= factory.getForEntity(User.class).find(invoke.getInteger("id_from"));
        // The same rule as in remove applies: id_from must equal user_id, and the notification
        // must belong to that user.
        if(userFrom == null || !Objects.equals(userFrom.getId(), userTo.getId())) {
             throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
        }
        Notify notify = factory.getForEntity(Notify.class).find(invoke.getInteger("message_id"));
        if(notify == null) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
        }
        if(!Objects.equals(notify.getOwner().getId(), userTo.getId())) {
            throw new RequestProcessingException(ErrorCode.EXCEPTION_ACCESS_DENIED);
        }
        // Only the text is replaced before saving, and the updated entity is returned in the
        // response.
        notify.setText(invoke.getString("text"));
        notify.save();
        response.addParam("message", notify);
    }
}
