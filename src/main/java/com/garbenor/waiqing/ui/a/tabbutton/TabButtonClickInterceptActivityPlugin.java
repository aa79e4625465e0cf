package com.garbenor.waiqing.ui.a.tabbutton;

public class TabButtonClickInterceptActivityPlugin{
}
