package com.fentalin.core.cache;

import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.java.SessionObject;
import com.fentalin.core.spring.controller.FentalinController;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * EHCache Caching
 */
public class CacheBean implements InitializingBean {
    //logger
    private static final Logger log = LoggerFactory.getLogger(CacheBean.class);

    /**
     * Both caches are required; afterPropertiesSet rejects a null one at startup, so the null
     * checks in the session methods only trip if a setter later passes null.
     */
    private Cache sessionCache;
    private Cache methodCache;

    /**
     * Getter for property 'sessionCache'.
     *
     * @return Value for property 'sessionCache'.
     */
    public Cache getSessionCache() {
        return sessionCache;
    }

    /**
     * Setter for property 'sessionCache'.
     * @param sessionCache Value to set for property 'sessionCache'.
     */
    public void setSessionCache(Cache sessionCache) {
        this.sessionCache = sessionCache;
    }

    /**
     * Getter for property 'methodCache'.
     *
     * @return Value for property 'methodCache'.
     */
    public Cache getMethodCache() {
        return methodCache;
    }

    /**
     * Setter for property 'methodCache'.
     * @param methodCache Value to set for property 'methodCache'.
     */
    public void setMethodCache(Cache methodCache) {
        this.methodCache = methodCache;
    }

    /** @see InitializingBean#afterPropertiesSet */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(getSessionCache(), "Session cache must not be null");
        Assert.notNull(getMethodCache(), "Method cache must not be null");
    }

    /** Evict expired elements */
    public void evictExpiredElements() {
        // for every Cache in the CacheManager, force eviction of expired elements
        // determine metrics before and after to determine performance and usefulness
        String[] cacheNames = getSessionCache().getCacheManager().getCacheNames();
        // Walks every cache registered with the session cache's manager, not only the two caches
        // held by this bean.
        for (int i = 0; i < cacheNames.length; i++) {
            Cache cache = getSessionCache().getCacheManager().getCache(cacheNames[i]);
            // Memory and element count are read before and after eviction so the log line can
            // report what the eviction freed.
            long memBeforeEviction = cache.calculateInMemorySize();
            long sizeBeforeEviction = cache.getSize();

            long before = System.currentTimeMillis();
            // do the work of evicting
            cache.evictExpiredElements();
            long memAfterEviction = cache.calculateInMemorySize();
            long sizeAfterEviction = cache.getSize();

            // Example: 10240 bytes before and 4096 after logs 6144 bytes freed.
            long memdiff = memBeforeEviction - memAfterEviction;
            long sizediff = sizeBeforeEviction - sizeAfterEviction;
            long diff = System.currentTimeMillis() - before;

            StringBuffer sb = new StringBuffer("Evicted Expired Elements from Cache : ");
            sb.append(cache.getName());
            sb.append(" in ").append(diff).append(" milliseconds. ");
            sb.append(" Freed ").append(memdiff).append(" bytes in ").append(sizediff).append(" elements.");
            log.info(FentalinController.FENTALIN_MARKER, sb.toString());
        }
    }


    /**
     * Gets the SessionObject previously added to the cache user this prefix + key as the key
     * @param key
     * @param prefix
     * @return
     */
    public  SessionObject getSession(String key, String prefix) {

        // A null key or prefix is a server error here, whereas terminateSession quietly returns
        // for the same input.
        if (prefix == null || key == null) {
            throw new Http500Exception("must pass valid keyname and prefix");
        }

        if (null == getSessionCache()) {
            throw new Http500Exception("cannot get access to the security cache");
        }

        // The entry key is prefix and key joined with no separator, so prefix "ab" with key "c"
        // reads the same entry as prefix "a" with key "bc".
        Element e = getSessionCache().get(prefix +  key);
        // A missing entry and an entry holding null both mean there is no session.
        if (null == e || null == e.getValue()) {
            return null;
        }

        // A value of any other type under this key is raised as a server error rather than
        // returned.
        if (!(e.getValue() instanceof SessionObject)) {
            throw new Http500Exception("expected sessoin object but found " + e.getValue().getClass().getSimpleName());
        }
        return (SessionObject) e.getValue();


    }


    /**
     * Removes this session key from the session cache
     * @param key
     * @param prefix
     */
    public void terminateSession(String key, String prefix) {
        // A null key or prefix does nothing here instead of throwing.
        if (prefix == null || key == null) {
            return;
        }

        if (null == getSessionCache()) {
            throw new Http500Exception("cannot get access to the security cache");
        }

        getSessionCache().remove(prefix +  key);
    }


    /**
     * True only when getSession finds a SessionObject; like getSession, it throws on a null key or
     * prefix.
     */
    public boolean hasSession(String key, String prefix) {
        SessionObject o = getSession(key, prefix);
        if (null == o) {
            return false;
        }
        else {
            return true;
        }
    }


    /**
     * gets a hold of, or creates, a SessionObject for a given key and prefix
     * @param param param to prefix by
     * @param prefix
     * @return
     */
    public synchronized SessionObject getOrCreateSession(String param, String prefix) {
        // The existing session is returned when found; otherwise a new one is stored under prefix
        // + param.
        SessionObject o = getSession(param, prefix);
        if (o != null) {
           return o;
        }

        String key = prefix + param;
        // The new session holds its full cache key and a reference to this bean.
        o = new SessionObject(key, this);

        Element e = new Element(key, o);
        getSessionCache().put(e);

        return o;

    }

}
