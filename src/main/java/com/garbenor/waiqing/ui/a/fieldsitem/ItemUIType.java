package com.garbenor.waiqing.ui.a.fieldsitem;

public class ItemUIType{

	public static class DividerFieldsBuilder{
	}
}
