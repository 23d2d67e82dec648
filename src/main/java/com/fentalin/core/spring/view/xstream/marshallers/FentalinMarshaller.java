/*
 * Declares the contract for holding a range string and a FentalinRequest, and for creating,
 * finding, naming and computing string references to objects.
 */
package com.fentalin.core.spring.view.xstream.marshallers;

import com.fentalin.core.java.FentalinRequest;

public interface FentalinMarshaller {

	String getRange();

	void setRange(String range);

	void setRequest(FentalinRequest request);

	FentalinRequest getRequest();

	void makeNewReference(Object item, String value);

	String getExistingReference(Object item);

	String getReferenceKeyName();

	String getReferenceKeyValue(Object item);

}
