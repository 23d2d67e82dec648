/*
 * Contract for realms. authenticate turns a request into a principal, the role checks accept
 * either a role name or a Role, and sessions are fetched, created or terminated per credentials.
 */
package com.fentalin.core.realm;

import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.java.SessionObject;
import com.fentalin.core.realm.role.Role;

public interface Realm {
  public FentalinPrincipal authenticate(FentalinRequest request, FentalinResponse response);

  public boolean isUserInRole(FentalinPrincipal principal, String role);

  public boolean isUserInRole(FentalinPrincipal principal, Role role);

  public SessionObject getSession(Credentials credentials, boolean create);

  public void terminateSession(Credentials credentials, String optionalReason);


}
