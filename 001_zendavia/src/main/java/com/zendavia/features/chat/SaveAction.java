/*
 * Creates or updates a chat from the "chat" map attribute: a null id means a new Chat, otherwise
 * the existing one is loaded. The owner and every listed group must exist, or the action fails
 * with EXCEPTION_RECORD_NOT_EXISTS before any field of the chat is changed. It then makes the
 * chat's groups match the listed ones, copies title, description, owner and type, saves, and
 * returns the chat id.
 */
package com.zendavia.features.chat;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.InteractionException;
import com.zendavia.features.InteractionResult;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.io.request.RequestProcessingException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.users.chat.Chat;
import com.zendavia.persistence.entities.users.chat.ChatGroup;
import com.zendavia.persistence.entities.users.chat.ChatType;
import com.zendavia.persistence.managers.ManagersFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Save chat action.
 * 
 *
 */
@FeatureAspect(name="save", feature="chats")
public class SaveAction extends AbstractFeatureAspect<IRequester> {

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public InteractionResult interact(IRequester requester) throws InteractionException {
		try {
			InteractionResult response = new InteractionResult();
			Map<String, Object> data = getMapAttribute("chat");
			Chat chat;
			if( null == data.get("id")) {
				chat = new Chat();
			} else {
				// The id must arrive as an Integer; any other type fails the cast and surfaces as
				// a bare InteractionException.
				chat = ManagersFactory.getDefault().getForEntity(Chat.class)
						.find((Integer) data.get("id"));
			}
			if(chat == null) {
				throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			User user = ManagersFactory.getDefault().getForEntity(User.class)
					.find((Integer) data.get("owner"));
			if(user == null){
				throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			Set<ChatGroup> groups = new HashSet<ChatGroup>();
			// Group ids are parsed through their string form, so both numbers and numeric strings
			// such as "7" are accepted; a missing groups list fails the whole request.
			for(Object id : (List<Object>)data.get("groups")) {
				ChatGroup group = ManagersFactory.getDefault()
						.getForEntity(ChatGroup.class).find(Integer.parseInt(String.valueOf(id)));
				if(group == null) {
					throw new RequestProcessingException(ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
				}
				groups.add(group);
			}
			// Dropping groups not in the new set and then adding each listed one leaves the
			// request's groups, e.g. current {1,2} with request [2,3] gives {2,3}.
			chat.getGroups().retainAll(groups);
			groups.forEach(chat::addGroup);
			// Objects.toString turns a missing title or description into null rather than the text
			// "null".
			chat.setTitle(Objects.toString(data.get("title"), null));
			chat.setDescription(Objects.toString(data.get("description"), null));
			chat.setOwner(user);
			// The type must match a ChatType constant name exactly; a missing type becomes the
			// string "null", which valueOf rejects.
			chat.setType(ChatType.valueOf(String.valueOf(data.get("type"))));
			chat.save();
			response.addAttribute("chat_id", chat.getId());
			return response;
		} catch(ExceptionWithCode e) {
			throw new InteractionException(e);
		} catch(Throwable e) {
			throw new InteractionException();
		}
	}
}
