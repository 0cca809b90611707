/*
 * Hands out one Manager per entity class and gives each thread its own EntityManager from a single
 * shared EntityManagerFactory, which setEntityManagerFactory must supply before getEntityManager
 * is called. The first getForEntity or getManager call runs loadManagers, which instantiates once
 * each class in this package that PackageLoader returns for the Manager filter, indexing it both
 * by its entity class and by its own class. Entity classes with no such manager receive a plain
 * Manager, created and cached on first request. Proxy classes are unwrapped first, so a lazy proxy
 * and its entity share one manager.
 */
package com.zendavia.persistence.managers;

import com.zendavia.persistence.entities.Entity;
import com.zendavia.utils.InterfacesFilter;
import com.zendavia.utils.PackageLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.log4j.Logger;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Hands out the managers of the entities, and gives each thread its own EntityManager from the
 * one EntityManagerFactory that the "database" bootstrap action sets.
 */
public class ManagersFactory implements IManagersFactory {

    private static final Logger log = Logger.getLogger(ManagersFactory.class);

    private static final ManagersFactory instance = new ManagersFactory();

    /**
     * Volatile so a factory set by one thread is seen by the others without locking.
     */
    private volatile EntityManagerFactory entityManagerFactory;

    /**
     * Per-thread EntityManagers, since one EntityManager must not be used by several threads at
     * once.
     */
    private final ThreadLocal<EntityManager> entityManagers = new ThreadLocal<EntityManager>();

    /**
     * The managers of persistence.managers by entity class, and plain managers of the other
     * entity classes once asked for.
     */
    private final Map<Class<?>, Manager> managers = new ConcurrentHashMap<Class<?>, Manager>();

    /**
     * The managers by their own class.
     */
    private final Map<Class<?>, Manager> managersByClass = new ConcurrentHashMap<Class<?>, Manager>();

    /**
     * Set only after every manager is registered, so the unlocked first check in loadManagers is
     * reliable.
     */
    private volatile boolean loaded;

    public static ManagersFactory getDefault() {
        return instance;
    }

    /**
     * The entity class behind a lazy proxy class, or the class itself.
     */
    public static Class<?> getEntityClass(Class<?> clazz) {
        // A Hibernate proxy class extends the entity class, so its superclass is the entity; other
        // classes return unchanged.
        return HibernateProxy.class.isAssignableFrom(clazz) ? clazz.getSuperclass() : clazz;
    }

    public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * The calling thread's EntityManager, opened on first use (and again when the factory has been
     * replaced).
     */
    public EntityManager getEntityManager() throws ManagerException {
        if (entityManagerFactory == null) {
            throw new ManagerException("The database has not been initialized");
        }
        EntityManager manager = entityManagers.get();
        // Reopens when the thread has no manager, its manager was closed, or it belongs to a
        // factory since replaced.
        if (manager == null || !manager.isOpen() || manager.getEntityManagerFactory() != entityManagerFactory) {
            manager = entityManagerFactory.createEntityManager();
            entityManagers.set(manager);
        }
        return manager;
    }

    @Override
    public void clear() {
        EntityManager manager = entityManagers.get();
        if (manager != null && manager.isOpen()) {
            if (manager.getTransaction().isActive()) {
                manager.getTransaction().rollback();
            }
            manager.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Manager getForEntity(Class<? extends Entity> entityClass) throws ManagerException {
        loadManagers();
        Class<? extends Entity> target = (Class<? extends Entity>) getEntityClass(entityClass);
        // computeIfAbsent on the concurrent map creates at most one plain Manager per entity class
        // even when threads race.
        return managers.computeIfAbsent(target, key -> new Manager(target));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Manager getForEntity(Entity entity) throws ManagerException {
        return getForEntity((Class<? extends Entity>) HibernateProxyHelper.getClassWithoutInitializingProxy(entity));
    }

    @Override
    public <T extends Manager> T getManager(Class<T> managerClass) throws ManagerException {
        loadManagers();
        // Only managers from loadManagers are indexed here; plain managers made by getForEntity
        // never are.
        Manager manager = managersByClass.get(managerClass);
        if (manager == null) {
            throw new ManagerException("No manager " + managerClass.getName() + " in " + Manager.class.getPackage().getName());
        }
        return managerClass.cast(manager);
    }

    /**
     * Creates one instance of each manager of this package, on first use.
     */
    @SuppressWarnings("rawtypes")
    private void loadManagers() throws ManagerException {
        if (loaded) {
            return;
        }
        synchronized (this) {
            if (loaded) {
                return;
            }
            try {
                for (Class clazz : new PackageLoader().getClasses(Manager.class.getPackage().getName(),
                        new InterfacesFilter(new Class<?>[] {Manager.class}, new Class<?>[0]))) {
                    // Manager itself is skipped: it has no no-argument constructor.
                    if (clazz != Manager.class) {
                        Manager manager = (Manager) clazz.getDeclaredConstructor().newInstance();
                        managers.put(manager.getEntityClass(), manager);
                        managersByClass.put(clazz, manager);
                    }
                }
            } catch (Throwable e) {
                // Any Throwable aborts the load with loaded still false, so the next call scans
                // again; managers put before the failure stay in the maps.
                throw new ManagerException("Cannot load the managers", e);
            }
            loaded = true;
            log.info("Managers loaded: " + managersByClass.keySet());
        }
    }
}
