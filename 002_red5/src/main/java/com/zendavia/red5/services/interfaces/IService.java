/*
 * Declares a setter and getter pair tying a service to its Red5Application.
 */
package com.zendavia.red5.services.interfaces;

import com.zendavia.red5.Red5Application;

public interface IService
{
	public void setApplication(Red5Application app);

	public Red5Application getApplication();
}
