/*
 * Kinds of chat; Chat.isAllowed refuses non-participants only for PRIVATE.
 */
package com.zendavia.persistence.entities.users.chat;

public enum ChatType {
    PRIVATE,
    PUBLIC,
    MODERATE
}
