package com.garbenor.waiqing.ui.a.tab;

public interface TabIndicatorAnimator{
}
