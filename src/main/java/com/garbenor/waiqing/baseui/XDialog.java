package com.garbenor.waiqing.baseui;

public class XDialog{
}
