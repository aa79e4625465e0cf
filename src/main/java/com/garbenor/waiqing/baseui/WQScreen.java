package com.garbenor.waiqing.baseui;

public interface WQScreen{
}
