/*
 * Keys of chat limits, stored by ordinal in ChatOption.optionId.
 */
package com.zendavia.persistence.entities.users.chat;

public enum ChatOptions {
    MAX_PARTICIPANTS,
    MAX_MESSAGE_LENGTH,
    MIN_MESSAGE_LENGTH
}
