package com.garbenor.waiqing.ui.a.fieldsitem;

public class SimpleFieldsItem{
}
