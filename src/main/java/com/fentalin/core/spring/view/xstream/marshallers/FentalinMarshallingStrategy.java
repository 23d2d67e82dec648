/*
 * Supplies XStream with Fentalin tree marshallers and unmarshallers, and hands each of them the
 * same FentalinOxmHelperImpl. Because that helper is shared, its reference dictionary, range and
 * first-object flag carry over between all the contexts this strategy creates.
 */
package com.fentalin.core.spring.view.xstream.marshallers;

import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.AbstractTreeMarshallingStrategy;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.core.TreeUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Marshalling strategy which creates Fentalin tree marshallers and unmarshallers
 * that share a single {@link FentalinOxmHelperImpl}.
 */
public class FentalinMarshallingStrategy extends AbstractTreeMarshallingStrategy {
    
    private FentalinOxmHelperImpl fentalinOxmHelper;
    
    public FentalinOxmHelperImpl getFentalinOxmHelper() {
		return fentalinOxmHelper;
	}

	public void setFentalinOxmHelper(FentalinOxmHelperImpl fentalinOxmHelper) {
		this.fentalinOxmHelper = fentalinOxmHelper;
	}


    public FentalinMarshallingStrategy(FentalinOxmHelperImpl fentalinOxmHelper) {
    	this.setFentalinOxmHelper(fentalinOxmHelper);
    }

    /**
     * The base strategy calls this for each unmarshal, and the reader's root object and the shared
     * helper go to a new FentalinTreeUnmarshaller.
     */
    protected TreeUnmarshaller createUnmarshallingContext(
        Object root,
        HierarchicalStreamReader reader,
        ConverterLookup converterLookup,
        Mapper mapper) {
      return new FentalinTreeUnmarshaller(root, reader, converterLookup, mapper, this.getFentalinOxmHelper());
    }

    /**
     * The base strategy calls this for each marshal, and the returned marshaller writes href
     * attributes through the shared helper.
     */
    protected TreeMarshaller createMarshallingContext(
        HierarchicalStreamWriter writer,
        ConverterLookup converterLookup,
        Mapper mapper) {
      return new FentalinTreeMarshaller(writer, converterLookup, mapper, this.getFentalinOxmHelper());
    }
}
