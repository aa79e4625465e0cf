package com.garbenor.waiqing.ui.a.tabbutton;

public interface TabButtonClickActivityPlugin{
}
