package com.garbenor.waiqing.ui.a.table;

public class TableConfigurationCreator<T>{
}
