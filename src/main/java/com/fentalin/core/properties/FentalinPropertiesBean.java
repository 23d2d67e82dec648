package com.fentalin.core.properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.io.Resource;

/**
 * override this class to create your own property file, one per project, not
 * per bean entry. You can name it whatever you want, and you can have as many
 * of these entries as you like if you want to partition your properties into
 * different files.
 * 
 * Go to each of your beans, and in the Spring Config fill out each property
 * placeholder, each ${required.property}, and make those placeholders match
 * what you put in this Spring Bean.
 * 
 */
public class FentalinPropertiesBean extends ReloadingPropertyPlaceholderConfigurer {

  /**
   * @return the location
   */
  public Resource getLocation() {
    return location;
  }

  /**
   * @param location
   *          the location to set
   */
  public void setLocation(Resource location) {
    this.location = location;
  }

  // spring config 'location'
  private Resource location;

  public String getModulename() {
    return modulename;
  }

  public void setModulename(String modulename) {
    this.modulename = modulename;
  }

  /**
   * Set from the Spring config. Nothing in this class reads it.
   */
  private String modulename;

  /**
   * Both overrides only delegate to the parent. Neither reads location or modulename.
   */
  @Override
  public void afterPropertiesSet() {
    super.afterPropertiesSet();
  }

  @Override
  public void postProcessBeanFactory(
      ConfigurableListableBeanFactory beanFactory)
          throws BeansException {
    super.postProcessBeanFactory(beanFactory);
  }
}
