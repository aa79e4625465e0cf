/*
 * An Iterator whose total element count can be queried through size().
 */
package com.garbenor.utils;

import java.util.Iterator;

public interface LengthIterator<T> extends Iterator<T>{

	int size();
}
