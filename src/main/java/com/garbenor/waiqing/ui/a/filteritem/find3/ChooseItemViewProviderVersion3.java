package com.garbenor.waiqing.ui.a.filteritem.find3;

public class ChooseItemViewProviderVersion3{
}
