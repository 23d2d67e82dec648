package com.fentalin.core.properties;

import com.fentalin.core.exception.unchecked.Http500Exception;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.io.Resource;

/**
 * Change Properties. Connect this to a properties file and this will enable you
 * to change the properties while the program is running.
 * 
 */
public class PropertiesChangeDelegate {

	private ReloadablePropertiesFactoryBean.ReloadablePropertiesImpl properties;

	/**
	 * @return the properties
	 */
	public ReloadablePropertiesFactoryBean.ReloadablePropertiesImpl getProperties() {
		return properties;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setProperties(ReloadablePropertiesFactoryBean.ReloadablePropertiesImpl properties) {
		this.properties = properties;
	}

	/**
	 * @return the location
	 */
	public Resource getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(Resource location) {
		this.location = location;
	}

	/**
	 * location of the property file
	 */
	private Resource	location;

	/**
	 * page name
	 */
	private static final String	name	= "Change Properties";

	/**
	 * gets the name
	 * 
	 * @return
	 */
	public static String getName() {
		return name;
	}

	/**
	 * gets the page title
	 * 
	 * @return
	 */
	protected String getPageTitle() {
		return PropertiesChangeDelegate.name;
	}

	/**
	 * lists the properties in the file
	 * 
	 * @return
	 */
	public String listProperties() {
		// A location that cannot be resolved to a file, such as a classpath resource inside a jar,
		// falls through to the in-memory properties.
		if (isPropertiesOnDisk()) {
			return readTheWholeFile();
		} else {
			StringBuffer sb = new StringBuffer();
			Properties p = getProperties().getProperties();
			@SuppressWarnings("unchecked")
			Enumeration<String> en = (Enumeration<String>) p.propertyNames();
			while (en.hasMoreElements()) {
				String propName = en.nextElement();
				String propValue = (String) p.get(propName);
				sb.append(propName).append(" = ");
				// This branch ends lines with CRLF, while the file branch returns lines ending in
				// a bare LF.
				sb.append(propValue).append("\r\n");
			}
			return sb.toString();
		}
	}

	/**
	 * changes a single property to a new value
	 * 
	 * @param key
	 * @param value
	 */
	public void changeProperty(String key, String value) {
		if (isPropertiesOnDisk()) {
			changeProperties(key, value);
		} else {
			// The in-memory branch hands a one-entry Properties object to setProperties.
			Properties p = new Properties();
			p.put(key, value);
			this.getProperties().setProperties(p);
		}
	}

	/**
	 * makes the change and writes the file to disk
	 * 
	 * @param propertyName
	 * @param newPropertyValue
	 */
	public void changeProperties(String propertyName, String newPropertyValue) {

		// Only the line holding name=value, spaces around '=' (or ':') allowed, is matched; otherwise
		// the file is written back unchanged, as it is when the property is absent.
		String oldFileContents = readTheWholeFile();

		// get the old value
		String oldVal = getPropertyValue(oldFileContents, propertyName);

		// match the whole line 'propertyName=value', white space around '=' allowed, from old val
		String actualPropertyAndValue = "(?m)^[ \\t]*" + Pattern.quote(propertyName) + "[ \\t]*[=:][ \\t]*"
				+ Pattern.quote(String.valueOf(oldVal)) + "$";

		// make the string 'propertyName=value' from new val
		String modifiedProperty = propertyName + "=" + newPropertyValue;

		// make a string for the new file from the old file, replacing old
		// property value with new property value
		String modifiedFileContents = oldFileContents.replaceAll(actualPropertyAndValue, Matcher.quoteReplacement(modifiedProperty));

		// write it
		writeToFile(modifiedFileContents);
	}

	/**
	 * gets the property value from the string
	 * 
	 * @param str
	 * @param propertyName
	 * @return
	 */
	public String getPropertyValue(String str, String propertyName) {

		Properties props = new Properties();

		InputStream is = new ByteArrayInputStream(str.getBytes());

		try {
			// A load failure is only printed. The lookup then runs on an empty set and returns
			// null.
			props.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return props.getProperty(propertyName);
	}

	public boolean isPropertiesOnDisk() {
		try {
			// True only when the location resolves to a file. A null location also gives false,
			// because the catch-all absorbs the NullPointerException.
			this.location.getFile();
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * reads the whole file and returns it as a string with newlines
	 * 
	 * @return
	 */
	public String readTheWholeFile() {

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;
		StringBuffer sbf = new StringBuffer();
		try {
			File file = this.location.getFile();
			fis = new FileInputStream(file);

			// Here BufferedInputStream is added for fast reading.
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);

			// dis.available() returns 0 if the file does not have more lines.
			while (dis.available() != 0) {

				// this statement reads the line from the file and appends it
				sbf.append(dis.readLine());
				sbf.append("\n");
			}

			// dispose all the resources after using them.
			fis.close();
			bis.close();
			dis.close();

		} catch (IOException e) {
			// A read failure, a missing file included, is raised rather than handed on as the file's
			// text, which changeProperties would write back.
			throw new Http500Exception("Couldn't read file", e);
		}
		return sbf.toString();
	}

	/**
	 * writes a string to a text file
	 * 
	 * @param str
	 */
	public void writeToFile(String str) {

		try {
			File file = this.location.getFile();
			FileOutputStream out = new FileOutputStream(file);
			PrintStream p = new PrintStream(out);
			p.println(str);
			p.close();
		} catch (Exception e) {
			// Write failures surface as Http500Exception carrying the cause, as read failures do.
			throw new Http500Exception("Couldn't write to file", e);
		}
	}
}
