/*
 * Carries one chat message as four values fixed at construction and writes them onto a body-less
 * JMS message as named properties, so receivers read only properties.
 */
package com.zendavia.red5.chat;

import com.zendavia.messaging.IMessageRespond;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * A chat message, sent over JMS as a message with the properties message, modifiers, to and from.
 */
public class ChatMessage implements IMessageRespond {

  private final String message;
  private final Integer modifiers;
  private final String to;
  private final String from;

  public ChatMessage(String message, Integer modifiers, String to, String from) {
    this.message = message;
    this.modifiers = modifiers;
    this.to = to;
    this.from = from;
  }

  /**
   * Builds the message from the given session; a null modifiers value fails here, because
   * setIntProperty unboxes it and throws NullPointerException.
   */
  @Override
  public Message createMessage(Session session) throws JMSException {
    Message jmsMessage = session.createMessage();
    jmsMessage.setStringProperty("message", message);
    jmsMessage.setIntProperty("modifiers", modifiers);
    jmsMessage.setStringProperty("to", to);
    jmsMessage.setStringProperty("from", from);
    return jmsMessage;
  }
}
