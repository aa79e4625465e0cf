package com.garbenor.waiqing.view;

public interface ScrollViewEx{
}
