/*
 * An id with a name, as the server sends people and departments in answers.
 */
package com.garbenor.waiqing.model;

import com.garbenor.core.IDProtocol;
import com.garbenor.core.NameProtocol;

import java.io.Serializable;

public class IdAndName implements IDProtocol, NameProtocol, Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;

	public IdAndName() {
	}

	public IdAndName(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
