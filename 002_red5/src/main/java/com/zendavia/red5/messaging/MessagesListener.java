/*
 * JMS listener that forwards incoming messages to a Red5 shared object. For each message it copies
 * every property into a map and then sends that map to the shared object's clients as the single
 * argument of "receiveMessage". The message body is not read.
 */
package com.zendavia.red5.messaging;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.red5.server.api.so.ISharedObject;

public class MessagesListener implements MessageListener {

  private static final Logger log = Logger.getLogger(MessagesListener.class.getName());
  private ISharedObject soContext;

  public MessagesListener(ISharedObject soContext) {
    this.soContext = soContext;
  }

  @Override
  public void onMessage(Message message) {
    try {
      log.info("New message!");
      List<Object> params = new ArrayList<Object>();
      Map<String, Object> data = new HashMap<String, Object>();
      @SuppressWarnings("unchecked")
      Enumeration<String> messageProperties = message.getPropertyNames();
      while (messageProperties.hasMoreElements()) {
        String name = messageProperties.nextElement();
        // Each property keeps its JMS object type.
        data.put(name, message.getObjectProperty(name));
      }
      params.add(data);
      log.info("Sending message ( " + String.valueOf(params) + " ) by SharedObject");
      soContext.sendMessage("receiveMessage", params);
    } catch (Throwable e) {
      // Errors are printed and logged without rethrowing, so the JMS delivery thread continues.
      e.printStackTrace();
      log.info("Error in MessagesListener");
    }
  }
}
