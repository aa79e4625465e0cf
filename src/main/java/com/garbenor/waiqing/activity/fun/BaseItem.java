package com.garbenor.waiqing.activity.fun;

public class BaseItem{
}
