/*
 * Chat service registered under the chat shared object name. Its constructor creates a JMS queue
 * for the root scope and a ChatHandler that sends to that queue with a MessagesListener over the
 * chat shared object; it also adds a MessagesReceiver for the queue to the JMS manager. Client
 * calls to sendMessage become ChatMessages sent to the queue, while nickname and participant-list
 * calls work directly on client attributes and the shared object.
 */
package com.zendavia.red5.services.impl;

import com.zendavia.messaging.JMSManager;
import com.zendavia.messaging.MessagesReceiver;
import com.zendavia.red5.Red5Application;
import com.zendavia.red5.chat.ChatMessage;
import com.zendavia.red5.messaging.ChatHandler;
import com.zendavia.red5.messaging.MessagesListener;
import com.zendavia.red5.services.AbstractService;
import com.zendavia.red5.services.annotations.Method;
import com.zendavia.red5.services.annotations.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;

import org.apache.log4j.Logger;
import org.red5.server.api.IClient;
import org.red5.server.api.Red5;

@Service(name = Red5Application.CHAT_SO_ID)
public class ChatService extends AbstractService {

  private static final Logger log = Logger.getLogger(ChatService.class);
  private ChatHandler jmsHandler;

  public ChatService(Red5Application application) throws JMSException {
    super(application);
    initJMSHandler();
  }

  @Method
  public void getParticipantsList() {
    List<String> participants = new ArrayList<String>();
    // Reads the "name" attribute set by changeNickname; a client without it is listed as the
    // string "null".
    for (IClient client : getApplication().getClients()) {
      participants.add(String.valueOf(client.getAttribute("name")));
    }
    getApplication().getSharedObject(getApplication().getRootScope(),
        Red5Application.CHAT_SO_ID, true).sendMessage(
        "receiveParticipantsList", participants);
  }

  @Method
  public void changeNickname(String name) {
    // Applies only to the client of the current thread's connection.
    Red5.getConnectionLocal().getClient().setAttribute("name", name);
  }

  protected void sendToAll(ChatMessage message) {
    try {
      log.info("Sending message by JMS...");
      // JMS failures are logged and not passed on to the caller.
      jmsHandler.send(message);
    } catch (JMSException e) {
      log.error(e.getMessage(), e);
    }
  }

  @Method
  public void sendMessage(List<?> params) {
    try {
      // Requires a Map as the first element; an empty list or a non-map element is ignored, and a
      // null element throws and is logged.
      if ((params.isEmpty()) || (!Map.class.isAssignableFrom(params.get(0).getClass()))) {
        log.info("Wrong request");
        return;
      }
      @SuppressWarnings("unchecked")
      Map<String, Object> message = (Map<String, Object>) params.get(0);
      log.info("sendMessage() with params " + String.valueOf(message));
      // For example, {message:"hi", modifiers:2, to:"bob", from:"ann"} gives ChatMessage("hi", 2,
      // "bob", "ann"). A missing modifiers value becomes "null", fails to parse, and is logged.
      sendToAll(new ChatMessage(String.valueOf(message.get("message")),
          Integer.valueOf(String.valueOf(message.get("modifiers"))),
          String.valueOf(message.get("to")),
          String.valueOf(message.get("from"))));
    } catch (Throwable e) {
      log.error(e.getMessage(), e);
    }
  }

  private void initJMSHandler() throws JMSException {
    JMSManager jmsManager = getApplication().getJMSManager();
    Queue queue;
    try {
      log.info("Creating chat JMS destination");
      queue = getApplication().createJMSDestination(getApplication().getRootScope());
    } catch (Throwable e) {
      log.error(e.getMessage(), e);
      // Throwing here makes the constructor fail, so initServices skips registering this service.
      throw new JMSException("Cannot instantiate topic for current scope");
    }
    jmsHandler = new ChatHandler(getApplication().getJMSManager(),
        new MessagesListener(getApplication().getSharedObject(
        getApplication().getRootScope(), Red5Application.CHAT_SO_ID)));
    jmsHandler.setSelfDestination(queue);
    getApplication().getJMSManager().addReceivingTask(
        new MessagesReceiver(queue, jmsManager));
  }
}
