package com.zendavia.config.readers;

/**
 * The settings could not be read.
 */
public class ConfigReaderException extends Exception {

    public ConfigReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
