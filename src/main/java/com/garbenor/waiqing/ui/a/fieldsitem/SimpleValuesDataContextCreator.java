/*
 * The DataContext of one key: its text is both the value and what is shown.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

public class SimpleValuesDataContextCreator implements ValuesDataContextCreator{

	private final String mKey;

	public SimpleValuesDataContextCreator(String key){
		mKey = key;
	}

	public String getKey(){
		return mKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		String value = p.getStringValue(mKey);
		return new DataContext(value, value);
	}
}
