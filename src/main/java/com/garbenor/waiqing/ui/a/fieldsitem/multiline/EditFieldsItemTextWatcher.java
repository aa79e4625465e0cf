package com.garbenor.waiqing.ui.a.fieldsitem.multiline;

public class EditFieldsItemTextWatcher{
}
