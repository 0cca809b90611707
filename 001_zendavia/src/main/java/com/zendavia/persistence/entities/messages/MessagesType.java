package com.zendavia.persistence.entities.messages;

/**
 * Типы событий сообщений
 */
public enum MessagesType {
    /**
     * Подтверждение аккаунта
     */
    ACCOUNT_CONFIRMATION_TYPE,
    /**
     * Напоминалка подтверждения аккаунта
     */
    ACCOUNT_REMINDER_TYPE,
    /**
     * Уведомление о регистрации
     */
    REGISTRATION_NOTIFICATION_TYPE,
    /**
     * Отправка нового пароля через почту
     */
    ACCOUNT_SEND_NEW_PASS
}
