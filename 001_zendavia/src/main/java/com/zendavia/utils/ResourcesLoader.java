/*
 * Opens a classpath resource with this class's loader, throwing FileNotFoundException with the
 * path where the loader gives null; the caller closes the stream.
 */
package com.zendavia.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the program's resources from the classpath.
 */
public class ResourcesLoader {

    public InputStream loadResource(String path) throws IOException {
        InputStream stream = ResourcesLoader.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException(path);
        }
        return stream;
    }
}
