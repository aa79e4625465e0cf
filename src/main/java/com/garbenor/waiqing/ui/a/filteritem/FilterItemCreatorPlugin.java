package com.garbenor.waiqing.ui.a.filteritem;

public class FilterItemCreatorPlugin{
}
