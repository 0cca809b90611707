package com.zendavia.struct;

/**
 * A tree node could not be read or changed.
 */
public class TreeNodeException extends Exception {

    public TreeNodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
