package com.garbenor.waiqing.ui.a.customfields;

public class PicTextCustomFieldsHandler{
}
