package com.garbenor.waiqing.adapter;

public interface InfoItemSticky{
}
