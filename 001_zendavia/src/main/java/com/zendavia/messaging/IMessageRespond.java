package com.zendavia.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * A respond that a messaging handler sends: it builds the JMS message that carries it.
 */
public interface IMessageRespond {

    Message createMessage(Session session) throws JMSException;
}
