package com.fentalin.core.properties;

/**
 * Hooks around a reconfiguration. They take no arguments and cannot stop it.
 */
public interface ReconfigurationAware {
    /**
     * will be called before bean reconfiguration starts.
     */
    public abstract void beforeReconfiguration();

    /**
     * will be called after bean reconfiguration has completed.
     */
    public abstract void afterReconfiguration();
}
