package com.fentalin.core.properties;

/**
 * Sent to each ReloadablePropertiesListener when the properties change.
 */
public class PropertiesReloadedEvent {

  private final ReloadableProperties reloadableProperties;

  public PropertiesReloadedEvent(ReloadableProperties reloadableProperties) {
    this.reloadableProperties = reloadableProperties;
  }

  /**
   * @return the properties that changed
   */
  public ReloadableProperties getReloadableProperties() {
    return reloadableProperties;
  }
}
