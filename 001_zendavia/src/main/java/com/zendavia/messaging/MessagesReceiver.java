/*
 * Runs as a receiver task: it opens a transacted session and blocks on a consumer of the
 * destination. For each message it looks up the listener the JMSManager currently holds, then
 * commits.
 */
package com.zendavia.messaging;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.log4j.Logger;

/**
 * Receives the messages of one destination and hands each to the listener the manager holds for it.
 */
public class MessagesReceiver implements Runnable {

    private static final Logger log = Logger.getLogger(MessagesReceiver.class);
    private final Destination destination;
    private final JMSManager managerContext;

    public MessagesReceiver(Destination destination, JMSManager managerContext) {
        this.destination = destination;
        this.managerContext = managerContext;
    }

    @Override
    public void run() {
        try {
            Session session = managerContext.createSession();
            MessageConsumer consumer = session.createConsumer(destination);
            Message message;
            // receive() blocks until a message arrives and returns null once the consumer is
            // closed, which ends the loop.
            while ((message = consumer.receive()) != null) {
                // Looked up for each message, so a listener set or replaced later takes effect
                // from the next message on.
                MessageListener listener = managerContext.getListener(destination);
                // With no listener the message is still committed, and so it is dropped.
                if (listener != null) {
                    listener.onMessage(message);
                }
                // Each commit acknowledges one message, one transaction per message.
                session.commit();
            }
            session.close();
        } catch (JMSException e) {
            // A JMS failure, such as the connection closing, ends the task after an info log.
            log.info("Stopped receiving from " + destination + ": " + e.getMessage());
        }
    }
}
