/*
 * JMS messaging handler for chat that logs the destination and response type before delegating
 * each send to its base class. It also hands out a single shared fallback response.
 */
package com.zendavia.red5.messaging;

import com.zendavia.messaging.AbstractMessagingHandler;
import com.zendavia.messaging.IMessageRespond;
import com.zendavia.messaging.JMSManager;
import com.zendavia.messaging.MessageRespond;

import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MessageListener;

public class ChatHandler extends AbstractMessagingHandler {

  private static final Logger log = Logger.getLogger(ChatHandler.class.getName());
  /**
   * Prefix for the per-scope queue names built in Red5Application.createJMSDestination.
   */
  public static String CHAT_DESTINATION_ID = "vio_chat";
  private final static IMessageRespond failRespond = new MessageRespond();

  public ChatHandler(JMSManager managerContext, MessageListener receiver) {
    super(managerContext, receiver);
  }

  @Override
  public void send(IMessageRespond respond) throws JMSException {
    log.info("Sending message to destination: " + getSelfDestination().toString());
    log.info("Respond is: " + respond.getClass().getCanonicalName());
    super.send(respond);
  }

  public IMessageRespond createFailResponse() throws JMSException {
    // Every call returns the same static instance.
    return failRespond;
  }
}
