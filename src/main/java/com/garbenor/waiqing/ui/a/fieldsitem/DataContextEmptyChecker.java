package com.garbenor.waiqing.ui.a.fieldsitem;

public interface DataContextEmptyChecker{
}
