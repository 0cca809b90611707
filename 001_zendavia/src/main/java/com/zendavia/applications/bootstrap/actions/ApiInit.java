/*
 * Runs after the "database" action and fills the start-up registries. Controllers from
 * com.zendavia.api.interfaces and feature aspects from com.zendavia.features go into Dispatcher.
 * It then creates an RMI registry on the configured port, binds each remote service class from
 * com.zendavia.remoting.interfaces.impl, and loads each configured plugin. Any failure becomes a
 * BootstrapException that stops the start before the API server listens.
 */
package com.zendavia.applications.bootstrap.actions;

import com.zendavia.api.AbstractController;
import com.zendavia.api.Dispatcher;
import com.zendavia.api.annotations.InvokationController;
import com.zendavia.applications.bootstrap.AbstractBootstrapAction;
import com.zendavia.applications.bootstrap.BootstrapException;
import com.zendavia.features.AbstractFeatureAspect;
import com.zendavia.features.annotations.FeatureAspect;
import com.zendavia.persistence.managers.ManagersFactory;
import com.zendavia.plugins.PluginsRegistry;
import com.zendavia.remoting.annotations.RemoteService;
import com.zendavia.utils.InterfacesFilter;
import com.zendavia.utils.PackageLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Bootstrap action "api": controllers, feature aspects, the RMI registry with the remote
 * services, and the plugins.
 */
public class ApiInit extends AbstractBootstrapAction {

    private static final Logger log = Logger.getLogger(ApiInit.class);
    /** Exported objects that nothing else references would be collected. */
    private static final List<Remote> exported = new ArrayList<Remote>();

    public ApiInit() {
        setId("api");
        // The database must be up first, because the managers that handlers and remote services
        // use are set up there.
        addDependency("database");
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void process() throws BootstrapException {
        try {
            PackageLoader loader = new PackageLoader();
            for (Class controller : loader.getClasses("com.zendavia.api.interfaces", new InterfacesFilter(
                    new Class<?>[] {AbstractController.class}, new Class<?>[] {InvokationController.class}))) {
                // One instance per controller class, made with its no-argument constructor and
                // shared by all requests.
                Dispatcher.addController(controller.getDeclaredConstructor().newInstance());
            }
            for (Class aspect : loader.getClasses("com.zendavia.features", new InterfacesFilter(
                    new Class<?>[] {AbstractFeatureAspect.class}, new Class<?>[] {FeatureAspect.class}))) {
                Dispatcher.addAspect(aspect);
            }
            java.rmi.registry.Registry registry = LocateRegistry.createRegistry(
                    com.zendavia.utils.Registry.getServerConfig().getRmiPort());
            for (Class service : loader.getClasses("com.zendavia.remoting.interfaces.impl",
                    new InterfacesFilter(new Class<?>[] {Remote.class}, new Class<?>[] {RemoteService.class}))) {
                bind(registry, service);
            }
            for (String plugin : com.zendavia.utils.Registry.getServerConfig().getPlugins()) {
                PluginsRegistry.load(plugin);
            }
        } catch (Throwable e) {
            throw new BootstrapException("Cannot initialize the API", e);
        }
    }

    /**
     * Binds the service under its name behind a proxy that clears the calling thread's
     * persistence context first, so that each call reads what others committed.
     */
    private void bind(java.rmi.registry.Registry registry, Class<?> serviceClass) throws Exception {
        // The no-argument constructor of a UnicastRemoteObject subclass exports the instance
        // itself; unexporting it leaves the proxy as the only exported object. An instance that
        // was never exported makes this call throw NoSuchObjectException and fails the bootstrap.
        Remote service = (Remote) serviceClass.getDeclaredConstructor().newInstance();
        UnicastRemoteObject.unexportObject(service, true);
        // The proxy implements only the interfaces the class declares itself, not those of its
        // superclasses.
        Remote proxy = (Remote) Proxy.newProxyInstance(serviceClass.getClassLoader(), serviceClass.getInterfaces(),
                (target, method, args) -> {
                    ManagersFactory.getDefault().clear();
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the service's own exception, so the remote caller does not see
                        // an InvocationTargetException.
                        throw e.getCause();
                    }
                });
        exported.add(proxy);
        String name = serviceClass.getAnnotation(RemoteService.class).name();
        // Port 0 exports on an anonymous port; rebind replaces an earlier binding with the same
        // name.
        registry.rebind(name, UnicastRemoteObject.exportObject(proxy, 0));
        log.info("RMI service bound: " + name);
    }
}
