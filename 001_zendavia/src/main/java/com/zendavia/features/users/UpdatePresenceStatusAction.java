/*
 * Sets a user's presence status from the attributes user_id and status, where status is a position
 * in PresenceStatus.values(), and then saves the user. An unknown user gives RECORD_NOT_EXISTS and
 * an out-of-range index gives INVALID_RECORD, and both are wrapped in InteractionException.
 */
package com.zendavia.features.users;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.PresenceStatus;
import com.zendavia.persistence.managers.ManagersFactory;

@FeatureAspect(name = "update_presence_status", feature = "users")
public class UpdatePresenceStatusAction extends AbstractFeatureAspect<IRequester>{
    @Override
    public InteractionResult interact(IRequester interactor) throws InteractionException {
        try {
            User user = ManagersFactory.getDefault().getForEntity(User.class).find(getIntegerAttribute("user_id"));
            if(null == user)
                throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
            int index = getIntegerAttribute("status");
            // The index is an ordinal, so reordering the enum changes what stored numbers mean.
            // With three constants, 0 to 2 are accepted, while -1 or 3 give null.
            PresenceStatus status = index >= 0 && index < PresenceStatus.values().length ? PresenceStatus.values()[index] : null;
            if(status == null)
                throw new RequestProcessingException(ErrorCode.EXCEPTION_INVALID_RECORD);

            user.setPresenceStatus(status);
            user.save();
            // A null result means no attributes are returned.
            return null;
        } catch (ExceptionWithCode e) {
            throw new InteractionException(e);
        } catch (Throwable e) {
            throw new InteractionException();
        }
    }
}
