package com.garbenor.waiqing.ui.a.customfields;

public interface CustomFieldsManager{
}
