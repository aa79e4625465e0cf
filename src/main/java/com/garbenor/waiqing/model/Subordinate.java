/*
 * A subordinate of the user in the chooser of subordinates.
 */
package com.garbenor.waiqing.model;

public class Subordinate extends BaseUser {

	private static final long serialVersionUID = 1L;

	public Subordinate(String id) {
		super(id);
	}
}
