/*
 * Sends a plain-text email built from a stored message to a user over SMTP, through one shared
 * instance. Host, port and sender password come from the server config in Registry; the sender
 * address is the user's source robot-address property. Each call builds a new mail session,
 * composes the message, connects the transport, sends and closes it.
 */
package com.zendavia.utils;

import com.zendavia.config.readers.ConfigReaderException;
import com.zendavia.persistence.entities.User;
import com.zendavia.persistence.entities.messages.Message;
import com.zendavia.persistence.entities.requesters.IRequesterProperty;
import com.zendavia.persistence.entities.resources.ResourceProperties;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class MailSender {

	private static final Logger log = Logger.getLogger(MailSender.class);
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
	 */
	private static final MailSender instance = new MailSender();

	public static MailSender getInstance() {
		return instance;
	}

	private MailSender() {
	}

	public void send(Message message, User user) throws IOException, MessagingException, ConfigReaderException {
		Properties props = new Properties();
		props.put("mail.smtp.host", Registry.getServerConfig().getSMTPServerHost());
		props.put("mail.smtp.port", Registry.getServerConfig().getSMTPServerPort());
		IRequesterProperty addressProperty = user.getSource().getProperty(ResourceProperties.ROBOT_ADDRESS);
		String robotAddress;
		// A source without a robot-address property gets the ResourceProperties default instead.
		if (addressProperty == null) {
			robotAddress = ResourceProperties.getDefault(ResourceProperties.ROBOT_ADDRESS);
		}
		else {
			robotAddress = addressProperty.getValue();
		}
		props.put("mail.smtp.user", robotAddress);
		props.setProperty("mail.from", robotAddress);
		log.warn("mail.from:" + props.getProperty("mail.from"));
		Session session = Session.getInstance(props, null);
		MimeMessage msg = new MimeMessage(session);
		msg.setRecipients(javax.mail.Message.RecipientType.TO, user.getEmail());
		msg.setSubject(message.getSubject());
		msg.setSentDate(new Date());
		msg.setText(message.getBody());
		
		Transport tr = session.getTransport("smtp");
		tr.connect(props.getProperty("mail.smtp.host"), props.getProperty("mail.smtp.user"),
		        Registry.getServerConfig().getSenderMailPassword());
		// Updates the message headers from its content before the transport sends it.
		msg.saveChanges();
		try {
			tr.sendMessage(msg, msg.getAllRecipients());
		} finally {
			// Closing in finally releases the connection even when sendMessage throws.
			tr.close();
		}
	}
}
