package com.fentalin.core.properties;

import java.util.Properties;

/**
 * Source of properties that can change at runtime. Registered listeners receive a
 * PropertiesReloadedEvent. getProperties may return null, so callers must check for it.
 */
public interface ReloadableProperties {

  /**
   * Retrieve the current properties (freshly loaded as necessary).
   *
   * @return the fresh properties, or <code>null</code> if none couldn't be refreshed
   */
  Properties getProperties();


  /**
   * Add the specified <code>ReloadablePropertiesListener</code> to this <code>ReloadableProperties</code>.
   *
   * @param listener
   *    the <code>ReloadablePropertiesListener</code> to be added.
   */
  void addReloadablePropertiesListener(ReloadablePropertiesListener listener);


  /**
   * Remove the specified <code>ReloadablePropertiesListener</code> from this <code>ReloadableProperties</code>.
   *
   * @param listener
   *    the <code>ReloadablePropertiesListener</code> to be removed.
   *
   * @return
   *    <code>true</code> if the listener was registered and has been removed, <code>false</code> otherwise.
   */
  boolean removeReloadablePropertiesListener(ReloadablePropertiesListener listener);
}
