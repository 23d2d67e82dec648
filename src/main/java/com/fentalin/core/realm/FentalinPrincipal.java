/*
 * A Principal built from optional credentials plus a lazily created set of roles. getName returns
 * the credentials' username, or null when there are no credentials, as with OpenRealm principals.
 * Both addRole forms ignore null and create a RolesImpl on first use. FentalinRealm reads the
 * roles back for its role checks.
 */
package com.fentalin.core.realm;

import com.fentalin.core.realm.role.Role;
import com.fentalin.core.realm.role.RoleImpl;
import com.fentalin.core.realm.role.Roles;
import com.fentalin.core.realm.role.RolesImpl;

import java.security.Principal;

public class FentalinPrincipal implements Principal {
  private Credentials credentials;
  private Roles       roles;

  public FentalinPrincipal() {
  }

  public FentalinPrincipal(Credentials c) {
    this();
    credentials = c;
  }

  /**
   * @return
   *         the roles
   */
  public Roles getRoles() {
    return roles;
  }

  /**
   * @param roles
   *          the roles to set
   */
  public void setRoles(Roles roles) {
    this.roles = roles;
  }

  public void addRole(String roleName) {
    if (roleName == null) {
      return;
    }
    if (roles == null) {
      // Created on first add, so getRoles stays null for a principal given no roles. FentalinRealm
      // treats that as holding no role.
      roles = new RolesImpl();
    }
    Role r = new RoleImpl(roleName);
    roles.add(r);
  }

  public void addRole(Role role) {
    if (role == null) {
      return;
    }
    if (roles == null) {
      roles = new RolesImpl();
    }
    roles.add(role);
  }

  /**
   * @return the user's name
   */
  @Override
  public String getName() {
    // Null is returned when the principal was built without credentials.
    return credentials == null ? null : credentials.getUsername();
  }

  public Credentials getCredentials() {
    return credentials;
  }

}
