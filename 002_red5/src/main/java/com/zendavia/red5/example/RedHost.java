package com.zendavia.red5.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.red5.server.Client;
import org.red5.server.ClientRegistry;
import org.red5.server.Context;
import org.red5.server.CoreHandler;
import org.red5.server.Server;
import org.red5.server.api.IServer;
import org.red5.server.api.Red5;
import org.red5.server.api.scope.IScopeHandler;
import org.red5.server.api.scope.ScopeType;
import org.red5.server.net.rtmp.RTMPConnManager;
import org.red5.server.net.rtmp.RTMPHandler;
import org.red5.server.net.rtmp.RTMPMinaConnection;
import org.red5.server.net.rtmp.codec.RTMP;
import org.red5.server.net.rtmp.event.IRTMPEvent;
import org.red5.server.net.rtmp.event.Invoke;
import org.red5.server.net.rtmp.event.VideoData;
import org.red5.server.net.rtmp.message.Constants;
import org.red5.server.net.rtmp.message.Header;
import org.red5.server.net.rtmp.message.Packet;
import org.red5.server.scheduling.QuartzSchedulingService;
import org.red5.server.scope.GlobalScope;
import org.red5.server.scope.Scope;
import org.red5.server.service.IServiceResolver;
import org.red5.server.service.PendingCall;
import org.red5.server.service.ScopeServiceResolver;
import org.red5.server.service.ServiceInvoker;
import org.red5.server.so.ISharedObjectEvent;
import org.red5.server.so.SharedObjectMessage;
import org.red5.server.so.SharedObjectService;
import org.red5.server.stream.ClientBroadcastStream;
import org.red5.server.stream.ConsumerService;
import org.red5.server.stream.ProviderService;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * The host's part of a Red5 server, with real Red5 classes: a Spring core context, the global
 * scope, one application scope handled by the given application, and RTMP connections whose
 * socket is a MINA DummySession. Packets are handed to the RTMPHandler as the RTMP decoder would
 * hand them; the shared-object messages the server writes to a connection are kept for the
 * caller to read.
 */
public class RedHost {

  private final GenericApplicationContext spring = new GenericApplicationContext();
  private final ThreadPoolTaskScheduler pool = new ThreadPoolTaskScheduler();
  private final ClientRegistry registry = new ClientRegistry();
  private final RTMPHandler rtmpHandler = new RTMPHandler();
  private final Scope scope;

  public RedHost(String name, IScopeHandler application) {
    System.setProperty("red5.deployment.type", "embedded");
    System.setProperty("red5.root", "target/red5"); // recordings go to webapps/<name>/streams below it
    spring.registerBeanDefinition("schedulingService", new RootBeanDefinition(QuartzSchedulingService.class));
    spring.registerBeanDefinition("server", new RootBeanDefinition(Server.class));
    spring.registerBeanDefinition("rtmpConnManager", new RootBeanDefinition(RTMPConnManager.class));
    spring.registerBeanDefinition("providerService", new RootBeanDefinition(ProviderService.class));
    spring.registerBeanDefinition("consumerService", new RootBeanDefinition(ConsumerService.class));
    RootBeanDefinition stream = new RootBeanDefinition(ClientBroadcastStream.class);
    stream.setScope(BeanDefinition.SCOPE_PROTOTYPE);
    spring.registerBeanDefinition("clientBroadcastStream", stream);
    spring.setResourceLoader(new FileSystemResourceLoader());
    spring.refresh();
    pool.setDaemon(true);
    pool.initialize();
    SharedObjectService.setScheduler(pool);
    Context context = new Context(spring, "/");
    context.setClientRegistry(registry);
    context.setCoreBeanFactory(spring);
    ServiceInvoker invoker = new ServiceInvoker();
    invoker.setServiceResolvers(new HashSet<IServiceResolver>(Collections.singleton(new ScopeServiceResolver())));
    context.setServiceInvoker(invoker);
    GlobalScope global = new GlobalScope();
    global.setServer((IServer) spring.getBean("server"));
    global.setContext(context);
    global.setHandler(new CoreHandler());
    global.register();
    scope = new Scope.Builder(global, ScopeType.APPLICATION, name, false).build();
    scope.setHandler(application);
    scope.init();
  }

  public Scope getScope() {
    return scope;
  }

