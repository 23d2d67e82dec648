package com.fentalin.core.resource;

import java.io.Serializable;

/**
 * A basic resource class
 */
public interface Resource<T extends Resource<T>> extends Serializable {
}
