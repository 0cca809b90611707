/*
 * Participant standing; Chat.isAllowed refuses DENIED unless the user owns the chat.
 */
package com.zendavia.persistence.entities.users.chat;

public enum ParticipationType {
    ALLOWED,
    DENIED
}
