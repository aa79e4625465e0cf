package com.garbenor.waiqing.ui.a.fieldsitem.build;

public class FieldsBuildHandler{
}
