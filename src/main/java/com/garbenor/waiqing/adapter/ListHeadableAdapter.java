package com.garbenor.waiqing.adapter;

public interface ListHeadableAdapter<T>{
}
