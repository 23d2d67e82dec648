/*
 * Realm admitting one configured admin account. It compares the request's credentials with the
 * username and password set on the bean. No credentials at all gives Http401Exception, while a
 * wrong or null username or password gives Http403Exception. Success returns a principal holding
 * those credentials and the "admin" role.
 */
package com.fentalin.core.realm;

import com.fentalin.core.exception.unchecked.Http401Exception;
import com.fentalin.core.exception.unchecked.Http403Exception;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.java.FentalinResponse;

public class AdminRealm extends FentalinRealm {

  private String username;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  private String password;

  @Override
  public FentalinPrincipal authenticate(FentalinRequest request, FentalinResponse response) {
    // check the user
    Credentials c = request.getCredentials();
    // 401 is used only when no credentials are present. Credentials that are present but wrong
    // fall through to the 403 checks below.
    if (c == null) {
      throw new Http401Exception("must supply an admin username and password");
    }
    // username
    if (c.getUsername() == null || !c.getUsername().equals(getUsername())) {
      // A null username from the request lands here, and so does every request if no username was
      // configured, since equals(null) is false.
      throw new Http403Exception("must supply a username");
    }
    // password
    if (c.getPassword() == null || !c.getPassword().equals(getPassword())) {
      // The same rule as for the username applies: a null supplied or configured password always
      // fails.
      throw new Http403Exception("must supply a password");
    } else {
      // success
      FentalinPrincipal p = new FentalinPrincipal(c);
      // The principal keeps the request's credentials, so getName reports the supplied username.
      p.addRole("admin");
      return p;
    }
  }

}
