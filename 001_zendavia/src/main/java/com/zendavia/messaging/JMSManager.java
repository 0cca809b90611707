package com.zendavia.messaging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Holds the JMS connection, the listeners of the destinations and the tasks that receive from
 * them. A "vm://" URI starts an embedded ActiveMQ broker in this JVM.
 */
public class JMSManager {

    private Connection connection;
    private final Map<Destination, MessageListener> listeners = new ConcurrentHashMap<Destination, MessageListener>();
    private final ExecutorService receivers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "jms-receiver");
        thread.setDaemon(true);
        return thread;
    });

    public synchronized void initConnection(String user, String password, String uri) throws JMSException {
        connection = new ActiveMQConnectionFactory(user, password, uri).createConnection();
        connection.start();
    }

    /**
     * A transacted session: what it sends or receives takes effect on commit().
     */
    public Session createSession() throws JMSException {
        return connection.createSession(true, Session.SESSION_TRANSACTED);
    }

    public void setListener(Destination destination, MessageListener listener) {
        listeners.put(destination, listener);
    }

    public MessageListener getListener(Destination destination) {
        return listeners.get(destination);
    }

    public void addReceivingTask(MessagesReceiver task) {
        receivers.execute(task);
    }
}
