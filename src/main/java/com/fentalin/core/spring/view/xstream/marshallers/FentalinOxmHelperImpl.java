package com.fentalin.core.spring.view.xstream.marshallers;

import com.fentalin.core.annotations.AllowedRoles;
import com.fentalin.core.annotations.DisallowedRoles;
import com.fentalin.core.exception.unchecked.Http500Exception;
import com.fentalin.core.java.FentalinRequest;
import com.fentalin.core.reflection.ReflectionHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.ObjectIdDictionary;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles creation of hrefs for objects from the request's
 * resource mappings and applies role restrictions to their fields.
 */
public class FentalinOxmHelperImpl {
	
	Logger log = LoggerFactory.getLogger(FentalinOxmHelperImpl.class);

	public static final String HREF_KEY_NAME = "href";

	private FentalinRequest request;
	private XStream xStream;
	private ObjectIdDictionary references = new ObjectIdDictionary();
	private String range;
	private boolean begun = false;

	public FentalinOxmHelperImpl() {
		setRequest(null);
	}

	public FentalinOxmHelperImpl(FentalinRequest request, XStream xStream) {
		this();
		setRequest(request);
		setXStream(xStream);
	}

	public String getRange() {
		if (this.range != null && this.range.length() > 0) {
			return this.range;
		}
		if (getRequest() != null) {
			String range = getRequest().getHeader("Range");
			if (range != null && range.length() > 0) {
				return range;
			}
		}
		return null;

	}

	public void setRange(String range) {
		this.range = range;
	}

	public FentalinRequest getRequest() {
		return request;
	}

	public void setRequest(FentalinRequest request) {
		this.request = request;
	}

	public XStream getXStream() {
		return xStream;
	}

	public void setXStream(XStream xStream) {
		this.xStream = xStream;
	}

	/**
	 * Fields annotated with {@link AllowedRoles} or {@link DisallowedRoles}
	 * are set to null if the calling user is not in (or is in, respectively)
	 * one of the comma separated roles.
	 * 
	 * @param o
	 */
	protected void processRoles(Object o) {
		if (o == null) {
			return;
		}
		try {
			Field[] fields = ReflectionHelper.getAllFields(o.getClass());
			for (Field f : fields) {
				f.setAccessible(true);
				boolean allowedAnnotationPresent = f
						.isAnnotationPresent(AllowedRoles.class);
				boolean disallowedAnnotationPresent = f
						.isAnnotationPresent(DisallowedRoles.class);
				if (disallowedAnnotationPresent) {
					DisallowedRoles t = f.getAnnotation(DisallowedRoles.class);
					String disAllowedRoles = t.values();

					String[] disAllowedRolesArr = disAllowedRoles
							.split(",");
					for (String disAllowedRole : disAllowedRolesArr) {
						if (getRequest().isUserInRole(disAllowedRole.trim())) {
							f.set(o, null);
							break;
						}
					}
				}
				if (allowedAnnotationPresent) {
					AllowedRoles t = f.getAnnotation(AllowedRoles.class);
					String allowedRoles = t.values();
					String[] allowedRolesArr = allowedRoles.split(",");
					boolean found = false;
					for (String allowedRole : allowedRolesArr) {
						if (getRequest().isUserInRole(allowedRole.trim())) {
							found = true;
							break;
						}
					}
					if (!found) {
						f.set(o, null);
					}
				}
			}
		} catch (Exception e) {
			throw new Http500Exception("failure whilst processing roles "
					+ o.getClass().getName(), e);
		}
	}

	protected String getRestUriFromAnnotations(Object source) {
		if (getRequest() == null) {
			throw new Http500Exception(
					"If you create a view you must extend the base view class");
		}
		return getRequest().getResourceMapping(source);
	}

	public void makeNewReference(Object o, String key) {
		references.associateId(o, key);
	}

	/**
	 * Returns the href to write for the given object, or null if none.
	 * Without a range, every object after the root gets a freshly created
	 * href; otherwise a previously registered href is looked up.
	 */
	public String getExistingReference(Object o) {
		// we process the roles on every call to these methods
		processRoles(o);

		String ret;
		if (getRange() == null && begun) {
			// don't need to make a new one on the first run since the root
			// entity should never have an href
			ret = getReferenceKeyValue(o);
			makeNewReference(o, ret);
		} else {
			ret = (String) references.lookupId(o);

		}
		begun = true;

		return ret;
	}

	public String getReferenceKeyName() {
		return HREF_KEY_NAME;
	}

	public String getReferenceKeyValue(Object o) {
		return getRestUriFromAnnotations(o);
	}
}
