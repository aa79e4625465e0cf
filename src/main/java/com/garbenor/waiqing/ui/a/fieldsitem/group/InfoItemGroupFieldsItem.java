/*
 * A fields item made of a group of entries, each with its own custom fields. Only the contract
 * of an entry is called from the screens here.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.waiqing.ui.a.customfields.CustomFields;

import java.util.List;

public class InfoItemGroupFieldsItem {

	/** One entry of the group: the custom fields it carries. */
	public interface SubDataProtocol {
		public List<CustomFields> getCustomFields();
	}
}
