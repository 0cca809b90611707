/*
 * Base service that holds the owning application, which is passed in by the reflective constructor
 * call in Red5Application.initServices.
 */
package com.zendavia.red5.services;

import com.zendavia.red5.Red5Application;
import com.zendavia.red5.services.interfaces.IService;

public abstract class AbstractService implements IService {

  private Red5Application application;

  public AbstractService(Red5Application application) {
    this.application = application;
  }

  @Override
  public void setApplication(Red5Application application) {
    this.application = application;
  }

  @Override
  public Red5Application getApplication() {
    return application;
  }
}
