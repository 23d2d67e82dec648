/*
 * Exposes one ReloadablePropertiesImpl as a singleton: afterPropertiesSet loads the file and
 * records its modification time, and reloadConfiguration reloads only when that time differs, then
 * notifies the listeners. setProperties on the product merges entries in and notifies as well.
 * Listeners such as ReloadingPropertyPlaceholderConfigurer react to both paths.
 */
package com.fentalin.core.properties;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Makes ReloadableProperties from a properties file. Run by ReloadConfiguration, it reloads the
 * file when it has changed since the last load and tells the listeners.
 */
public class ReloadablePropertiesFactoryBean implements FactoryBean<ReloadablePropertiesFactoryBean.ReloadablePropertiesImpl>,
    InitializingBean, ReconfigurableBean {

  private Resource location;
  /**
   * Compared for equality, so any change of the timestamp, later or earlier, triggers a reload.
   */
  private long lastModified;
  private final ReloadablePropertiesImpl reloadableProperties = new ReloadablePropertiesImpl();

  public void setLocation(Resource location) {
    this.location = location;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    lastModified = location.lastModified();
    // Assigns a new Properties object, so entries added through setProperties that the file does
    // not hold are gone after the next reload.
    reloadableProperties.properties = PropertiesLoaderUtils.loadProperties(location);
  }

  @Override
  public void reloadConfiguration() throws Exception {
    // An unchanged file means no reload and no notification.
    if (location.lastModified() == lastModified) {
      return;
    }
    afterPropertiesSet();
    reloadableProperties.notifyListeners();
  }

  @Override
  public ReloadablePropertiesImpl getObject() {
    // The same instance is returned each time, so anyone holding it sees reloads through
    // getProperties.
    return reloadableProperties;
  }

  @Override
  public Class<?> getObjectType() {
    return ReloadablePropertiesImpl.class;
  }

  @Override
  public boolean isSingleton() {
    return true;
  }

  public static class ReloadablePropertiesImpl implements ReloadableProperties {

    /**
     * volatile so other threads see the object swapped in by a reload.
     */
    private volatile Properties properties = new Properties();
    /**
     * Notification iterates a snapshot of this list, so listeners may be added or removed while
     * others are being told.
     */
    private final List<ReloadablePropertiesListener> listeners = new CopyOnWriteArrayList<ReloadablePropertiesListener>();

    @Override
    public Properties getProperties() {
      return properties;
    }

    /**
     * Sets the given entries, keeps all the others, and tells the listeners.
     */
    public void setProperties(Properties changes) {
      // Changes the current object in place, so anyone holding it from getProperties sees the new
      // entries at once.
      properties.putAll(changes);
      notifyListeners();
    }

    @Override
    public void addReloadablePropertiesListener(ReloadablePropertiesListener listener) {
      listeners.add(listener);
    }

    @Override
    public boolean removeReloadablePropertiesListener(ReloadablePropertiesListener listener) {
      return listeners.remove(listener);
    }

    private void notifyListeners() {
      PropertiesReloadedEvent event = new PropertiesReloadedEvent(this);
      for (ReloadablePropertiesListener listener : listeners) {
        listener.propertiesReloaded(event);
      }
    }
  }
}
