package com.garbenor.waiqing.function;

public interface FunctionFilterPlugin{
}
