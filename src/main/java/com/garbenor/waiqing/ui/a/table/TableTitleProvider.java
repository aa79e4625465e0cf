package com.garbenor.waiqing.ui.a.table;

public interface TableTitleProvider{
}
