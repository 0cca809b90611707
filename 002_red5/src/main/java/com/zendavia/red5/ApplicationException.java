/*
 * Checked exception signalling that application startup could not finish.
 */
package com.zendavia.red5;

class ApplicationException extends Exception {
}
