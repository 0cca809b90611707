/*
 * Lists the class names under a package by asking the context class loader for every resource that
 * matches the package path. Jar URLs are handled by reading their entries, and other URLs by
 * walking directories. Names go into a sorted set, so duplicates across roots collapse and classes
 * come out in name order. Each class is then loaded without initialization and kept if no filter
 * is given or the filter accepts it.
 */
package com.zendavia.utils;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package and its subpackages in the classpath directories and jars.
 */
public class PackageLoader {

    @SuppressWarnings("rawtypes")
    public List<Class> getClasses(String packageName, InterfacesFilter filter) throws PackageLoaderException {
        String path = packageName.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        TreeSet<String> names = new TreeSet<String>();
        List<Class> result = new ArrayList<Class>();
        try {
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                        String entry = entries.nextElement().getName();
                        // The trailing slash keeps out a sibling package that merely shares the
                        // prefix. Deeper entries match too, so subpackages are included; dropping
                        // six characters removes ".class".
                        if (entry.startsWith(path + "/") && entry.endsWith(".class")) {
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                } else {
                    // Directory paths in URLs are percent-encoded, so they are decoded before File
                    // can find them.
                    collect(new File(URLDecoder.decode(root.getFile(), StandardCharsets.UTF_8.name())),
                            packageName, names);
                }
            }
            for (String name : names) {
                // Passing false leaves static initializers unrun until a class is first used.
                Class<?> clazz = Class.forName(name, false, loader);
                if (filter == null || filter.accept(clazz)) {
                    result.add(clazz);
                }
            }
        } catch (Throwable e) {
            throw new PackageLoaderException("Cannot load package " + packageName, e);
        }
        return result;
    }

    private void collect(File directory, String packageName, TreeSet<String> names) {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, which ends that branch
        // quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, packageName + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
