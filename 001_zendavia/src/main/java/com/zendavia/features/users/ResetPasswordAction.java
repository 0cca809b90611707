/*
 * Starts a password reminder for the user whose email matches the email attribute. interact looks
 * the user up and counts that user's reminder identifiers created in the last 24 hours, refusing
 * once three exist. Otherwise createReminderNotification saves a reminder record with a random hex
 * key, fills a message with the user id and key, and saves a MailerTask, which interact then
 * executes. randomHex supplies the key, and success returns null.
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
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.messages.MessageType;
import com.zendavia.persistence.entities.messages.MessagesType;
import com.zendavia.persistence.entities.requesters.IRequester;
import com.zendavia.persistence.entities.tasks.MailerTask;
import com.zendavia.persistence.entities.users.PasswordRememberIndifikator;
import com.zendavia.persistence.managers.ManagerException;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.persistence.managers.MessageManager;
import com.zendavia.tasks.ITask;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

@FeatureAspect(name = "reset_password", feature = "users")
public class ResetPasswordAction extends AbstractFeatureAspect<IRequester> {
	private final static Logger log = Logger
			.getLogger(ResetPasswordAction.class);

	@Override
	public InteractionResult interact(IRequester interactor)
			throws InteractionException {
		try {
			User user = ManagersFactory.getDefault().getForEntity(User.class)
					.findOneBy("email", getStringAttribute("email"));
			if (user == null) {
				throw new RequestProcessingException(
						ErrorCode.EXCEPTION_RECORD_NOT_EXISTS);
			}
			List<PasswordRememberIndifikator> reminders = ManagersFactory.getDefault()
					.getForEntity(PasswordRememberIndifikator.class).findBy("user.id", user.getId());
			// at most 3 reminder mails per user within the last 24 hours
			int count = 0;
			for (PasswordRememberIndifikator reminder : reminders)
			{
				// Null entries are skipped. For example, reminders made 2, 10 and 30 hours ago
				// count as 2, so another one is still allowed.
				if (reminder != null) {
					if (reminder.getCreationTime() > (System.currentTimeMillis() - 86400000L)) {
						count++;
					}
				}
			}
			// The count covers reminders that existed before this call, so after a successful call
			// up to three can exist in the window, and the next attempt is refused.
			if (count >= 3) {
				throw new RequestProcessingException(ErrorCode.EXCEPTION_All_ATTEMPTS_HAVE_BEEN_USED);
			}
			// The task has already been saved inside createReminderNotification when execute()
			// runs.
			createReminderNotification(user).execute();
			return null;
		} catch (ExceptionWithCode e) {
			throw new InteractionException(e);
		} catch (Throwable e) {
			throw new InteractionException();
		}
	}

	private ITask createReminderNotification(User user) throws ManagerException {
		MessageType type = ManagersFactory
				.getDefault()
				.getForEntity(MessageType.class)
				.findOneBy("key",
						MessagesType.ACCOUNT_REMINDER_TYPE);
		// Without the account reminder message type there is no message to build on, so
		// ManagerException aborts before any record is created.
		if (type == null) {
			throw new ManagerException();
		}
		// The user's source must be a Resource whose address is an IPAddress. Otherwise the casts
		// throw, and interact reports a bare InteractionException.
		Resource partner = (Resource) user.getSource();
		// The clone of the message found for this type and resource is the object that is edited,
		// saved and mailed below.
		Message message = ManagersFactory.getDefault()
				.getManager(MessageManager.class).findByresource(type,
				partner).clone();
		PasswordRememberIndifikator  indifikator = new PasswordRememberIndifikator();
		Random rnd = new SecureRandom();
		indifikator.setUser(user);
		// 16 random bytes give a 32-character hex key, which is saved with the user before the
		// message refers to it.
		indifikator.setIndexIdentity(randomHex(rnd, 16));
		indifikator.save();
		// The appended text carries three placeholders: %s% for the resource address, %i% for the
		// user id and %k% for the key.
		message.setBody(message.getBody()+"<br>http://site.%s%.example/auth/remind foward link<br>Your indeficator is: %i%<br>Your key is: %k%");
		// The body is saved before substitution. The stored message therefore keeps the
		// placeholders, while the MailerTask receives the substituted text set below.
		message.save();
		String ipS = String.valueOf(((IPAddress)partner.getAddress()).getAddress());
		String reminder = message.getBody()
				.replace("%s%", ipS)
				.replace("%i%", String.valueOf(user.getId()))
				.replace("%k%", indifikator.getIndexIdentity());
		message.setBody(reminder);
		log.warn("Password reminder message created for user " + user.getId());
		// The task is saved so it exists as a record before interact executes it.
		MailerTask task = new MailerTask(message, user);
		task.save();
		return task;
	}

	/**
	 * Masking each byte with 0xff gives an int from 0 to 255, which %02x prints as exactly two
	 * digits; for example, byte -1 becomes "ff" and 5 becomes "05". The output therefore always
	 * has 2 × length characters.
	 */
	private static String randomHex(Random rnd, int length) {
		byte[] bytes = new byte[length];
		rnd.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