  /** Connects a client with the given id and connect params; null when the application refuses. */
  public RTMPMinaConnection connect(String clientId, Map<String, Object> params) {
    RTMPMinaConnection conn = new RTMPMinaConnection();
    DummySession session = new DummySession();
    session.setAttribute("written", Collections.synchronizedList(new ArrayList<SharedObjectMessage>()));
    session.getFilterChain().addLast("written", new IoFilterAdapter() {
      @Override
      @SuppressWarnings("unchecked")
      public void filterWrite(NextFilter next, IoSession s, WriteRequest request) throws Exception {
        Object message = request.getMessage() instanceof Packet ? ((Packet) request.getMessage()).getMessage() : null;
        if (message instanceof SharedObjectMessage) {
          ((List<SharedObjectMessage>) s.getAttribute("written")).add((SharedObjectMessage) message);
        }
        next.filterWrite(s, request);
      }
    });
    conn.setIoSession(session);
    conn.setHandler(rtmpHandler);
    conn.setScheduler(pool);
    conn.setup("localhost", scope.getName(), new HashMap<String, Object>(params));
    conn.setClient(new Client(clientId, registry)); // CoreHandler registers it, or takes the one registered under this id
    conn.setStateCode(RTMP.STATE_CONNECTED);
    Red5.setConnectionLocal(conn);
    return conn.connect(scope, new Object[0]) ? conn : null;
  }

  /** Sends the shared-object connect request of a client for the named object. */
  public void subscribe(RTMPMinaConnection conn, String sharedObject) throws Exception {
    SharedObjectMessage message = new SharedObjectMessage(null, sharedObject, 0, false);
    message.addEvent(ISharedObjectEvent.Type.SERVER_CONNECT, null, null);
    receive(conn, 0, Constants.TYPE_SHARED_OBJECT, message);
  }

  /** Invokes "service.method" (or a bare stream command) for a client as an RTMP call would; returns its result. */
  public Object call(RTMPMinaConnection conn, String method, Object... args) throws Exception {
    int dot = method.indexOf('.');
    PendingCall call = new PendingCall(dot < 0 ? null : method.substring(0, dot), method.substring(dot + 1), args);
    receive(conn, 0, Constants.TYPE_INVOKE, new Invoke(call));
    return call.getResult();
  }

  /** Publishes a live stream of a client under the given name; returns its stream id. */
  public Number publish(RTMPMinaConnection conn, String name) throws Exception {
    Number streamId = (Number) call(conn, "createStream");
    receive(conn, streamId, Constants.TYPE_INVOKE, new Invoke(new PendingCall(null, "publish", new Object[] { name, "live" })));
    return streamId;
  }

  /** Sends a video frame on a client's stream. */
  public void video(RTMPMinaConnection conn, Number streamId, int timestamp, byte[] frame) throws Exception {
    VideoData video = new VideoData(IoBuffer.wrap(frame));
    video.setTimestamp(timestamp);
    receive(conn, streamId, Constants.TYPE_VIDEO_DATA, video);
  }

  private void receive(RTMPMinaConnection conn, Number streamId, byte dataType, IRTMPEvent message) throws Exception {
    Header header = new Header();
    header.setChannelId(3);
    header.setDataType(dataType);
    header.setStreamId(streamId);
    header.setTimer(message.getTimestamp());
    message.setHeader(header);
    Red5.setConnectionLocal(conn);
    rtmpHandler.messageReceived(conn, new Packet(header, message));
  }

  /**
   * The shared-object events written to a client since the last call, as "object: type key value"
   * lines. Updates go out on the scheduler's threads, so this waits up to a second for the first.
   */
  @SuppressWarnings("unchecked")
  public List<String> received(RTMPMinaConnection conn) throws InterruptedException {
    List<SharedObjectMessage> written = (List<SharedObjectMessage>) conn.getIoSession().getAttribute("written");
    for (int i = 0; i < 10 && written.isEmpty(); i++) {
      Thread.sleep(100);
    }
    Thread.sleep(100);
    List<String> events = new ArrayList<String>();
    synchronized (written) {
      for (SharedObjectMessage message : written) {
        for (ISharedObjectEvent event : message.getEvents()) {
          events.add(message.getName() + ": " + event.getType() + " " + event.getKey() + " " + event.getValue());
        }
      }
      written.clear();
    }
    return events;
  }

  public void disconnect(RTMPMinaConnection conn) {
    Red5.setConnectionLocal(conn);
    conn.close();
  }

  public void stop() {
    spring.close();
    pool.shutdown();
  }
}
