package com.garbenor.waiqing.function;

public interface FunctionManager{
}
