package com.fentalin.core.realm;

/**
 * Credentials made of a username and a password, as read from the request's headers.
 */
public class CredentialsImpl implements Credentials {
  private static final long serialVersionUID = 1L;

  private String username;
  private String password;

  public CredentialsImpl(String username, String password) {
    this.username = username;
    this.password = password;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getPassword() {
    return password;
  }
}
