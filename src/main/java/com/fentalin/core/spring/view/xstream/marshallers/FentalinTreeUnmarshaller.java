/*
 * Before XStream unmarshals a JSON request body, registers each generically typed collection field
 * declared on the target type as an implicit collection on the helper's XStream. It then lets the
 * base unmarshaller do the conversion. The Content-Type header of the helper's request selects
 * this path, so the helper and its request must both be set. Other content types, and parents
 * whose class name starts with java, go straight to the base class.
 */
package com.fentalin.core.spring.view.xstream.marshallers;

import com.fentalin.core.reflection.ReflectionHelper;
import com.fentalin.core.spring.controller.FentalinController;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.TreeUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When unmarshalling json messages, registers the generic collection fields
 * of the type being unmarshalled as implicit collections with XStream.
 */
public class FentalinTreeUnmarshaller extends TreeUnmarshaller {
	private static final Logger log = LoggerFactory
			.getLogger(FentalinTreeUnmarshaller.class);
	private FentalinOxmHelperImpl fentalinOxmHelper;

	public FentalinOxmHelperImpl getFentalinOxmHelper() {
		return fentalinOxmHelper;
	}

	public void setFentalinOxmHelper(FentalinOxmHelperImpl fentalinOxmHelper) {
		this.fentalinOxmHelper = fentalinOxmHelper;
	}

	public FentalinTreeUnmarshaller(Object root, HierarchicalStreamReader reader,
			ConverterLookup converterLookup, Mapper mapper) {
		super(root, reader, converterLookup, mapper);

	}

	public FentalinTreeUnmarshaller(Object root, HierarchicalStreamReader reader,
			ConverterLookup converterLookup, Mapper mapper,
			FentalinOxmHelperImpl fentalinOxmHelper) {
		this(root, reader, converterLookup, mapper);
		this.setFentalinOxmHelper(fentalinOxmHelper);
	}

	@Override
	protected Object convert(Object parent, Class type, Converter converter) {
		// A missing header counts as non-JSON. The match ignores case and looks for a substring,
		// so "application/json; charset=UTF-8" qualifies.
		String ct = getFentalinOxmHelper().getRequest().getHeader("Content-Type");
		if ((parent != null && parent.getClass().getName().startsWith("java"))
				|| ct == null
				|| !ct.toLowerCase().contains("application/json")) {
			// parent is a java type or content type is not json
			return super.convert(parent, type, converter);
		}
		if (type == null) {
			return super.convert(parent, type, converter);
		}
		// Only fields declared on the type itself are examined, not inherited ones.
		Field[] fields = type.getDeclaredFields();
		for (Field f : fields) {
			f.setAccessible(true);
			if (ReflectionHelper.isCollection(f)) {
				Type genericType = f.getGenericType();
				// Raw collections, and ones whose first type argument is a wildcard or type
				// variable such as List<? extends Item>, are left to XStream.
				if (!(genericType instanceof ParameterizedType)
						|| !(((ParameterizedType) genericType).getActualTypeArguments()[0] instanceof Class)) {
					log.debug(FentalinController.FENTALIN_MARKER,
									"found a collection which did not contain any generics, or whose element type is not a class. Don't know how to process this collection so deferring to XStream. If you are having trouble unmarshalling this object then we advice you to add generic information to this collection : "
									+ f
									+ " on "
									+ type);

				} else {
					ParameterizedType t = (ParameterizedType) f
							.getGenericType();
					Class<?> c = (Class<?>) t.getActualTypeArguments()[0];
					// For a field List<Item> items on Order, this registers Order.class, "items"
					// and Item.class, so item elements are read directly under the order without a
					// wrapper. The registration repeats on every convert of the type.
					getFentalinOxmHelper().getXStream().addImplicitCollection(type,
							f.getName(), c);
				}
			}
		}
		return super.convert(parent, type, converter);
	}
}
