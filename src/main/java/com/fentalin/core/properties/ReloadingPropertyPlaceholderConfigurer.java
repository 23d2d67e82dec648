/*
 * Extends Spring's placeholder configurer so that entries from ReloadableProperties override
 * same-named entries from its other sources. Before the definitions are resolved it records every
 * bean property whose string value holds the placeholder prefix, with its template and resolved
 * value. Registered as a listener by afterPropertiesSet, it re-resolves each template on reload
 * and sets the changed values on the live beans, one bean at a time, calling beforeReconfiguration
 * and afterReconfiguration on beans that implement ReconfigurationAware.
 */
package com.fentalin.core.properties;

import com.fentalin.core.spring.controller.FentalinController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Fills ${...} placeholders from ReloadableProperties. It remembers which bean properties held
 * placeholders, and when the properties reload it sets the newly resolved values on the live beans,
 * telling ReconfigurationAware beans before and after.
 */
public class ReloadingPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer
    implements InitializingBean, ReloadablePropertiesListener {

  private static final Logger log = LoggerFactory.getLogger(ReloadingPropertyPlaceholderConfigurer.class);

  private ReloadableProperties reloadableProperties;
  private ConfigurableListableBeanFactory beanFactory;
  /**
   * One entry per bean property that held a placeholder, filled during postProcessBeanFactory.
   */
  private final List<PlaceholderProperty> placeholderProperties = new ArrayList<PlaceholderProperty>();

  public void setReloadableProperties(ReloadableProperties reloadableProperties) {
    this.reloadableProperties = reloadableProperties;
  }

  @Override
  public void afterPropertiesSet() {
    // setReloadableProperties must have been called first.
    reloadableProperties.addReloadablePropertiesListener(this);
  }

  @Override
  protected Properties mergeProperties() throws IOException {
    Properties properties = super.mergeProperties();
    // Put in last, the reloadable entries win: if another source gives notes.admin.password=a and
    // the reloadable properties give b, the beans get b.
    properties.putAll(reloadableProperties.getProperties());
    return properties;
  }

  @Override
  public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    // Kept so propertiesReloaded can fetch the live beans by name.
    this.beanFactory = beanFactory;
    Properties properties = reloadableProperties.getProperties();
    // The recording has to come before super.postProcessBeanFactory, which replaces the
    // placeholders in the definitions, leaving nothing to find.
    for (String beanName : beanFactory.getBeanDefinitionNames()) {
      for (PropertyValue pv : beanFactory.getBeanDefinition(beanName).getPropertyValues().getPropertyValues()) {
        Object value = pv.getValue();
        // Values from XML definitions usually arrive wrapped in a TypedStringValue.
        if (value instanceof TypedStringValue) {
          value = ((TypedStringValue) value).getValue();
        }
        // Only property values that are plain strings are recorded; placeholders inside lists,
        // maps, nested beans or constructor arguments are not tracked.
        if (value instanceof String && ((String) value).contains(placeholderPrefix)) {
          placeholderProperties.add(new PlaceholderProperty(beanName, pv.getName(), (String) value,
              resolve((String) value, properties)));
        }
      }
    }
    super.postProcessBeanFactory(beanFactory);
  }

  private String resolve(String template, Properties properties) {
    // Uses the configurer's own prefix, suffix and default-value separator; an unresolvable
    // placeholder throws unless ignoreUnresolvablePlaceholders is set.
    return new PropertyPlaceholderHelper(placeholderPrefix, placeholderSuffix, valueSeparator,
        ignoreUnresolvablePlaceholders).replacePlaceholders(template, properties);
  }

  /**
   * Sets each placeholder-filled bean property whose resolved value changed on its live bean.
   */
  @Override
  public void propertiesReloaded(PropertiesReloadedEvent event) {
    Properties properties = event.getReloadableProperties().getProperties();
    // Groups the changes by bean, in recording order, so each bean is set once with all its
    // changed properties and told before and after only once.
    Map<String, Map<String, String>> changes = new LinkedHashMap<String, Map<String, String>>();
    for (PlaceholderProperty p : placeholderProperties) {
      String value = resolve(p.template, properties);
      // Only a changed value counts: ${notes.admin.password} going from changeit to newpass is
      // recorded as newpass and set on its bean.
      if (!value.equals(p.value)) {
        p.value = value;
        if (!changes.containsKey(p.beanName)) {
          changes.put(p.beanName, new LinkedHashMap<String, String>());
        }
        changes.get(p.beanName).put(p.propertyName, value);
      }
    }
    for (Map.Entry<String, Map<String, String>> e : changes.entrySet()) {
      String name = e.getKey();
      // For a factory bean the & prefix fetches the factory itself, which is what the definition's
      // properties belong to, rather than the object it makes.
      Object bean = beanFactory.getBean(beanFactory.isFactoryBean(name) ? BeanFactory.FACTORY_BEAN_PREFIX + name : name);
      if (bean instanceof ReconfigurationAware) {
        ((ReconfigurationAware) bean).beforeReconfiguration();
      }
      // BeanWrapperImpl converts each string to the property's type when it sets it.
      new BeanWrapperImpl(bean).setPropertyValues(e.getValue());
      if (bean instanceof ReconfigurationAware) {
        ((ReconfigurationAware) bean).afterReconfiguration();
      }
      log.info(FentalinController.FENTALIN_MARKER, "reconfigured " + e.getValue().keySet() + " of bean " + name);
    }
  }

  private static class PlaceholderProperty {
    private final String beanName;
    private final String propertyName;
    private final String template;
    private String value;

    PlaceholderProperty(String beanName, String propertyName, String template, String value) {
      this.beanName = beanName;
      this.propertyName = propertyName;
      this.template = template;
      this.value = value;
    }
  }
}
