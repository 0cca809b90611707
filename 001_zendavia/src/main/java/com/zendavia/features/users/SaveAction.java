/*
 * Creates or updates a user from the "user" map attribute and answers with the user's id in
 * user_id. The group is resolved first. An "id" key selects an existing user to edit; otherwise
 * the email must be unused and a new User is made. Fields are copied from the map, the user gets a
 * status and is saved. Only a new user then goes through createConfirmationTask, which stores a
 * ConfirmationTicket and a saved MailerTask; interact executes that task.
 */
package com.zendavia.features.users;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.IPAddress;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.groups.Group;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.messages.MessageType;
import com.zendavia.persistence.entities.messages.MessagesType;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.tasks.MailerTask;
import com.zendavia.persistence.entities.users.ConfirmationTicket;
import com.zendavia.persistence.entities.users.Status;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.persistence.managers.MessageManager;
import com.zendavia.utils.HasherFactory;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

@FeatureAspect(name = "save", feature = "users")
public class SaveAction extends AbstractFeatureAspect<IRequester>{
    private static final Logger log = Logger.getLogger(SaveAction.class);

    @Override
    public InteractionResult interact(IRequester interactor) throws InteractionException {
        try {
            InteractionResult response = new InteractionResult();
            Map<String, Object> data = getMapAttribute("user");
            Group group;
            try {
                // String.valueOf turns a missing "group" into the text "null", which parseInt
                // rejects, so a missing group and a value such as "abc" both end as
                // INVALID_RECORD. "7" loads group 7. The RECORD_NOT_EXISTS thrown inside this try
                // is not a NumberFormatException, so it passes through unchanged.
                group = ManagersFactory.getDefault().getForEntity(Group.class).find(Integer.parseInt(String.valueOf(data.get("group"))));
                if(group == null)
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            } catch (NumberFormatException e) {
                throw new RequestProcessingException(ErrorCode.EXCEPTION_INVALID_RECORD);
            }
            boolean isExists = false;
            User user;
            // Whether the key "id" is present, not its value, decides between update and create.
            if(data.containsKey("id")){
                user = ManagersFactory.getDefault().getForEntity(User.class).find(Integer.parseInt(data.get("id").toString()));
                if ( user == null){
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
                }
                isExists = true;
            }
            else {
                // Email uniqueness is checked only when a user is created.
                user = ManagersFactory.getDefault().getForEntity(User.class).findOneBy("email", data.get("email").toString());
                if (user != null)
                    throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_ALREADY_EXISTS);
                user = new User();
            }
            user.setInteractorsGroup(group);
            user.setEmail(data.get("email").toString());
            // The keys email, hash_method and password must be present with non-null values, or
            // toString fails and the generic InteractionException follows. A missing nickname
            // instead becomes the text "null".
            user.setHashMethod(data.get("hash_method").toString());
            user.setPasswordUnsecure(data.get("password").toString());
            // The requester is stored as the source, and createConfirmationTask later casts it to
            // Resource.
            user.setSource(interactor);
            user.setNickname( String.valueOf(data.get("nickname")));
            // A new user waits for confirmation, and saving an existing user marks it REGISTRED.
            if(!isExists)
                user.setStatus(Status.CONFIRMATION_WAIT);
            else
                user.setStatus(Status.REGISTRED);
            // The user is saved before the ticket is made, so the ticket and the activation link
            // can refer to its id.
            user.save();
            if (  !isExists){
                // The task comes back already saved, so only running it is left here.
                createConfirmationTask(user).execute();
            }
            response.addAttribute("user_id", user.getId());
            return response;
        } catch (ExceptionWithCode e) {
            throw new InteractionException(e);
        } catch (Throwable e) {
            throw new InteractionException();
        }
    }

    /**
     * Builds the confirmation mail for a new user. It finds the message type by the name of
     * ACCOUNT_CONFIRMATION_TYPE using an "=" match on key and clones that type's template for the
     * user's source resource. It stores a ConfirmationTicket whose token is the MD5 hasher's
     * output for a SecureRandom int, then appends an activation link to the body. The saved
     * MailerTask is returned without being run. A missing message type raises ManagerException.
     */
    private MailerTask createConfirmationTask(User user) throws ManagerException {

        MessageType messageType = ManagersFactory
                .getDefault()
                .getForEntity(MessageType.class)
                .findOneMatched(new String[]{"key"}, new Object[]{MessagesType.ACCOUNT_CONFIRMATION_TYPE.name()},
                        new String[]{"="});

        if(messageType== null)
            throw new ManagerException();

        Resource partner = (Resource) user.getSource();

        Message toSend = ManagersFactory
                .getDefault()
                .getManager(MessageManager.class)
                .findByresource(messageType, partner).clone();
        if( toSend == null){
            throw new ManagerException();
        }
        ConfirmationTicket ticket = new ConfirmationTicket();
        Random rnd = new SecureRandom();



        ticket.setUser(user);

        // The token depends only on one random int, and the ticket stores it so the activation
        // request can be checked against it.
        String key = HasherFactory.getDefault().getHasher("MD5").hash(rnd.nextInt());
        ticket.setConfirmationToken(key);
        ticket.save();
        log.warn("confirmation token created for id "+user.getId());

        // The partner address, cast to IPAddress, is written into the link's host name; the path
        // carries the user id and then the token.
        String ipS = String.valueOf(((IPAddress)partner.getAddress()).getAddress());
        toSend.setBody(toSend.getBody()+"<br>http://webcam."+ipS+".ru/auth/activate/id/"+user.getId()+"/token/"+ticket.getConfirmationToken());
        MailerTask task = new MailerTask(toSend, user);


        // Saving without executing leaves the moment of sending to the caller.
        task.save();

        return task;


    }


}
