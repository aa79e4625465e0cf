/*
 * An XException subtype that adds no state or behaviour beyond its serialization version.
 */
package com.garbenor.exception;

import com.garbenor.core.XException;

public class BitmapErrorException extends XException {

	private static final long serialVersionUID = 1L;
}
