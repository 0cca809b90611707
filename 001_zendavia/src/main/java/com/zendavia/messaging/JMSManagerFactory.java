package com.zendavia.messaging;

/**
 * Hands out the one JMSManager of the program.
 */
public class JMSManagerFactory {

    private static final JMSManagerFactory defaultFactory = new JMSManagerFactory();
    private final JMSManager manager = new JMSManager();

    public static JMSManagerFactory getDefault() {
        return defaultFactory;
    }

    public JMSManager getManager() {
        return manager;
    }
}
