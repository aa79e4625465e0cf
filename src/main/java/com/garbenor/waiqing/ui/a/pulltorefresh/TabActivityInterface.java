package com.garbenor.waiqing.ui.a.pulltorefresh;

public interface TabActivityInterface{
}
