package com.garbenor.waiqing.ui.a.viewbuilder;

public class ViewUpdaterManager{
}
