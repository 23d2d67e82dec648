/*
 * Ant task that builds three properties files, one each for the dev, itg and live targets, in
 * matching output folders. Three buffers created in init collect lines in parallel; the append
 * helpers write either the same text to all three or a per-target value under one key. execute
 * fixes the order: a banner, a version key whose value names the target, the built-in cache
 * settings, then the addItemsToBuffer hook, and finally writeFiles. Subclasses add entries by
 * overriding the hook, since execute itself is final.
 */
package com.fentalin.core.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CreateConfigPropertiesTask extends Task {
	/**
	 * One key with a separate value for each target; appendObjectToAll writes each value into its
	 * own buffer.
	 */
	protected class ConfigPropertiesElement {
		private String name;
		private String dev;
		private String itg;
		private String live;

		public ConfigPropertiesElement(String name, String dev, String itg, String live) {
			this.name = name;
			this.dev = dev;
			this.itg = itg;
			this.live = live;
		}

		public String getName() {
			return name;
		}

		public String getDev() {
			return dev;
		}

		public String getItg() {
			return itg;
		}

		public String getLive() {
			return live;
		}
	}

	/**
	 * Parallel buffers, one per target file; they exist only after init, so any append before it
	 * throws a NullPointerException.
	 */
	private StringBuffer dev;
	private StringBuffer itg;
	private StringBuffer live;
	private String moduleName;
	private String moduleVersion;
	private String fileExtention;
	private String baseFileName;
	private String devOutputPath;

	private String itgOutputPath;

	private String liveOutputPath;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	public void setModuleVersion(String moduleVersion) {
		this.moduleVersion = moduleVersion;
	}

	public String getFileExtention() {
		return fileExtention;
	}

	public void setFileExtention(String fileExtension) {
		this.fileExtention = fileExtension;
	}

	public String getBaseFileName() {
		return baseFileName;
	}

	public void setBaseFileName(String baseFileName) {
		this.baseFileName = baseFileName;
	}

	public String getDevOutputPath() {
		return devOutputPath;
	}

	public void setDevOutputPath(String devOutputPath) {
		this.devOutputPath = devOutputPath;
	}

	public String getItgOutputPath() {
		return itgOutputPath;
	}

	public void setItgOutputPath(String itgOutputPath) {
		this.itgOutputPath = itgOutputPath;
	}

	public String getLiveOutputPath() {
		return liveOutputPath;
	}

	public void setLiveOutputPath(String liveOutputPath) {
		this.liveOutputPath = liveOutputPath;
	}

	@Override
	public void init() throws BuildException {
		super.init();
		dev = new StringBuffer();
		itg = new StringBuffer();
		live = new StringBuffer();
	}

	/**
	 * Each argument goes to its own buffer with a trailing newline; a null argument appears as the
	 * text null.
	 */
	protected void append(String dev, String itg, String live) {
		this.dev.append(dev);
		this.dev.append("\n");

		this.itg.append(itg);
		this.itg.append("\n");

		this.live.append(live);
		this.live.append("\n");
	}

	protected void appendToAll(String string) {
		this.dev.append(string);
		this.dev.append("\n");

		this.itg.append(string);
		this.itg.append("\n");

		this.live.append(string);
		this.live.append("\n");
	}

	protected void appendObjectToAll(ConfigPropertiesElement e) {
		this.dev.append(e.getName());
		this.dev.append("=");
		this.dev.append(e.getDev());
		this.dev.append("\n");

		this.itg.append(e.getName());
		this.itg.append("=");
		this.itg.append(e.getItg());
		this.itg.append("\n");

		this.live.append(e.getName());
		this.live.append("=");
		this.live.append(e.getLive());
		this.live.append("\n");

	}

	protected void appendObjectToAllWithPrefix(ConfigPropertiesElement e) {
		// Keys are prefixed with the module name and version joined by a hyphen, so name shop,
		// version 1.2 and key url give shop-1.2.url.
		String name = getModuleName() + "-" + getModuleVersion() + "." + e.getName();

		this.dev.append(name);
		this.dev.append("=");
		this.dev.append(e.getDev());
		this.dev.append("\n");

		this.itg.append(name);
		this.itg.append("=");
		this.itg.append(e.getItg());
		this.itg.append("\n");

		this.live.append(name);
		this.live.append("=");
		this.live.append(e.getLive());
		this.live.append("\n");

	}

	/**
	 * Writes key=value identically to all three buffers, for settings that do not differ between
	 * targets.
	 */
	protected void appendTagToAll(String tagname, String value) {
		this.dev.append(tagname);
		this.dev.append("=");
		this.dev.append(value);
		this.dev.append("\n");

		this.itg.append(tagname);
		this.itg.append("=");
		this.itg.append(value);
		this.itg.append("\n");

		this.live.append(tagname);
		this.live.append("=");
		this.live.append(value);
		this.live.append("\n");
	}

	protected void appendTagToAllWithPrefix(String tagname, String value) {
		String name = getModuleName() + "-" + getModuleVersion() + "." + tagname;
		this.dev.append(name);
		this.dev.append("=");
		this.dev.append(value);
		this.dev.append("\n");

		this.itg.append(name);
		this.itg.append("=");
		this.itg.append(value);
		this.itg.append("\n");

		this.live.append(name);
		this.live.append("=");
		this.live.append(value);
		this.live.append("\n");
	}

	/**
	 * Returns quietly when the path already exists; otherwise creates it with any missing parents
	 * and fails if mkdirs reports false.
	 */
	protected void createFolder(String folderName) throws Exception {
		File f = new File(folderName);

		if (f.exists()) {
			return; // no action necessary
		}

		System.out.println("folder " + folderName + " does not exist.. Creating..");
		if (!f.mkdirs()) {
			throw new Exception("couldn't create the folder " + folderName);
		}
	}

	/**
	 * All three folders are created before any file is opened, so a folder failure writes nothing.
	 */
	protected void writeFiles() throws Exception {
		createFolder(getDevOutputPath());
		createFolder(getItgOutputPath());
		createFolder(getLiveOutputPath());

		// The same file name is used in each folder, with the name and version joined by a dot,
		// for example shop.1.2.properties; unset values give null.null.properties.
		String fileName = getModuleName() + "." + getModuleVersion() + ".properties";

		String devPath = getDevOutputPath() + "/" + fileName;
		System.out.println("dev path : " + devPath);
		String itgPath = getItgOutputPath() + "/" + fileName;
		System.out.println("itg path : " + itgPath);
		String livePath = getLiveOutputPath() + "/" + fileName;
		System.out.println("live path : " + livePath);

		FileOutputStream devStream = new FileOutputStream(devPath);
		FileOutputStream itgStream = new FileOutputStream(itgPath);
		FileOutputStream liveStream = new FileOutputStream(livePath);

		PrintWriter devWriter = new PrintWriter(devStream);
		PrintWriter itgWriter = new PrintWriter(itgStream);
		PrintWriter liveWriter = new PrintWriter(liveStream);

		System.out.println("Writing dev file to " + devPath);
		// println writes the whole buffer plus one line separator, so each file ends with an extra
		// empty line after the last entry's newline.
		devWriter.println(dev);
		System.out.println("Writing itg file to " + itgPath);
		itgWriter.println(itg);
		System.out.println("Writing live file to " + livePath);
		liveWriter.println(live);

		// Closing each writer flushes its buffered text and closes the underlying stream.
		devWriter.close();
		itgWriter.close();
		liveWriter.close();
	}

	/**
	 * Writes the cache settings with the same value for every target, each preceded by a comment
	 * line; protected so a subclass can override it.
	 */
	protected void addFentalinItemsToBuffer() throws BuildException {
		appendToAll("## Fentalin Specific Properties. You must ensure you keep these properties if you create your own properties file");
		appendToAll("#path to the EHCache file either on disk or in the classpath using the classpath: prefix");
		appendTagToAll("fentalin.ehcache.config.location", "classpath:com/fentalin/core/cache/ehcache.xml");
		appendToAll("#whether or not to make the cachemanager a singleton, such that multiple we apps in the same container share the same cache manager");
		appendTagToAll("fentalin.ehcache.cache.manager.share", "false");
		appendToAll("#the name of the cachemanager. Alter this if you wish each unique web application running in one particular container to each have a different cache manager name (in case you are using RMI distribution)");
		appendTagToAll("fentalin.ehcache.cache.manager.name", "cachemanager");
		appendToAll("#time period between cache purges in milliseconds.");
		// The period is in milliseconds, so 3600000 is one hour.
		appendTagToAll("fentalin.ehcache.purge.period", "3600000");
	}

	protected void addItemsToBuffer() throws BuildException {
		// subclasses override this to add their own properties; execute already wrote the version
	}

	/**
	 * Final so the banner, version key and built-in settings always come before subclass entries,
	 * and writing always happens last.
	 */
	public final void execute() throws BuildException {
		appendToAll("########################################################################");
		appendToAll("#   Properties for : " + getModuleName() + " " + getModuleVersion());
		appendToAll("########################################################################");
		// Gives the version key a value naming its target, so the dev file gets
		// fentalin.properties.version=dev and likewise for itg and live.
		appendObjectToAll(new ConfigPropertiesElement("fentalin.properties.version", "dev", "itg", "live"));

		appendToAll("########################################################################");
		addFentalinItemsToBuffer();
		addItemsToBuffer();

		// Any write failure, including a folder that cannot be made, is rethrown as a
		// BuildException carrying the original message and cause, which fails the Ant build.
		try {
			System.out.println("writing files...");
			writeFiles();
		} catch (Exception e) {
			System.out.println("creating of config files failed..");
			throw new BuildException("Failed to create properties files : " + e.getMessage(), e);
		}
	}
}
