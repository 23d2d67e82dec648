/*
 * Runs a configuration-properties task subclass that adds one entry with a separate value per
 * environment, then reads back the dev, itg and live files it writes under a temporary folder.
 * Each file must hold the subclass entry with that environment's value alongside the framework's
 * own cache entries.
 */
package com.fentalin.core.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateConfigPropertiesTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class AppTask extends CreateConfigPropertiesTask {
		@Override
		protected void addItemsToBuffer() {
			appendObjectToAll(new ConfigPropertiesElement("app.url", "http://dev", "http://itg", "http://live"));
		}
	}

	private Properties load(String environment) throws Exception {
		// Module name app and version 2 give the file name app.2.properties inside each
		// environment folder.
		File file = new File(folder.getRoot(), environment + "/app.2.properties");
		assertTrue(file + " is written", file.isFile());
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(file);
		properties.load(in);
		in.close();
		return properties;
	}

	@Test
	public void writesTheFentalinAndTheSubclassEntriesForEachEnvironment() throws Exception {
		AppTask task = new AppTask();
		task.init();
		task.setModuleName("app");
		task.setModuleVersion("2");
		task.setDevOutputPath(folder.getRoot() + "/dev");
		task.setItgOutputPath(folder.getRoot() + "/itg");
		task.setLiveOutputPath(folder.getRoot() + "/live");
		task.execute();
		for (String environment : new String[] {"dev", "itg", "live"}) {
			Properties properties = load(environment);
			// The version entry holds the environment name, not the module version.
			assertEquals(environment, properties.getProperty("fentalin.properties.version"));
			assertEquals("http://" + environment, properties.getProperty("app.url"));
			assertEquals("classpath:com/fentalin/core/cache/ehcache.xml", properties.getProperty("fentalin.ehcache.config.location"));
			assertEquals("3600000", properties.getProperty("fentalin.ehcache.purge.period"));
		}
	}
}
