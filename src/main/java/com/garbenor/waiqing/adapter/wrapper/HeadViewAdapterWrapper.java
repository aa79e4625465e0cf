package com.garbenor.waiqing.adapter.wrapper;

public class HeadViewAdapterWrapper{
}
