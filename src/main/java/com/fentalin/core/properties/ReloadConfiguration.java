/*
 * A Runnable that calls reloadConfiguration on each registered bean in list order.
 * setReconfigurableBeans copies the given list, and null or empty input leaves an empty list.
 * Until the setter is called, the field is null and run does nothing. A failing bean is logged as
 * a warning and rethrown wrapped in RuntimeException, which ends the run.
 */
package com.fentalin.core.properties;

import com.fentalin.core.spring.controller.FentalinController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadConfiguration implements Runnable {

  Logger                      log                 = LoggerFactory.getLogger(ReloadConfiguration.class);
  List<ReconfigurableBean>    reconfigurableBeans;

  public void setReconfigurableBeans(List<ReconfigurableBean> reconfigurableBeans) {
    // A fresh ArrayList is filled, so later changes to the caller's list do not alter which beans
    // get reloaded.
    this.reconfigurableBeans = new ArrayList<ReconfigurableBean>();
    if (reconfigurableBeans != null && reconfigurableBeans.size() > 0) {
      Iterator<ReconfigurableBean> itr = reconfigurableBeans.iterator();
      while (itr.hasNext()) {
        ReconfigurableBean bean = itr.next();
        this.reconfigurableBeans.add(bean);
      }
    }
  }

  // every registered bean is reloaded, in order
  @Override
  public void run() {
    if (reconfigurableBeans != null && reconfigurableBeans.size() > 0) {
      Iterator<ReconfigurableBean> itr = reconfigurableBeans.iterator();
      while (itr.hasNext()) {
        ReconfigurableBean bean = itr.next();
        try {
          bean.reloadConfiguration();
        } catch (Exception e) {
          // for now do something simple
          log.warn(FentalinController.FENTALIN_MARKER, "Failed to reload config", e);
          // The rethrow stops the loop, so beans after the failing one are not reloaded in this
          // run.
          throw new RuntimeException("while reloading configuration of " + bean, e);
        }
      }
    }
  }
}
