package com.fentalin.core.spring.view;

/**
 * Gives the MIME type a view produces; AbstractFentalinView uses it as its content type.
 */
public interface FentalinView {
	
	public String getAccepts();

}
