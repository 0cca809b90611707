/*
 * Ties one destination to one receiver: setting the destination registers the receiver with the
 * shared JMSManager, and send() posts messages to that same destination. Each send uses its own
 * transacted session.
 */
package com.zendavia.messaging;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Sends responds to its own destination; what arrives there is handed to its receiver.
 */
public abstract class AbstractMessagingHandler {

    private final JMSManager managerContext;
    private final MessageListener receiver;
    private Destination selfDestination;

    public AbstractMessagingHandler(JMSManager managerContext, MessageListener receiver) {
        this.managerContext = managerContext;
        this.receiver = receiver;
    }

    public void setSelfDestination(Destination destination) {
        selfDestination = destination;
        // The registration is what lets a MessagesReceiver on this destination reach the receiver,
        // and send() needs this call first.
        managerContext.setListener(destination, receiver);
    }

    public Destination getSelfDestination() {
        return selfDestination;
    }

    public void send(IMessageRespond respond) throws JMSException {
        Session session = managerContext.createSession();
        try {
            MessageProducer producer = session.createProducer(selfDestination);
            producer.send(respond.createMessage(session));
            // The session is transacted, so the message is delivered only on commit.
            session.commit();
        } finally {
            // Runs even when sending fails; closing a transacted session drops a send that was not
            // committed.
            session.close();
        }
    }
}
