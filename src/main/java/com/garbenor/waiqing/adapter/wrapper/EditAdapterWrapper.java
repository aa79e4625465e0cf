package com.garbenor.waiqing.adapter.wrapper;

public interface EditAdapterWrapper{
}
