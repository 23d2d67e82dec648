package com.fentalin.core.properties;

/**
 * Callback for property reloads. The event is delivered through propertiesReloaded.
 */
public interface ReloadablePropertiesListener {

  /**
   * Handle the specified <code>PropertiesReloadedEvent</code>
   *
   * @param event
   *    the <code>PropertiesReloadedEvent</code>
   */
  void propertiesReloaded(PropertiesReloadedEvent event);
}
