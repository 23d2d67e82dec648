package com.fentalin.core.cache;

import com.fentalin.core.annotations.NoCache;

import java.io.Serializable;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.Ordered;
import org.springframework.util.Assert;

/**
 * Caches method results in EHCache under a key made from the target class name, method name and
 * argument strings.
 */
public class CachingMethodInterceptor implements MethodInterceptor, InitializingBean, Ordered {

    private static final Logger log = LoggerFactory.getLogger(CachingMethodInterceptor.class);
    private static final String DOT = ".";

    /** reference to EHCache */
    private Cache cache;


    /**
     * Getter for property 'cache'.
     *
     * @return Value for property 'cache'.
     */
    public Cache getCache() {
        return cache;
    }

    /**
     * Setter for property 'cache'.
     * @param cache Value to set for property 'cache'.
     */
    public void setCache(Cache cache) {
        this.cache = cache;
    }


    /** @see InitializingBean#afterPropertiesSet */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(cache, "A cache is required. Use setCache(Cache) to provide one.");
    }

    /** @see MethodInterceptor#invoke */
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // @NoCache is read from the runtime class, so on the class it disables caching for all
        // methods and on a method for that method only.
        Class<?> beanClass = invocation.getThis().getClass();
        NoCache nc = beanClass.getAnnotation(NoCache.class);
        if(nc != null){
            return invocation.proceed();
        }
        nc = invocation.getMethod().getAnnotation(NoCache.class);
        if (nc != null) return invocation.proceed();
        
        String methodName = invocation.getMethod().getName();
        Object[] arguments = invocation.getArguments();
        // The key starts with the fully qualified class name, so the removal helpers must be given
        // that same name.
        String cacheKey = getCacheKey(beanClass.getName(), methodName, arguments);

        Element element = getCache().get(cacheKey);
        if (element == null) {
            Object result = invocation.proceed();
            // A result that is not Serializable is returned uncached. A null result is cached too, so
            // later calls return null without invoking the method.
            if (result != null && !(result instanceof Serializable)) {
                return result;
            }
            element = new Element(cacheKey, (Serializable)result);
            getCache().put(element);
        }
        return element.getValue();
    }


    /**
     * Builds the cache key from bean name, method name and arguments.
     *
     * @param beanName The target bean's name
     * @param methodName The name of the intercepted method
     * @param arguments The method arguments
     * @return The key to store in the method cache
     */
    private static String getCacheKey(String beanName, String methodName, Object[] arguments) {

		// Example: class com.x.Foo, method find, arguments 7 and "a" give "com.x.Foo.find.7.a". A
		// null argument appends "null".
		StringBuffer cacheKey = new StringBuffer();
		cacheKey.append( beanName ).append( DOT ).append( methodName );
		// With null or empty arguments the key is just "class.method".
		if (arguments != null && arguments.length != 0) {
			for( int i = 0; i < arguments.length; i++ ) {
				cacheKey.append( DOT ).append( arguments[i] );
			}
		}
		return cacheKey.toString();
	}

    public static boolean removeCacheObject(String beanName, String methodName, Object[] arguments, Cache methodCache){
        String key = getCacheKey(beanName, methodName, arguments);
        return methodCache.remove(key);
    }

    public boolean removeCacheObject(String beanName, String methodName, Object[] arguments){
        return removeCacheObject(beanName, methodName, arguments, getCache());
    }

    public static boolean removeCacheObjects(String beanName, String methodName, Cache methodCache){
        boolean ret = false;
        if(beanName == null || beanName.length() ==0 || methodName == null || methodName.length() ==0){
            return ret;
        }
        // Any key starting with "bean.method" is removed, so "Foo.get" also matches the keys of
        // "Foo.getAll".
        String prefix = beanName + DOT + methodName;
        List<String> keys = methodCache.getKeys();
        for(String key : keys){
            if(key !=null && key.startsWith(prefix)){
                // The result reflects only the last matching removal. It is false when nothing
                // matched or a name is empty.
                ret = methodCache.remove(key);
            }
        }
        return ret;
    }

    public boolean removeCacheObjects(String beanName, String methodName){
        return removeCacheObjects(beanName, methodName, getCache());
    }


    public static boolean removeCacheObjects(String beanName, Cache methodCache){
        boolean ret = false;
        if(beanName == null || beanName.length() ==0){
            return ret;
        }
        List<String> keys = methodCache.getKeys();
        for(String key : keys){
            // Prefix match on the name, so "com.x.Foo" also matches keys of "com.x.FooBar".
            if(key !=null && key.startsWith(beanName)){
                ret = methodCache.remove(key);
            }
        }
        return ret;
    }

    public boolean removeCachedObjects(String beanName){
        return removeCacheObjects(beanName, getCache());
    }

    /** Order of this interceptor */
    public int getOrder() {
        // Spring gives lower order values higher precedence, so interceptors ordered below 2 wrap
        // this one.
        return 2;
    }
}
