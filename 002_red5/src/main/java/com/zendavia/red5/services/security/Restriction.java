package com.zendavia.red5.services.security;

/**
 * Доступность методов сервиса.
 */
public enum Restriction
{
	/**
	 * Checks compare ordinals, so the order of these constants matters.
	 */
	SUBSCRIBER, // Только для подписчика
	PUBLISHER, // Только для продюсера
	ALL; // Доступно всем

}
