package com.garbenor.waiqing.view.drawable;

public class TopLineDrawableWrapper{
}
