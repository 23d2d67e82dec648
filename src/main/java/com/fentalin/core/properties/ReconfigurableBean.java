/*
 * Contract for beans that re-read their configuration when ReloadConfiguration runs.
 */
package com.fentalin.core.properties;

public interface ReconfigurableBean {
    public abstract void reloadConfiguration() throws Exception;
}
