package com.garbenor.waiqing.ui.a.fieldsitem.view;

public class WhiteStyleInfoItemViewProvider{
}
