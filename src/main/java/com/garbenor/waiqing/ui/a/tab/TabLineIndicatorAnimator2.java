package com.garbenor.waiqing.ui.a.tab;

public class TabLineIndicatorAnimator2{
}
