/*
 * Base realm providing cache-backed sessions and role checks. authenticate always throws
 * Http403Exception, so subclasses must override it. Sessions are looked up in the CacheBean by
 * username together with a prefix of the concrete class's simple name and an underscore. For
 * example, AdminRealm with user "bob" passes "bob" and "AdminRealm_", so each realm class has its
 * own session space for the same username. The session and termination methods are final, so every
 * subclass keys sessions this way.
 */
package com.fentalin.core.realm;

import com.fentalin.core.cache.CacheBean;
import com.fentalin.core.exception.unchecked.Http403Exception;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;
import com.fentalin.core.java.SessionObject;
import com.fentalin.core.realm.role.Role;
import com.fentalin.core.realm.role.Roles;

public class FentalinRealm implements Realm {

  public final CacheBean getCacheBean() {
    return cacheBean;
  }

  public final void setCacheBean(CacheBean cacheBean) {
    this.cacheBean = cacheBean;
  }

  private CacheBean cacheBean;

  @Override
  public FentalinPrincipal authenticate(FentalinRequest request, FentalinResponse response) {
    throw new Http403Exception("You must extend FentalinRealm to properly implement the authenticate method");
  }

  @Override
  public final SessionObject getSession(Credentials credentials, boolean create) {
    // An absent or empty username is refused with Http500Exception, because no session key could
    // be formed from it.
    if (null == credentials || null == credentials.getUsername() || credentials.getUsername().length() == 0) {
      throw new Http500Exception("must pass valid credentials with a non-null username. This is a bug in the code.");
    }
    // The simple name of the runtime class is used, not of FentalinRealm, so subclasses get
    // distinct prefixes.
    final String prefix = this.getClass().getSimpleName() + "_";
    if (create) {
      return getCacheBean().getOrCreateSession(credentials.getUsername(), prefix);
    }
    return getCacheBean().getSession(credentials.getUsername(), prefix);
  }

  @Override
  public final void terminateSession(Credentials credentials, String optionalReason) {
    if (null == credentials ||
            null == credentials.getUsername() || credentials.getUsername().length() == 0) {
      // Unlike getSession, missing credentials end termination silently, with no exception.
      return;
    }
    final String prefix = this.getClass().getSimpleName() + "_";
    getCacheBean().terminateSession(credentials.getUsername(), prefix);
  }

  @Override
  public boolean isUserInRole(FentalinPrincipal p, String role) {
    Roles roles = p.getRoles();
    if (roles == null) {
      // A principal whose roles were never set holds no role.
      return false;
    }
    return roles.contains(role);
  }

  @Override
  public boolean isUserInRole(FentalinPrincipal principal, Role role) {
    Roles roles = principal.getRoles();
    if (roles == null) {
      return false;
    }
    return roles.contains(role);
  }
}
