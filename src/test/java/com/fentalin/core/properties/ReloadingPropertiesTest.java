/*
 * Builds a Spring context by hand in which a reloadable properties factory reads a temporary file,
 * a placeholder configurer uses it, and a realm takes its password from ${admin.password}. The
 * value is then changed three ways: editing the file and running the reload job, changing it in
 * memory through the change delegate, and rewriting a file on disk directly. AwareRealm records
 * the callbacks around reconfiguration so their order and the values seen can be checked.
 */
package com.fentalin.core.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalin.core.realm.AdminRealm;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

public class ReloadingPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static class AwareRealm extends AdminRealm implements ReconfigurationAware {
		String seen = "";

		public void beforeReconfiguration() {
			// Runs while the old value is still set, so seen reads before:first and then
			// after:second.
			seen += "before:" + getPassword() + " ";
		}

		public void afterReconfiguration() {
			seen += "after:" + getPassword();
		}
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void placeholderPropertiesTakeNewValuesFromTheFileAndFromMemory() throws Exception {
		File file = folder.newFile("app.properties");
		write(file, "admin.password=first\nother=kept\n");
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBeanDefinition("properties", BeanDefinitionBuilder.genericBeanDefinition(ReloadablePropertiesFactoryBean.class)
				.addPropertyValue("location", new FileSystemResource(file)).getBeanDefinition());
		context.registerBeanDefinition("configurer", BeanDefinitionBuilder.genericBeanDefinition(FentalinPropertiesBean.class)
				.addPropertyReference("reloadableProperties", "properties").getBeanDefinition());
		context.registerBeanDefinition("realm", BeanDefinitionBuilder.genericBeanDefinition(AwareRealm.class)
				.addPropertyValue("password", "${admin.password}").getBeanDefinition());
		context.refresh();
		AwareRealm realm = context.getBean(AwareRealm.class);
		assertEquals("first", realm.getPassword());

		write(file, "admin.password=second\nother=kept\n");
		// Moves the modified time forward so the reload sees the file as changed even when both
		// writes fall within the same timestamp.
		file.setLastModified(file.lastModified() + 2000);
		ReloadConfiguration reload = new ReloadConfiguration();
		// A bean that does nothing sits first in the list; the reload must still reach the
		// properties factory after it.
		ReconfigurableBean unchanged = () -> { };
		// The & prefix fetches the factory bean itself rather than the Properties object it
		// produces.
		reload.setReconfigurableBeans(Arrays.asList(unchanged, (ReconfigurableBean) context.getBean("&properties")));
		reload.run();
		assertEquals("second", realm.getPassword());
		assertEquals("before:first after:second", realm.seen);

		PropertiesChangeDelegate delegate = new PropertiesChangeDelegate();
		delegate.setProperties(context.getBean(ReloadablePropertiesFactoryBean.ReloadablePropertiesImpl.class));
		// A classpath location with no file behind it; the change must still reach the realm
		// through the in-memory properties.
		delegate.setLocation(new ClassPathResource("not/a/file.properties"));
		delegate.changeProperty("admin.password", "third");
		assertEquals("third", realm.getPassword());
		// Listed entries come out as key = value, so the untouched entry appears as other = kept.
		assertTrue(delegate.listProperties().contains("other = kept"));
		context.close();
	}

	@Test
	public void aChangeOnDiskRewritesOnlyThatPropertysLine() throws Exception {
		File file = folder.newFile("disk.properties");
		write(file, "admin.password = first\nold.admin.password=first\n");
		PropertiesChangeDelegate delegate = new PropertiesChangeDelegate();
		delegate.setLocation(new FileSystemResource(file));
		delegate.changeProperty("admin.password", "second");
		// Only the admin.password line is rewritten, losing the spaces around =, and the file
		// gains a trailing blank line; old.admin.password, which merely ends the same way, keeps
		// its value.
		assertEquals("admin.password=second\nold.admin.password=first\n\n", new String(Files.readAllBytes(file.toPath())));
	}
}
