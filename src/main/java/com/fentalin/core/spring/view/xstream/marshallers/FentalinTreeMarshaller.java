/*
 * Marshals objects through XStream and writes href attributes from the shared helper in place of
 * XStream's own references. Immutable values are marshalled as they are. Any other object whose
 * helper lookup yields an href is written as that attribute alone; otherwise its body is
 * marshalled.
 */
package com.fentalin.core.spring.view.xstream.marshallers;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Tree marshaller which writes an href attribute for non-immutable objects
 * instead of XStream's own references.
 */
public class FentalinTreeMarshaller extends TreeMarshaller {
	public static final String HREF_KEY_NAME = "href";
	private FentalinOxmHelperImpl fentalinOxmHelper;

	public FentalinOxmHelperImpl getFentalinOxmHelper() {
		return fentalinOxmHelper;
	}

	public void setFentalinOxmHelper(FentalinOxmHelperImpl fentalinOxmHelper) {
		this.fentalinOxmHelper = fentalinOxmHelper;
	}

	/**
	 * Leaves the helper null, so setFentalinOxmHelper must be called before convert meets a
	 * non-immutable item.
	 */
	public FentalinTreeMarshaller(HierarchicalStreamWriter writer,
			ConverterLookup converterLookup, Mapper mapper) {
		super(writer, converterLookup, mapper);

	}

	public FentalinTreeMarshaller(HierarchicalStreamWriter writer,
			ConverterLookup converterLookup, Mapper mapper,
			FentalinOxmHelperImpl fentalinOxmHelper) {
		this(writer, converterLookup, mapper);
		this.setFentalinOxmHelper(fentalinOxmHelper);

	}

	@Override
	public void convert(Object item, Converter converter) {
		if (getMapper().isImmutableValueType(item.getClass())) {
			converter.marshal(item, writer, this);
		} else {
			String existingRestUri = this.getFentalinOxmHelper()
					.getExistingReference(item);
			// Without a range, the helper returns null for the first object and a freshly made
			// href for each later one, so a nested child is written as a bare href with no body.
			if (existingRestUri != null) {
				this.writer.addAttribute(this.getFentalinOxmHelper()
						.getReferenceKeyName(), existingRestUri);
			} else {
				String key = this.getFentalinOxmHelper().getReferenceKeyValue(item);
				// key can be null, in which case no href is written
				if (key != null) {
					// The attribute is added before converter.marshal writes any child node, since
					// the writer takes attributes before children.
					this.writer.addAttribute(this.getFentalinOxmHelper()
							.getReferenceKeyName(), key);
					this.getFentalinOxmHelper().makeNewReference(item, key);
				}
				converter.marshal(item, writer, this);
			}
		}
	}
}
