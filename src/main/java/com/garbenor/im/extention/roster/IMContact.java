/*
 * A contact of the IM roster: the user's id (the JID's name part) and display name.
 */
package com.garbenor.im.extention.roster;

import com.garbenor.core.NameObject;

public class IMContact extends NameObject {
	private static final long serialVersionUID = 1L;

	public IMContact(String id, String name) {
		super(id, name);
	}
}
