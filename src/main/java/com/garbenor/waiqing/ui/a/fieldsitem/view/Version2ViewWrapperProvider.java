package com.garbenor.waiqing.ui.a.fieldsitem.view;

public class Version2ViewWrapperProvider{

	public static class BottomGraySeperatorType{
	}

	public static interface Version2SperatorProvider{
	}
}
