package com.garbenor.waiqing.view;

public class ViewPagerEx{
}
