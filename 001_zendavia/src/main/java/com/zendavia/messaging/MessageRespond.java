package com.zendavia.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * A respond with no content: sent as a JMS message without properties.
 */
public class MessageRespond implements IMessageRespond {

    @Override
    public Message createMessage(Session session) throws JMSException {
        return session.createMessage();
    }
}
