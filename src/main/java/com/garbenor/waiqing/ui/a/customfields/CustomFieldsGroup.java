/*
 * The custom fields of one function (or template) as the server sends them.
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.utils.JsonAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomFieldsGroup implements Serializable{

	private static final long serialVersionUID = 1L;

	@JsonAnnotation(jsonKey="ext_field,fields",listItem=CustomFields.class)
	public List<CustomFields> mCustomFields = new ArrayList<CustomFields>();
}
