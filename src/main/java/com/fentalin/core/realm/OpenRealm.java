/*
 * Realm that accepts every request without reading credentials. It returns a principal with only
 * the "openRealm" role and a null name.
 */
package com.fentalin.core.realm;

import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;

/**
 * a realm that allows anyone
 * 
 * 
 */
public class OpenRealm extends FentalinRealm {

  public OpenRealm() {
  }

  @Override
  public FentalinPrincipal authenticate(FentalinRequest request, FentalinResponse response) {
    FentalinPrincipal p = new FentalinPrincipal();
    p.addRole("openRealm");
    return p;
  }
}
