package com.garbenor.waiqing.ui.a.fieldsitem.photo;

public class UIParam{
}
