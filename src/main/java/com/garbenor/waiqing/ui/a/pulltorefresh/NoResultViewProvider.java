package com.garbenor.waiqing.ui.a.pulltorefresh;

public class NoResultViewProvider{
}
