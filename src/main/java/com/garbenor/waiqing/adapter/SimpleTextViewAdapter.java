package com.garbenor.waiqing.adapter;

public class SimpleTextViewAdapter{
}
