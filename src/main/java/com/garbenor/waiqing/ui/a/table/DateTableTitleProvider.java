package com.garbenor.waiqing.ui.a.table;

public class DateTableTitleProvider{
}
