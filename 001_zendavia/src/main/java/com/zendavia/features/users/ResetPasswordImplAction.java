/*
 * Resets a user's password from a request that carries the attributes user_id, token and pass. It
 * loads the user and finds the stored reset record whose indexIdentity equals the token, and that
 * record must belong to the same user. It then clones the ACCOUNT_SEND_NEW_PASS template for the
 * user's source resource and saves and runs a MailerTask. Only after that does it store the new
 * password and delete the reset record. Failures come out as an InteractionException, which keeps
 * the error code when the cause carries one.
 */
package com.zendavia.features.users;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.Resource;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.messages.MessageType;
import com.zendavia.persistence.entities.messages.MessagesType;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.tasks.MailerTask;
import com.zendavia.persistence.entities.users.PasswordRememberIndifikator;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.persistence.managers.MessageManager;

@FeatureAspect(name = "reset_password_impl", feature = "users")
public class ResetPasswordImplAction extends AbstractFeatureAspect<IRequester> {
    @Override
    public InteractionResult interact(IRequester interactor) throws InteractionException {
        try {
            User user = ManagersFactory.getDefault().getForEntity(User.class).find(getIntegerAttribute("user_id"));
            if(null == user)
                throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            PasswordRememberIndifikator indifikator = ManagersFactory.getDefault()
                            .getForEntity(PasswordRememberIndifikator.class)
                            .findOneBy("indexIdentity",
                                     getStringAttribute("token"));
            if(indifikator == null ){
                throw new RequestProcessingException(ErrorCode.EXCEPTION_INVALID_RECORD);
            }
            // Both ids become strings before they are compared, so equal values match whatever
            // boxed type getId returns. A token that belongs to another user or to no user gets
            // the same INVALID_RECORD as an unknown token.
            if(indifikator.getUser() == null
                    || !String.valueOf(user.getId()).equals(String.valueOf(indifikator.getUser().getId()))){
                throw new RequestProcessingException(ErrorCode.EXCEPTION_INVALID_RECORD);
            }

            MessageType type = ManagersFactory
                    .getDefault()
                    .getForEntity(MessageType.class)
                    .findOneBy("key", MessagesType.ACCOUNT_SEND_NEW_PASS);
            // A missing template type stops the action before anything is saved, sent or changed.
            if(type == null)
                throw new ManagerException();
            // The template is picked per source resource, so the user's source must be a Resource
            // for the cast to pass.
            Resource partner = (Resource) user.getSource();
            Message toSend = ManagersFactory.getDefault().getManager(MessageManager.class)
                    .findByresource(type,partner).clone();
            // the mail tells of the new password without showing it
            toSend.setBody(toSend.getBody().replace("%s%", "********"));
            toSend.save();
            MailerTask task = new MailerTask(toSend, user);
            task.save();
            // The mail runs before the password changes, so if sending throws, the old password
            // and the reset record both stay.
            task.execute();
            // The record's user was checked above to have the same id as user, so this is the same
            // account.
            indifikator.getUser().setPassword(getStringAttribute("pass"));
            indifikator.getUser().save();
            // a key resets the password once
            indifikator.remove();
            // A null result means no attributes are returned to the caller.
            return null;
        } catch (ExceptionWithCode e) {
            throw new InteractionException(e);
        } catch (Throwable e) {
            // Any other failure loses its cause and becomes an InteractionException with no code.
            throw new InteractionException();
        }

    }
}
