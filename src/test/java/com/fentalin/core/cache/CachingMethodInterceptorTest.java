/*
 * Wraps counters in a class-based Spring AOP proxy advised by the caching interceptor, which
 * stores results in an in-memory Ehcache cache, and checks which calls return stored results.
 * Counter increments a shared count on each real invocation, so a repeated number shows a cache
 * hit and a new number shows the target ran.
 */
package com.fentalin.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fentalin.core.annotations.NoCache;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

public class CachingMethodInterceptorTest {

	public static class Counter {
		int calls;

		public Integer cached(String arg) {
			return ++calls;
		}

		@NoCache
		public Integer uncached(String arg) {
			return ++calls;
		}

		public Object unserializable() {
			return new Object();
		}
	}

	/**
	 * NoCache on the class makes even the inherited cached method run every time, so calls go 1
	 * then 2 for the same argument.
	 */
	@NoCache
	public static class UncachedCounter extends Counter {
	}

	private static <T> T proxy(T target, CachingMethodInterceptor interceptor) {
		ProxyFactory factory = new ProxyFactory(target);
		// Forces a subclass proxy so the result can be cast back to Counter, which implements no
		// interfaces.
		factory.setProxyTargetClass(true);
		factory.addAdvice(interceptor);
		@SuppressWarnings("unchecked")
		T proxy = (T) factory.getProxy();
		return proxy;
	}

	@Test
	public void noCacheOnTheMethodOrTheClassBypassesTheCache() {
		Configuration configuration = new Configuration();
		configuration.setUpdateCheck(false);
		// addCache("methods") builds its cache from the default cache configuration, so one must
		// be set first.
		configuration.addDefaultCache(new CacheConfiguration("default", 100));
		CacheManager manager = new CacheManager(configuration);
		manager.addCache("methods");
		CachingMethodInterceptor interceptor = new CachingMethodInterceptor();
		interceptor.setCache(manager.getCache("methods"));

		Counter counter = proxy(new Counter(), interceptor);
		assertEquals(Integer.valueOf(1), counter.cached("a"));
		// Same argument again returns 1, so the target did not run and calls stayed at 1.
		assertEquals(Integer.valueOf(1), counter.cached("a"));
		assertEquals(Integer.valueOf(2), counter.uncached("a"));
		assertEquals(Integer.valueOf(3), counter.uncached("a"));
		assertEquals(Integer.valueOf(4), counter.cached("b"));
		// Removing the entry keyed by class name, method name and arguments makes the next
		// cached("a") run the target, giving 5.
		interceptor.removeCacheObject(Counter.class.getName(), "cached", new Object[] {"a"});
		assertEquals(Integer.valueOf(5), counter.cached("a"));
		assertNotNull(counter.unserializable());

		Counter uncached = proxy(new UncachedCounter(), interceptor);
		assertEquals(Integer.valueOf(1), uncached.cached("a"));
		assertEquals(Integer.valueOf(2), uncached.cached("a"));
		manager.shutdown();
	}
}
