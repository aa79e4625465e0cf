package com.garbenor.waiqing.ui.a.fieldsitem.group;

public interface InfoItemGroupFieldsItem{
}
