/*
 * Implements the servlet HttpSession interface as a named session stored in a cache, with
 * attributes kept in a plain map. Each attribute read, write, removal and name listing first
 * stamps lastAccessedTime with the current clock. The attribute map is absent until the first
 * setAttribute, so reads before that return null. invalidate removes the entry keyed by id from
 * the CacheBean's session cache, so it needs both the id and the cache set, as the two-argument
 * constructor does. Context access and timeout changes are refused with Http500Exception.
 */
package com.fentalin.core.java;

import com.fentalin.core.cache.CacheBean;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.resource.Resource;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class SessionObject implements Resource<SessionObject>, HttpSession {
    private static final long serialVersionUID = 7131648789530618287L;

    // Number of milliseconds since January 1, 1970 GMT

    private long creationTime;

    public long getCreationTime() {
        return creationTime;
    }

    protected void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    // Number of milliseconds since January 1, 1970 GMT

    private long lastAccessedTime;

    public long getLastAccessedTime() {
        return this.lastAccessedTime;
    }

    protected void setLastAccessedTime(long lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
    }

    protected void setId(String id) {
        this.id = id;
    }

    // This id is the unique name assigned to the user stored in the realm.
    // JSESSSION id has no meaning here.

    private String id;

    public String getId() {
        return this.id;
    }

    // Map of attributes.

    private Map<String, Object> attributes;

    /**
     * Returns the live map, not a copy, so changes made through it skip the access-time reset done
     * by the attribute methods.
     */
    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    // Cache holding this session; not serialized.

    private transient CacheBean cacheBean;

    protected CacheBean getCacheBean() {
        return this.cacheBean;
    }

    protected void setCacheBean(CacheBean sessionCacheBean) {
        this.cacheBean = sessionCacheBean;
    }

    public SessionObject() {
        resetAccessedTime();
        // Copies the time just stamped, so a new session starts with equal creation and
        // last-access times.
        setCreationTime(getLastAccessedTime());
    }

    public SessionObject(String id, CacheBean cacheBean) {
        this();
        this.setId(id);
        this.setCacheBean(cacheBean);
    }

    /**
     * The time is not reset by invalidate, isNew, the context methods or the timeout methods.
     */
    private void resetAccessedTime() {
        setLastAccessedTime(System.currentTimeMillis());
    }

    // HttpSession interface methods

    @Override
    public Object getAttribute(String name) {
        resetAccessedTime();
        if (null == getAttributes()) {
            return null;
        }
        return getAttributes().get(name);
    }

    @Override
    public Object getValue(String name) /* deprecated */ {
        return getAttribute(name);
    }

    @Override
    public void removeAttribute(String name) {
        resetAccessedTime();
        if (null == getAttributes()) {
            return;
        }
        getAttributes().remove(name);
    }

    @Override
    public void removeValue(String name) /* deprecated */ {
        this.removeAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        resetAccessedTime();
        if (null == getAttributes()) {
            // Initial capacity 1 keeps sessions that never store anything small. Until this runs,
            // getAttribute returns null and removeAttribute does nothing.
            setAttributes(new HashMap<String, Object>(1));
        }
        getAttributes().put(name, value);
    }

    @Override
    public void putValue(String name, Object value) /* deprecated */ {
        this.setAttribute(name, value);
    }

    @Override
    public String[] getValueNames() /* deprecated */ {
        resetAccessedTime();
        if (null == getAttributes()) {
            // With no map yet, this returns null rather than an empty array.
            return null;
        }

        Set<String> keys = getAttributes().keySet();
        return keys.toArray(new String[0]);
    }

    @Override
    public Enumeration getAttributeNames() {
        resetAccessedTime();
        if (null == getAttributes()) {
            // With no map yet, this returns null rather than an empty enumeration.
            return null;
        }

        Set<String> keys = getAttributes().keySet();
        return Collections.enumeration(keys);
    }

    public void invalidate() {
        // The cache is checked before the id. If either is missing, Http500Exception is thrown and
        // the cache is left untouched.
        if (getCacheBean() == null || getCacheBean().getSessionCache() == null) {
            throw new Http500Exception("Cache was null in the session object, could not invalidate the cache");
        }
        if (getId() == null) {
            throw new Http500Exception("Orphaned SessionObject. This session object " +
                    "doesn't know it's own name, so it can't remove itself from the cache");
        }
        // Only the cache entry is removed. This object's attributes remain readable through any
        // reference still held to it.
        getCacheBean().getSessionCache().remove(id);
    }

    @Override
    public ServletContext getServletContext() {
        throw new Http500Exception("Fentalin managed sessions don't have access to the context");
    }

    @Override
    public HttpSessionContext getSessionContext() /* deprecated */ {
        throw new Http500Exception("Fentalin managed sessions don't have access to the context");
    }

    @Override
    public boolean isNew() {
        // we never set this true
        return false;
    }

    @Override
    public void setMaxInactiveInterval(int inactiveTimeInSeconds) {
        throw new Http500Exception("use the realm to alter sessions");
    }

    @Override
    public int getMaxInactiveInterval() {
        // A negative value follows the servlet convention that the session never times out on its
        // own. setMaxInactiveInterval refuses any change.
        return -1;
    }
}
