/*
 * Username and password pair that realms check and key sessions by.
 */
package com.fentalin.core.realm;

import com.fentalin.core.resource.Resource;

public interface Credentials extends Resource {
  public String getUsername();

  public String getPassword();

}
